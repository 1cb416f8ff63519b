/*
 * Fills a three-column grid of avatars that can include ad items, with paging and pull-to-refresh.
 * The presenter returns results through onRequest, which replaces the whole list and ends the
 * refresh, and through onRequestMore, which appends a page and marks loading as complete or ended.
 * The paging offset is the number of non-ad items already shown, so ads never shift the next page.
 * Tapping a non-ad item removes the ads, converts the tapped index to its place in the ad-free
 * list and opens the details screen.
 */
package com.veldedex.biansheng.ui.album.avatar

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.tordavia.basekit.router.Router
import com.luck.picture.lib.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.ui.adapter.AvatarAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList

@CreatePresenter(PresenterTab::class)
class AvatarTabFragment : MvpFragment<ViewTab, PresenterTab>(), ViewTab {

    private var recyclerView: RecyclerView? = null
    private var mAdapter: AvatarAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null

    private fun getRecyclerView() = findViewById(R.id.recyclerView) as RecyclerView?

    private fun getRefreshLayout() = findViewById(com.veldedex.biansheng.R.id.refreshLayout) as SmartRefreshLayout?

    override fun setUpView() {

        mAdapter = AvatarAdapter(ArrayList())
        mAdapter?.let {
            it.setSpanSizeLookup(object : BaseQuickAdapter.SpanSizeLookup {

                // ad items span the full row
                override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
                    // Three matches the GridLayoutManager column count set below, so an ad row
                    // fills a whole row while each avatar takes one cell.
                    return if (it.getItemViewType(position) == GlobalConst.TYPE_AD) 3 else 1
                }
            })
            (getRecyclerView()?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            it.setEnableLoadMore(true)
            // Load-more is triggered once the list scrolls within seven items of its end.
            it.setPreLoadNumber(7)
            it.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {

                override fun onLoadMoreRequested() {
                    mvpPresenter.loadData(getCurrentSkip())
                }
            }, getRecyclerView())
            it.setOnItemClickListener { _, _, position ->
                // An ad row opens no details.
                if (it.data[position].getFlagIsAd()) return@setOnItemClickListener
                val list = ArrayList<Avatar>()
                // position within the list without ad items
                var clickPosition = position
                // Example: with data [A, ad, B, C] and a tap at position 3, one ad lies before it,
                // so clickPosition becomes 2, which is C's index in [A, B, C].
                for (index in 0 until it.data.size) {
                    if (index >= position) break
                    if (it.data[index].getFlagIsAd()) {
                        clickPosition--
                    }
                }

                for (item in it.data) {
                    if (!item.getFlagIsAd())
                        list.add(item)
                }
                // The details screen receives the ad-free list and the matching index, so both use
                // the same positions.
                Router.newIntent(mActivity).requestCode(GlobalConst.REQUEST_CODE_DETAIL).putSerializable("avatar_list", list).putInt("avatar_pos", clickPosition).to(AvatarDetailsActivity::class.java).launch()
            }


        }
        getRecyclerView()?.apply {
            layoutManager = GridLayoutManager(mActivity, 3)
            adapter = mAdapter
        }
        // Pull-to-refresh restarts from offset zero, and the result replaces the existing data
        // through onRequest.
        getRefreshLayout()?.setOnRefreshListener {
            mvpPresenter.loadData(0)
        }
    }

    override fun onLoadData(isFirst: Boolean) {
        if (isFirst) {
            mvpPresenter.loadData(0)
        } else {
            // On later visits a reload happens only if nothing has loaded yet, so earlier pages
            // are kept.
            if (getCurrentSkip() == 0) mvpPresenter.loadData(0)
        }
    }

    override fun onRequest(list: List<Avatar>) {
        mAdapter?.replaceData(list)
        getRefreshLayout()?.finishRefresh()
    }

    override fun onRequestMore(hasMore: Boolean, list: List<Avatar>) {
        mAdapter?.addData(list)
        if (hasMore) {
            mAdapter?.loadMoreComplete()
        } else {
            mAdapter?.loadMoreEnd()
        }
    }

    /**
     * Example: 20 avatars and 2 ads loaded give a skip of 20. An adapter that does not exist yet
     * gives 0.
     */
    private fun getCurrentSkip() = mAdapter?.data?.filter { it != null && !it.getFlagIsAd() }?.size
            ?: 0

    override fun getLayoutResId(): Int {
        return com.veldedex.biansheng.R.layout.tab_recyclerview_album
    }

}
