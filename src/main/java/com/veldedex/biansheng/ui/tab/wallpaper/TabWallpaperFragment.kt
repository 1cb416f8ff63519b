/*
 * Shows wallpapers in a three-column grid that TabWallpaperPresenter fills. The presenter reads
 * requestType and currentSkip back from this screen and pushes results into refresh or loadMore.
 * After a full page the presenter may append a row flagged as an ad, so the grid mixes ad rows
 * among wallpapers. Pull-to-refresh and loadData fetch the first page, and scrolling near the end
 * fetches the next one. Becoming invisible cancels any request in flight, and tapping a wallpaper
 * opens the details screen with an ad-free list.
 */
package com.veldedex.biansheng.ui.tab.wallpaper

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpLazyFragment
import com.tordavia.basekit.router.Router
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.ui.adapter.WallpaperAdapter
import com.veldedex.biansheng.ui.wallpaperdetail.WallpaperDetailsActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

@CreatePresenter(TabWallpaperPresenter::class)
class TabWallpaperFragment : MvpLazyFragment<TabWallpaperView, TabWallpaperPresenter>(),
    TabWallpaperView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Set in bindView, and currentSkip, refresh and loadMore read it, so they need bindView to
     * have run first.
     */
    private lateinit var adapter: WallpaperAdapter
    /**
     * Read from the animal_type argument. 0, which is also the value when no arguments arrive,
     * picks the presenter's first keyword, and any other value picks the second.
     */
    override var requestType: Int = 0
        private set

    override fun setLayoutResId(): Int {
        return R.layout.tab_recyclerview
    }

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)

        val mAdapter = WallpaperAdapter(ArrayList())
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        mAdapter.bindToRecyclerView(recyclerView)
        //去除更新动画
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        mAdapter.setEnableLoadMore(true)
        // Load more is requested while seven items remain before the end of the list, so the next
        // page is fetched before the user reaches the bottom.
        mAdapter.setPreLoadNumber(7)
        mAdapter.setOnLoadMoreListener(object :
            BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mvpPresenter.loadMore()
            }
        }, recyclerView)

        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // An ad row opens no details.
                if (mAdapter.data[position].isAdFlag) return
                // The details page only shows real wallpapers, so ads are dropped and the position shifted
                val originList = ArrayList<WallPaperEntity>()
                var pos = position
                // Holds the indices before the tapped one; because the range ascends, takeWhile
                // keeps exactly 0 until position.
                val pool = (0 until mAdapter.data.size).takeWhile {
                    it < position
                }
                // Each ad above the tap lowers pos by one. With nine wallpapers at 0 to 8, an ad
                // at 9 and a wallpaper at 10, tapping 10 gives pos 9, which is that wallpaper's
                // index in originList.
                pool.filter {
                    mAdapter.data.get(it).isAdFlag
                }.forEach {
                    pos -= 1
                }

                mAdapter.data.forEach {
                    if (!it.isAdFlag) {
                        originList.add(it)
                    }
                }

                // The details screen receives the filtered list under wallpaper_list and the start
                // index under wallpaper_pos.
                Router.newIntent(mActivity)
                    .putSerializable("wallpaper_list", originList)
                    .to(WallpaperDetailsActivity::class.java)
                    .putInt("wallpaper_pos", pos)
                    .launch()
            }
        }

        adapter = mAdapter

        // Pull-to-refresh reloads from skip 0; the spinner stops only when refresh is called back,
        // and the presenter does that on failure as well.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                mvpPresenter.loadData()
            }

        })

    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        if (arguments != null) {
            requestType = arguments.getInt("animal_type", 0)
        }
    }

    override fun loadData() {
        LogUtils.d("loadData----->" + this.javaClass.simpleName)
        mvpPresenter.loadData()
    }

    /**
     * Leaving the screen cancels the request, and the presenter clears its loading flags so later
     * loads are not blocked.
     */
    override fun onUserInvisible() {
        super.onUserInvisible()
        mvpPresenter.stopRequest()
    }

    /**
     * Reloads only when no wallpaper is shown yet, so a tab that already has a list keeps it.
     */
    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->"+this.javaClass.simpleName)
    }

    fun forceReload(){
        mvpPresenter.reloadIfNull()
    }

    /**
     * Counts only non-ad rows, so the count equals the wallpapers received and serves as the next
     * page offset. One full page plus an ad gives 10 rows but a skip of 9.
     */
    override val currentSkip: Int
        get() {
            var sub = 0
            adapter.data.forEach {
                if(it!=null && !it.isAdFlag){
                    sub++
                }
            }
            return sub
        }

    /**
     * Replaces every row, including earlier pages and ads, then stops the refresh spinner.
     */
    override fun refresh(list: List<WallPaperEntity>) {
        adapter.replaceData(list)
        refreshLayout.finishRefresh()
    }

    override fun loadMore(hasMore: Boolean, list: List<WallPaperEntity>) {
        adapter.addData(list)
        // loadMoreComplete lets the adapter ask for another page, while loadMoreEnd marks the list
        // as finished.
        if (hasMore) {
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd()
        }
    }
}
