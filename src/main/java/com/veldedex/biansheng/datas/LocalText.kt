/*
 * Pairs an optional social record and parent record with an integer position.
 */
package com.veldedex.biansheng.datas

data class LocalText(
    val socialInfo: SocialInfo?,
    val parentInfo: ParentInfo?,
    val pos: Int
)
