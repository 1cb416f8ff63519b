package com.veldedex.biansheng.ui.album.avatar

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.Avatar

interface ViewTab : MvpView {
    /**
     * Receives the first page, or an empty list on failure.
     */
    fun onRequest(list: List<Avatar>)
    /**
     * Receives later pages. hasMore is false once a page is shorter than the limit or fails.
     */
    fun onRequestMore(hasMore: Boolean, list: List<Avatar>)
}
