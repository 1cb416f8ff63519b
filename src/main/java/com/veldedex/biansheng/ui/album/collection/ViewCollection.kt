/*
 * Callbacks through which PresenterCollection sends each favourites list to the fragment. Each
 * callback gets the whole list, possibly empty, in reversed stored order.
 */
package com.veldedex.biansheng.ui.album.collection

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.greendao.WallPaperEntity

interface ViewCollection : MvpView {

    fun onBagListResult(result: List<BagData>)

    fun onWallpaperListResult(result: List<WallPaperEntity>)

    fun onAvatarListResult(result: List<Avatar>)
}
