/*
 * The screen the tab presenter fills: the first page through refresh, and later pages through
 * loadMore.
 */
package com.veldedex.biansheng.ui.album.emoji

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.BagData

interface ViewTab : MvpView {
    fun refresh(list: List<BagData>)

    val currentSkip: Int

    fun loadMore(hasMore: Boolean, list: List<BagData>)
}
