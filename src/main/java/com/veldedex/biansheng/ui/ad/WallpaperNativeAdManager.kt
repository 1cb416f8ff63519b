package com.veldedex.biansheng.ui.ad

import com.veldedex.biansheng.constant.GlobalConst

/**
 * Native ads for the older wallpaper grid.
 */
object WallpaperNativeAdManager : GdtNativeAdManager(GlobalConst.NativePosID_Wallpaper)
