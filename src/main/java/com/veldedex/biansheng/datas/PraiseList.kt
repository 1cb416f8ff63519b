package com.veldedex.biansheng.datas

import java.io.Serializable

/**
 * A post's praise count.
 */
class PraiseList : Serializable {
    var count: Int = 0
}
