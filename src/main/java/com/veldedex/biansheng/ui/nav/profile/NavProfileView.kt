/*
 * View contract that NavProfileFragment implements; it declares nothing beyond MvpView.
 */
package com.veldedex.biansheng.ui.nav.profile

import com.tordavia.basekit.mvp.view.MvpView

interface NavProfileView : MvpView
