/*
 * Callbacks for user actions on one social feed item, each passing the item's list position and
 * its SocialInfo so the handler can update that row.
 */
package com.veldedex.biansheng.ui.listener

import com.veldedex.biansheng.datas.SocialInfo

interface OnSocialListener {
    /**
     * 点击评论
     */
    fun onClickComment(position: Int, socialInfo: SocialInfo)

    /**
     * 点击点赞
     */
    fun onClickPraise(position: Int, socialInfo: SocialInfo)

    /**
     *点击取消点赞
     */
    fun onCancelPraise(position: Int, socialInfo: SocialInfo)

    /**
     * 删除
     */
    fun onClickDelete(position: Int, socialInfo: SocialInfo)

    /**
     * 举报
     */
    fun onClickReport(position: Int, socialInfo: SocialInfo)
}
