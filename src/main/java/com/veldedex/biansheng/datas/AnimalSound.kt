/*
 * Groups sound entries into cat and dog lists, read from matching JSON keys.
 */
package com.veldedex.biansheng.datas

import com.google.gson.annotations.SerializedName

data class AnimalSound(
    @SerializedName("cat") val cat : List<Animal>,
    @SerializedName("dog") val dog : List<Animal>
)
