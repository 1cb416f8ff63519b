/*
 * Wraps Umeng's MobclickAgent.onEvent behind one function per tracked user action, so callers log
 * an event without repeating its ID string. Every helper passes a fixed event ID to anaOp, which
 * forwards it with the given context; nothing is stored between calls. Navigation, tab and screen
 * IDs carry a "2x_" prefix, while the pop-up, collect, share, speak and game IDs do not, so the
 * prefix is part of the ID the analytics backend receives.
 */
package com.veldedex.biansheng.utils

import android.content.Context

import com.umeng.analytics.MobclickAgent

object UmUtil {
    /** 通用操作 */
    fun anaOp(context: Context, eventId: String) {
        // Sends a count-only event with no extra attributes; eventId is passed through unchanged,
        // so spelling and prefix must match exactly what reports expect.
        MobclickAgent.onEvent(context, eventId)
    }

    /** 点击社区按钮 */
    fun anaOpClickSheQu(context: Context) {
        // Navigation IDs follow 2x_click_nav_<name>; the publish button uses 2x_click_btn_ and the
        // tabs 2x_click_tab_ instead.
        anaOp(context, "2x_click_nav_shequ")
    }

    /** 显示精选 */
    fun anaOpShowRcmd(context: Context) {
        anaOp(context, "2x_show_jingxuan")
    }

    /** 显示最新 */
    fun anaOpShowNew(context: Context) {
        anaOp(context, "2x_show_zuixin")
    }

    /** 显示消息 */
    fun anaOpShowMsg(context: Context) {
        anaOp(context, "2x_show_msg")
    }

    /** 点击图库按钮 */
    fun anaOpClickTuKu(context: Context) {
        anaOp(context, "2x_click_nav_tuku")
    }

    /** 点击我的按钮 */
    fun anaOpClickWoDe(context: Context) {
        anaOp(context, "2x_click_nav_wode")
    }

    /** 点击发布按钮 */
    fun anaOpClickFaBu(context: Context) {
        anaOp(context, "2x_click_btn_fabu")
    }

    /** 点击翻译功能 */
    fun anaOpClickFanYi(context: Context) {
        anaOp(context, "2x_click_nav_fanyi")
    }

    /** 统计点击表情tab */
    fun anaOpClickEmoji(context: Context) {
        anaOp(context, "2x_click_tab_biaoqing")
    }

    /** 统计点击头像tab */
    fun anaOpClickAvatar(context: Context) {
        anaOp(context, "2x_click_tab_touxiang")
    }

    /** 统计点击壁纸tab */
    fun anaOpClickWallpaper(context: Context) {
        anaOp(context, "2x_click_tab_bizhi")
    }

    /** 查看用户动态 */
    fun anaOpClickUserSocial(context: Context) {
        anaOp(context, "2x_show_dongtai")
    }

    /** 显示头像弹窗 */
    fun anaOpAlertAvatarShow(context: Context) {
        // Pop-up events follow a show_, click_..._download and install_..._success pattern per
        // content type, and avatar, wallpaper and emoji each have all three.
        anaOp(context, "show_avatar_alert")
    }

    /** 点击头像弹窗中的下载按钮 */
    fun anaOpAlertAvatarDownload(context: Context) {
        anaOp(context, "click_avatar_download")
    }

    /** 头像安装成功 */
    fun anaOpAlertAvatarInstall(context: Context) {
        anaOp(context, "install_avatar_success")
    }

    /** 显示壁纸弹窗 */
    fun anaOpAlertWallpaperShow(context: Context) {
        anaOp(context, "show_wallpaper_alert")
    }

    /** 点击壁纸弹窗中的下载按钮 */
    fun anaOpAlertWallpaperDownload(context: Context) {
        anaOp(context, "click_wallpaper_download")
    }

    /** 壁纸安装成功 */
    fun anaOpAlertWallpaperInstall(context: Context) {
        anaOp(context, "install_wallpaper_success")
    }

    /** 显示表情弹窗 */
    fun anaOpAlertEmojiShow(context: Context) {
        anaOp(context, "show_emoji_alert")
    }

    /** 点击表情弹窗中的下载按钮 */
    fun anaOpAlertEmojiDownload(context: Context) {
        anaOp(context, "click_emoji_download")
    }

    /** 表情安装成功 */
    fun anaOpAlertEmojiInstall(context: Context) {
        anaOp(context, "install_emoji_success")
    }

    /** 壁纸收藏数据点 */
    fun anaOpCollectWallpaper(context: Context) {
        // Collect and share events use one unprefixed ID per content type.
        anaOp(context, "collect_wallpaper")
    }

    /** 头像收藏数据点 */
    fun anaOpCollectAvatar(context: Context) {
        anaOp(context, "collect_avatar")
    }

    /** 表情收藏数据点 */
    fun anaOpCollectEmoji(context: Context) {
        anaOp(context, "collect_emoji")
    }

    /** 分享表情数据点 */
    fun anaOpShareEmoji(context: Context) {
        anaOp(context, "share_emoji")
    }

    /** 分享头像数据点 */
    fun anaOpShareAvatar(context: Context) {
        anaOp(context, "share_avatar")
    }

    /** 分享壁纸数据点 */
    fun anaOpShareWallpaper(context: Context) {
        anaOp(context, "share_wallpaper")
    }

    /** 点击说话 */
    fun anaOpSpeak(context: Context) {
        anaOp(context, "click_speak")
    }

    /** 统计显示游戏弹窗的次数 */
    fun anaOpShowGameAlert(context: Context) {
        // Game events count the alert, the install and the download separately, each with its own
        // ID.
        anaOp(context, "show_game_alert")
    }

    /** 统计安装游戏的次数 */
    fun anaOpInstallGame(context: Context) {
        anaOp(context, "install_game")
    }

    /** 统计下载游戏的次数 */
    fun anaOpDownloadGame(context: Context) {
        anaOp(context, "download_game")
    }
}
