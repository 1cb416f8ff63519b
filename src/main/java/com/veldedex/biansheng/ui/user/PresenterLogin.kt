/*
 * Drives the login screen's requests and reports each outcome back to the attached ViewLogin.
 * Phone login takes two steps: sendCode asks SMSSDK for a verification code and reports through
 * onSendSms, then loginWithPhone posts the number and that code. loginWithQQ and loginWithWX post
 * a third-party openid and profile instead, to the same endpoint and with the same response
 * handling: code 0 saves the returned token and calls onLoginSuccess, while any other code or a
 * request error calls onLoginFail and shows a toast. Every request needs mvpCtx, and when it is
 * null nothing is sent and the view hears nothing. loadLocation separately stores a province and
 * city string through JSPUtils.
 */
package com.veldedex.biansheng.ui.user

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.ixdetro.adsdk.net.HttpCallbackStringListener
import com.ixdetro.adsdk.net.HttpUtils
import com.ixdetro.adsdk.utils.CountDownTimerUtils
import com.ixdetro.adsdk.utils.JLog
import com.ixdetro.adsdk.utils.JSPUtils
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.ext.showShort

import org.json.JSONException
import org.json.JSONObject

class PresenterLogin : MvpPresenter<ViewLogin>() {
    /**
     * Shared by all three login calls; the server can tell them apart only by the "type"
     * parameter, which is "tel", "qq" or "wx".
     */
    private val url = "https://api.example/v1/user/login"
    fun sendCode(country: String, phone: String) {
        // The handler is registered before the code is requested, so it is already in place when
        // SMSSDK reports the result.
        SMSSDK.registerEventHandler(object : EventHandler() {
            override fun afterEvent(event: Int, result: Int, data: Any?) {
                super.afterEvent(event, result, data)
                // Only RESULT_COMPLETE counts as sent; every other result reports false to the
                // view.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    mvpView?.onSendSms(true)
                    JLog.i("onSendSms--->success")
                } else {
                    //验证码发送失败
                    JLog.i("onSendSms--->fail")
                    mvpView?.onSendSms(false)
                }
                // Removes every registered SMSSDK handler, not just this one, so this handler
                // reacts to a single event and the next sendCode starts with an empty registry.
                SMSSDK.unregisterAllEventHandler()
            }
        })
        // The country is passed only to SMSSDK; the later login request always sends zone 86.
        SMSSDK.getVerificationCode(country, phone)

    }

    /**
     * Expects code to be the SMS verification code requested through sendCode.
     */
    fun loginWithPhone(phone: String, code: String) {
        mvpCtx?.run {
            HttpUtils.getInstance()
                .doPost(this, url, object : HttpCallbackStringListener {
                    override fun onFinish(response: String) {
                        response.run {
                            val json = JSONObject(this)
                            // optInt yields 0 when "code" is absent, so a JSON body without that
                            // field also takes the success branch.
                            if (json.optInt("code") == 0) {
                                // optString yields an empty string when "token" is absent, and
                                // that empty value is still saved.
                                val token = json.optString("token")
                                UserInfoSpf.saveUserToken(token)//用户登录，保存token
                                mvpCtx?.run {
                                    showShort("手机登录成功")
                                }
                                // The view receives an empty UserInfo, and no other field of the
                                // response is read.
                                mvpView?.onLoginSuccess(UserInfo())
                            } else {
                                mvpView?.onLoginFail()
                                mvpCtx?.run {
                                    showShort("手机登录失败，验证码错误")
                                }

                            }
                        }

                    }

                    // Reached when the request itself fails rather than when the server refuses,
                    // so the message points to the network.
                    override fun onError(e: Exception) {
                        mvpView?.onLoginFail()
                        mvpCtx?.run {
                            showShort("手机登录失败，请检查网络连接")
                        }

                    }

                }, getParams(phone, code))
        }
    }

    /**
     * Builds the phone login form; for example, phone "123" and code "456" give type=tel, tel=123,
     * code=456, zone=86, with the zone fixed whatever country sendCode used.
     */
    private fun getParams(phone: String, code: String): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        map["type"] = "tel"
        map["tel"] = phone
        map["code"] = code
        map["zone"] = "86"
        return map
    }

    fun loginWithQQ(openid: String, avatar: String, nick: String, sex: Int) {
        mvpCtx?.run {
            HttpUtils.getInstance()
                .doPost(this, url, object : HttpCallbackStringListener {
                    override fun onFinish(response: String) {
                        response.run {
                            val json = JSONObject(this)
                            if (json.optInt("code") == 0) {
                                // This shadows the nick parameter, so the toast shows the nick
                                // returned by the server rather than the one that was sent.
                                val nick = json.optString("nick")
                                val token = json.optString("token")
                                UserInfoSpf.saveUserToken(token)
                                mvpCtx?.run {
                                    showShort("QQ登录成功，用户名:$nick,token:$token")
                                }
                                mvpView?.onLoginSuccess(UserInfo())
                            } else {
                                mvpView?.onLoginFail()
                                mvpCtx?.run {
                                    showShort("QQ登录失败")
                                }

                            }
                        }

                    }

                    override fun onError(e: Exception) {
                        mvpView?.onLoginFail()
                        mvpCtx?.run {
                            showShort("QQ登录失败，请检查网络连接")
                        }
                    }

                }, getQQParams(openid, avatar, nick, sex))
        }
    }

    private fun getQQParams(
        openid: String,
        avatar: String,
        nick: String,
        sex: Int
    ): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        map["type"] = "qq"
        map["openid"] = openid
        map["avatar"] = avatar
        map["nick"] = nick
        // Sent as decimal text, so for example 1 becomes "1".
        map["sex"] = "$sex"
        return map
    }

    fun loginWithWX(openid: String, avatar: String, nick: String, sex: Int) {
        mvpCtx?.run {
            HttpUtils.getInstance()
                .doPost(this, url, object : HttpCallbackStringListener {
                    override fun onFinish(response: String) {
                        response.run {
                            val json = JSONObject(this)
                            if (json.optInt("code") == 0) {
                                val nick = json.optString("nick")
                                val token = json.optString("token")
                                UserInfoSpf.saveUserToken(token)
                                mvpCtx?.run {
                                    // Here sex is still the method parameter, because the
                                    // response's sex field is never read.
                                    showShort("微信登录成功，用户名:$nick,token:$token,sex$sex")
                                }
                                mvpView?.onLoginSuccess(UserInfo())
                            } else {
                                mvpView?.onLoginFail()
                                mvpCtx?.run {
                                    showShort("微信登录失败")
                                }
                            }
                        }

                    }

                    override fun onError(e: Exception) {
                        mvpView?.onLoginFail()
                        mvpCtx?.run {
                            showShort("微信登录失败，请检查网络连接")
                        }
                    }

                }, getWxParams(openid, avatar, nick, sex))
        }
    }

    private fun getWxParams(
        openid: String,
        avatar: String,
        nick: String,
        sex: Int
    ): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        // Same keys as getQQParams; only the type value differs.
        map["type"] = "wx"
        map["openid"] = openid
        map["avatar"] = avatar
        map["nick"] = nick
        map["sex"] = "$sex"
        return map
    }

    /**
     * Nothing is reported to the view; only the stored value changes, and a failed request leaves
     * any earlier stored value as it was.
     */
    fun loadLocation() {
        mvpCtx?.let {
            HttpUtils.getInstance()
                .doGet(it,
                    "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json",
                    object : HttpCallbackStringListener {
                        override fun onFinish(response: String) {
                            // Stored as province and city joined by one space, for example "A" and
                            // "B" give "A B". Absent fields become empty strings, so both missing
                            // gives " ". A body that is not a JSON object is handled as an error.
                            val json =
                                try { JSONObject(response) } catch (e: JSONException) { return onError(e) }
                            JSPUtils.putString(
                                "key_user_location",
                                json.optString("province") + " " + json.optString("city")
                            )
                        }

                        override fun onError(e: Exception) {
                        }

                    })
        }
    }

    /**
     * Runs the base detach first, then drops any pending SMS handler so no SMS result is delivered
     * after the view is gone, and cancels the timer returned by CountDownTimerUtils.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        SMSSDK.unregisterAllEventHandler()
        CountDownTimerUtils.getCountDownTimer().cancel()
    }
}
