/*
 * Supplies BagDetailsPresenter with the selected bag and host Activity, either possibly null.
 */
package com.veldedex.biansheng.ui.bagdetial

import android.app.Activity

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.BagData

interface IBagDetailsView : MvpView {

    fun getSelectBag(): BagData?

    fun getActivity(): Activity?

}
