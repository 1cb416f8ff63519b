/*
 * Lists wallpaper entries with ad rows mixed in. Items with isAdFlag set use the ad layout and
 * have the ad SDK load into their rootView. All other items use the wallpaper layout and load
 * their img into the image view.
 */
package com.veldedex.biansheng.ui.adapter

import com.ixdetro.adsdk.JAdSDK
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.loader.ImageLoad
import java.lang.ref.WeakReference

class WallpaperAdapter(data: List<WallPaperEntity>?) : BaseQuickAdapter<WallPaperEntity, BaseViewHolder>(data) {

    init {
        setMultiTypeDelegate(object : MultiTypeDelegate<WallPaperEntity>(){
            override fun getItemType(t: WallPaperEntity?): Int {
                // A null entry is treated as a data row.
                return if (t != null && t.isAdFlag) {
                    GlobalConst.TYPE_AD
                }else {
                    GlobalConst.TYPE_DATA
                }
            }
        })
        multiTypeDelegate.registerItemType(GlobalConst.TYPE_DATA, R.layout.item_wallpaper)
        multiTypeDelegate.registerItemType(GlobalConst.TYPE_AD, R.layout.item_native_fl)
    }

    override fun convert(helper: BaseViewHolder, item: WallPaperEntity) {
        when(helper.itemViewType){
            GlobalConst.TYPE_AD ->
                JAdSDK.get().loadAd(helper.getView(com.ixdetro.adsdk.R.id.rootView))
            GlobalConst.TYPE_DATA ->
                ImageLoad.load(WeakReference(mContext), item.img, helper.getView(R.id.image))
        }
    }
}
