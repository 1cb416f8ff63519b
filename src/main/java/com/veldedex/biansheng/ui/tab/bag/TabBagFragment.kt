/*
 * Shows bag items in a three-column grid that pages as it scrolls, with full-width ad rows mixed
 * in, and opens a details screen when an item is tapped. bindView sets up the adapter and connects
 * pull-to-refresh and load-more to the presenter, which answers through refresh and loadMore.
 * getCurrentSkip counts only real items, so ad rows never shift the paging offset. The
 * lazy-fragment hooks start a load, cancel it when the tab is hidden, and refetch on reload only
 * if nothing is shown.
 */
package com.veldedex.biansheng.ui.tab.bag

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpLazyFragment
import com.tordavia.basekit.router.Router
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.ui.adapter.BagAdapter
import com.veldedex.biansheng.ui.bagdetial.BagDetailsActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(TabBagPresenter::class)
class TabBagFragment : MvpLazyFragment<TabBagView, TabBagPresenter>(), TabBagView {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BagAdapter

    override fun setLayoutResId() = R.layout.tab_recyclerview

    /**
     * Read from the "animal_type" argument in handleArguments and 0 when absent; the presenter
     * maps it to the search keyword.
     */
    override var requestType = 0
        private set

    override fun bindView() {

        recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        refreshLayout = findViewById(R.id.refreshLayout) as SmartRefreshLayout


        val dataList = ArrayList<BagData>()
        val bagAdapter = BagAdapter(dataList)

        // The span count of 3 matches the span size given to ad rows below, so an ad fills a whole
        // row.
        val manager = GridLayoutManager(mActivity, 3)
        recyclerView.layoutManager = manager
        bagAdapter.bindToRecyclerView(recyclerView)

        // Ad items (view type 333) take the whole row
        bagAdapter.setSpanSizeLookup { _, position ->

            if (bagAdapter.getItemViewType(position) == GlobalConst.TYPE_AD) 3
            else 1
        }

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        bagAdapter.setEnableLoadMore(true)
        // Asks for the next page while seven items are still left below the visible ones, so
        // scrolling rarely reaches an empty end.
        bagAdapter.preLoadNumber = 7

        val requestLoadMoreListener = BaseQuickAdapter.RequestLoadMoreListener { mvpPresenter.loadMore() }

        bagAdapter.setOnLoadMoreListener(requestLoadMoreListener, recyclerView)

        bagAdapter.setOnItemClickListener { _, _, subPosition ->
            // An ad row opens no details.
            if (bagAdapter.data[subPosition].flagIsAd) return@setOnItemClickListener

            val bagDataList = ArrayList<BagData>()

            // Example: with data [item, item, ad, item] and a tap at 3, one ad comes earlier, so
            // bag_pos is 2, the item's index in the ad-free list.
            var adCount = 0

            // Count the ad items in front of the clicked position
            (0 until bagAdapter.data.size)
                    .takeWhile { it < subPosition }
                    .forEach { i ->
                        val bagData = bagAdapter.data[i]
                        if (bagData.flagIsAd) {

                            adCount++
                        }
                    }

            val dataListOut = bagAdapter.data

            // Real items only, in adapter order, so the index from adCount points at the tapped
            // item.
            dataListOut.filterTo(bagDataList) { !it.flagIsAd }


            Router.newIntent(mActivity)
                    .putSerializable("bag_list", bagDataList)
                    .to(BagDetailsActivity::class.java)
                    .putInt("bag_pos", subPosition - adCount)
                    .launch()
        }

        // refresh, loadMore and getCurrentSkip use this field, so none of them may run before
        // bindView.
        this.adapter = bagAdapter

        // The spinner stops in refresh() when the presenter reports back; a pull during a running
        // refresh is dropped by the presenter and ends with that refresh.
        this.refreshLayout.setOnRefreshListener {

            mvpPresenter.loadData()
        }

    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.run {

            requestType = arguments.getInt("animal_type", 0)
        }
    }

    override fun loadData() {

        LogUtils.d("loadData----->" + TabBagFragment::class.java.simpleName)
        mvpPresenter.loadData()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        // Disposes the running request and clears both presenter guards, so the next load is not
        // blocked.
        mvpPresenter.stopRequest()

    }

    override fun reloadData() {

        // Refetches only when no real item is loaded, so returning to a filled tab keeps its list.
        mvpPresenter.reloadIfNull()

        LogUtils.d("reloadData--->" + TabBagFragment::class.java.simpleName)
    }

    fun forceReload() {

        // Like reloadData, this fetches only when the grid holds no real item.
        mvpPresenter.reloadIfNull()

    }

    override fun refresh(list: List<BagData>) {

        // Replaces everything, ad rows included; after a failed fetch the presenter passes an
        // empty list, which clears the grid.
        adapter.replaceData(list)

        refreshLayout.finishRefresh()
    }

    override fun loadMore(hasMore: Boolean, list: List<BagData>) {

        adapter.addData(list)

        if (hasMore) {
            adapter.loadMoreComplete()
        } else {
            // Tells the adapter that no further page exists, after a short page or a failed
            // request.
            adapter.loadMoreEnd()
        }
    }

    override fun getCurrentSkip(): Int {

        // Example: 24 items and one ad row give 24, the skip for the next request.
        var bagDataSize = 0
        adapter.data.forEach {
            if (it != null && !it.flagIsAd) {
                bagDataSize++
            }
        }

        return bagDataSize
    }

}
