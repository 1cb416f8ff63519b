/*
 * Reads every stored favourite of one type through the DaoUtils managers, reverses the order and
 * hands the list to the attached ViewCollection. Each type has its own busy flag and its own
 * result callback.
 */
package com.veldedex.biansheng.ui.album.collection

import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.greendao.DaoUtils
import com.veldedex.biansheng.greendao.WallPaperEntity

class PresenterCollection : MvpPresenter<ViewCollection>() {


    /**
     * Each flag is set and cleared within one synchronous call, so it can only block a nested call
     * made from inside the view callback.
     */
    private var isLoadingAvatar: Boolean = false
    private var isLoadingBag: Boolean = false
    private var isLoadingWallpaper: Boolean = false


    fun getAllProfileBag() {

        val listRecommend = arrayListOf<BagData>()

        // A call made while the flag is set skips the query and sends nothing. The flag is cleared
        // after the block in both cases.
        if (!isLoadingBag) {
            isLoadingBag = true
            val query = DaoUtils.getBagManager().QueryAll(BagData::class.java)
            // A null or empty query still reaches the view as an empty list, so the view drops any
            // old items.
            if (!query.isNullOrEmpty()) {
                // Reverses QueryAll's order: entries A, B, C arrive as C, B, A.
                listRecommend.addAll(query.asReversed())
            }
            // If no view is attached, getMvpView() gives null and the result is dropped.
            getMvpView()?.onBagListResult(listRecommend)
        }
        isLoadingBag = false
    }

    /**
     * Same steps as getAllProfileBag, for wallpapers.
     */
    fun getAllProfileWallpaper() {
        val listRecommend = arrayListOf<WallPaperEntity>()

        if (!isLoadingWallpaper) {
            isLoadingWallpaper = true
            val query = DaoUtils.getWallPaperManager().QueryAll(WallPaperEntity::class.java)
            if (!query.isNullOrEmpty()) {
                listRecommend.addAll(query.asReversed())
            }
            getMvpView()?.onWallpaperListResult(listRecommend)
        }
        isLoadingWallpaper = false
    }

    /**
     * Same steps as getAllProfileBag, for avatars.
     */
    fun getAllProfileAvatar() {
        val listRecommend = arrayListOf<Avatar>()

        if (!isLoadingAvatar) {
            isLoadingAvatar = true
            val query = DaoUtils.getAvatarManager().QueryAll(Avatar::class.java)
            if (!query.isNullOrEmpty()) {
                listRecommend.addAll(query.asReversed())
            }
            getMvpView()?.onAvatarListResult(listRecommend)
        }
        isLoadingAvatar = false
    }
}
