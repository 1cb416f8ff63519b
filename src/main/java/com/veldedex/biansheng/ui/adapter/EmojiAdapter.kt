/*
 * Binds BagData items into cells that are either emoji image cells or native ad cells. The
 * delegate created in init chooses the type from flagIsAd, and convert switches on it. With
 * useOrigl, data cells load the animated cover at full screen width. Without it, they load
 * staticCover as a plain image. Ad cells hand their root frame to JAdSDK.
 */
package com.veldedex.biansheng.ui.adapter

import android.widget.FrameLayout
import android.widget.ImageView

import com.ixdetro.adsdk.JAdSDK
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.utils.DisplayUtils

import java.lang.ref.WeakReference

class EmojiAdapter(data: List<BagData>?)
    : BaseQuickAdapter<BagData, BaseViewHolder>(data) {

    init {
        multiTypeDelegate = object : MultiTypeDelegate<BagData>() {
            // Null items count as data, so only a non-null item with flagIsAd set gets the
            // item_native_fl layout.
            override fun getItemType(bean: BagData?): Int {
                return when {
                    bean != null && bean.flagIsAd -> {
                        GlobalConst.TYPE_AD
                    }
                    else -> GlobalConst.TYPE_DATA
                }
            }
        }

        multiTypeDelegate.registerItemType(GlobalConst.TYPE_DATA, R.layout.item_bag)
        multiTypeDelegate.registerItemType(GlobalConst.TYPE_AD, R.layout.item_native_fl)
    }

    var useOrigl = false
    override fun convert(helper: BaseViewHolder, item: BagData) {
        var size = DisplayUtils.getScreenWidth(mContext) / 3
        // This is true only when useOrigl is true. For example, with a 720-pixel screen, size is
        // 240 normally and 720 with useOrigl. Only the GIF load uses it.
        if (useOrigl.takeIf { it }?.let { this } != null)
            size = DisplayUtils.getScreenWidth(mContext)
        when (helper.itemViewType) {
            GlobalConst.TYPE_DATA -> {
                // Originals are shown animated at full width, otherwise the static cover is loaded
                if (useOrigl.takeIf { it }?.let { this } != null)
                    ImageLoad.loadGif(WeakReference(mContext),item.cover,helper.getView<ImageView>(R.id.image),size, size)
                // The two conditions are exclusive, so each data cell gets exactly one load.
                if (useOrigl.takeIf { !it }?.let { this } != null)
                    ImageLoad.load(WeakReference(mContext), item.staticCover, helper.getView<ImageView>(R.id.image))
            }
            GlobalConst.TYPE_AD -> {
                val nativeFl = helper.getView<FrameLayout>(com.ixdetro.adsdk.R.id.rootView)
                // Every bind of an ad row calls loadAd again on the reused frame.
                JAdSDK.get().loadAd(nativeFl)
            }
        }
    }
}
