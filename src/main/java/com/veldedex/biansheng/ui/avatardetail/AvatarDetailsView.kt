/*
 * Supplies the presenter with the selected avatar and the host activity, and receives download
 * progress.
 */
package com.veldedex.biansheng.ui.avatardetail

import android.app.Activity

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.Avatar

interface AvatarDetailsView : MvpView {
    val selectAvatar: Avatar?
    val activity: Activity?

    fun onProgress(progress: Int)
}
