/*
 * One sound entry parsed by Gson; each property reads the JSON key named in its annotation.
 */
package com.veldedex.biansheng.ui

import com.google.gson.annotations.SerializedName

data class Animal(
    @SerializedName("soundName") val soundName: String,
    @SerializedName("soundResource") val soundResource: String,
    @SerializedName("soundType") val soundType: String,
    @SerializedName("image") val image: String
)
