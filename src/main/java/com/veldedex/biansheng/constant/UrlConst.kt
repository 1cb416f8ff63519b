/*
 * Base-service keys, each paired with the base URL it selects; HOST_URL has the same value as
 * EmojiWallpaperValue.
 */
package com.veldedex.biansheng.constant

/**
 * 地址常量
 *
 */
object UrlConst {
    const val AvatarKey = "default"
    const val AvatarValue = "http://avatar-service.example/"

    const val EmojiWallpaperKey = "emoji_wallpaper"
    const val EmojiWallpaperValue = "http://search-service.example/"
    const val HOST_URL = "http://search-service.example/"

    const val KVKey = "kv"
    const val KVValue = "http://kv-service.example/"

    const val AnimalKey = "animal"
    const val AnimalValue = "http://pet-service.example/"
}
