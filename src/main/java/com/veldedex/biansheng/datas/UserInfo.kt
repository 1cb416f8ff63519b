/*
 * Serializable user profile record whose fields all default to empty strings or zero.
 */
package com.veldedex.biansheng.datas

import java.io.Serializable

data class UserInfo(
    var userId: String="",
    var userAvatar: String="",
    var userSign: String="",
    var userName: String="",
    var userWallPic: String="",
    var userPhoneNum: String="",
    var userSex: Int=0,
    var userBirth: String=""
) : Serializable
