/*
 * Holds one app-wide rewarded video ad and one interstitial ad, which init creates and first
 * requests. The other methods do nothing until init has run, because the ad fields stay null.
 * showRewardVideo stores the caller's RewardCallBack as shared state, and the ad listeners report
 * back through it. Each ad is requested again after it closes. The host's pause, resume and
 * destroy events are forwarded to the rewarded video only.
 */
package com.veldedex.biansheng.ui.ad

import android.content.Context

import com.ixdetro.adsdk.utils.JLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.veldedex.biansheng.utils.ToastUtils

object RewardManager {

    private const val appId = "YOUR_ADMOB_APP_ID"
    private const val unitId = "YOUR_REWARDED_AD_UNIT_ID"
    private const val iunitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"

    /**
     * Both listeners read this callback, and every showRewardVideo call replaces it, so only the
     * latest caller is notified. It is never cleared, and it stays null until the first
     * showRewardVideo call.
     */
    private var mRewardCallBack: RewardCallBack? = null

    private var mRewardedVideoAd: RewardedVideoAd? = null
    private var mInterstitialAd: InterstitialAd? = null

    fun init(context: Context) {
        MobileAds.initialize(context, appId)
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context).apply {
            rewardedVideoAdListener = object : RewardedVideoAdListener {
                override fun onRewarded(reward: RewardItem) {
                    JLog.e("onRewarded! currency: ${reward.type} amount: ${reward.amount}")
                    mRewardCallBack?.onRewarded()
                }

                override fun onRewardedVideoAdLeftApplication() {
                    JLog.e("onRewardedVideoAdLeftApplication")
                }

                override fun onRewardedVideoAdClosed() {
                    JLog.e("onRewardedVideoAdClosed")
                    // Requests the next video as soon as one closes, so a later showRewardVideo
                    // can find it already loaded.
                    loadRewardVideo()
                }

                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    JLog.e("errorCode$errorCode")
                }

                override fun onRewardedVideoAdLoaded() {
                    JLog.e("onRewardedVideoAdLoaded")
                    // This can fire before any callback is stored, and the null-checked call then
                    // drops the notification.
                    mRewardCallBack?.onRewardReady()

                }

                override fun onRewardedVideoAdOpened() {
                    JLog.e("onRewardedVideoAdOpened")
                    ToastUtils.showLong("观看完整视频可以获得翻译器使用机会哦")
                }

                override fun onRewardedVideoStarted() {
                    JLog.e("onRewardedVideoStarted")
                }

                override fun onRewardedVideoCompleted() {
                    JLog.e("onRewardedVideoCompleted")
                }
            }
            loadAd(unitId, AdRequest.Builder().build())
        }

        mInterstitialAd = InterstitialAd(context).apply {
            adUnitId = iunitId
            adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    JLog.e("onAdClosed")
                    // Requests a fresh interstitial after each close, so the fallback path has one
                    // ready.
                    loadInterstitial()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    ToastUtils.showLong("今日使用次数已用完,解锁未就绪，请稍后重试")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    JLog.e("onAdOpened")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    JLog.e("onAdLoaded")
                    // A loaded interstitial also reports onRewarded to the stored callback. This
                    // includes the load started from init and any reload after a close.
                    mRewardCallBack?.onRewarded()
                }
            }
            loadAd(AdRequest.Builder().build())
        }
    }

    fun loadInterstitial() {
        mInterstitialAd?.loadAd(AdRequest.Builder().build())
    }

    fun loadRewardVideo() {
        mRewardedVideoAd?.loadAd(unitId, AdRequest.Builder().build())
    }

    /**
     * Shows the interstitial only when it has finished loading; otherwise a long toast is shown.
     */
    private fun showInterstitial() {
        mInterstitialAd?.let {
            if (it.isLoaded) {
                it.show()
            } else {
                ToastUtils.showLong("今日使用次数已用完,解锁未就绪，请稍后重试")
            }
        }
    }

    fun showRewardVideo(rewardCallBack: RewardCallBack?) {
        mRewardCallBack = rewardCallBack
        mRewardedVideoAd?.let {
            // On the fallback path, with no video loaded, a new video load starts and
            // showInterstitial runs in the same call, so the interstitial or the toast appears at
            // once.
            if (it.isLoaded) {
                it.show()
            } else {
                loadRewardVideo()
                showInterstitial()
            }
        }
    }

    fun onPause(context: Context) {
        // Only the rewarded video ad receives lifecycle events; the interstitial gets none here.
        mRewardedVideoAd?.pause(context)
        JLog.e("onPause")
    }

    fun onResume(context: Context) {
        mRewardedVideoAd?.resume(context)
        JLog.e("onResume")
    }

    fun onDestroy(context: Context) {
        mRewardedVideoAd?.destroy(context)
        JLog.e("onDestroy")
    }

    /**
     * onRewardReady fires when a rewarded video finishes loading. onRewarded fires on a video
     * reward and also when an interstitial loads.
     */
    interface RewardCallBack {
        fun onRewarded()

        fun onRewardReady()
    }

}
