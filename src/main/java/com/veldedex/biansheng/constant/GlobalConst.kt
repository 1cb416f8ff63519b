/*
 * App-wide constants: other package names, ad identifiers, the default limit, the database file
 * name, item view-type codes and an activity request code.
 */
package com.veldedex.biansheng.constant

object GlobalConst {
    const val packageNameAvatar = "com.ants.avatar"
    const val packageNameWallpaper = "com.veldedex.hdwallpapers"
    const val packageNameEmoji = "com.emojifair.emoji"
    const val packageGame = "com.windgame.cat"
    const val NativePosID_Wallpaper = "YOUR_GDT_NATIVE_POS_ID"
    const val DEFAULT_LIMIT = 3
    const val DB_NAME = "animal.db"
    const val TYPE_AD = 333
    const val TYPE_DATA = 234
    const val REQUEST_CODE_DETAIL = 233
    const val GDT_APP_ID = "YOUR_GDT_APP_ID"
}
