/*
 * View contract for the settings screen, adding nothing to MvpView.
 */
package com.veldedex.biansheng.ui.user

import com.tordavia.basekit.mvp.view.MvpView

interface ViewSetting : MvpView
