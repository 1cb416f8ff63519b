/*
 * Binds a list of BagData to a RecyclerView where each entry is either a content row or a native
 * ad row, chosen by its flagIsAd value. Content rows show an image whose source and size depend on
 * useOrigl, which must be set before rows are bound to take effect. Ad rows fetch a native ad
 * entity from BagNativeAdManager on every bind, report its exposure, and send clicks through a
 * storage permission request first. When no ad entity is available, the ad row collapses to zero
 * height instead of leaving an empty slot.
 */
package com.veldedex.biansheng.ui.adapter

import android.Manifest
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.tordavia.basekit.permisson.PermissionUtils as PermissionKit
import com.tordavia.basekit.permisson.RequestListener
import com.tordavia.basekit.permisson.RequestOptions
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.DisplayUtils as ScreenUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.ui.ad.BagNativeAdManager
import java.lang.ref.WeakReference

class BagAdapter(data: List<BagData>?) : BaseQuickAdapter<BagData, BaseViewHolder>(data){
    /**
     * When true, rows load the animated cover at full screen width; when false, they load the
     * static cover.
     */
    var useOrigl = false

    init {
        // 234: regular bag item, 333: native ad item
        setMultiTypeDelegate(object : MultiTypeDelegate<BagData>() {
            override fun getItemType( t: BagData?): Int {
                if(t?.flagIsAd == true){
                    return GlobalConst.TYPE_AD
                }
                return GlobalConst.TYPE_DATA
            }
        })
        multiTypeDelegate.registerItemType(GlobalConst.TYPE_DATA, R.layout.item_bag)
            .registerItemType(GlobalConst.TYPE_AD, R.layout.item_ad_layout_h)
    }

    override fun convert( helper: BaseViewHolder, item: BagData) {
        // The width is one third of the screen, for example 360 on a 1080-pixel-wide screen; with
        // useOrigl set, iw becomes the full 1080 instead.
        val w = ScreenUtils.getScreenWidth(mContext) / 3
        val iw = if(this.useOrigl){
            ScreenUtils.getScreenWidth(mContext)
        } else {
           w
        }

        when (helper.itemViewType) {
            GlobalConst.TYPE_DATA -> {
                // The two checks are mutually exclusive, so each content row loads exactly one of
                // cover or staticCover into the same ImageView.
                if(this.useOrigl){
                    val gifView = helper.getView<ImageView>(R.id.image)
                    ImageLoad.loadGif(WeakReference(mContext), item.cover, gifView, iw, iw)
                }
                if(!this.useOrigl){
                    val imageView = helper.getView<ImageView>(R.id.image)
                    ImageLoad.load(WeakReference(mContext), item.staticCover, imageView)
                }
            }
            GlobalConst.TYPE_AD -> {
                // Auto-install is turned off only when the app's channel equals one specific
                // channel name. The entity is fetched again on every bind rather than cached per
                // row.
                val nativeEntity = BagNativeAdManager.setAutoInstall(!TextUtils.equals(AppUtils.getChannel(mContext), "huawei"))
                    .getNativeEntity()
                val rootView = helper.getView<FrameLayout>(R.id.rootView)
                // The row is reset to match-parent width and wrap-content height, because a
                // recycled view may still carry the zero height set below.
                rootView.layoutParams = FrameLayout.LayoutParams(-1, -2)
                val iv = helper.getView<ImageView>(R.id.ad_app_image)
                if (nativeEntity != null) {
                    // Exposure is reported each time this row is bound with an entity, including
                    // rebinds after scrolling.
                    nativeEntity.onExposured(rootView)
                    helper.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The ad click is forwarded only after the write-storage permission is
                            // granted; on denial, nothing happens.
                            PermissionKit.getInstance(mContext)
                                .request(RequestOptions.Builder()
                                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), object : RequestListener {
                                    override fun onGranted() {
                                        nativeEntity.handleClick(rootView)
                                    }
                                    override fun onDenied(deniedPermissions: List<String>?) {
                                    }
                                })
                        }
                    })
                    val logoIv = helper.getView<ImageView>(R.id.ad_app_logo)
                    ImageLoad.load(WeakReference(mContext), nativeEntity.appImage, iv)
                    ImageLoad.loadRound(WeakReference(mContext), nativeEntity.appLogo, logoIv, 40, 40, 2)
                    helper.setText(R.id.ad_app_title, nativeEntity.appTitle)
                        .setText(R.id.ad_app_desc, nativeEntity.appDesc)
                } else {
                    // With no ad to show, a height of 0 hides the row while keeping its place in
                    // the list.
                    rootView.layoutParams = FrameLayout.LayoutParams(-1, 0)
                }
            }
        }
    }
}
