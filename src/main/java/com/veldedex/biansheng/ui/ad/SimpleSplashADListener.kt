package com.veldedex.biansheng.ui.ad

import com.qq.e.ads.splash.SplashADListener

/**
 * A GDT splash listener reduced to one event: onNext, called once the splash ends (closed) or fails (no ad).
 */
abstract class SimpleSplashADListener : SplashADListener {

    abstract fun onNext()

    override fun onADPresent() {
    }

    override fun onADTick(millisUntilFinished: Long) {
    }

    override fun onADClicked() {
    }

    override fun onADDismissed() {
        onNext()
    }

    override fun onNoAD(errorCode: Int) {
        onNext()
    }
}
