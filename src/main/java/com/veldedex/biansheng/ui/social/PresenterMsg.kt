/*
 * Fetches, clears and marks messages for the user identified by the stored token, and passes
 * results to the attached ViewMsg. Each method builds a fresh service from RetrofitHelper and
 * subscribes through the default scheduler transformer. Callbacks check mvpView for null, so a
 * response that arrives while no view is attached is dropped.
 */
package com.veldedex.biansheng.ui.social

import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.ResultPost
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.MsgBean
import com.veldedex.biansheng.datas.MsgList
import com.veldedex.biansheng.utils.ToastUtils

class PresenterMsg : MvpPresenter<ViewMsg>() {
    /**
     * Requests the "read" message list. Every successful emission ends in onMsgSuccess, even with
     * a nonzero code or a missing list, in which case the list is empty. The view therefore cannot
     * tell an empty inbox from a rejected call.
     */
    fun loadMsg() {
        RetrofitHelper.getInstance()
            .createService<IApiService>(IApiService::class.java)
            .getUserMsgList("read",UserInfoSpf.getUserToken())
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultDisposableObserver<BaseResult<MsgList?>?>() {
                override fun onSuccess(baseResult: BaseResult<MsgList?>?) {
                    val list = arrayListOf<MsgBean>()
                    if (null != baseResult && baseResult.code == 0) {
                        val arrList = baseResult.res?.msgList
                        if (null != arrList) {
                            list.addAll(arrList)
                        }
                    }
                    if(null!=mvpView){
                        mvpView!!.onMsgSuccess(list)
                    }
                }

                // A failed request only shows a toast, and the view gets no callback.
                override fun onFailure(e: Throwable?) {
                    ToastUtils.showShort("请求失败")
                }
            })
    }

    /**
     * Posts a clear for the "read" category. The view hears onMsgClean only on code 0; a nonzero
     * code produces neither a callback nor a toast.
     */
    fun cleanMsg() {
        RetrofitHelper.getInstance()
            .createService<IApiService>(IApiService::class.java)
            .postCleanMsg("read",UserInfoSpf.getUserToken())
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultDisposableObserver<BaseResult<ResultPost?>?>() {
                override fun onSuccess(baseResult: BaseResult<ResultPost?>?) {
                    if (null != baseResult && baseResult.code == 0) {
                        if(null!=mvpView){
                            mvpView!!.onMsgClean()
                        }
                    }
                }

                override fun onFailure(e: Throwable?) {
                    ToastUtils.showShort("请求失败")
                }
            })
    }

    /**
     * Posts to the same clean endpoint with "alert" instead. Both the result and any error are
     * ignored, so the caller gets no feedback.
     */
    fun readMsg() {
        RetrofitHelper.getInstance()
            .createService<IApiService>(IApiService::class.java)
            .postCleanMsg("alert",UserInfoSpf.getUserToken())
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultDisposableObserver<BaseResult<ResultPost?>?>() {
                override fun onSuccess(baseResult: BaseResult<ResultPost?>?) {

                }

                override fun onFailure(e: Throwable?) {

                }
            })
    }

}
