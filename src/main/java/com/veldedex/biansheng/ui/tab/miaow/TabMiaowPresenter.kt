/*
 * Reads local.json through LocalJsonResolutionUtils, parses it into a SoundEntity, and passes the
 * cat or dog list to the view according to getAnimalType. It returns silently when the view or its
 * activity is null. Parsing runs on the caller's thread, and any type other than 0 or 1 gets no
 * callback.
 */
package com.veldedex.biansheng.ui.tab.miaow

import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.veldedex.biansheng.utils.JsonUtils as LocalJsonResolutionUtils
import com.veldedex.biansheng.datas.Animal
import com.veldedex.biansheng.datas.SoundEntity

class TabMiaowPresenter : MvpPresenter<TabMiaowView>() {

    fun getAnimalList() {
        val act = mvpView?.getAct() ?: return
        val readJson: String = LocalJsonResolutionUtils.getJson(act, "local.json")
        val categoryJson: SoundEntity =
                LocalJsonResolutionUtils.JsonToObject(readJson, SoundEntity::class.java)

        val animalSound = categoryJson.animalSound
        val cat: List<Animal> = animalSound.cat
        val dog: List<Animal> = animalSound.dog
        when (mvpView.getAnimalType()) {
            0 -> {
                mvpView.onAnimalList(cat)
            }
            1 -> {
                mvpView.onAnimalList(dog)
            }
        }
    }
}
