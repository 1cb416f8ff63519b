/*
 * Lists LocalMedia picks in item_imageview rows. ifNotNull passes the holder and item on as
 * non-null. Each row loads the media's path into the image view and wires a delete button.
 */
package com.veldedex.biansheng.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.loader.ImageLoad

import java.lang.ref.WeakReference

class ImagePostAdapter(data: List<LocalMedia>?)
    : BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.item_imageview, data) {
    override fun convert(helper: BaseViewHolder?, item: LocalMedia?) {
        ifNotNull(helper, item) { holder, localMedia ->
            ImageLoad.load(WeakReference(mContext),localMedia.path,holder.getView<ImageView>(R.id.imageView))
            // setGone with true keeps the delete button visible. Its taps go to the adapter's
            // child click listener.
            holder.setGone(R.id.btnDel, true)
                    .addOnClickListener(R.id.btnDel)
        }
    }
}
