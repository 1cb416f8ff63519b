/*
 * Shows avatars in a three-column grid where ad rows span the full row, and hands all loading to
 * TabAvatarPresenter. Pull-to-refresh and first load ask the presenter for the first page, which
 * comes back through refresh. Scrolling near the end asks for the next page, which comes back
 * through loadMore. Ad rows are marked by flagIsAd and are left out of both the paging offset and
 * the list sent to the details screen.
 */
package com.veldedex.biansheng.ui.tab.avatar

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpLazyFragment
import com.tordavia.basekit.router.Router
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.ui.adapter.AvatarAdapter
import com.veldedex.biansheng.ui.avatardetail.AvatarDetailsActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(value = TabAvatarPresenter::class)
class TabAvatarFragment : MvpLazyFragment<TabAvatarView, TabAvatarPresenter>(), TabAvatarView {

    /**
     * Read from the "animal_type" argument; the presenter builds its query and picks its endpoint
     * from it, and sends no request for values other than 0 and 1.
     */
    private var requestType: Int = 0

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AvatarAdapter
    private lateinit var refreshLayout: SmartRefreshLayout

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)
        // Starts empty; refresh replaces the data and loadMore appends to it.
        adapter = AvatarAdapter(ArrayList())
        //set adapter
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        adapter.bindToRecyclerView(recyclerView)

        //set span size: view type 333 takes the full row
        adapter.setSpanSizeLookup { _, position ->
            return@setSpanSizeLookup if (adapter.getItemViewType(position) == GlobalConst.TYPE_AD) 3 else 1
        }

        //disabled item blink
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false


        // set enable Load more
        adapter.setEnableLoadMore(true)
        // The load-more callback fires before the very end of the list is reached, as set by this
        // preload number.
        adapter.setPreLoadNumber(7)
        adapter.setOnLoadMoreListener({
            mvpPresenter.loadMore()
        }, recyclerView)

        adapter.setOnItemClickListener { _, _, position ->
            // An ad row opens no details.
            if (adapter.data[position].flagIsAd) return@setOnItemClickListener
            val list = ArrayList<Avatar>()

            // Counts the ad rows before the tap so the position can be mapped into the ad-free
            // list: for data [A, B, ad, C], tapping C at 3 gives adCount 1 and avatar_pos 2, which
            // is C in [A, B, C].
            var adCount = 0
            for(i in 0 until adapter.data.size) {
                if (i >= position) {
                    break
                }
                if (adapter.data[i].flagIsAd) {
                    adCount++
                }
            }

            for (avatar in adapter.data) {
                if (avatar.flagIsAd) {
                    continue
                }
                list.add(avatar)
            }

            Router.newIntent(mActivity)
                    .requestCode(GlobalConst.REQUEST_CODE_DETAIL)
                    .putSerializable("avatar_list", list)
                    .putInt("avatar_pos", position - adCount)
                    .to(AvatarDetailsActivity::class.java)
                    .launch()
        }

        // The first page is fetched again, and refresh then replaces the data and calls
        // finishRefresh.
        refreshLayout.setOnRefreshListener {
            mvpPresenter.loadData()
        }
    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            requestType = it.getInt("animal_type", 0)
        }
    }

    override fun setLayoutResId(): Int = R.layout.tab_recyclerview

    override fun getRequestType(): Int {
        return requestType
    }

    override fun loadData() {
        LogUtils.d("loadData----->${javaClass.simpleName}")
        mvpPresenter.loadData()
    }

    /**
     * The presenter disposes the pending request and clears both loading flags, so the next load
     * is not blocked.
     */
    override fun onUserInvisible() {
        super.onUserInvisible()
        mvpPresenter.stopRequest()
    }

    /**
     * Fetches only when no real avatar is loaded yet.
     */
    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->${javaClass.simpleName}")
    }

    fun forceReload() {
        mvpPresenter.reloadIfNull()
    }

    /**
     * On a failed load the presenter passes an empty list, which clears the grid.
     */
    override fun refresh(list: List<Avatar>) {
        adapter.replaceData(list)
        refreshLayout.finishRefresh()
    }

    /**
     * With hasMore false the adapter marks the end, and no further load-more callbacks follow.
     */
    override fun loadMore(hasMore: Boolean, list: List<Avatar>) {
        adapter.addData(list)
        if (hasMore) {
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd()
        }
    }

    /**
     * The offset for the next page counts real avatars only: 24 avatars plus one ad row give a
     * skip of 24.
     */
    override fun getCurrentSkip(): Int {
        return adapter.data.filter {
            it!=null && !it.flagIsAd
        }.size
    }
}
