/*
 * Loads the social feed for the view and sends praise and delete actions, each as a Retrofit
 * request run through the shared default transformer and observer. Both recommended loaders ask
 * for pages of five items. refreshRecommend fetches page 0 and refills pendingPages with the
 * remaining page indices in random order. loadRecommendSocial then takes one index per call until
 * the queue is empty. The newest feed is paged by a raw item offset chosen by the caller instead.
 * Every list is handed to the view with an ad marker row added when a native ad is ready.
 */
package com.veldedex.biansheng.ui.social

import com.ixdetro.adsdk.JAdSDK
import com.ixdetro.adsdk.utils.JLog
import com.ixdetro.adsdk.utils.JSPUtils
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.nethelper.DefaultObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.ResultPost
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.DynamicInfo
import com.veldedex.biansheng.datas.SocialInfo
import com.veldedex.biansheng.datas.SocialList
import com.veldedex.biansheng.ui.listener.OnPraiseListener
import com.veldedex.biansheng.utils.ToastUtils

class PresenterSocial : MvpPresenter<ViewSocial>() {

    /**
     * Kept as a string because it goes straight into the query map. It is parsed with toInt
     * wherever offsets or page counts are computed.
     */
    private val limit = "5"
    /**
     * Shared between the two recommended loaders, so loadRecommendSocial returns nothing new until
     * a successful refreshRecommend has filled it. Each index is handed out once per refresh.
     */
    private val pendingPages = ArrayList<Int>()

    /**
     * Takes the next shuffled page index, or -1 when none remain.
     */
    private fun getPage(): Int {
        // For example, a queue of [3, 1, 4, 2] returns 3 and leaves [1, 4, 2]. An empty queue
        // returns -1 and is left unchanged.
        val page: Int = if (pendingPages.isEmpty()) -1 else pendingPages[0]
        if (pendingPages.isNotEmpty()) {
            pendingPages.removeAt(0)
        }
        return page
    }

    /**
     * Always requests offset 0, and only this method rebuilds the page queue.
     */
    fun refreshRecommend() {
        val iApiService =
            RetrofitHelper.getInstance().createService(IApiService::class.java)
        val hashMap = HashMap<String, String>()
        hashMap["skip"] = "0"
        hashMap["limit"] = limit
        hashMap["token"] = UserInfoSpf.getUserToken()
        hashMap["last"] = UserInfoSpf.lastDynamicNew()
        iApiService.getDynamicRcmdList(hashMap)
            .compose(
                DefaultScheduler.getDefaultTransformer()
            )
            .subscribe(object : DefaultObserver<BaseResult<SocialList>>() {
                override fun onSuccess(result: BaseResult<SocialList>?) {
                    val resultList = ArrayList<SocialInfo>()
                    // A null result skips this block, so the view still receives a list holding at
                    // most the ad marker. A nonzero code shows the server message and leaves the
                    // previous queue as it was.
                    result?.run {
                        if (code != 0) {
                            ToastUtils.showShort(msg)
                        } else {
                            res.socialList?.run { resultList.addAll(this) }
                            // Only logs the count, and it uses integer division. A total of 23
                            // logs 4, while the queue below counts the partial page as a fifth.
                            JLog.i("skip=0,total=" + result.res?.total?.div(limit.toInt()))
                            // Page 0 is shown here; the queue starts afresh with the pages after
                            // it, the partial last one included: total 23 with limit 5 queues
                            // indices 1 to 4. A null total queues nothing.
                            val totalPage = result.res?.total?.let { (it + limit.toInt() - 1) / limit.toInt() } ?: 0
                            pendingPages.clear()
                            for (i in 1 until totalPage) {
                                pendingPages.add(i)
                            }
                            // Shuffling makes the later pages of the recommended feed arrive in
                            // random order, not in server order.
                            pendingPages.shuffle()
                        }
                    }
                    // The ad marker is a SocialInfo that carries only a DynamicInfo with isAdFlag
                    // set. It is appended after the data rows even when no data rows came back.
                    if (JAdSDK.get().isNativeAdReady) {
                        resultList.add(SocialInfo().apply {
                            this.dynamicInfo = DynamicInfo().apply {
                                this.isAdFlag = true
                            }
                        })
                    }
                    // A refresh replaces the list, as the newest feed's does.
                    mvpView?.onSocialNewSuccess(resultList)
                }

                // The view is not called here, so its list keeps whatever it showed before the
                // refresh.
                override fun onFailure(e: Throwable?) {
                    e?.printStackTrace()
                    ToastUtils.showShort("请求失败")
                }
            })
    }

    fun loadRecommendSocial() {
        // This is a page index, not an item offset. It is converted below, so page 3 becomes skip
        // "15".
        val skip = getPage()
        JLog.i("skip=$skip")
        // An empty list tells the view that no recommended pages remain.
        if (skip == -1) {
            mvpView?.onSocialRecommendMore(ArrayList())
            return
        }
        val iApiService =
            RetrofitHelper.getInstance().createService(IApiService::class.java)
        val hashMap = HashMap<String, String>()
        hashMap["skip"] = (limit.toInt() * skip).toString()
        hashMap["limit"] = limit
        hashMap["token"] = UserInfoSpf.getUserToken()
        hashMap["last"] = UserInfoSpf.lastDynamicNew()
        iApiService.getDynamicRcmdList(hashMap)
            .compose(
                DefaultScheduler.getDefaultTransformer()
            )
            .subscribe(object : DefaultObserver<BaseResult<SocialList>>() {
                // Unlike the refresh, this handler never touches the queue. The index was already
                // removed by getPage, so a failed request does not fetch that page again on a
                // later call.
                override fun onSuccess(result: BaseResult<SocialList>?) {
                    val resultList = ArrayList<SocialInfo>()
                    result?.run {
                        if (code != 0) {
                            ToastUtils.showShort(msg)
                        } else {
                            res.socialList?.run { resultList.addAll(this) }

                        }
                    }
                    if (JAdSDK.get().isNativeAdReady) {
                        resultList.add(SocialInfo().apply {
                            this.dynamicInfo = DynamicInfo().apply {
                                this.isAdFlag = true
                            }
                        })
                    }
                    mvpView?.onSocialRecommendMore(resultList)
                }

                override fun onFailure(e: Throwable?) {
                    e?.printStackTrace()
                    ToastUtils.showShort("请求失败")
                }
            })
    }

    /**
     * Here skip is the item offset itself, passed to the server unchanged. A value of 0 replaces
     * the view's list, and any other value appends to it.
     */
    fun loadNewSocial(skip: Int) {
        val iApiService =
            RetrofitHelper.getInstance().createService(IApiService::class.java)
        val hashMap = HashMap<String, String>()
        hashMap["skip"] = skip.toString()
        hashMap["limit"] = limit
        hashMap["token"] = UserInfoSpf.getUserToken()
        hashMap["last"] = UserInfoSpf.lastDynamicNew()
        iApiService.getDynamicNewList(hashMap)
            .compose(
                DefaultScheduler.getDefaultTransformer()
            )
            .subscribe(object : DefaultObserver<BaseResult<List<SocialInfo>>>() {
                override fun onSuccess(result: BaseResult<List<SocialInfo>>?) {
                    val resultList = ArrayList<SocialInfo>()
                    result?.run {
                        if (code != 0) {
                            ToastUtils.showShort(msg)
                        } else {
                            // The newest endpoint returns the list directly as res, not wrapped in
                            // a SocialList as the recommended one is.
                            resultList.addAll(res)
                        }
                    }
                    // No lone ad row: an empty page ends the feed.
                    if (JAdSDK.get().isNativeAdReady && resultList.isNotEmpty()) {
                        resultList.add(SocialInfo().apply {
                            this.dynamicInfo = DynamicInfo().apply {
                                this.isAdFlag = true
                            }
                        })
                    }
                    // For example, skip 10 delivers the rows through onSocialNewMore, while skip 0
                    // goes through onSocialNewSuccess.
                    if (skip != 0) {
                        mvpView?.onSocialNewMore(resultList)
                    } else {
                        mvpView?.onSocialNewSuccess(resultList)
                    }
                }

                // Only a toast is shown, and the view gets no callback for a failed page.
                override fun onFailure(e: Throwable?) {
                    ToastUtils.showShort("请求失败")
                }
            })
    }

    /**
     * Sends "1" to mark the dynamic as praised. cancelPraise sends "0" to the same endpoint.
     */
    fun clickPraise(dynamicId: String, onPraiseListener: OnPraiseListener?) {
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .postPraise(dynamicId, UserInfoSpf.getUserToken(), "1")
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    // A nonzero code calls neither listener method, so the caller hears nothing
                    // back. Only a transport failure reaches onPraiseFail.
                    if (result != null && result.code == 0) {
                        onPraiseListener?.onPraiseSuccess(result.res.praiseNum)
                        // The local flag is written only after the server accepts the praise. It
                        // is keyed by dynamic id so each post's praised state can be read back
                        // from JSPUtils.
                        JSPUtils.putBoolean("praise_$dynamicId", true)
                    }
                }

                override fun onFailure(e: Throwable?) {
                    onPraiseListener?.onPraiseFail()
                }
            })
    }

    fun cancelPraise(dynamicId: String, onPraiseListener: OnPraiseListener?) {
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .postPraise(dynamicId, UserInfoSpf.getUserToken(), "0")
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    if (result != null && result.code == 0) {
                        // The listener gets the server's new praise count, the same as for a
                        // praise. Only the stored flag differs: it is cleared to false.
                        onPraiseListener?.onPraiseSuccess(result.res.praiseNum)
                        JSPUtils.putBoolean("praise_$dynamicId", false)
                    }
                }

                override fun onFailure(e: Throwable?) {
                    onPraiseListener?.onPraiseFail()
                }
            })
    }

    /**
     * 删除动态
     */
    fun delDynamic(pos: Int, dynamicId: String) {
        // pos is never sent to the server; it is only handed back to the view on success. It must
        // still point at the same row when the response arrives.
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .delDynamic(dynamicId, UserInfoSpf.getUserToken())
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                // Only code 0 is reported as deleted and sends pos back to the view; any other code
                // keeps the row.
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    if (result?.code == 0) {
                        ToastUtils.showShort("删除成功")
                        mvpView?.onDelDynamic(pos)
                    } else {
                        ToastUtils.showShort("删除失败")
                    }
                }

                // A failed request also leaves the row in place, because onDelDynamic is not
                // called.
                override fun onFailure(e: Throwable?) {
                    ToastUtils.showShort("删除失败")
                }
            })

    }

}
