package com.veldedex.biansheng

import android.app.Application
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.constant.UrlConst
import com.veldedex.biansheng.greendao.DaoUtils
import com.veldedex.biansheng.utils.ToastUtils

/**
 * The program's Application (named in the manifest): the start-up that the code expects and nowhere does,
 * run once before any activity.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        ToastUtils.init(this)
        DaoUtils.init(this)
        RetrofitHelper.getInstance()
            .putDomain(UrlConst.AvatarKey, UrlConst.AvatarValue)
            .putDomain(UrlConst.EmojiWallpaperKey, UrlConst.EmojiWallpaperValue)
            .putDomain(UrlConst.KVKey, UrlConst.KVValue)
            .putDomain(UrlConst.AnimalKey, UrlConst.AnimalValue)
    }
}
