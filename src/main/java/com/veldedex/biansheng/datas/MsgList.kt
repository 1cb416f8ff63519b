/*
 * Holds messages parsed from "list", which may be null, plus the "count" integer.
 */
package com.veldedex.biansheng.datas

import com.google.gson.annotations.SerializedName

data class MsgList(
    @SerializedName("list")
    val msgList: List<MsgBean>?,
    @SerializedName("count")
    val msgCount: Int

)
