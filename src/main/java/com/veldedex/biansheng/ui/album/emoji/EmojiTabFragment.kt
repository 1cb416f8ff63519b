/*
 * Shows BagData items, with ad rows mixed in, in a three-column grid that loads page by page
 * through the presenter, with pull-to-refresh and load-more. Tapping a non-ad item opens
 * EmojiDetailsActivity with an ad-free list and a matching start position. currentSkip counts only
 * non-ad items, so it reports how many real items are loaded. Requests are stopped when the tab
 * becomes invisible.
 */
package com.veldedex.biansheng.ui.album.emoji

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.tordavia.basekit.router.Router
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.ui.adapter.EmojiAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

@CreatePresenter(PresenterTab::class)
class EmojiTabFragment : MvpFragment<ViewTab, PresenterTab>(), ViewTab {

    /**
     * Lazy, so the view lookup happens on first use in setUpView, after the layout exists.
     */
    private val recyclerView by lazy { findViewById(R.id.recyclerView) as RecyclerView }
    private val refreshLayout by lazy { findViewById(R.id.refreshLayout) as SmartRefreshLayout }
    /**
     * Starts empty and is filled only by refresh and loadMore.
     */
    private val mAdapter by lazy { EmojiAdapter(mutableListOf()) }

    override fun getLayoutResId() = R.layout.tab_recyclerview_album

    override fun setUpView() {
        mAdapter.apply {
            // view type 333 takes the full row
            setSpanSizeLookup { gridLayoutManager: GridLayoutManager?, position: Int ->
                if (getItemViewType(position) == GlobalConst.TYPE_AD) 3 else 1
            }
        }
        recyclerView.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        mAdapter.apply {
            setEnableLoadMore(true)
            // Load-more fires when the list scrolls within 7 items of its end.
            setPreLoadNumber(7)
            setOnLoadMoreListener({
                mvpPresenter.loadMore()
            }, recyclerView)
            setOnItemClickListener { _, _, i ->
                // An ad row opens no details.
                if (data[i].flagIsAd) return@setOnItemClickListener
                // ads before the clicked item are skipped in the details list
                var adCount = 0
                val dataList = mutableListOf<BagData>()
                (0 until data.size)
                    .takeWhile { it < i }
                    .forEach {
                        if (data[it].flagIsAd)
                            adCount++
                    }
                // Holds every non-ad item in the original order. This is why i - adCount points at
                // the same item.
                data.forEach {
                    if (!it.flagIsAd) {
                        dataList.add(it)
                    }
                }

                // For example, with [item, ad, item, item] and a click at index 3, adCount is 1,
                // so the details list opens at 2.
                Router.newIntent(mActivity)
                    .putSerializable("bag_list", dataList as Serializable)
                    .to(EmojiDetailsActivity::class.java)
                    .putInt("bag_pos", i - adCount)
                    .launch()
            }
        }

        recyclerView.apply {
            // Three columns, matching the span size the lookup returns for ad rows.
            layoutManager = GridLayoutManager(mActivity, 3)
            adapter = mAdapter
        }

        // Pull-to-refresh reloads from the start. refresh() then replaces the data and ends the
        // spinner.
        refreshLayout.setOnRefreshListener {
            mvpPresenter.loadData()
        }
        mvpPresenter.loadData()
    }

    override fun onLoadData(isFirst: Boolean) {
        // Delegates to the presenter every time the method is called; isFirst is not used.
        mvpPresenter.reloadIfNull()
    }

    override fun onUserInVisible() {
        super.onUserInVisible()
        // In-flight requests are stopped while the tab is hidden.
        mvpPresenter.stopRequest()
    }

    override fun refresh(list: List<BagData>) {

        // replaceData drops all earlier pages, including their ads.
        mAdapter.replaceData(list)
        refreshLayout.finishRefresh()
    }

    override fun loadMore(hasMore: Boolean, list: List<BagData>) {
        mAdapter.run {
            addData(list)
            // If hasMore is true, load-more is re-armed. Otherwise loadMoreEnd shows the end and
            // stops further load-more calls.
            if (hasMore) {
                loadMoreComplete()
            } else {
                loadMoreEnd()
            }
        }
    }

    /**
     * Counts entries that are neither ads nor null. For example, 10 items plus 2 ads make 12
     * entries, but the result is 10.
     */
    override val currentSkip: Int get() {
        var count = 0
        mAdapter.data.forEach {
            if (it?.flagIsAd == false)
                count++
        }
        return count
    }


}
