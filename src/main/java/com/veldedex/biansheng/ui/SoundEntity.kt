/*
 * Top-level Gson model whose animalSound key holds the cat and dog lists.
 */
package com.veldedex.biansheng.ui

import com.google.gson.annotations.SerializedName

data class SoundEntity(@SerializedName("animalSound") val animalSound: AnimalSound)
