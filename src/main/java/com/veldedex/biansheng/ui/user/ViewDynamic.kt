/*
 * Callbacks delivering a first dynamic list, further pages, a deleted item's position and user
 * info.
 */
package com.veldedex.biansheng.ui.user

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.datas.SocialInfo
import com.veldedex.biansheng.datas.UserInfo

interface ViewDynamic : MvpView {
    fun onDynamicList(list: List<SocialInfo>)
    fun onMoreDynamicList(list: List<SocialInfo>)
    fun onDelDynamic(pos: Int)
    fun onUserInfo(userInfo: UserInfo)
}
