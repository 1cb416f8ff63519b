/*
 * Shows a splash ad at launch and moves on to MainActivity once the ad listener reports onNext.
 * Before that, it initializes the two native ad managers that MainActivity clears when it is
 * destroyed.
 */
package com.veldedex.biansheng.ui.view

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.FrameLayout

import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.ad.BagNativeAdManager
import com.veldedex.biansheng.ui.ad.SimpleSplashADListener
import com.veldedex.biansheng.ui.ad.WallpaperNativeAdManager
import com.qq.e.ads.splash.SplashAD
import com.umeng.analytics.MobclickAgent

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        BagNativeAdManager.init(this)
        WallpaperNativeAdManager.init(this)
        if (TextUtils.equals("huawei", "baidu")) {
            launchMain()
        } else {
            // The ad is drawn into splash_fr. The SimpleSplashADListener subclass hands control to
            // launchMain when onNext fires.
            SplashAD(this, findViewById<FrameLayout>(R.id.splash_fr), "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", object : SimpleSplashADListener() {
                override fun onNext() {
                    launchMain()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * The isFinishing guard means a call after finish() starts nothing, so this screen opens
     * MainActivity at most once.
     */
    private fun launchMain() {
        if (!isFinishing) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Back and home are consumed by returning true, so back cannot leave the splash while the ad
     * is showing; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
