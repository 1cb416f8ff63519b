/*
 * Lets the presenter read the request type and paging offset, and push first pages to refresh and
 * later pages to loadMore.
 */
package com.veldedex.biansheng.ui.tab.avatar

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.greendao.Avatar

interface TabAvatarView : MvpView {

    fun getCurrentSkip(): Int

    fun getRequestType(): Int

    fun refresh(list: List<Avatar>)

    fun loadMore(hasMore: Boolean, list: List<Avatar>)
}
