/*
 * Callbacks through which PresenterAnimal reports that a reward video is ready and that it has
 * been watched.
 */
package com.veldedex.biansheng.ui.main

import com.tordavia.basekit.mvp.view.MvpView

interface ViewAnimal : MvpView{
    fun handleRewardReady()
    fun handleVideoComplete()
}
