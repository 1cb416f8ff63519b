/*
 * Presenter for the settings view, adding nothing to MvpPresenter.
 */
package com.veldedex.biansheng.ui.user

import com.tordavia.basekit.mvp.presenter.MvpPresenter

class PresenterSetting:MvpPresenter<ViewSetting>() {

}
