/*
 * Marker view for posting; adds nothing beyond MvpView.
 */
package com.veldedex.biansheng.ui.social

import com.tordavia.basekit.mvp.view.MvpView

interface ViewPost : MvpView {

}
