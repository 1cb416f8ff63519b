/*
 * Callbacks reporting SMS send and verify results, plus login success with user info or failure.
 */
package com.veldedex.biansheng.ui.user

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.datas.UserInfo

interface ViewLogin : MvpView {
    fun onSendSms(success: Boolean)
    fun onVerifySms(success: Boolean)
    fun onLoginSuccess(userInfo: UserInfo)
    fun onLoginFail()
}
