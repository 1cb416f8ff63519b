package com.veldedex.biansheng.datas

/**
 * One message: someone praised (isPraise) or commented on / replied in the post dynamicId.
 */
class MsgBean {
    var isPraise: Boolean = false
    var userAvatar: String? = null
    var userName: String? = null
    var timeMillis: Long = 0
    var content: String? = null
    var dynamicId: String = ""
}
