/*
 * View contract that NavWallpaperFragment implements; it declares nothing beyond MvpView.
 */
package com.veldedex.biansheng.ui.nav.wallpaper

import com.tordavia.basekit.mvp.view.MvpView

interface NavWallaperView : MvpView
