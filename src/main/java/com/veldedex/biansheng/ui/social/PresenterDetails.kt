/*
 * Presenter for a post detail screen. It binds the header view from a SocialInfo and sends the
 * network requests for praising, commenting, paging comments, deleting and reporting. Results go
 * back through mvpView callbacks, and messages are shown as toasts on mvpCtx. Each request builds
 * an IApiService from RetrofitHelper, passes the stored user token, composes the default scheduler
 * transformer and branches on BaseResult.code: 0 is success, -10 shows a "content does not exist"
 * toast, and any other code is silently ignored. The header's click listeners feed the other
 * methods: praise through a login check, the comment row into a reply request to the view, and the
 * action button into a bottom sheet that leads to delete or report. mvpCtx and mvpView are read at
 * each use and may be null, so every UI effect goes through a safe call.
 */
package com.veldedex.biansheng.ui.social

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdetro.adsdk.utils.AlertDialog
import com.ixdetro.adsdk.utils.JSPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.router.Router
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.ResultPost
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.CommentInfo
import com.veldedex.biansheng.datas.LocalText
import com.veldedex.biansheng.datas.ParentInfo
import com.veldedex.biansheng.datas.SocialInfo
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.ui.adapter.NineImageAdapter
import com.veldedex.biansheng.ui.user.LoginStateListener
import com.veldedex.biansheng.ui.widget.NineGridView
import com.veldedex.biansheng.utils.DisplayUtils
import com.veldedex.biansheng.utils.ImageShowUtils
import com.veldedex.biansheng.utils.TimeUtils

import java.lang.ref.WeakReference
import java.util.HashMap

class PresenterDetails : MvpPresenter<ViewDetails>() {

    /**
     * Built once on first use and shared by every NineImageAdapter this presenter creates, so
     * repeated header binds reuse the same center-crop options.
     */
    private val mRequestOptions by lazy {
        RequestOptions().centerCrop()
    }

    /**
     * Cross-fade transition, also created lazily and handed to the grid adapter together with
     * mRequestOptions.
     */
    private val mDrawableTransitionOptions by lazy {
        DrawableTransitionOptions.withCrossFade()
    }

    /**
     * Fills the header widgets from socialInfo and wires their click listeners. Each section is
     * skipped when its part of socialInfo is null, so that widget keeps whatever it showed before.
     * Binding again replaces the listeners, because setOnClickListener keeps only the last one.
     */
    fun loadHeaderData(headerView: View, socialInfo: SocialInfo) {
        val userInfo = socialInfo.userInfo
        if (userInfo != null) {
            // The avatar loads only while a context is attached, and ImageLoad receives it wrapped
            // in a WeakReference.
            mvpCtx?.let {
                ImageLoad.loadAvatar(
                    WeakReference(it),
                    userInfo.userAvatar,
                    headerView.findViewById(R.id.img_avatar)
                )
            }
            val txt_user_name = headerView.findViewById<TextView>(R.id.txt_user_name)
            txt_user_name.text = userInfo.userName
        }
        val dynamicInfo = socialInfo.dynamicInfo
        if (dynamicInfo != null) {
            val txt_content = headerView.findViewById<TextView>(R.id.txt_content)
            txt_content.text = dynamicInfo.content
            // Long post text is capped at ten visible lines.
            txt_content.maxLines = 10
            val txt_publish_time = headerView.findViewById<TextView>(R.id.txt_publish_time)
            txt_publish_time.text = TimeUtils.getFormatTime(dynamicInfo.timeMillis)

        }
        // dynamicStyle chooses the media layout: 1 binds a multi-image grid and 2 binds one large
        // image. Any other value, or a null dynamicInfo, binds no media at all.
        val dynamicStyle = socialInfo.dynamicInfo?.dynamicStyle
        when (dynamicStyle) {
            1 -> {
                headerView.findViewById<NineGridView>(R.id.nine_grid_view).run {
                    // The adapter receives the shared Glide options and the post's full url list.
                    adapter = NineImageAdapter(
                        mvpCtx, mRequestOptions, mDrawableTransitionOptions,
                        socialInfo.dynamicInfo.imageUrls
                    )
                    onImageClickListener = object : NineGridView.OnImageClickListener {
                        override fun onImageClick(position: Int, v: View?) {
                            // Only taps delivered on an ImageView open the browser, and the
                            // browser starts at the tapped position.
                            if (v is ImageView)
                                ImageShowUtils.imageBrower(
                                    mvpCtx, position, socialInfo.dynamicInfo.imageUrls
                                )
                        }
                    }
                }
            }
            2 -> {
                headerView.findViewById<ImageView>(R.id.imageView).run {
                    // The height is two thirds of the screen width, using integer division; on a
                    // 1080-pixel-wide screen this gives 1080 * 2 / 3 = 720 pixels.
                    var height =
                        DisplayUtils.getScreenWidth(mvpCtx) * 2 / 3
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)

                    // Only the first url is shown, so style 2 expects imageUrls to hold at least
                    // one entry.
                    Glide.with(this).load(socialInfo.dynamicInfo.imageUrls[0])
                        .into(this)
                    // Tapping the single image opens the browser at index 0, over the whole url
                    // list.
                    setOnClickListener {
                        ImageShowUtils.imageBrower(
                            mvpCtx, 0, socialInfo.dynamicInfo.imageUrls
                        )
                    }
                }

            }
        }
        val praiseList = socialInfo.praiseList
        if (praiseList != null) {
            val txt_praise = headerView.findViewById<TextView>(R.id.txt_praise)
            // The praise count is shown as plain number text.
            txt_praise.text = "${praiseList.count}"
        }
        // The CheckBox holds the praise state, and iv_praise mirrors it with the selected or
        // normal icon.
        val box = headerView.findViewById<CheckBox>(R.id.cb_praise)
        val ivPraise = headerView.findViewById<ImageView>(R.id.iv_praise)
        // With no dynamicInfo the checkbox keeps its previous state, and the icon follows that
        // state.
        socialInfo.dynamicInfo?.let {
            box.isChecked = it.isPraised
        }
        ivPraise.setImageResource(
            if (box.isChecked) {
                R.drawable.icon_zan_selected
            } else {
                R.drawable.icon_zan_normal
            }
        )
        val commentList = socialInfo.commentList
        if (commentList != null) {
            val textView = headerView.findViewById<TextView>(R.id.txt_comment)
            textView.text = "${commentList.count}"
        }

        // Praise toggling runs only after checkLoginState calls handleLogin back. The checkbox and
        // icon flip first, and then the matching request is sent.
        headerView.findViewById<View>(R.id.llPraise)
            .setOnClickListener {
                mvpCtx?.let {
                    UserInfoSpf.checkLoginState(it, object : LoginStateListener {
                        override fun handleLogin() {
                            // After the flip, checked sends the praise request with flag "1" and
                            // unchecked sends the cancel request with flag "0".
                            box.isChecked = !box.isChecked
                            if (box.isChecked) {
                                ivPraise.setImageResource(R.drawable.icon_zan_selected)
                                onClickPraise(socialInfo)
                            } else {
                                ivPraise.setImageResource(R.drawable.icon_zan_normal)
                                onCancelPraise(socialInfo)
                            }
                        }
                    })
                }

            }
        //回复评论
        headerView.findViewById<View>(R.id.llComment)
            .setOnClickListener {
                // The comment row asks the view to open a reply aimed at the post itself.
                onClickComment(socialInfo)
            }

        //点击图标按钮
        headerView.findViewById<View>(R.id.btnAction)
            .setOnClickListener {
                // self is true only when the author's id equals the locally stored user's id. With
                // no stored user the right side is null, so a non-null author id gives false and
                // the report path; so does a dynamic without user info.
                showAlert(
                    socialInfo.userInfo != null &&
                        socialInfo.userInfo.userId == UserInfoSpf.localUserInfo?.userId,
                    socialInfo
                )
            }
        val ivSex = headerView.findViewById<ImageView>(R.id.ivSex)
        // userSex 0 selects the selected-state icon and -1 (or no user info) hides the icon; any
        // other value shows the unselected icon.
        ivSex.isSelected = socialInfo.userInfo?.userSex == 0
        ivSex.visibility =
            if ((socialInfo.userInfo?.userSex ?: -1) == -1) View.GONE else View.VISIBLE

    }

    /**
     * 举报动态
     */
    internal fun onClickReport(socialInfo: SocialInfo) {
        // Opens DynamicReportActivity with the post id under the key "dynamicId". The cast
        // requires mvpCtx to be an Activity.
        mvpCtx?.let {
            Router.newIntent(it as Activity)
                .putString("dynamicId", socialInfo.dynamicInfo.dynamicId)
                .to(DynamicReportActivity::class.java)
                .launch()
        }
    }

    /**
     * Shows a confirmation dialog first; the delete request is sent only from the positive button.
     */
    internal fun onClickDelete(socialInfo: SocialInfo) {
        AlertDialog.newBuilder(mvpCtx)
            .setMessage("确定要删除本条动态吗？")
            .setPositiveButton(
                "删除",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        // The request starts inside the button handler, so cancelling the dialog
                        // sends nothing.
                        val service = RetrofitHelper.getInstance().createService(IApiService::class.java)
                        service.delDynamic(socialInfo.dynamicInfo.dynamicId, UserInfoSpf.userToken)
                            .compose(DefaultScheduler.getDefaultTransformer())
                            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                                override fun onSuccess(result: BaseResult<ResultPost>?) {
                                    // A -10 result only shows a toast. A 0 result shows a toast
                                    // and tells the view the post was deleted. Other codes do
                                    // nothing.
                                    if (result != null && result.code == -10) {
                                        mvpCtx?.let { showShort(it, "该条内容不存在") }
                                    }
                                    if (result != null && result.code == 0) {
                                        mvpCtx?.let { showShort(it, "删除成功") }
                                        mvpView?.onDelDynamic()
                                    }
                                }

                                // On a network or parse failure the view is not notified; only a
                                // toast appears.
                                override fun onFailure(e: Throwable?) {
                                    mvpCtx?.let { showShort(it, "删除失败，请稍后重试") }
                                }
                            })
                    }
                })
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    private fun onClickComment(socialInfo: SocialInfo) {
        // A null parent with position -1 marks a reply to the post rather than to a comment,
        // unlike onCommentClick, which passes the comment and its index.
        mvpView?.onReplyReady(socialInfo, null, -1, true)

    }

    internal fun onClickPraise(socialInfo: SocialInfo) {
        // Sends the praise flag "1" for this post with the stored token.
        val service = RetrofitHelper.getInstance().createService(IApiService::class.java)
        service.postPraise(socialInfo.dynamicInfo.dynamicId, UserInfoSpf.userToken, "1")
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    if (result != null && result.code == 0) {
                        mvpCtx?.let { showShort(it, "点赞成功") }
                        // Only on code 0, the post is recorded via nowDynamicDetail and a per-post
                        // flag is stored under "praise_" plus the id. For example, id 42 stores
                        // true under "praise_42".
                        UserInfoSpf.nowDynamicDetail(socialInfo.dynamicInfo.dynamicId)
                        JSPUtils.putBoolean(
                            "praise_" + socialInfo.dynamicInfo.dynamicId,
                            true
                        )
                    }
                    if (result != null && result.code == -10) {
                        mvpCtx?.let { showShort(it, "该条内容不存在") }
                    }
                }

                override fun onFailure(e: Throwable?) {
                    mvpCtx?.let { showShort(it, "点赞失败") }
                }
            })
    }

    internal fun onCancelPraise(socialInfo: SocialInfo) {
        val service = RetrofitHelper.getInstance().createService(IApiService::class.java)
        // Mirrors onClickPraise, but sends flag "0" and stores false under the same "praise_" key.
        service.postPraise(socialInfo.dynamicInfo.dynamicId, UserInfoSpf.userToken, "0")
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    if (result != null && result.code == 0) {
                        mvpCtx?.let { showShort(it, "取消点赞成功") }
                        UserInfoSpf.nowDynamicDetail(socialInfo.dynamicInfo.dynamicId)
                        JSPUtils.putBoolean(
                            "praise_" + socialInfo.dynamicInfo.dynamicId,
                            false
                        )
                    }
                    if (result != null && result.code == -10) {
                        mvpCtx?.let { showShort(it, "该条内容不存在") }
                    }
                }

                override fun onFailure(e: Throwable?) {
                    mvpCtx?.let { showShort(it, "取消失败") }
                }
            })
    }

    fun loadSocialInfo(dynamicId: String) {
        // Fetches one post by id. Unlike loadCommentList, the "last" parameter comes from
        // lastDynamicNew rather than from the per-post value.
        val service = RetrofitHelper.getInstance().createService(IApiService::class.java)
        val map = HashMap<String, String>()
        map["did"] = dynamicId
        map["token"] = UserInfoSpf.userToken
        map["last"] = UserInfoSpf.lastDynamicNew()
        service.getDynamicById(map)
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultDisposableObserver<BaseResult<out SocialInfo>>() {
                override fun onSuccess(result: BaseResult<out SocialInfo>?) {
                    if (result != null) {
                        when (result.code) {
                            -10 -> {
                                mvpCtx?.let { showShort(it, "该条内容不存在") }
                            }
                            0 -> {
                                // Only code 0 reaches the view, with result.res as loaded. -10
                                // shows a toast, and any other code is dropped silently.
                                mvpView?.onLoadSocialInfo(result.res)
                            }
                        }
                    }

                }

                override fun onFailure(throwable: Throwable?) {
                    // A failure prints the stack trace and shows a toast; the view gets no
                    // callback, so it keeps whatever it showed before.
                    throwable?.printStackTrace()
                    mvpCtx?.let { showShort(it, "基本信息请求失败") }
                }
            })
    }

    /**
     * 发起评论
     */
    fun toComment(
        socialInfo: SocialInfo?, localText: LocalText?, editText: EditText
    ) {
        // The whole send runs inside checkLoginState's handleLogin. Checks happen in order (blank
        // trimmed text, missing post, missing localText), and the first one that fails shows a
        // toast and returns without a request.
        mvpCtx?.let {
            UserInfoSpf.checkLoginState(
                it, object : LoginStateListener {
                    override fun handleLogin() {
                        if (TextUtils.isEmpty(editText.text.trim())) {
                            mvpCtx?.let { showShort(it, "请输入内容") }
                            return
                        }
                        if (socialInfo == null) {
                            mvpCtx?.let { showShort(it, "动态不存在") }
                            return
                        }
                        if (localText == null) {
                            mvpCtx?.let { showShort(it, "未就绪") }
                            return
                        }

                        val service = RetrofitHelper.getInstance()
                            .createService(IApiService::class.java)
                        val map = HashMap<String, String>()
                        map["token"] = UserInfoSpf.userToken
                        map["did"] = socialInfo.dynamicInfo.dynamicId
                        // With a parentInfo, replyid and replyuid make the request a reply to that
                        // comment. Without one, it is a top-level comment on the post "did".
                        val parentInfo = localText.parentInfo
                        if (parentInfo != null) {
                            map["replyid"] = parentInfo.commentId      //回复id
                            map["replyuid"] = parentInfo.userId  //回复用户id
                        }
                        // The trimmed text is sent, so "  hi " is sent as "hi".
                        map["content"] = editText.text.trim().toString()
                        service.postComment(map)
                            .compose(DefaultScheduler.getDefaultTransformer())
                            .subscribe(object :
                                DefaultDisposableObserver<BaseResult<ResultPost>>() {
                                override fun onSuccess(result: BaseResult<ResultPost>?) {
                                    if (result != null && result.code == 0) {
                                        mvpCtx?.let { showShort(it, "发送成功") }
                                        // On success a CommentInfo is built locally from the
                                        // stored login user, so the view can show it without
                                        // reloading. Its user fields are null when no user is
                                        // stored.
                                        val loginUser = UserInfoSpf.localUserInfo
                                        val commentInfo =
                                            CommentInfo()
                                        commentInfo.setParentInfo(localText.parentInfo)
                                        commentInfo.timeMillis = System.currentTimeMillis()
                                        // editText is read again when the response arrives, so
                                        // this holds whatever the field contains at that moment.
                                        commentInfo.commentContent = editText.text.trim().toString()
                                        commentInfo.userName = loginUser?.userName
                                        commentInfo.userId = loginUser?.userId
                                        commentInfo.userAvatar = loginUser?.userAvatar
                                        commentInfo.commentId = ""
                                        // The comment id is the one the server assigned, taken
                                        // from result.res; it is null when res is null.
                                        commentInfo.commentId = result.res?.commentId
                                        mvpView?.onCommentPost(commentInfo)
                                    }
                                    if (result != null && result.code == -10) {
                                        mvpCtx?.let { showShort(it, "该条内容不存在") }
                                    }
                                }

                                override fun onFailure(e: Throwable?) {
                                    mvpCtx?.let { showShort(it, "发送失败") }
                                }
                            })

                    }
                })
        }

    }

    /**
     * Pages through the comments with skip as the offset and a fixed page size of 10; for example,
     * the third page uses skip 20. With code 0, skip 0 goes to onLoadCommentList and any positive
     * skip goes to onCommentListMore.
     */
    fun loadCommentList(dynamicId: String, skip: Int) {
        //请求数据
        val service = RetrofitHelper.getInstance()
            .createService(IApiService::class.java)

        val map = HashMap<String, String>()
        map["skip"] = skip.toString()
        map["limit"] = "10"   //每页数量
        map["did"] = dynamicId
        map["token"] = UserInfoSpf.userToken
        // "last" is the per-post value kept by lastDynamicDetail for this dynamicId.
        map["last"] = UserInfoSpf.lastDynamicDetail(dynamicId)
        service.getDynamicCommentList(map)
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultDisposableObserver<BaseResult<out List<CommentInfo>>>() {
                override fun onSuccess(result: BaseResult<out List<CommentInfo>>?) {
                    if (result != null) {
                        // A negative skip with code 0 reaches neither callback.
                        if (result.code == 0 && skip == 0) {
                            mvpView?.onLoadCommentList(result.res)
                        } else if (result.code == 0 && skip > 0) {
                            mvpView?.onCommentListMore(result.res)
                        }
                    }
                    if (result != null && result.code == -10) {
                        mvpCtx?.let { showShort(it, "该条内容不存在") }
                    }

                }

                override fun onFailure(throwable: Throwable?) {
                    throwable?.printStackTrace()
                    mvpCtx?.let { showShort(it, "评论列表请求失败") }
                }
            })
    }

    /**
     * 删除评论
     */
    private fun delComment(commentId: String, pos: Int) {
        // Deletes one comment by id. pos is handed back to the view on success so it can remove
        // that row.
        val service = RetrofitHelper.getInstance().createService(IApiService::class.java)
        val map = HashMap<String, String>()
        map["coid"] = commentId
        map["token"] = UserInfoSpf.userToken

        service.delComment(map)
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<ResultPost>>() {
                override fun onSuccess(result: BaseResult<ResultPost>?) {
                    if (result != null && result.code == 0) {
                        // The view is updated before the toast, and only for code 0.
                        mvpView?.onDelComment(pos)
                        mvpCtx?.let { showShort(it, "删除成功") }
                    }
                    if (result != null && result.code == -10) {
                        mvpCtx?.let { showShort(it, "该条内容不存在") }
                    }
                }

                override fun onFailure(e: Throwable?) {
                    mvpCtx?.let { showShort(it, "删除失败") }
                }
            })
    }

    /**
     * 回复某人评论
     *
     * @param socialInfo 社交类
     * @param commentList    评论列表
     * @param pos        位置
     */
    fun onCommentClick(socialInfo: SocialInfo, commentList: List<CommentInfo>, pos: Int) {
        //自己的评论不回复
        if (commentList[pos].userId == loginUser()?.userId) {
            // When no user is stored the right side is null, so every comment with a null userId
            // is also skipped here.
            return
        }
        // Copies the clicked comment into a ParentInfo; this is the type whose commentId and
        // userId toComment sends as replyid and replyuid.
        val info = ParentInfo()
        info.userId = commentList[pos].userId
        info.userName = commentList[pos].userName
        info.commentId = commentList[pos].commentId
        info.commentContent = commentList[pos].commentContent
        // Passes the clicked index so the view knows which comment the reply targets.
        mvpView?.onReplyReady(socialInfo, info, pos, true)
    }

    /**
     * 长按删除评论或者回复
     *
     * @param commentList 评论列表
     * @param position    位置
     */
    fun onCommentLongClick(commentList: List<CommentInfo>, position: Int) {
        // Only the user's own comments or replies get the delete dialog; a long press on anyone
        // else's does nothing. isReply only changes the wording.
        if (commentList[position].userId == loginUser()?.userId) {//自己的回复或者评论
            val des = if (commentList[position].isReply) "回复" else "评论"
            AlertDialog.newBuilder(mvpCtx)
                .setMessage("确定要删除这条" + des + "吗?")
                .setPositiveButton(
                    "删除",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            // The id and position are read from the list when the button is
                            // pressed, and the same position is returned later through
                            // onDelComment.
                            delComment(commentList[position].commentId, position)
                        }
                    }).setNegativeButton("取消", null)
                .create()
                .show()
        }
    }

    /**
     * The current user is read from storage on every call, so a login or logout takes effect on
     * the next comparison.
     */
    private fun loginUser(): UserInfo? {
        return UserInfoSpf.localUserInfo
    }

    /**
     * Shows a bottom action sheet built from the dialog_user_sex layout. btnMale is relabelled as
     * "delete" or "report" depending on self, and btnFemale is hidden.
     */
    private fun showAlert(self: Boolean, socialInfo: SocialInfo) {
        mvpCtx?.let {
            val dialog = Dialog(it, R.style.ActionSheetDialogStyle)
            //填充对话框的布局
            val inflate = LayoutInflater.from(it).inflate(R.layout.dialog_user_sex, null)
            //将布局设置给Dialog
            dialog.setContentView(inflate)
            //获取Dialog所在的窗体
            val dialogWindow = dialog.window
            // Read after setContentView, which attaches the view with layout params; an inflate
            // with a null root leaves them unset until then.
            val params = inflate.layoutParams
            //宽度铺满屏幕
            params.width = it.resources.displayMetrics.widthPixels
            inflate.layoutParams = params
            //窗体显示在底部
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialog.setCanceledOnTouchOutside(true)//设置点击Dialog外部任意区域关闭Dialog
            //显示对话框
            dialog.show()

            // The buttons are looked up after show; their listeners are set on the same inflated
            // view, so the order does not affect them.
            val btnCancel = inflate.findViewById<View>(R.id.btnCancel)
            val btnMale = inflate.findViewById<TextView>(R.id.btnMale)
            val btnFemale = inflate.findViewById<View>(R.id.btnFemale)
            btnFemale.visibility = View.GONE
            btnMale.text = if (self) "删除" else "举报"
            btnCancel.setOnClickListener {
                dialog.dismiss()
            }
            btnMale.setOnClickListener {
                // The sheet closes before the action, so the confirmation dialog or the report
                // screen appears without it.
                dialog.dismiss()
                if (self) {
                    onClickDelete(socialInfo)
                } else {
                    onClickReport(socialInfo)
                }
            }
        }
    }


}
