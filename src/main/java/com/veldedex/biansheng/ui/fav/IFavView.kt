/*
 * Callbacks FavPresenter uses to deliver each kind of saved list. Each one receives the full list
 * to show, which may be empty.
 */
package com.veldedex.biansheng.ui.fav

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.greendao.WallPaperEntity

interface IFavView : MvpView {
    fun onBagListResult(result: List<BagData>)
    fun onAvatarListResult(result: List<Avatar>)
    fun onWallpaperListResult(result: List<WallPaperEntity>)
}
