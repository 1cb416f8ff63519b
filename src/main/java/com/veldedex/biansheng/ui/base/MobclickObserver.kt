/*
 * Lifecycle observer that passes its owner's resume and pause on to MobclickAgent session tracking
 * and logs the owner's class name each time.
 */
package com.veldedex.biansheng.ui.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import com.ixdetro.adsdk.utils.JLog
import com.umeng.analytics.MobclickAgent

/**
 * Holds ctx for as long as it is registered, which is why the base activity removes it on destroy.
 */
class MobclickObserver(private val ctx: Context) : LifecycleObserver {


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        MobclickAgent.onResume(ctx)
        JLog.i("onResume--->" + ctx.javaClass.simpleName)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        MobclickAgent.onPause(ctx)
        JLog.i("onPause---->" + ctx.javaClass.simpleName)
    }
}
