/*
 * Callbacks a presenter uses to fill the social list: replace or append pages, update one row, or
 * remove a row by position.
 */
package com.veldedex.biansheng.ui.social

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.datas.SocialInfo

interface ViewSocial : MvpView {
    fun onSocialNewSuccess(list: List<SocialInfo>)
    fun onSocialNewMore(list: List<SocialInfo>)
    fun onSocialRecommendMore(list: List<SocialInfo>)
    fun notifyPosChanged(position: Int, nowInfo: SocialInfo)
    fun onDelDynamic(pos: Int)
}
