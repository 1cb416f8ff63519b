/*
 * Contract the wallpaper detail screen implements so its presenter can read the selected wallpaper
 * and host activity.
 */
package com.veldedex.biansheng.ui.wallpaperdetail

import android.app.Activity

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.WallPaperEntity

interface IWallpaperDetail : MvpView {

    val selectWallPaper: WallPaperEntity?
    val activity: Activity?
}
