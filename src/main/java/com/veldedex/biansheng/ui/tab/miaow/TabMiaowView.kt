/*
 * Screen contract that supplies an activity and an animal type and receives a loaded animal list.
 */
package com.veldedex.biansheng.ui.tab.miaow

import android.app.Activity
import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.datas.Animal

interface TabMiaowView: MvpView{
    fun getAct(): Activity?

    fun getAnimalType(): Int

    fun onAnimalList(list: List<Animal>)
}
