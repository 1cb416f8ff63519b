/*
 * Describes one sound entry: Gson fills the annotated text fields, while progress and isAdFlag,
 * lacking annotations, map by field name.
 */
package com.veldedex.biansheng.datas

import com.google.gson.annotations.SerializedName

data class Animal(
    @SerializedName("soundName") val soundName : String,
    @SerializedName("soundResource") val soundResource : String,
    @SerializedName("soundType") val soundType : String,
    @SerializedName("image") var image : String,
    var progress : Int,
    var isAdFlag : Boolean
)
