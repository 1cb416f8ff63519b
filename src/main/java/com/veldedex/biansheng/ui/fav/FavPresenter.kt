/*
 * Reads every saved bag, wallpaper or avatar from the matching DaoUtils manager and hands the
 * items to the view in reverse of stored order. Each load runs on the calling thread and calls the
 * view back before it returns. A flag for each kind makes a call that arrives while that kind is
 * loading do nothing.
 */
package com.veldedex.biansheng.ui.fav

import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.greendao.DaoUtils
import com.veldedex.biansheng.greendao.WallPaperEntity

class FavPresenter : MvpPresenter<IFavView>() {
    /**
     * True only while a load runs, so a re-entrant call, such as one made from inside the view
     * callback, is skipped.
     */
    private var isLoadingBag = false
    private var isLoadingWallpaper = false
    private var isLoadingAvatar = false

    fun getAllProfileBag() {
        val result = ArrayList<BagData>()
        if (!isLoadingBag) {
            isLoadingBag = true
            // A null or empty query leaves result empty, which the view shows as its empty state.
            // asReversed gives a reversed view and addAll copies it, so stored [a, b, c] arrives
            // as [c, b, a].
            DaoUtils.getBagManager().QueryAll(BagData::class.java)?.let {
                if (!it.isNullOrEmpty()) {
                    result.addAll(it.asReversed())
                }
            }
            mvpView?.onBagListResult(result)
        }
        isLoadingBag = false
    }

    fun getAllProfileWallpaper() {
        val result = ArrayList<WallPaperEntity>()
        if (!isLoadingWallpaper) {
            isLoadingWallpaper = true
            DaoUtils.getWallPaperManager().QueryAll(WallPaperEntity::class.java)?.let {
                if (!it.isNullOrEmpty()) {
                    result.addAll(it.asReversed())
                }
            }
            mvpView?.onWallpaperListResult(result)
        }
        isLoadingWallpaper = false
    }

    fun getAllProfileAvatar() {
        val result = ArrayList<Avatar>()
        if (!isLoadingAvatar) {
            isLoadingAvatar = true
            DaoUtils.getAvatarManager().QueryAll(Avatar::class.java)?.let {
                if (!it.isNullOrEmpty()) {
                    result.addAll(it.asReversed())
                }
            }
            mvpView?.onAvatarListResult(result)
        }
        isLoadingAvatar = false
    }
}
