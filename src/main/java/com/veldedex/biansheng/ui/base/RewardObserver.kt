/*
 * Lifecycle observer that passes its owner's create, resume, pause and destroy events on to
 * RewardManager with the owner's context, so lifecycle order ensures init runs before any resume.
 */
package com.veldedex.biansheng.ui.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import com.veldedex.biansheng.ui.ad.RewardManager

class RewardObserver(private val ctx: Context) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        RewardManager.init(ctx)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        RewardManager.onResume(ctx)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        RewardManager.onPause(ctx)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        RewardManager.onDestroy(ctx)
    }

}
