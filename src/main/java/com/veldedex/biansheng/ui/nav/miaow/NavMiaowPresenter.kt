/*
 * Presenter given to NavMiaowFragment through CreatePresenter; it adds no behaviour.
 */
package com.veldedex.biansheng.ui.nav.miaow

import com.tordavia.basekit.mvp.presenter.MvpPresenter

class NavMiaowPresenter : MvpPresenter<NavMiaowView>()
