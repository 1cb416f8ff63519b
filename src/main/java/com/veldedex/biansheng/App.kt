/*
 * Runs the one-time start-up in onCreate, in this order: ToastUtils, UMConfigure with the channel
 * from AppUtils, the RetrofitHelper domains, Apollo with the main-thread scheduler, DaoUtils, and
 * JAdSDK with a PicassoLoader.
 */
package com.veldedex.biansheng

import android.app.Application
import com.ixdetro.adsdk.JAdSDK
import com.lorsalix.apollo.core.Apollo
import com.lorsalix.apollo.generate.ApolloBinderGeneratorImpl
import com.tordavia.nethelper.RetrofitHelper
import com.umeng.commonsdk.UMConfigure
import com.veldedex.biansheng.constant.UrlConst
import com.veldedex.biansheng.greendao.DaoUtils
import com.veldedex.biansheng.loader.PicassoLoader
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The program's Application (named in the manifest): the start-up that the code expects and nowhere does,
 * run once before any activity.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        ToastUtils.init(this)
        UMConfigure.init(this, UMENG_APPKEY, AppUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null)
        // These puts must come before any service or download request. Both the interceptor and
        // the lazily built Retrofit read this map, and createService also needs a URL under
        // "default".
        RetrofitHelper.getInstance()
            .putDomain(UrlConst.AvatarKey, UrlConst.AvatarValue)
            .putDomain(UrlConst.EmojiWallpaperKey, UrlConst.EmojiWallpaperValue)
            .putDomain(UrlConst.KVKey, UrlConst.KVValue)
            .putDomain(UrlConst.AnimalKey, UrlConst.AnimalValue)
        Apollo.init(ApolloBinderGeneratorImpl.instance(), AndroidSchedulers.mainThread(), this, false)
        DaoUtils.init(this)
        JAdSDK.get().initialize(this, PicassoLoader())
    }

    companion object {
        private const val UMENG_APPKEY = "YOUR_UMENG_APPKEY"
    }
}
