package com.veldedex.biansheng.api

/**
 * Wraps the JSON "avatar" array of an avatar list.
 */
data class AvatarList<out T>(val avatar: List<T>)
