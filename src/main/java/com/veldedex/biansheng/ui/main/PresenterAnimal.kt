/*
 * Gives the animal screen its cat and dog sound lists, which are parsed through JsonUtils from a
 * file named local.json into a SoundEntity, and chooses between a game promotion alert and a
 * reward video. Each list getter reads and parses the whole file again on every call. The results
 * of the reward video go back to the view through the ViewAnimal callbacks.
 */
package com.veldedex.biansheng.ui.main

import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.sdk.social.SocialUtil
import com.veldedex.biansheng.datas.Animal
import com.veldedex.biansheng.datas.SoundEntity
import com.veldedex.biansheng.ui.ad.GamePicAlert
import com.veldedex.biansheng.ui.ad.RewardManager
import com.veldedex.biansheng.utils.JsonUtils
import com.veldedex.biansheng.utils.NetworkUtils
import com.veldedex.biansheng.utils.UmUtil

class PresenterAnimal : MvpPresenter<ViewAnimal>() {
    fun getCatList(): List<Animal> {
        return JsonUtils.JsonToObject(JsonUtils.getJson(mvpCtx, "local.json"), SoundEntity::class.java).animalSound.cat
    }

    fun getDogList(): List<Animal> {
        return JsonUtils.JsonToObject(JsonUtils.getJson(mvpCtx, "local.json"), SoundEntity::class.java).animalSound.dog
    }

    fun handleGameInstall(){
        // Nothing happens when mvpCtx is null. The alert appears only on Wi-Fi when the named
        // package is missing; every other case, including mobile data or an installed game, leads
        // to the reward video.
        mvpCtx?.let {
            //wifi
            if(NetworkUtils.isWifiConnected(it) && !SocialUtil.isInstalled(it, "com.windgame.cat")){
                UmUtil.anaOpShowGameAlert(it)
                GamePicAlert(it).show()
            }else{
                showRewardVideo()
            }
        }
    }

    private fun showRewardVideo(){
        // Each callback goes through mvpView?, so results that arrive after the view has detached
        // are dropped.
        RewardManager.showRewardVideo(object : RewardManager.RewardCallBack {
            override fun onRewardReady() {
                mvpView?.handleRewardReady()
            }

            override fun onRewarded() {
                mvpView?.handleVideoComplete()
            }
        })
    }
}
