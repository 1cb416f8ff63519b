package com.veldedex.biansheng.ui.ad

import com.veldedex.biansheng.constant.GlobalConst

/**
 * Native ads for the older emoji and avatar grids. setAutoInstall sets whether the entities handed out
 * afterwards may start an app download without asking (on Wi-Fi); it returns the manager for chaining.
 */
object BagNativeAdManager : GdtNativeAdManager(GlobalConst.NativePosID_Wallpaper) {

    fun setAutoInstall(autoInstall: Boolean): BagNativeAdManager {
        isAutoInstall = autoInstall
        return this
    }
}
