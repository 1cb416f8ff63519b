/*
 * Binds message rows with one of two layouts per item: praise items get the praise layout and all
 * others the comment/reply layout. Every row gets avatar, name and formatted time, and only text
 * rows get the message body.
 */
package com.veldedex.biansheng.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.Constants
import com.veldedex.biansheng.datas.MsgBean
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.utils.TimeUtils
import java.lang.ref.WeakReference

class MsgAdapter(data: List<MsgBean>?) : BaseQuickAdapter<MsgBean, BaseViewHolder>(data) {
    init {
        setMultiTypeDelegate(object : MultiTypeDelegate<MsgBean>() {
            override fun getItemType(t: MsgBean): Int {
                // isPraise alone decides the type, so any item not marked as praise falls back to
                // the text type.
                if (t.isPraise) return Constants.MSG_TYPE_PRAISE
                return Constants.MSG_TYPE_TEXT
            }
        })
        multiTypeDelegate.registerItemType(Constants.MSG_TYPE_TEXT, R.layout.item_recycler_msg_comment_reply)
        multiTypeDelegate.registerItemType(Constants.MSG_TYPE_PRAISE, R.layout.item_recycler_msg_praise)
    }

    override fun convert(helper: BaseViewHolder?, item: MsgBean?) {
        // Binding is skipped entirely when either the holder or the item is null.
        ifNotNull(helper, item) { helper, item ->
            ImageLoad.loadAvatar(WeakReference(mContext), item.userAvatar
                    , helper.getView<ImageView>(R.id.msg_avatar))
            helper.setText(R.id.msg_name, item.userName)
                    .setText(R.id.msg_time, TimeUtils.getFormatTime(item.timeMillis))
            (if (helper.itemViewType == Constants.MSG_TYPE_TEXT) this@MsgAdapter
            else null)?.let {
                helper.setText(R.id.msg_text, item.content)
            }
        }
    }
}
