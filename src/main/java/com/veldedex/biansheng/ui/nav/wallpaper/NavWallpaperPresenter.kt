/*
 * Presenter given to NavWallpaperFragment through CreatePresenter; it adds no behaviour.
 */
package com.veldedex.biansheng.ui.nav.wallpaper

import com.tordavia.basekit.mvp.presenter.MvpPresenter

class NavWallpaperPresenter : MvpPresenter<NavWallaperView>()
