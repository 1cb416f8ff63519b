/*
 * Contract through which the wallpaper presenter pushes pages to its screen and reads the keyword
 * choice and offset.
 */
package com.veldedex.biansheng.ui.tab.wallpaper

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.WallPaperEntity

interface TabWallpaperView : MvpView {
    fun refresh(list: List<WallPaperEntity>)

    fun loadMore(hasMore: Boolean, list: List<WallPaperEntity>)

    val requestType: Int

    val currentSkip: Int
}
