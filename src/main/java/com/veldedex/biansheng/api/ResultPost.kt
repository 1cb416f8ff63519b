package com.veldedex.biansheng.api

import com.google.gson.annotations.SerializedName

/**
 * 发布后的结果
 */
data class ResultPost(
      @SerializedName("commentId")
      val commentId: String, //评论ID
      @SerializedName("file_keys") val fileKeys: List<String>, //图片key
      @SerializedName("token") val token: String, /*
点赞数
*/

      @SerializedName("like") val praiseNum: Int, /*
消息数量*/

      @SerializedName("count") val msgCount: Int, /*
是否点赞*/

      @SerializedName("isPraised") val isPraised: Boolean
)
