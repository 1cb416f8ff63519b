/*
 * Holds the signed-in user's state in one singleton: the update timestamps and the session token
 * are read and written as strings through JSPUtils, while the login flag and UserInfo are kept
 * only in memory. saveUserInfo sets the flag and the user together, and clear resets both and
 * blanks the token. getLocalUserInfo and checkLoginState read the flag, and checkLoginState either
 * runs the listener or prompts the user to open UserLoginActivity.
 */
package com.veldedex.biansheng.api

import android.content.Context
import android.content.Intent

import com.ixdetro.adsdk.utils.AlertDialog
import com.ixdetro.adsdk.utils.JSPUtils
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.ui.user.LoginStateListener
import com.veldedex.biansheng.ui.user.UserLoginActivity

/**
 * 描述 用户信息的读取
 */
object UserInfoSpf {

    /**
     * 获取上次动态 更新时间
     *
     * @return
     */
    fun lastDynamicNew(): String {
        // The default passed is the current time in milliseconds as a decimal string, so a key
        // with no stored value reports "now" rather than an empty string.
        return JSPUtils.getString(KEY_DYNAMIC_NEW, System.currentTimeMillis().toString())
    }

    /**
     * 更新  动态
     */
    fun nowDynamicNew() {
        JSPUtils.putString(KEY_DYNAMIC_NEW, System.currentTimeMillis().toString())
    }

    /**
     * 获取动态详情 上次更新时间
     *
     * @param dynamicId
     * @return
     */
    fun lastDynamicDetail(dynamicId: String): String {
        // The key is the prefix joined to the id with no separator, so id "42" uses
        // "key_dynamic_detail42" and each dynamic keeps its own timestamp.
        return JSPUtils.getString(KEY_DYNAMIC_DETAIL + dynamicId, System.currentTimeMillis().toString())
    }

    /**
     * 更新  动态详情
     *
     * @param dynamicId
     */
    fun nowDynamicDetail(dynamicId: String) {
        JSPUtils.putString(KEY_DYNAMIC_DETAIL + dynamicId, System.currentTimeMillis().toString())
    }

    /**
     * 获取上次用户 更新时间
     *
     * @return
     */
    fun lastUserInfo(): String {
        return JSPUtils.getString(KEY_USER, System.currentTimeMillis().toString())
    }

    /**
     * 更新  用户
     */
    fun nowUserInfo() {
        JSPUtils.putString(KEY_USER, System.currentTimeMillis().toString())
    }

    /**
     * 获取用户的token
     *
     * @return
     */
    @get:JvmName("userTokenValue") val userToken: String
        get() = JSPUtils.getString(PREF_USER_TOKEN, "")
    /**
     * The JvmName on the property getter keeps it from clashing with this explicit getter on the
     * JVM; the same is done for isLogin and localUserInfo.
     */
    fun getUserToken(): String = userToken

    /**
     * 清除用户缓存
     */
    fun clear() {
        isLogin = false
        localUserInfo = null
        // The token is overwritten with an empty string rather than removed, so userToken then
        // returns "".
        JSPUtils.putString(PREF_USER_TOKEN, "")
    }

    /**
     * 保存用户的token
     *
     * @param sessionId
     */
    fun saveUserToken(sessionId: String) {
        JSPUtils.putString(PREF_USER_TOKEN, sessionId)
    }

    /**
     * 保存用户的信息
     *
     * @param userInfo
     */
    fun saveUserInfo(userInfo: UserInfo?) {
        // A null argument changes nothing: it neither logs in nor clears an existing login.
        if (userInfo != null) {
            isLogin = true
            localUserInfo = userInfo
        }
    }

    /**
     * 获取本地用户信息
     *
     * @return
     */
    fun getLocalUserInfo(): UserInfo? {
        // This checks the flag, not just the field, so setting isLogin to false from outside hides
        // a stored user without clearing it.
        return if (isLogin) {
            localUserInfo
        } else {
            null
        }
    }

    /**
     * 检查是否登录后 的回调
     *
     * @param mContext
     * @param loginStateListener
     */
    fun checkLoginState(mContext: Context,
                        loginStateListener: LoginStateListener?) {
        // When logged in with a null listener nothing happens; when not logged in the listener is
        // not called, even after a later login.
        if (isLogin) {
            loginStateListener?.handleLogin()
        } else {
            showAlertLogin(mContext)
        }
    }

    /**
     * 提示登录，确认后打开登录界面
     */
    private fun showAlertLogin(mContext: Context) {
        AlertDialog.newBuilder(mContext)
              .setMessage("当前操作需要登录哦~")
              .setPositiveButton("登录") { dialog, which ->
                  mContext.startActivity(Intent(mContext, UserLoginActivity::class.java))

              }
              .setNegativeButton("取消", null).create().show()
    }


    //动态
    private val KEY_DYNAMIC_NEW = "key_dynamic_new_list"
    private val KEY_DYNAMIC_DETAIL = "key_dynamic_detail"
    //用户信息
    private val KEY_USER = "key_user_info"
    //用户标记
    private val PREF_USER_TOKEN = "pref_user_token"
    /**
     * This starts false in every new process, even when a token is still stored, until
     * saveUserInfo runs.
     */
    @get:JvmName("isLoginValue") var isLogin = false // 用户是否登陆标志
    fun isLogin(): Boolean = isLogin
    @get:JvmName("localUserInfoValue") var localUserInfo: UserInfo? = null//用户信息
        private set
}
