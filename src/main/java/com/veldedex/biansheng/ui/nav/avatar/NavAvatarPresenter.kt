/*
 * Presenter for the avatar screen that adds nothing to the generic MvpPresenter.
 */
package com.veldedex.biansheng.ui.nav.avatar

import com.tordavia.basekit.mvp.presenter.MvpPresenter

class NavAvatarPresenter : MvpPresenter<NavAvatarView>()
