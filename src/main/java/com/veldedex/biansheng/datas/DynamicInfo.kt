package com.veldedex.biansheng.datas

import com.veldedex.biansheng.constant.Constants
import java.io.Serializable

/**
 * One post. dynamicStyle: 0 text only, 1 text with images, 2 text with a single image; a local ad
 * placeholder (isAdFlag) always reads as the ad style 3.
 */
class DynamicInfo : Serializable {
    var dynamicId: String = ""
    var dynamicStyle: Int = Constants.FRIEND_CIRCLE_TYPE_ONLY_WORD
        get() = if (isAdFlag) Constants.FRIEND_CIRCLE_TYPE_AD else field
    var content: String? = null
    var timeMillis: Long = 0
    var imageUrls: List<String> = ArrayList()
    var isPraised: Boolean = false
    var isAdFlag: Boolean = false
}
