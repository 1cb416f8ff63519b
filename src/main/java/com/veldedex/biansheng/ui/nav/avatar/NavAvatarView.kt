/*
 * View contract for the avatar screen that declares nothing beyond MvpView.
 */
package com.veldedex.biansheng.ui.nav.avatar

import com.tordavia.basekit.mvp.view.MvpView

interface NavAvatarView : MvpView
