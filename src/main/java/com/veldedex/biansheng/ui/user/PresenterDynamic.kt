/*
 * Runs the user-profile network calls for the ViewDynamic screen and sends each result to that
 * view or to a praise listener. Every method gets the API service from RetrofitHelper and applies
 * the DefaultScheduler transformer. It then subscribes a DefaultObserver that splits the outcome
 * into onSuccess and onFailure. A result code of 0 counts as success, and -10 shows a toast that
 * the content no longer exists. Any other code is dropped silently. mvpView and mvpCtx are reached
 * only through safe calls, so a detached presenter gets no callbacks or toasts.
 */
package com.veldedex.biansheng.ui.user

import android.content.Context
import com.ixdetro.adsdk.utils.JSPUtils
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.nethelper.DefaultObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.ResultPost
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.SocialInfo
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.ui.listener.OnPraiseListener

class PresenterDynamic : MvpPresenter<ViewDynamic>() {

    /**
     * 用户信息
     */

    fun loadUserInfo(userId: String) {
        // On code 0, result.res goes to onUserInfo. On -10, only a toast is shown. A failed
        // request shows a fetch-failed toast, and the view gets no callback.
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .getUserInfoById(userId)
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<UserInfo>>() {
                override fun onSuccess(result: BaseResult<UserInfo>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            mvpView?.onUserInfo(result.res)
                        }
                        if (result.code == -10) {
                            mvpCtx?.showShort("该条内容不存在")
                        }
                    }
                }

                override fun onFailure(e: Throwable?) {
                    mvpCtx?.showShort("用户信息拉取失败啦！")
                }
            })
    }

    /**
     * 用户的动态列表
     */

    fun loadUserDynamic(userId: String, skip: Int) {
        // All query parameters are sent as strings in one map. The page size is fixed at 10, and
        // skip is passed through unchanged.
        val service = RetrofitHelper.getInstance().createService(IApiService::class.java)
        val data = HashMap<String, String>()
        // The token is read from UserInfoSpf at call time, so each request uses the token stored
        // at that moment.
        data["token"] = UserInfoSpf.getUserToken()
        data["limit"] = "10"
        data["skip"] = skip.toString()
        data["uid"] = userId
        // The lastDynamicNew value stored in UserInfoSpf goes with every page request, including
        // appended pages.
        data["last"] = UserInfoSpf.lastDynamicNew()
        service.getDynamicListByUser(data)
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<List<SocialInfo>>>() {
                override fun onSuccess(result: BaseResult<List<SocialInfo>>?) {
                    val list = ArrayList<SocialInfo>()
                    if (result != null) {
                        result.res?.let { list.addAll(it) }
                    }
                    // skip 0 means a first load and replaces the list. Any other offset appends to
                    // it. A null result, or one without a list, still delivers an empty list, so
                    // the view always gets a callback on success.
                    if (skip == 0) {
                        mvpView?.onDynamicList(list)
                    } else {
                        mvpView?.onMoreDynamicList(list)
                    }
                }

                // On failure only a toast appears, and neither list callback runs. A view waiting
                // for onDynamicList or onMoreDynamicList is not notified.
                override fun onFailure(e: Throwable?) {
                    mvpCtx?.showShort("无法请求更多数据啦！")
                }
            })
    }

    /**
     * 点赞
     */

    fun clickPraise(dynamicId: String, onPraiseListener: OnPraiseListener?) {
        // Liking and unliking call the same postPraise endpoint; the third argument "1" here marks
        // a like.
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .postPraise(dynamicId, UserInfoSpf.getUserToken(), "1")
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            // The listener gets the praise count from the server, so the UI shows
                            // the server's total rather than a local increment.
                            onPraiseListener?.onPraiseSuccess(result.res.praiseNum)
                            UserInfoSpf.nowDynamicDetail(dynamicId)
                            // The liked state is cached per item under "praise_" plus the id; for
                            // id "42" the key is "praise_42".
                            JSPUtils.putBoolean("praise_$dynamicId", true)
                        }
                        // On -10 the listener gets neither success nor failure, only the toast.
                        if (result.code == -10) {
                            mvpCtx?.showShort("该条内容不存在")
                        }
                    }
                }

                override fun onFailure(e: Throwable?) {
                    onPraiseListener?.onPraiseFail()
                }
            })
    }

    /**
     * 取消点赞
     */

    fun cancelPraise(dynamicId: String, onPraiseListener: OnPraiseListener?) {
        // Same request as clickPraise but with flag "0", which marks an unlike.
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .postPraise(dynamicId, UserInfoSpf.getUserToken(), "0")
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            onPraiseListener?.onPraiseSuccess(result.res.praiseNum)
                            UserInfoSpf.nowDynamicDetail(dynamicId)
                            // This writes false to the same key that clickPraise sets to true, so
                            // the cached flag follows the last successful toggle.
                            JSPUtils.putBoolean("praise_$dynamicId", false)
                        }
                        if (result.code == -10) {
                            mvpCtx?.showShort("该条内容不存在")
                        }
                    }
                }

                override fun onFailure(e: Throwable?) {
                    // A network failure reports onPraiseFail, and the cached praise flag is left
                    // unchanged.
                    onPraiseListener?.onPraiseFail()
                }
            })
    }

    /**
     * 删除动态
     */

    fun delDynamic(pos: Int, dynamicId: String) {
        // pos is not sent to the server. It is only handed back to onDelDynamic so the view can
        // remove the row at that position.
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .delDynamic(dynamicId, UserInfoSpf.getUserToken())
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    // Both checks test the same code, so at most one branch runs for a response.
                    if (result != null && result.code == -10) {
                        mvpCtx?.showShort("该条内容不存在")
                    }
                    if (result != null && result.code == 0) {
                        mvpCtx?.showShort("删除成功")
                        mvpView?.onDelDynamic(pos)
                    }
                }

                override fun onFailure(e: Throwable?) {
                    mvpCtx?.showShort("删除失败")
                }
            })
    }


}
