/*
 * Holds social records parsed from "list", which may be null, plus the "count" integer.
 */
package com.veldedex.biansheng.datas

import com.google.gson.annotations.SerializedName

data class SocialList(
    @SerializedName("list")
    val socialList: List<SocialInfo>?,
    @SerializedName("count")
    val total: Int

)
