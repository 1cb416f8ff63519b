/*
 * Presenter for the bag screen that adds nothing to the generic MvpPresenter.
 */
package com.veldedex.biansheng.ui.nav.bag

import com.tordavia.basekit.mvp.presenter.MvpPresenter

class NavBagPresenter : MvpPresenter<NavBagView>()
