package com.veldedex.biansheng.datas

import java.io.Serializable

/**
 * A post's comment count.
 */
class CommentList : Serializable {
    var count: Int = 0
}
