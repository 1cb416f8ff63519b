/*
 * Shows each WallPaperEntity as one item_image_detail row. Its img field is loaded through
 * ImageLoad into the row's image view, using a weak reference to the adapter's context.
 */
package com.veldedex.biansheng.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veldedex.biansheng.R
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.loader.ImageLoad

import java.lang.ref.WeakReference

class DetailImageAdapter(data: List<WallPaperEntity>?)
    : BaseQuickAdapter<WallPaperEntity, BaseViewHolder>(R.layout.item_image_detail, data) {
    override fun convert(helper: BaseViewHolder, item: WallPaperEntity) {
        ImageLoad.load(WeakReference(mContext), item.img, helper.getView<ImageView>(R.id.image))
    }
}
