/*
 * View contract with no callbacks beyond those MvpView declares.
 */
package com.veldedex.biansheng.ui.user

import com.tordavia.basekit.mvp.view.MvpView

interface ViewInfo : MvpView
