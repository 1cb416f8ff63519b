/*
 * Shows wallpapers in a three-column grid that pages in more items and opens a detail screen for a
 * tapped wallpaper. setUpView wires pull-to-refresh to the presenter's loadData and scroll-to-end
 * to its loadMore. The presenter answers through refresh, which replaces the list, and loadMore,
 * which appends items and ends paging when hasMore is false. Ad rows sit among the items: taps on
 * them are ignored, they are removed from the list sent to the detail screen, and currentSkip
 * leaves them out of its count.
 */
package com.veldedex.biansheng.ui.album.wallpaper

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.tordavia.basekit.router.Router
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.ui.adapter.WallpaperAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

@CreatePresenter(PresenterTab::class)
class WallpaperTabFragment :
    MvpFragment<ViewTab, PresenterTab>(),
    ViewTab {

    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) as RecyclerView }
    private val refreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.refreshLayout) as SmartRefreshLayout }
    private val mAdapter: WallpaperAdapter by lazy {
        val adapter = WallpaperAdapter(mutableListOf())
        // Items of view type 234 take one grid column, all others span the full row of 3
        adapter.spanSizeLookup = object : BaseQuickAdapter.SpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
                return if (adapter.getItemViewType(position) == GlobalConst.TYPE_DATA) {
                    1
                } else {
                    3
                }
            }
        }
        adapter
    }

    override fun setUpView() {
        mAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    // An ad row opens no details.
                    if (mAdapter.data[position].isAdFlag) return@OnItemClickListener
                    val detatilList = mutableListOf<WallPaperEntity>()
                    val adSize = mAdapter.data.size
                    // Ads before the clicked item shift its position in the ad-free detail list
                    var adFlagCount = 0
                    (0 until adSize).takeWhile { i -> i < position }.forEach() { i ->
                        if (mAdapter.data[i].isAdFlag) {
                            adFlagCount++
                        }
                    }
                    mAdapter.data.filter {
                        !it.isAdFlag
                    }.forEach {
                        detatilList.add(it)
                    }
                    // Example: items [wall, ad, wall, wall] and a tap at 3 give one earlier ad, a
                    // three-item detail list and wallpaper_pos 2, which is the same wallpaper.
                    Router.newIntent(mActivity)
                        .putSerializable("wallpaper_list", detatilList as Serializable)
                        .to(WallpaperDetailsActivity::class.java).putInt("wallpaper_pos", position - adFlagCount).launch()
                }
        mAdapter.setEnableLoadMore(true)
        // Load-more fires once scrolling comes within 7 items of the end, before the user reaches
        // the bottom.
        mAdapter.setPreLoadNumber(7)
        mAdapter.setOnLoadMoreListener({ mvpPresenter.loadMore() }, recyclerView)
        refreshLayout.setOnRefreshListener { mvpPresenter.loadData() }
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        recyclerView.adapter = mAdapter;
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Starts the first load as soon as the views are wired.
        mvpPresenter.loadData()
    }

    override fun onLoadData(isFirst: Boolean) {
        mvpPresenter.reloadIfNull()
    }

    override fun onUserInVisible() {
        super.onUserInVisible()
        // Stops the presenter's requests while the tab is hidden.
        mvpPresenter.stopRequest()
    }

    override fun refresh(list: List<WallPaperEntity>) {
        mAdapter.replaceData(list)
        // Closes the pull-to-refresh indicator that loadData's result was awaiting.
        refreshLayout.finishRefresh()
    }

    override fun loadMore(hasMore: Boolean, list: List<WallPaperEntity>) {
        mAdapter.addData(list)
        if (hasMore) {
            // More pages remain, so the footer resets and load-more can fire again.
            mAdapter.loadMoreComplete()
        } else {
            mAdapter.loadMoreEnd()
        }
    }

    /**
     * Counts only non-null, non-ad items, so inserted ads don't inflate it: 20 wallpapers and 2
     * ads give 20.
     */
    override val currentSkip: Int get() {
        var count = 0
        mAdapter.data.forEach {
            if (null != it && !it.isAdFlag) {
                count++
            }
        }
        return count
    }

    override fun getLayoutResId(): Int {
        return R.layout.tab_recyclerview_album
    }
}
