/*
 * Empty presenter bound to ViewPost, adding nothing to MvpPresenter.
 */
package com.veldedex.biansheng.ui.social

import com.tordavia.basekit.mvp.presenter.MvpPresenter

class PresenterPost : MvpPresenter<ViewPost>()
