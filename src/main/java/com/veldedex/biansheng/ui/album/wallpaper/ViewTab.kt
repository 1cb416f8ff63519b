/*
 * View contract for the tab presenter: it takes refreshed or appended wallpaper lists and reports
 * its current paging offset.
 */
package com.veldedex.biansheng.ui.album.wallpaper

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.WallPaperEntity

interface ViewTab: MvpView {
    fun refresh(dataList: List<WallPaperEntity>)
    fun loadMore(hasMore: Boolean, dataList: List<WallPaperEntity>)

    val currentSkip: Int
}
