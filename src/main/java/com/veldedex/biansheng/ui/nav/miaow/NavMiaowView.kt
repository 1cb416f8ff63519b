/*
 * View contract that NavMiaowFragment implements; it declares nothing beyond MvpView.
 */
package com.veldedex.biansheng.ui.nav.miaow

import com.tordavia.basekit.mvp.view.MvpView

interface NavMiaowView : MvpView
