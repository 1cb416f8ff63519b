/*
 * View contract for the bag screen that declares nothing beyond MvpView.
 */
package com.veldedex.biansheng.ui.nav.bag

import com.tordavia.basekit.mvp.view.MvpView

interface NavBagView : MvpView
