package com.veldedex.biansheng.ui.ad

import android.content.Context

import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import com.veldedex.biansheng.constant.GlobalConst

/**
 * GDT native ads of one slot for the older screens: init (SplashActivity) loads a batch, clear (the older
 * MainActivity's onDestroy) drops it. getNativeEntity hands the loaded ads out in turn, each wrapped in a
 * NativeEntity; it is null until a batch has loaded and after clear.
 */
abstract class GdtNativeAdManager(private val posId: String) {

    private val ads = ArrayList<NativeADDataRef>()
    private var next = 0
    protected var isAutoInstall = true

    fun init(context: Context) {
        NativeAD(context.applicationContext, GlobalConst.GDT_APP_ID, posId, object : NativeAD.NativeAdListener {
            override fun onADLoaded(list: List<NativeADDataRef>) {
                ads.clear()
                ads.addAll(list)
                next = 0
            }

            override fun onNoAD(errorCode: Int) {
            }
        }).loadAD(AD_COUNT)
    }

    fun getNativeEntity(): NativeEntity? {
        if (ads.isEmpty()) {
            return null
        }
        val ad = ads[next++ % ads.size]
        return NativeEntity().apply { create(ad, isAutoInstall) }
    }

    fun clear() {
        ads.clear()
        next = 0
    }

    private companion object {
        const val AD_COUNT = 5
    }
}
