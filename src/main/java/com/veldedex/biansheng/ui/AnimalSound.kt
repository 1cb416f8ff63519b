/*
 * Holds the parsed sound entries as separate cat and dog lists.
 */
package com.veldedex.biansheng.ui

import com.google.gson.annotations.SerializedName

data class AnimalSound(
    @SerializedName("cat") val cat: List<Animal>,
    @SerializedName("dog") val dog: List<Animal>
)
