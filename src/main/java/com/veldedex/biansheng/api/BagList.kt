package com.veldedex.biansheng.api

/**
 * Wraps the JSON "data" array of an emoji (bag) list.
 */
data class BagList<out T>(val data: List<T>)
