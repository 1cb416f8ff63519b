/*
 * Wraps the cat and dog sound groups read from the "animalSound" JSON key.
 */
package com.veldedex.biansheng.datas

import com.google.gson.annotations.SerializedName

data class SoundEntity(
    @SerializedName("animalSound") val animalSound: AnimalSound
)
