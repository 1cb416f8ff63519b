/*
 * Callbacks a presenter uses to give a post detail screen the post, pages of comments, a new
 * comment, deletions and reply setup.
 */
package com.veldedex.biansheng.ui.social

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.datas.CommentInfo
import com.veldedex.biansheng.datas.ParentInfo
import com.veldedex.biansheng.datas.SocialInfo

interface ViewDetails : MvpView {
    fun onDelComment(pos: Int)
    fun onDelDynamic()
    fun onReplyReady(socialInfo: SocialInfo?, parentInfo: ParentInfo?, pos: Int, showKeyboard: Boolean)
    fun onLoadCommentList(list: List<CommentInfo>)
    fun onLoadSocialInfo(socialInfo: SocialInfo)
    fun onCommentListMore(list: List<CommentInfo>)
    fun onCommentPost(commentInfo: CommentInfo)
}
