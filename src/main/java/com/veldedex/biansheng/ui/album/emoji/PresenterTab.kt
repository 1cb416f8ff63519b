/*
 * Loads the emoji list page by page for a tab screen and pushes the results to the view. loadData
 * fetches the first page from skip 0, and loadMore continues from the view's currentSkip. Both go
 * through request, whose doOnSubscribe sets the matching busy flag that blocks overlapping calls
 * of the same kind. A full page may get an extra ad entry, which is an empty BagData marked as an
 * ad. d keeps the observer of the most recent request so that stopRequest can dispose it.
 */
package com.veldedex.biansheng.ui.album.emoji

import android.text.TextUtils
import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.BagList
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.greendao.BagData

class PresenterTab : MvpPresenter<ViewTab>() {
    private var d: DefaultDisposableObserver<BaseResult<BagList<BagData>>>? = null
    /**
     * Page size; a page of exactly this many items is taken as a sign that more may follow.
     */
    private val limit = 18

    private var isLoading: Boolean = false
    private var isLoadingMore: Boolean = false

    fun loadData() {
        val map = hashMapOf("keyword" to "猫,狗", "limit" to limit.toString(), "skip" to 0.toString())

        // The flag is set in doOnSubscribe and cleared in both callbacks and in stopRequest, so
        // failures and cancelled requests never leave it stuck.
        if (isLoading) {
            return
        }

        val disObserver = object : DefaultDisposableObserver<BaseResult<BagList<BagData>>>() {
            override fun onFailure(e: Throwable?) {
                // A failed first load shows an empty list.
                mvpView?.refresh(arrayListOf())
                isLoading = false
            }

            override fun onSuccess(data: BaseResult<BagList<BagData>>?) {
                val list = arrayListOf<BagData>()
                data?.let {
                    val listData = it.res.data
                    list.addAll(listData)
                    // Example: 18 items with a ready native ad give 19 entries, the last being the
                    // ad; 12 items get no ad.
                    val showAd = listData.size == limit && JAdSDK.get().isNativeAdReady
                    if (showAd) {
                        val adBag = BagData()
                        adBag.setFlagIsAd(true)
                        list.add(adBag)
                    }

                }
                mvpView?.refresh(list)
                isLoading = false
            }

        }

        request(false, map, disObserver)
        d = disObserver
    }

    private fun request(isLoadMore: Boolean, map: Map<String, String>,
                        di: DefaultDisposableObserver<BaseResult<BagList<BagData>>>) {
        val service = RetrofitHelper.getInstance().createService(IApiService::class.java)
        service.getBagList(map)
                .doOnSubscribe { if (isLoadMore) isLoadingMore = true else isLoading = true }
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(di)
    }

    fun loadMore() {
        // Without a view, the map has no skip entry.
        val map = hashMapOf("keyword" to "猫,狗", "limit" to limit.toString())
        mvpView?.let {
            map["skip"] = it.currentSkip.toString()
        }

        if (isLoadingMore) {
            return
        }

        val disObserver =
                object : DefaultDisposableObserver<BaseResult<BagList<BagData>>>() {
                    override fun onSuccess(t: BaseResult<BagList<BagData>>?) {

                        var hasMore = false
                        val list = arrayListOf<BagData>()
                        t?.let {
                            val tListData = it.res.data
                            // Example: 18 items back sets hasMore and 12 items clears it, so the
                            // view learns that paging has ended.
                            hasMore = tListData.size == limit
                            list.addAll(tListData)
                            val showAd = hasMore && JAdSDK.get().isNativeAdReady && !TextUtils.equals("oppo", "xiaomi")
                            if (showAd) {
                                val adBag = BagData()
                                adBag.setFlagIsAd(true)
                                list.add(adBag)
                            }

                        }

                        mvpView?.loadMore(hasMore, list)
                        isLoadingMore = false
                    }

                    override fun onFailure(e: Throwable?) {
                        // Paging ends; a refresh starts it again.
                        mvpView?.loadMore(false, arrayListOf())
                        isLoadingMore = false
                    }
                }

        request(true, map, disObserver)
        d = disObserver
    }

    fun stopRequest() {
        d?.dispose()
        // A disposed request reaches neither callback, so its flag is cleared here.
        isLoading = false
        isLoadingMore = false
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        stopRequest()
    }

    //列表还没有数据时,重置加载状态并重新请求数据
    fun reloadIfNull() {
        // A currentSkip of zero or less means the list has nothing yet; without a view, no reload
        // happens.
        val needRefresh = mvpView?.let { it.currentSkip <= 0 } ?: false
        if (needRefresh) {
            // Both flags are cleared first so that a pending flag cannot make loadData return
            // early.
            isLoading = false
            isLoadingMore = false
            loadData()
        }
    }
}
