/*
 * Declares the view contract that exposes the currently selected wallpaper, or null.
 */
package com.veldedex.biansheng.ui.album.wallpaper

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.WallPaperEntity

interface ViewDetails : MvpView {

    val selectWallPaper: WallPaperEntity?

}
