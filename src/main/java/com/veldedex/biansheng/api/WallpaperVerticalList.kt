/*
 * Gson wrapper that reads the "vertical" JSON array as a typed list.
 */
package com.veldedex.biansheng.api

import com.google.gson.annotations.SerializedName

data class WallpaperVerticalList<out T>(
      @SerializedName("vertical") @get:JvmName("verticalValue") val vertical: List<T>) {
    fun getVertical(): List<T> = vertical
}
