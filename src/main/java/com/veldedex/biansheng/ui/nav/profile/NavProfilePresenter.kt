/*
 * Presenter given to NavProfileFragment through CreatePresenter; it adds no behaviour.
 */
package com.veldedex.biansheng.ui.nav.profile

import com.tordavia.basekit.mvp.presenter.MvpPresenter

class NavProfilePresenter : MvpPresenter<NavProfileView>()
