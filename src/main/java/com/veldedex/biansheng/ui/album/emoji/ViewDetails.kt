/*
 * Lets the details presenter read the bag currently shown.
 */
package com.veldedex.biansheng.ui.album.emoji

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.BagData

interface ViewDetails : MvpView {
    val selectBag: BagData?
}
