/*
 * Presenter that fetches three things for the UI: the user's city from a public IP lookup service,
 * the current user's profile and the unread message count. Results go out either through a
 * listener callback or as Apollo events, so screens subscribe to those event names instead of
 * calling back into this presenter. The city is also saved in shared preferences and used as a
 * fallback on later network errors.
 */
package com.veldedex.biansheng.ui.base

import com.ixdetro.adsdk.net.HttpCallbackStringListener
import com.ixdetro.adsdk.net.HttpUtils
import com.ixdetro.adsdk.utils.JLog
import com.ixdetro.adsdk.utils.JSPUtils
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.lorsalix.apollo.core.Apollo
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.ResultPost
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.ui.listener.OnLocationListener
import org.json.JSONObject

class PresenterCustom : MvpPresenter<ViewCustom>() {

    fun loadLocation(onLocationListener: OnLocationListener?) {
        // Without an attached context nothing is requested and the listener is never called.
        if (mvpCtx != null) {
            val url = "http://pv.sohu.com/cityjson?ie=utf-8"
            HttpUtils.getInstance().doGet(mvpCtx, url, object : HttpCallbackStringListener {
                override fun onFinish(response: String) {
                    try {
                        // The response wraps a JSON object in other text, so the object is cut
                        // from the first '{' to the last '}'; for `v = {"a":1};` start is 4, end
                        // is 10 and substring(4, 11) gives `{"a":1}`.
                        val start = response.indexOf("{")
                        val end = response.lastIndexOf("}")
                        val json = response.substring(start, end + 1)
                        val jsonObject = JSONObject(json)
                        val city = jsonObject.optString("cname")
                        JLog.e("城市名：" + city)
                        JSPUtils.putString("key_user_location", city)
                        onLocationListener?.onLocation(city)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onError(e: Exception) {
                    // On network failure the last saved city is reported, or the fixed default
                    // string when none was ever saved.
                    val city = JSPUtils.getString("key_user_location", "未知")
                    onLocationListener?.onLocation(city)
                }


            })
        }
    }


    fun loadUserInfo() {
        RetrofitHelper.getInstance().createService(IApiService::class.java)
                .getUserInfo(UserInfoSpf.getUserToken(), UserInfoSpf.lastUserInfo())
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(object : DefaultObserver<BaseResult<UserInfo>?>() {
                    override fun onSuccess(result: BaseResult<UserInfo>?) {
                        result?.apply {
                            // Any nonzero code is taken as an invalid session and broadcasts a
                            // logout; a null result emits nothing.
                            if (code != 0) {
                                Apollo.emit("user_logout", true)
                            } else {
                                Apollo.emit("user_login", res, true)
                            }
                        }
                    }

                    override fun onFailure(e: Throwable?) {
                        // A network failure also logs the user out, after a toast when a context
                        // is attached.
                        mvpCtx?.showShort("网络连接失败，请重新登录")
                        Apollo.emit("user_logout", true)
                    }
                })
    }



    /**
     * 用户消息数刷新
     */
    fun loadUserMsgCount() {
        RetrofitHelper.getInstance()
                .createService(IApiService::class.java)
                .getUserMsgNum(UserInfoSpf.getUserToken())
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(object : DefaultDisposableObserver<BaseResult<ResultPost>?>() {
                    // Failures are ignored, so listeners keep the previous count.
                    override fun onFailure(throwable: Throwable?) {
                    }

                    override fun onSuccess(result: BaseResult<ResultPost>?) {
                        result?.apply {
                            if (code == 0) {
                                // Only a zero code emits, carrying the count taken from res.
                                Apollo.emit("msg_changed", res.msgCount)
                            }

                        }
                    }

                })
    }


}
