/*
 * Fetches pages of bag items through Retrofit and RxJava for the tab. The keyword comes from the
 * view's requestType, and each request sends a limit of 24 and a skip offset. loadData starts at
 * offset 0 and calls the view's refresh, while loadMore takes the offset from getCurrentSkip and
 * calls the view's loadMore. After a full page, an ad placeholder is added when an ad entity is
 * available. Only the latest observer is kept, so stopRequest can dispose it; detaching the view
 * calls stopRequest.
 */
package com.veldedex.biansheng.ui.tab.bag

import android.text.TextUtils
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.BagList
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.ui.ad.BagNativeAdManager

class TabBagPresenter : MvpPresenter<TabBagView>() {

    /**
     * Separate guards let a refresh and a load-more each drop only their own duplicates.
     * doOnSubscribe sets them and the callbacks and stopRequest clear them.
     */
    private var isLoading = false
    private var isLoadingMore = false
    private var disposableObserver: DefaultDisposableObserver<BaseResult<BagList<BagData>>>? = null

    /**
     * A page of exactly this size counts as "more may follow": 24 results give hasMore true, while
     * 10 end paging.
     */
    private val limit = 24

    fun loadData() {

        val queryParamsMap = HashMap<String, String>()

        // With no view, or a requestType other than 0 or 1, no keyword parameter is sent.
        mvpView?.run {

            when (mvpView?.requestType) {
                0 -> queryParamsMap["keyword"] = "猫"
                1 -> queryParamsMap["keyword"] = "狗"
            }
        }

        queryParamsMap["limit"] = limit.toString()
        queryParamsMap["skip"] = 0.toString()

        // The guard is only set in doOnSubscribe, so a second call before subscription would not
        // be held back here.
        if (isLoading) {
            return
        }

        val observer = object : DefaultDisposableObserver<BaseResult<BagList<BagData>>>() {

            override fun onFailure(e: Throwable?) {

                LogUtils.e("loadData bag list onFailure--->$e")

                // An empty list clears the grid and stops the refresh spinner, so the view does
                // not stay in its loading state.
                mvpView?.refresh(ArrayList())

                isLoading = false
            }

            override fun onSuccess(result: BaseResult<BagList<BagData>>?) {

                val dataList = ArrayList<BagData>()

                result?.run {
                    LogUtils.d("loadData bag list onSuccess" + this.code)

                    val resultList = this.res.data

                    dataList.addAll(resultList)

                    val nativeEntity = BagNativeAdManager.getNativeEntity()

                    // 广告只有在整页返回，才有加载广告
                    if (resultList.size == limit && nativeEntity != null && !TextUtils.equals("oppo", "baidu")) {

                        // A placeholder with flagIsAd set; the fragment spans it across three
                        // columns, ignores its clicks and leaves it out of the skip count.
                        val bagData = BagData()
                        bagData.flagIsAd = true

                        dataList.add(bagData)
                    }
                }

                mvpView?.refresh(dataList)

                // Cleared only after the view is updated, so a pull-to-refresh during delivery is
                // still ignored.
                isLoading = false
            }
        }

        request(false, queryParamsMap, observer)

        // A later loadMore overwrites this, so stopRequest then disposes only that newer request.
        disposableObserver = observer

    }

    private fun request(isLoadMore: Boolean,
                        queryParamsMap: Map<String, String>,
                        di: DefaultDisposableObserver<BaseResult<BagList<BagData>>>) {
        RetrofitHelper.getInstance()
                .createService(IApiService::class.java)
                .getBagList(queryParamsMap)
                .doOnSubscribe {
                    if (isLoadMore) {
                        isLoadingMore = true
                    } else {
                        isLoading = true
                    }
                }
                .compose<BaseResult<BagList<BagData>>>(DefaultScheduler.getDefaultTransformer())
                .subscribe(di)

    }

    fun loadMore() {

        val queryParamsMap = HashMap<String, String>()

        mvpView?.run {

            when (mvpView?.requestType) {
                0 -> queryParamsMap["keyword"] = "猫"
                1 -> queryParamsMap["keyword"] = "狗"
            }
        }

        queryParamsMap["limit"] = limit.toString()

        mvpView?.run {
            // The offset counts real items only. Example: 24 items plus one ad give a skip of 24,
            // not 25.
            queryParamsMap["skip"] = getCurrentSkip().toString()
        }


        if (isLoadingMore) {
            return
        }

        val observer = object : DefaultDisposableObserver<BaseResult<BagList<BagData>>>() {

            override fun onFailure(e: Throwable?) {

                LogUtils.e("""
                    loadMoreData bag list onFailure--->
                    $e
                    """)

                // Paging ends; a refresh starts it again.
                mvpView?.loadMore(false, ArrayList())

                isLoadingMore = false
            }

            override fun onSuccess(result: BaseResult<BagList<BagData>>?) {

                val dataList = ArrayList<BagData>()
                var hasMore = false
                result?.run {
                    val resultList = this.res.data

                    hasMore = resultList.size == limit

                    val nativeEntity = BagNativeAdManager.getNativeEntity()

                    dataList.addAll(resultList)
                    // 广告只有在整页返回，才有加载广告
                    if (hasMore && nativeEntity != null && !TextUtils.equals("oppo", "baidu")) {
                        val bagData = BagData()
                        bagData.flagIsAd = true

                        dataList.add(bagData)
                    }

                    LogUtils.d("""
                        loadMoreData bag list onSuccess
                        code:${this.code},msg:${this.msg},res bag list size:${this.res.data.size}
                        """)
                }

                mvpView?.run {

                    // hasMore decides whether the adapter allows the next load-more or marks the
                    // list end.
                    loadMore(hasMore, dataList)
                }

                isLoadingMore = false
            }
        }

        request(true, queryParamsMap, observer)

        disposableObserver = observer
    }

    fun stopRequest() {

        if (disposableObserver != null) {

            disposableObserver!!.dispose()
        }

        // A disposed request reaches neither callback, so its flag is cleared here.
        isLoading = false
        isLoadingMore = false

        LogUtils.i("stop load bag")
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()

        stopRequest()
    }

    /**
     * Refetches only when no real item is loaded. Both flags are cleared first, so no earlier
     * request can block loadData.
     */
    fun reloadIfNull() {
        mvpView?.run {
            // A count of 0 means only ads or nothing is shown; both flags are cleared so loadData
            // is not skipped.
            if (getCurrentSkip() <= 0) {
                isLoading = false
                isLoadingMore = false
                loadData()
            }
        }
    }

}
