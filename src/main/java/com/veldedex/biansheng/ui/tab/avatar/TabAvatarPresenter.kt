/*
 * Fetches pages of avatars for TabAvatarView through Retrofit and RxJava, choosing endpoint and
 * query from the view's request type. loadData asks for the first page with skip 0 and passes the
 * result to refresh. loadMore takes its skip from the view's count of real avatars and passes the
 * result to the view's loadMore. A full page may get an ad placeholder Avatar appended. isLoading
 * and isLoadingMore stop overlapping calls of the same kind: they are set on subscribe and cleared
 * in the callbacks or in stopRequest.
 */
package com.veldedex.biansheng.ui.tab.avatar

import android.text.TextUtils

import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.AvatarList
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.ui.ad.BagNativeAdManager

class TabAvatarPresenter : MvpPresenter<TabAvatarView>() {

    /**
     * Holds only the most recently started observer, for stopRequest to dispose.
     */
    private var d: DefaultDisposableObserver<BaseResult<AvatarList<Avatar>>>? = null
    /**
     * A page of exactly this many items counts as full, which means more may follow.
     */
    private val limit = 24
    private var isLoading = false
    private var isLoadingMore = false

    fun loadData() {

        val param = HashMap<String, String>()
        // Type 0 queries by a fixed key string and type 1 orders by newest; any other type adds
        // neither.
        if (mvpView?.getRequestType() == 0) {
            param["key"] = "猫,萌宠,狗"
        } else if (mvpView?.getRequestType() == 1) {
            param["order"] = "new"
        }
        param["limit"] = "$limit"
        param["skip"] = "0"

        // A call made while a first-page load is in flight is ignored.
        if (!isLoading) {
            val d = object : DefaultDisposableObserver<BaseResult<AvatarList<Avatar>>>() {
                override fun onFailure(e: Throwable?) {
                    LogUtils.e("loadData bag list onFailure--->$e")
                    mvpView?.refresh(ArrayList())
                    isLoading = false
                }

                override fun onSuccess(result: BaseResult<AvatarList<Avatar>>?) {
                    val list = ArrayList<Avatar>()
                    if (result != null) {
                        LogUtils.d("loadData bag list onSuccess${result.code}")
                        val avatarList = result.res.avatar
                        list.addAll(avatarList)
                        val nativeEntity = BagNativeAdManager.getNativeEntity()
                        // The ad placeholder needs a full page of 24 and an available native ad
                        // entity.
                        if (avatarList.size == limit && nativeEntity != null && !TextUtils.equals("oppo", "baidu")) {
                            list.add(Avatar().apply {
                                this.flagIsAd = true
                            })
                        }
                    }
                    // A null result still refreshes the view, with an empty list.
                    mvpView?.refresh(list)
                    isLoading = false
                }
            }

            request(false, param, d)
            this.d = d
        }
    }


    /**
     * The flag is set in doOnSubscribe, that is, when the observer subscribes. For a request type
     * other than 0 or 1 nothing subscribes, so the flag stays false and neither callback runs.
     */
    private fun request(isLoadMore: Boolean, param: Map<String, String>, di: DefaultDisposableObserver<BaseResult<AvatarList<Avatar>>>) {
        if (mvpView?.getRequestType() == 0) {
            RetrofitHelper.getInstance().createService(IApiService::class.java)
                    .getAvatarList(param)
                    .doOnSubscribe {
                        if (isLoadMore) {
                            isLoadingMore = true
                        } else {
                            isLoading = true
                        }
                    }
                    .compose(DefaultScheduler.getDefaultTransformer())
                    .subscribe(di)
        } else if (mvpView?.getRequestType() == 1) {
            RetrofitHelper.getInstance().createService(IApiService::class.java)
                    .getHotList(param)
                    .doOnSubscribe {
                        if (isLoadMore) {
                            isLoadingMore = true
                        } else {
                            isLoading = true
                        }
                    }
                    .compose(DefaultScheduler.getDefaultTransformer())
                    .subscribe(di)
        }
    }

    fun loadMore() {

        val param = HashMap<String, String>()
        param["limit"] = "$limit"
        mvpView?.let {
            // Without an attached view no skip is sent.
            param["skip"] = "${it.getCurrentSkip()}"
        }
        if (mvpView?.getRequestType() == 0) {
            param["key"] = "猫,萌宠,狗"
        } else if (mvpView?.getRequestType() == 1) {
            param["order"] = "new"
        }

        // A call made while a page is already loading is ignored.
        if (!isLoadingMore) {
            val d = object : DefaultDisposableObserver<BaseResult<AvatarList<Avatar>>>() {
                override fun onFailure(e: Throwable?) {
                    LogUtils.e("""
                    loadMoreData bag list onFailure--->
                    $e
                    """)
                    // Paging ends; a refresh starts it again.
                    mvpView?.loadMore(false, ArrayList())
                    isLoadingMore = false
                }

                override fun onSuccess(result: BaseResult<AvatarList<Avatar>>?) {
                    var hasMore = false
                    val list = ArrayList<Avatar>()
                    if (result != null) {
                        val avatarList = result.res.avatar
                        // Only a page of exactly 24 keeps paging open: 24 items give true, and 10
                        // give false, which ends paging.
                        hasMore = avatarList.size == limit
                        val nativeEntity = BagNativeAdManager.getNativeEntity()
                        list.addAll(avatarList)
                        if (hasMore && nativeEntity != null && !TextUtils.equals("oppo", "baidu")) {
                            list.add(Avatar().apply {
                                this.flagIsAd = true
                            })
                        }
                        LogUtils.d("""
                        loadMoreData bag list onSuccess
                        code:${result.code},msg:${result.msg},res bag list size:${result.res.avatar.size}
                        """)
                    }
                    mvpView?.loadMore(hasMore, list)
                    isLoadingMore = false
                }
            }

            request(true, param, d)
            this.d = d
        }
    }

    /**
     * Also called when the view detaches, so no callback reaches a view that is gone.
     */
    fun stopRequest() {
        d?.dispose()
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
     * Clears both flags first, so the guard in loadData cannot skip this load even if an earlier
     * request still holds isLoading.
     */
    fun reloadIfNull() {
        mvpView?.let {
            if (it.getCurrentSkip() <= 0) {
                isLoading = false
                isLoadingMore = false
                loadData()
            }
        }
    }
}
