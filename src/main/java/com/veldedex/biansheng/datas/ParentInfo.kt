package com.veldedex.biansheng.datas

import java.io.Serializable

/**
 * The comment a reply answers, and its author.
 */
class ParentInfo : Serializable {
    var userId: String = ""
    var userName: String = ""
    var commentId: String = ""
    var commentContent: String = ""
}
