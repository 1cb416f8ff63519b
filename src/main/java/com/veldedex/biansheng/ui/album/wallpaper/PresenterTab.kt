/*
 * Fetches pages of wallpapers for a tab view and hands them to it. loadData asks for the first
 * page at skip 0 and passes the result to refresh, while loadMore asks from the view's currentSkip
 * and passes the result to loadMore with a has-more flag. Both go through request, which builds
 * the service call, sets the matching busy flag on subscribe and applies the shared scheduler
 * transformer. The two flags stop a second call of the same kind from starting while one is
 * running. stopRequest, which also runs on detach, disposes the latest observer and clears both
 * flags.
 */
package com.veldedex.biansheng.ui.album.wallpaper

import android.text.TextUtils
import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.WallpaperVerticalList
import com.veldedex.biansheng.greendao.WallPaperEntity

class PresenterTab : MvpPresenter<ViewTab>() {
    /**
     * Page size sent as limit. A response of exactly this many items counts as a full page, so
     * more may follow it.
     */
    private val limit = 18
    private var isLoading = false
    private var isLoadingMore = false
    /**
     * Holds the observer of the latest request of either kind. Each loadData or loadMore replaces
     * it, and stopRequest disposes only what it holds at that moment.
     */
    private var d: DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>? = null

    fun loadData() {
        val map = HashMap<String, String>()
        map["limit"] = "$limit"
        map["skip"] = "0"
        map["adult"] = "0"
        map["first"] = "1"
        map["order"] = "new"
        // While a refresh is running this call does nothing. The flag is set on subscribe and
        // cleared in both onSuccess and onFailure, and in stopRequest.
        if (!isLoading) {
            d = object : DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                override fun onSuccess(t: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                    val dataList = ArrayList<WallPaperEntity>()
                    if (t != null) {
                        dataList.addAll(t.getRes().getVertical())
                        // A full page gets an ad placeholder appended when a native ad is ready
                        if (t.getRes().getVertical().size == limit && JAdSDK.get().isNativeAdReady()) {
                            val wallPaperEntity = WallPaperEntity()
                            wallPaperEntity.setIsAdFlag(true)
                            dataList.add(wallPaperEntity)
                        }
                    }
                    mvpView?.refresh(dataList)
                    isLoading = false
                }

                override fun onFailure(e: Throwable?) {
                    // A failed refresh still calls refresh, with an empty list.
                    mvpView?.refresh(ArrayList())
                    isLoading = false
                }

            }
            request(false, map, "猫,狗", d!!)
        }
    }

    /**
     * isLoadMore picks which busy flag doOnSubscribe sets, so the flag goes up on subscribe, not
     * at the moment request is called.
     */
    private fun request(isLoadMore: Boolean, map: Map<String, String>, keywords: String, di: DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>) {
        RetrofitHelper.getInstance().createService(IApiService::class.java)
                .getWallpapers(keywords, map)
                .doOnSubscribe { if (isLoadMore) isLoadingMore = true else isLoading = true }
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(di)
    }

    fun loadMore() {
        val map = HashMap<String, String>()
        map["limit"] = "$limit"
        map["adult"] = "0"
        map["first"] = "1"
        map["order"] = "new"
        mvpView?.let {
            // If no view is attached, skip is left out of the query.
            map["skip"] = "${it.currentSkip}"
        }
        if (!isLoadingMore) {
            d = object : DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                override fun onSuccess(t: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                    val dataList = ArrayList<WallPaperEntity>()
                    var hasMore = false
                    if (t != null) {
                        // Exactly 18 items means more may follow, while 12 items gives false and
                        // tells the view paging has ended. A page of 18 with a native ad ready
                        // reaches the view as 19 entries, the last being an ad placeholder.
                        hasMore = t.getRes().getVertical().size == limit
                        dataList.addAll(t.getRes().getVertical())
                        if (hasMore && JAdSDK.get().isNativeAdReady() && !TextUtils.equals("oppo", "xiaomi")) {
                            val wallPaperEntity = WallPaperEntity()
                            wallPaperEntity.setIsAdFlag(true)
                            dataList.add(wallPaperEntity)
                        }
                    }
                    mvpView?.loadMore(hasMore, dataList)
                    isLoadingMore = false
                }

                override fun onFailure(e: Throwable?) {
                    // Paging ends; a refresh starts it again.
                    mvpView?.loadMore(false, ArrayList())
                    isLoadingMore = false
                }

            }
            request(true, map, "猫,狗", d!!)
        }
    }

    fun stopRequest() {
        d?.dispose()
        // A disposed request reaches neither onSuccess nor onFailure, so its flag is cleared here.
        isLoading = false
        isLoadingMore = false
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        stopRequest()
    }

    /**
     * Reloads only when the view has nothing loaded yet. Both flags are cleared first, so no
     * earlier request can make loadData do nothing.
     */
    fun reloadIfNull() {
        val view = mvpView
        if (view != null && view.currentSkip <= 0) {
            isLoading = false
            isLoadingMore = false
            loadData()
        }
    }
}
