/*
 * Contract through which the presenter reads the tab type, delivers pages and gets the paging
 * offset.
 */
package com.veldedex.biansheng.ui.tab.bag

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.BagData

interface TabBagView : MvpView {

    val requestType: Int

    fun refresh(list: List<BagData>)

    fun loadMore(hasMore: Boolean, list: List<BagData>)

    fun getCurrentSkip(): Int
}
