/*
 * Marker view contract for PresenterCustom; it adds no methods beyond MvpView.
 */
package com.veldedex.biansheng.ui.base

import com.tordavia.basekit.mvp.view.MvpView

interface ViewCustom : MvpView
