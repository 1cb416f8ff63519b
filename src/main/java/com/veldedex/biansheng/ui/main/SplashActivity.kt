/*
 * Loads a JAdSDK splash ad into the splash_fr container and opens MainActivity when the ad is
 * dismissed or fails to load. handleWindowStyle and setUpView do nothing, so all the work starts
 * in loadData. Back and Home key presses are consumed here, so the splash cannot be left through
 * them.
 */
package com.veldedex.biansheng.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import com.ixdetro.adsdk.JAdSDK
import com.ixdetro.adsdk.listener.OnSplashListener
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.ViewCustom

@CreatePresenter(PresenterCustom::class)
class SplashActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    override fun handleWindowStyle() {
    }

    override fun setUpView() {
    }

    override fun loadData(savedInstanceState: Bundle?) {
        JAdSDK.get().loadSplash(this, findViewById<FrameLayout>(R.id.splash_fr), object: OnSplashListener {
            override fun onAdLoad() {}
            override fun onAdTick(tick: Long) {}
            override fun onAdDismiss() {
                launchMain()
            }
            override fun onAdFail() {
                launchMain()
            }
        })
    }

    private fun launchMain(){
        (if (!isFinishing) this else null)?.let{
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
