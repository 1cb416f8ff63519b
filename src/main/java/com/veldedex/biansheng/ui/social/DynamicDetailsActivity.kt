/*
 * Shows one social post with its comment list and a comment input bar. loadData reads the post id
 * from the intent and asks the presenter for the post and the first page of comments. The
 * presenter answers through the ViewDetails callbacks, which fill the header and the adapter. The
 * reply target in localText is set by onReplyReady and handed to the presenter on send. Item
 * clicks and long presses reach the presenter only after the post has loaded.
 */
package com.veldedex.biansheng.ui.social

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.router.Router
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.CommentInfo
import com.veldedex.biansheng.datas.LocalText
import com.veldedex.biansheng.datas.ParentInfo
import com.veldedex.biansheng.datas.SocialInfo
import com.veldedex.biansheng.ui.adapter.CommentAdapter
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.ui.listener.AppBarStateChangeListener
import com.veldedex.biansheng.ui.user.UserDynamicActivity
import com.veldedex.biansheng.utils.KeyboardUtils
import com.veldedex.biansheng.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_dynamic_details.*

@CreatePresenter(PresenterDetails::class)
class DynamicDetailsActivity : AbsMvpAppCompatActivity<ViewDetails, PresenterDetails>(), ViewDetails {
    // Starts empty and is filled only by presenter callbacks; its data size is also the offset for
    // the next page.
    private val mAdapter: CommentAdapter by lazy {
        CommentAdapter(mutableListOf<CommentInfo>())
    }
    private val mManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
    // Stays empty until loadData reads the extras, and every comment request uses it.
    var dynamicId = ""
    private var socialInfo: SocialInfo? = null
    private var header: View? = null

    // Null until the first onReplyReady, so a send before the post loads passes null.
    private var localText: LocalText? = null

    override fun setUpView() {
        KeyboardUtils.addLayoutListener(rootView, sendLayout)

        edit_comment.setOnClickListener { KeyboardUtils.showSoftInput(this,edit_comment) }

        btn_send.setOnClickListener {
            mvpPresenter.toComment(socialInfo, localText, edit_comment)
        }

        btnBack.setOnClickListener { finish() }





        recyclerView.layoutManager = mManager
        mAdapter.bindToRecyclerView(recyclerView)

        // The apply block serves only as a guard on socialInfo, since the long-press call does not
        // receive the post.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            socialInfo?.apply {
                mvpPresenter.onCommentLongClick(mAdapter.data, position)
            }
            // Returning true consumes the long press, so no item click (reply) follows it.
            true
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            socialInfo?.apply {
                // Inside apply, this is the loaded SocialInfo, not the activity.
                mvpPresenter.onCommentClick(this, mAdapter.data, position)
            }

        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_user_avatar -> {
                    // Opens the profile of the comment's author; here this is the activity,
                    // because the lambda sits outside any apply.
                    Router.newIntent(this)
                            .putString("userId", mAdapter.data[position].userId)
                            .to(UserDynamicActivity::class.java)
                            .launch()
                }

            }
        }


        mAdapter.setOnLoadMoreListener({
            // The offset is the number of comments shown, so after a first page of 10 the next
            // request asks from 10.
            mvpPresenter.loadCommentList(dynamicId, mAdapter.data.size)
        }, recyclerView)

        mAdapter.disableLoadMoreIfNotFullPage()


        // Any change of the collapsing app bar state hides the keyboard.
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                KeyboardUtils.hideSoftInput(this@DynamicDetailsActivity,edit_comment)

            }
        })

    }

    override fun loadData(savedInstanceState: Bundle?) {
        // The !! throws if the activity starts with no extras at all; a missing key alone gives an
        // empty id.
        intent.extras!!.
                apply {
                    dynamicId = this.getString("dynamicId", "")
                }
        // With no id, only a toast appears and nothing loads, but the activity stays open.
        if( TextUtils.isEmpty(dynamicId)){
            ToastUtils.showShort("该条动态不存在")
            return
        }
        mvpPresenter.loadSocialInfo(dynamicId)
        mvpPresenter.loadCommentList(dynamicId, 0)


    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_dynamic_details
    }

    private fun loadHeaderData(socialInfo: SocialInfo) {
        // A ViewStub can be inflated only once, so the header is created on the first load and
        // reused after. An unknown dynamicStyle or no dynamic info leaves it null, and no header
        // data is bound.
        if (header == null) {
            // dynamicStyle: 0 text only, 1 text with images, 2 text with a single image
            header = when (socialInfo.dynamicInfo?.dynamicStyle) {
                0 -> view_stub_social_only_word?.inflate()
                1 -> view_stub_social_word_images?.inflate()
                2 -> view_stub_social_word_single_image?.inflate()
                else -> null
            }

        }
        header?.apply {
            mvpPresenter?.loadHeaderData(this, socialInfo)
        }
        // Each post load resets the input to a top-level comment with the keyboard hidden (no
        // parent, pos -1).
        this.onReplyReady(socialInfo, null, -1, false)

    }

    override fun onLoadSocialInfo(socialInfo: SocialInfo) {
        this.socialInfo = socialInfo
        loadHeaderData(socialInfo)
    }

    override fun onLoadCommentList(list: List<CommentInfo>) {
        // Used for the first page at offset 0; later pages are appended by onCommentListMore.
        mAdapter.replaceData(list)
    }

    override fun onCommentListMore(list: List<CommentInfo>) {
        mAdapter.addData(list)
        // A full page of 10 means more may follow; a shorter one ends load-more.
        if (list.size == 10) mAdapter.loadMoreComplete() else mAdapter.loadMoreEnd()
    }

    override fun onCommentPost(commentInfo: CommentInfo) {
        // Skipped if any link in the chain is null.
        socialInfo?.dynamicInfo?.dynamicId?.let { UserInfoSpf.nowDynamicDetail(it) }
        // A new comment goes to the top of the list, and then the input returns to top-level
        // comment mode.
        mAdapter.addData(0, commentInfo)
        this.onReplyReady(socialInfo, null, -1, false)
    }

    override fun onDelDynamic() {
        socialInfo?.dynamicInfo?.dynamicId?.let { UserInfoSpf.nowDynamicDetail(it) }
        finish()

    }

    override fun onDelComment(pos: Int) {
        UserInfoSpf.nowDynamicNew()
        socialInfo?.dynamicInfo?.dynamicId?.let { UserInfoSpf.nowDynamicDetail(it) }
        // A position at or beyond the current list size is ignored, so a stale index removes
        // nothing.
        if (pos < mAdapter.data.size) {
            mAdapter.remove(pos)
        }
    }

    // A null parentInfo means a comment on the post itself, and the hint shows that. Otherwise the
    // hint names parentInfo.userName as the one being replied to. The text is cleared in both
    // cases.
    override fun onReplyReady(socialInfo: SocialInfo?, parentInfo: ParentInfo?, pos: Int, showKeyboard: Boolean) {
        localText = LocalText(socialInfo, parentInfo, pos)
        if (parentInfo == null) {
            edit_comment.hint = "添加评论"
            edit_comment.setText("")
        } else {
            edit_comment.hint = "回复${parentInfo.userName}"
            edit_comment.setText("")
        }

        if (showKeyboard) {
            KeyboardUtils.showSoftInput(this,edit_comment)


        } else {
            KeyboardUtils.hideSoftKeyboard(this)

        }
    }


}
