/*
 * Shows the settings screen: a logout row visible only to logged-in users, a link to the protocol
 * screen, and a cache row that displays and clears cached data. All wiring happens in setUpView,
 * and loadData does nothing. The local totalSize is shared between the first measurement and the
 * clean handler's delayed re-measurement.
 */
package com.veldedex.biansheng.ui.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.cazaea.sweetalert.SweetAlertDialog
import com.lorsalix.apollo.core.Apollo
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.DataCleanManager
import com.veldedex.biansheng.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_user_setting.*

import java.util.Random

@CreatePresenter(PresenterSetting::class)
class UserSettingActivity : AbsMvpAppCompatActivity<ViewSetting, PresenterSetting>(), ViewSetting {

    override fun setUpView() {
        rlLogout.visibility = if (UserInfoSpf.isLogin()) View.VISIBLE else View.GONE
        rlLogout.setOnClickListener {
            // Clears stored login data, then emits "user_logout" with true through Apollo so
            // subscribers can react, before closing the screen.
            UserInfoSpf.clear()
            Apollo.emit("user_logout", true)
            finish()
        }

        rlProtocol.setOnClickListener {
            startActivity(
                Intent(
                    this@UserSettingActivity,
                    UserProtocolActivity::class.java
                )
            )
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        // Captured by the clean listener and rewritten by its delayed block, so each later tap
        // sizes its delay from the latest measurement; stays 0 if measuring throws.
        var totalSize = 0L
        try {
            totalSize = DataCleanManager.getTotalCacheSizeLong(this)
            tvCache.text = DataCleanManager.getFormatSize(totalSize)
        } catch (e: Exception) {

        }
        toolbar.setNavigationOnClickListener {
            finish()
        }
        rlClean.setOnClickListener {
            // The toast fires on the 6th, 9th and 12th tap and so on; taps 1–5, 7 and 8 show
            // nothing.
            cleanTaps++
            // Repeated taps on the clean entry reveal the build info
            if (cleanTaps >= 6 && cleanTaps % 3 == 0) {
                ToastUtils.showShort("${AppUtils.getChannel(this)}_v${AppUtils.getVersionName(this)}_${AppUtils.getVersionCode(this)}")
            }
            // Clearing runs synchronously here, so the dialog only covers a random pause before
            // the size is re-read.
            DataCleanManager.clearAllCache(this)
            val sweetAlertDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
            // Not cancelable, so it stays up until the delayed block dismisses it.
            sweetAlertDialog.setCancelable(false)
            sweetAlertDialog.setCanceledOnTouchOutside(false)
            sweetAlertDialog.titleText = "正在清理"
            sweetAlertDialog.show()
            // The delay is under 500 ms when the last measured size is 100 or less, otherwise
            // under 2500 ms; a size of 4096 gives 0–2499 ms.
            val random = Random(System.nanoTime())
            Handler().postDelayed({
                try {
                    totalSize = DataCleanManager.getTotalCacheSizeLong(this)
                    tvCache.text = DataCleanManager.getFormatSize(totalSize)
                } catch (e: Exception) {
                }
                sweetAlertDialog.dismissWithAnimation()
            }, random.nextInt(if (totalSize <= 100) 500 else 2500).toLong())
        }
    }

    /**
     * Never reset, so the modulo test keeps firing every third tap after the sixth.
     */
    var cleanTaps = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_setting
    }

    override fun loadData(savedInstanceState: Bundle?) {

    }
}
