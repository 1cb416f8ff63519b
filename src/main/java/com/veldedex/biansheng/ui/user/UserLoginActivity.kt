/*
 * Drives a phone-number and SMS-code login screen, with QQ and WeChat login as alternatives, built
 * on an MVP base activity whose presenter does the network work. setUpView wires clicks and text
 * watchers that keep the send-code and login buttons enabled only when their inputs are filled;
 * onClick validates input and hands requests to the presenter. The presenter reports back through
 * onSendSms, onVerifySms, onLoginSuccess and onLoginFail, which restore or advance the UI. The SMS
 * button text doubles as state: only the idle label lets it be re-enabled, while a running
 * countdown overwrites it with seconds.
 */
package com.veldedex.biansheng.ui.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixdetro.adsdk.utils.CountDownTimerUtils
import com.ixdetro.adsdk.utils.JLog
import com.ixdetro.adsdk.utils.NetworkUtils
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.sdk.social.SocialHelper
import com.tordavia.sdk.social.callback.SocialLoginCallback
import com.tordavia.sdk.social.entities.ThirdInfoEntity
import com.lorsalix.apollo.core.Apollo
import com.veldedex.biansheng.R
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.utils.KeyboardUtils
import com.veldedex.biansheng.utils.SoftKeyBoardListener
import com.veldedex.biansheng.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_user_login.*

@CreatePresenter(PresenterLogin::class)
class UserLoginActivity : AbsMvpAppCompatActivity<ViewLogin, PresenterLogin>(), ViewLogin, View.OnClickListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    override fun handleWindowStyle() {

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_login
    }

    override fun setUpView() {
        SoftKeyBoardListener.setListener(this, this)
        btnQQ.setOnClickListener(this)
        btnWX.setOnClickListener(this)
        etPhone.setOnClickListener(this)
        etSms.setOnClickListener(this)
        btnSms.setOnClickListener(this)
        btnClose.setOnClickListener(this)
        btnLogin.setOnClickListener(this)

        etPhone.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // While the countdown shows seconds the button stays disabled.
                btnSms.isEnabled = !TextUtils.isEmpty(s) && btnSms.text.toString() == "发送验证码"
                // Login needs both fields non-empty; the etSms watcher below applies the same
                // rule, so editing either field re-evaluates the button.
                btnLogin.isEnabled = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(etSms.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etSms.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                btnLogin.isEnabled = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPhone.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun loadData(savedInstanceState: Bundle?) {
        getMvpPresenter()?.loadLocation()
    }

    // Last height reported by either keyboard callback.
    private var keyboardHeight: Int = 0
    override fun keyBoardHide(height: Int) {
        keyboardHeight = height
        JLog.e("keyBoardHide--->$height")
        // With the keyboard hidden, a spacer of half the reported height is shown, e.g. 800
        // becomes 400; when the keyboard shows, the spacer is removed so the form can sit higher.
        space.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 2)
        space.visibility = View.VISIBLE
    }

    override fun keyBoardShow(height: Int) {
        keyboardHeight = height
        JLog.e("keyBoardShow--->$height")
        space.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping an input focuses it and moves the cursor to the end of its text.
            R.id.etPhone -> {
                etPhone.requestFocus()
                etPhone.setSelection(etPhone.text.length)
            }
            R.id.etSms -> {
                etSms.requestFocus()
                etSms.setSelection(etSms.text.length)
            }
            R.id.btnSms -> {
                // The network check runs before phone validation, so offline users see the network
                // message even if the number is wrong.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showShort(this, "验证码发送失败，请检查网络连接")
                    return
                }
                // The number must be exactly 11 characters; anything else refocuses the phone
                // field instead of sending.
                if (TextUtils.isEmpty(etPhone.text.toString()) || etPhone.text.length != 11) {
                    etPhone.requestFocus()
                    etPhone.setSelection(etPhone.text.length)
                    ToastUtils.showShort("请输入正确的手机号码")
                    return
                }
                // Disabled before the request so repeated taps cannot send twice; onSendSms
                // re-enables it on failure, or the countdown does when it finishes.
                btnSms.isEnabled = false
                getMvpPresenter().sendCode("86", etPhone.text.toString())
            }
            R.id.btnQQ -> {
                // The progress bar is hidden here only by socialError; after a successful social
                // login it stays visible until onLoginSuccess or onLoginFail runs.
                progressBar.visibility = View.VISIBLE
                SocialHelper.getInstance().loginQQ(this, object : SocialLoginCallback {
                    override fun loginSuccess(entity: ThirdInfoEntity?) {
                        JLog.i(entity)
                        entity?.let {
                            getMvpPresenter().loginWithQQ(it.openId, it.avatar, it.nickname, 1)
                        }
                    }

                    override fun socialError(errorCode: Int, message: String?) {
                        progressBar.visibility = View.GONE
                        ToastUtils.showShort("QQ登录失败")
                    }
                })
            }
            R.id.btnWX -> {
                progressBar.visibility = View.VISIBLE
                SocialHelper.getInstance().loginWX(this, object : SocialLoginCallback {
                    override fun loginSuccess(entity: ThirdInfoEntity?) {
                        JLog.i(entity)
                        entity?.let {
                            getMvpPresenter().loginWithWX(it.openId, it.avatar, it.nickname, 1)
                        }
                    }

                    override fun socialError(errorCode: Int, message: String?) {
                        progressBar.visibility = View.GONE
                        ToastUtils.showShort("微信登录失败")
                    }
                })
            }
            // Only emptiness is checked here, not the 11-character rule used for sending codes.
            R.id.btnLogin -> {
                if (TextUtils.isEmpty(etPhone.text.toString())) {
                    etPhone.requestFocus()
                    etPhone.setSelection(etPhone.text.length)
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (TextUtils.isEmpty(etSms.text.toString())) {
                    etSms.requestFocus()
                    etSms.setSelection(etSms.text.length)
                    ToastUtils.showShort("请输入验证码")
                    return
                }
                // Button and progress bar are locked for the request; onLoginFail restores both.
                btnLogin.isEnabled = false
                progressBar.visibility = View.VISIBLE
                getMvpPresenter().loginWithPhone(etPhone.text.toString(), etSms.text.toString())
            }
            R.id.btnClose -> {
                KeyboardUtils.hideSoftKeyboard(this)
                finish()
            }
        }
    }

    // Both branches post their UI work to the main thread, so this callback can be invoked from
    // any thread.
    override fun onSendSms(success: Boolean) {
        if (success) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    showShort(this@UserLoginActivity, "验证码发送成功")
                    etSms.requestFocus()
                    // Countdown with 1000 ms ticks; when it finishes, the idle label is restored,
                    // which the phone watcher needs before it will enable the button again.
                    CountDownTimerUtils.getCountDownTimer()
                            .setMillisInFuture(61050)
                            .setFinishDelegate(object : CountDownTimerUtils.FinishDelegate {
                                override fun onFinish() {
                                    btnSms.isEnabled = true
                                    btnSms.text = "发送验证码"
                                }
                            })
                            .setCountDownInterval(1000)
                            .setTickDelegate(object : CountDownTimerUtils.TickDelegate {
                                override fun onTick(millisUntilFinished: Long) {
                                    // Integer seconds minus one, floored at zero: 61050 ms gives
                                    // 61 - 1 = 60, shown as "60 s"; 1500 ms gives 0, and 800 ms
                                    // would give -1, which becomes 0.
                                    val secondsLeft: Int = (millisUntilFinished.toInt() / 1000 - 1).coerceAtLeast(0)
                                    btnSms.text = "$secondsLeft s"
                                }
                            }).start()
                }
            })
        } else {
            // On failure the phone field is refocused and the button re-enabled so the user can
            // correct the number and retry.
            etPhone.post {
                etPhone.requestFocus()
                etPhone.setSelection(etPhone.text.length)
                btnSms.isEnabled = true
                showShort(this@UserLoginActivity, "验证码发送失败，请检查手机号码")
            }
        }
    }

    // Only shows a toast for either outcome; no other UI state changes.
    override fun onVerifySms(success: Boolean) {
        if (success) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    showShort(this@UserLoginActivity, "验证码校验成功")
                }
            })

        } else {
            runOnUiThread(object : Runnable {
                override fun run() {
                    showShort(this@UserLoginActivity, "验证码校验失败")
                }
            })
        }
    }


    override fun onLoginSuccess(userInfo: UserInfo) {
        KeyboardUtils.hideSoftKeyboard(this)
        // The progress bar stays visible for the 1000 ms delay; after it, the user info is emitted
        // under "user_login" through Apollo and the screen closes.
        Handler().postDelayed({
            progressBar.visibility = View.GONE
            Apollo.emit("user_login", userInfo)
            finish()
        }, 1000)
    }

    override fun onLoginFail() {
        progressBar.visibility = View.GONE
        btnLogin.isEnabled = true
    }


    // Every activity result is also forwarded to SocialHelper after the default handling.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SocialHelper.getInstance().onActivityResult(requestCode, resultCode, data)
    }
}
