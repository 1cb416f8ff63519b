/*
 * Fetches wallpapers in pages of nine for the tab screen. A first-page load and a next-page load
 * share one request method. Each load builds query parameters, is guarded by its own loading flag,
 * and subscribes an observer that builds a list and hands it to the view's refresh or loadMore.
 * After a page of exactly nine, an empty entity flagged as an ad is appended when the ad manager
 * has a native entity. The view supplies the keyword choice through requestType and the offset
 * through currentSkip, and stopRequest cancels the request and unblocks both loads.
 */
package com.veldedex.biansheng.ui.tab.wallpaper

import android.text.TextUtils
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.WallpaperVerticalList
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.ui.ad.WallpaperNativeAdManager
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class TabWallpaperPresenter : MvpPresenter<TabWallpaperView>() {

    /**
     * Page size. A page of exactly this length is taken to mean more may follow, and it is the
     * only case that gets an ad row.
     */
    private val limit: Int = 9
    /**
     * Set in doOnSubscribe and cleared by the observer or stopRequest, so each guard stops
     * duplicate requests of its own kind.
     */
    private var isLoading = false
    private var isLoadingMore = false

    /**
     * Holds the most recently created observer of either kind; stopRequest disposes only this one.
     */
    private var d: DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>? = null

    fun loadData() {
        val map = HashMap<String, String>()

        // requestType 0 selects the first keyword and any other value selects the second; with no
        // view attached the comparison fails, so the second is used.
        val keyword = if (mvpView?.requestType == 0) "猫" else "狗"
        map.put("limit", "$limit")
        map.put("skip", "0")
        map.put("adult", "0")
        map.put("first", "1")
        map.put("order", "new")
        // A call made while a first-page load is in flight sends nothing.
        if (!isLoading) {
            d = object : DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                override fun onSuccess(result: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                    val list: ArrayList<WallPaperEntity> = ArrayList()
                    result?.apply {
                        LogUtils.d("loadData wallpaper $keyword list onSuccess${code}")
                        val originList = res.vertical

                        list.addAll(originList)

                        val ad = WallpaperNativeAdManager.getNativeEntity()
                        // The ad row goes only after a full page of nine, and only when the ad
                        // manager currently returns a native entity.
                        if (!TextUtils.equals(
                                "oppo",
                                "baidu"
                            ) && originList.size == limit && ad != null
                        ) {
                            val adWallpaper = WallPaperEntity()
                            adWallpaper.setIsAdFlag(true)
                            list.add(adWallpaper)
                        }
                    }
                    // A null result still reaches refresh with an empty list, which clears the
                    // grid and stops the spinner.
                    mvpView?.refresh(list)
                    isLoading = false
                }

                override fun onFailure(e: Throwable?) {
                    LogUtils.e("loadData wallpaper $keyword list onFailure--->$e")
                    // A failure clears the grid the same way, so the refresh spinner is stopped.
                    mvpView?.refresh(ArrayList())
                    isLoading = false
                }
            }

            request( false,map, keyword, d!!)
        }
    }

    /**
     * The flag for the given kind is set in doOnSubscribe, which runs during subscribe and so
     * before any response arrives; the shared default transformer is applied before the observer
     * subscribes.
     */
    private fun request(
        isLoadMore: Boolean,
        map: Map<String,String>,
        keyword: String,
        di: DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>
    ) {
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .getWallpapers(
                keyword, map
            )
            .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(disposable: Disposable?) {
                    if (isLoadMore) {
                        isLoadingMore = true
                    } else {
                        isLoading = true
                    }
                }
            })
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(di)
    }


    fun loadMore() {
        val map = HashMap<String, String>()

        val keyword = if (mvpView?.requestType == 0) "猫" else "狗"
        map["limit"] = "$limit"
        map["adult"] = "0"
        map["first"] = "1"
        map["order"] = "new"
        mvpView?.apply {
            // The offset is the count of non-ad rows shown, so ad rows never make the server skip
            // items. With nine wallpapers and one ad on screen, skip is 9. With no view attached,
            // skip is left out of the map.
            map.put("skip", "$currentSkip")
        }

        if (!isLoadingMore) {
            d = object : DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                override fun onSuccess(result: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                    val list: ArrayList<WallPaperEntity> = ArrayList()
                    var hasMore = false
                    result?.apply {
                        val originList = res.vertical
                        // Exactly nine means more may follow. If the last server page holds
                        // exactly nine, one more request comes back short and then ends paging.
                        hasMore = originList.size == limit

                        val ad = WallpaperNativeAdManager.getNativeEntity()
                        list.addAll(originList)
                        if (!TextUtils.equals(
                                "oppo",
                                "baidu"
                            ) && hasMore && ad != null
                        ) {
                            val adWallpaper = WallPaperEntity()
                            adWallpaper.setIsAdFlag(true)
                            list.add(adWallpaper)
                        }

                        LogUtils.d("""
                        loadMoreData wallpaper $keyword list onSuccess
                        code:$code,msg:$msg,res wallpaper list size:${res.vertical.size}
                        """)
                    }
                    // A null result gives hasMore false with an empty list, which ends paging.
                    mvpView?.loadMore(hasMore, list)
                    isLoadingMore = false
                }

                override fun onFailure(e: Throwable?) {
                    LogUtils.e("""
                    loadMoreData wallpaper $keyword list onFailure--->
                    $e
                    """)
                    // Paging ends; a refresh starts it again.
                    mvpView?.loadMore(false, ArrayList())
                    isLoadingMore = false
                }
            }
            request(true,map, keyword, d!!)
        }
    }

    /**
     * A disposed observer never reaches onSuccess or onFailure, so its loading flag is cleared here.
     */
    fun stopRequest() {
        d?.dispose()
        isLoading = false
        isLoadingMore = false
        LogUtils.i("stop load wallpaper")
    }

    /**
     * Detaching disposes the latest observer and resets both flags.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        stopRequest()
    }

    /**
     * Both flags are reset first, so no earlier request can block this reload.
     */
    fun reloadIfNull() {
        mvpView?.let{
            // A currentSkip of zero means no wallpaper row is shown, and that is the only case
            // that reloads.
            if(it.currentSkip<=0){
                isLoadingMore = false
                isLoading = false
                loadData()
            }
        }
    }

}
