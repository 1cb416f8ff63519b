/*
 * Binds CommentInfo items into comment rows. Each row shows the user's avatar, name, the content
 * spannable built from the adapter's context, and the formatted publish time. ifNotNull hands the
 * block the holder and item as non-null values.
 */
package com.veldedex.biansheng.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veldedex.biansheng.R
import com.veldedex.biansheng.datas.CommentInfo
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.utils.TimeUtils

import java.lang.ref.WeakReference

class CommentAdapter(data: List<CommentInfo>?)
    : BaseQuickAdapter<CommentInfo, BaseViewHolder>(R.layout.item_recycler_comment, data) {
    override fun convert(helper: BaseViewHolder?, item: CommentInfo?) {
        ifNotNull(helper, item) { holder, commentInfo ->
            ImageLoad.loadAvatar(WeakReference(mContext), commentInfo.userAvatar,
                    holder.getView<ImageView>(R.id.iv_user_avatar))
            // Registering the avatar with addOnClickListener sends avatar taps to the adapter's
            // child click listener, not to the row's item click.
            holder.setText(R.id.txt_user_name, commentInfo.userName)
                    .setText(R.id.txt_comment_content, commentInfo.getSpannable(mContext))
                    .setText(R.id.txt_publish_time, TimeUtils.getFormatTime(commentInfo.timeMillis))
                    .addOnClickListener(R.id.iv_user_avatar)
        }
    }
}
