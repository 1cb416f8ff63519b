/*
 * Sends named analytics events to the Umeng SDK through MobclickAgent. Each helper passes one
 * fixed event id to anaOp, which forwards it with the caller's context to MobclickAgent.onEvent.
 * The object keeps no state of its own. The ids cover navigation clicks, alert steps, and collect
 * and share actions for emoji, avatar and wallpaper content.
 */
package com.veldedex.biansheng.ext

import android.content.Context
import com.umeng.analytics.MobclickAgent

object UmUtil {

    /**
     * The single route to the SDK. It can be called directly for event ids that have no helper.
     */
    fun anaOp(context: Context, eventId: String) {
        MobclickAgent.onEvent(context, eventId)
    }

    /**
     * Navigation ids share the click_nav_ prefix, one per tab.
     */
    fun anaOpClickFanYi(context: Context) {
        anaOp(context, "click_nav_fanyi")
    }

    fun anaOpClickEmoji(context: Context) {
        anaOp(context, "click_nav_emoji")
    }

    fun anaOpClickAvatar(context: Context) {
        anaOp(context, "click_nav_avatar")
    }

    fun anaOpClickWallpaper(context: Context) {
        anaOp(context, "click_nav_wallpaper")
    }

    fun anaOpClickProfile(context: Context) {
        anaOp(context, "click_nav_profile")
    }

    /**
     * Each content type has three alert ids: shown, download clicked and install succeeded.
     */
    fun anaOpAlertAvatarShow(context: Context) {
        anaOp(context, "show_avatar_alert")
    }

    fun anaOpAlertAvatarDownload(context: Context) {
        anaOp(context, "click_avatar_download")
    }

    fun anaOpAlertAvatarInstall(context: Context) {
        anaOp(context, "install_avatar_success")
    }

    fun anaOpAlertWallpaperShow(context: Context) {
        anaOp(context, "show_wallpaper_alert")
    }

    fun anaOpAlertWallpaperDownload(context: Context) {
        anaOp(context, "click_wallpaper_download")
    }

    fun anaOpAlertWallpaperInstall(context: Context) {
        anaOp(context, "install_wallpaper_success")
    }

    fun anaOpAlertEmojiShow(context: Context) {
        anaOp(context, "show_emoji_alert")
    }

    fun anaOpAlertEmojiDownload(context: Context) {
        anaOp(context, "click_emoji_download")
    }

    fun anaOpAlertEmojiInstall(context: Context) {
        anaOp(context, "install_emoji_success")
    }

    /**
     * Collect and share ids name the content type after the action.
     */
    fun anaOpCollectWallpaper(context: Context) {
        anaOp(context, "collect_wallpaper")
    }

    fun anaOpCollectAvatar(context: Context) {
        anaOp(context, "collect_avatar")
    }

    fun anaOpCollectEmoji(context: Context) {
        anaOp(context, "collect_emoji")
    }

    fun anaOpShareEmoji(context: Context) {
        anaOp(context, "share_emoji")
    }

    fun anaOpShareAvatar(context: Context) {
        anaOp(context, "share_avatar")
    }

    fun anaOpShareWallpaper(context: Context) {
        anaOp(context, "share_wallpaper")
    }
}
