/*
 * Lets the details presenter read the chosen avatar and report download progress.
 */
package com.veldedex.biansheng.ui.album.avatar

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.Avatar

interface ViewDetails : MvpView {
    val selectAvatar: Avatar?

    fun onProgress(progress: Int)
}
