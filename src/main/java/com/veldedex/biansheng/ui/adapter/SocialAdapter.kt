/*
 * Binds a social feed list in which each item's layout is chosen from its
 * dynamicInfo.dynamicStyle. Convert fills the shared avatar, name, sex, text and praise/comment
 * views through loadCustom, then adds the item's image grid, single image or ad. Taps on praise,
 * comment and the action button run only after UserInfoSpf.checkLoginState calls handleLogin, and
 * they report the item's current adapter position to the OnSocialListener. The action button opens
 * a bottom sheet from showAlert that offers delete for the user's own post and report for anyone
 * else's.
 */
package com.veldedex.biansheng.ui.adapter

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdetro.adsdk.JAdSDK
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.tordavia.basekit.router.Router
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.constant.Constants
import com.veldedex.biansheng.datas.SocialInfo
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.ui.listener.OnSocialListener
import com.veldedex.biansheng.ui.user.LoginStateListener
import com.veldedex.biansheng.ui.user.UserDynamicActivity
import com.veldedex.biansheng.ui.widget.NineGridView
import com.veldedex.biansheng.utils.DisplayUtils
import com.veldedex.biansheng.utils.ImageShowUtils
import com.veldedex.biansheng.utils.TimeUtils
import java.lang.ref.WeakReference

class SocialAdapter(
    private val onSocialListener: OnSocialListener?,
    data: List<SocialInfo>?
) : BaseQuickAdapter<SocialInfo, BaseViewHolder>(data) {
    /**
     * Both are created lazily once and passed to every NineImageAdapter built in convert, so binds
     * do not build new option objects.
     */
    private val mRequestOptions by lazy { RequestOptions().centerCrop() }
    private val mDrawableTransitionOptions by lazy { DrawableTransitionOptions.withCrossFade() }

    init {
        // The view type is the post's dynamicStyle, and each registered constant below maps one
        // such value to its layout.
        multiTypeDelegate = object : MultiTypeDelegate<SocialInfo>() {
            override fun getItemType(t: SocialInfo): Int {
                return t.dynamicInfo.dynamicStyle
            }
        }
        multiTypeDelegate
            .registerItemType(Constants.FRIEND_CIRCLE_TYPE_ONLY_WORD, R.layout.item_recycler_social_only_word)
            .registerItemType(Constants.FRIEND_CIRCLE_TYPE_WORD_AND_IMAGES, R.layout.item_recycler_social_word_images)
            .registerItemType(Constants.FRIEND_CIRCLE_TYPE_WORD_AND_SINGLE_IMAGE, R.layout.item_recycler_social_word_single_image)
            .registerItemType(Constants.FRIEND_CIRCLE_TYPE_AD, R.layout.item_native_fl)
    }

    /**
     * Fills the views shared by the three non-ad layouts, so each of those layouts must contain
     * every id looked up here.
     */
    private fun loadCustom(holder: BaseViewHolder, socialInfo: SocialInfo) {
        socialInfo.userInfo?.let { info ->
            val imageView=holder.getView<ImageView>(R.id.img_avatar)
            //头像
            ImageLoad.loadAvatar(
                WeakReference(mContext),
                info.userAvatar,
                imageView
            )
            // The cast needs mContext to be an Activity, and the tapped author's userId is passed
            // to UserDynamicActivity.
            imageView.setOnClickListener {
                Router.newIntent(mContext as Activity)
                    .putString("userId", info.userId)
                    .to(UserDynamicActivity::class.java)
                    .launch()
            }
            //昵称
            holder.setText(R.id.txt_user_name, info.userName)
            //性别
            val imageSex=holder.getView<ImageView>(R.id.ivSex)
            // A userSex of 0 puts the icon in the selected state and -1 hides it. Any other value,
            // such as 1, shows the icon unselected.
            imageSex.isSelected=(info.userSex==0)
            imageSex.visibility=if(info.userSex==-1)
                View.GONE
            else
                View.VISIBLE
        }
        socialInfo.dynamicInfo?.let {
            //动态日期
            holder.setText(R.id.txt_publish_time, TimeUtils.getFormatTime(it.timeMillis))
                .setText(R.id.txt_content, it.content)

            val checkBox = holder.getView<CheckBox>(R.id.cb_praise)
            val imageView = holder.getView<ImageView>(R.id.iv_praise)
            // The checkbox takes its state from the model, and the icon follows the checkbox.
            checkBox.isChecked = it.isPraised
            imageView.setImageResource(
                if (checkBox.isChecked)
                    R.drawable.icon_zan_selected
                else
                    R.drawable.icon_zan_normal
            )
            //点赞checkBox选中状态改变监听
            holder.getView<View>(R.id.llPraise).setOnClickListener {
                // The toggle runs only inside handleLogin. This code does not write the new state
                // back to isPraised.
                UserInfoSpf.checkLoginState(mContext,object : LoginStateListener{
                    override fun handleLogin(){
                        checkBox.isChecked = !checkBox.isChecked
                        if (checkBox.isChecked) {
                            imageView.setImageResource(R.drawable.icon_zan_selected)
                            // adapterPosition is read at tap time, so it gives the item's position
                            // after any later inserts or removals.
                            onSocialListener?.onClickPraise(holder.adapterPosition, socialInfo)
                        } else {//取消点赞
                            imageView.setImageResource(R.drawable.icon_zan_normal)
                            onSocialListener?.onCancelPraise(holder.adapterPosition, socialInfo)
                        }
                    }
                })
            }
        }
        //点赞列表
        socialInfo.praiseList?.let {
            // Shows each list's count, and a null list leaves the previous text in place.
            holder.setText(R.id.txt_praise, it.count.toString())
        }
        socialInfo.commentList?.let {
            holder.setText(R.id.txt_comment, it.count.toString())
        }
        // Comment taps are also gated by the login check before the listener hears of them.
        holder.getView<View>(R.id.llComment).setOnClickListener {
            UserInfoSpf.checkLoginState(mContext,object : LoginStateListener{
                override fun handleLogin() {
                    onSocialListener?.onClickComment(holder.adapterPosition, socialInfo)
                }
            })
        }
        holder.getView<View>(R.id.btnAction).setOnClickListener {
            UserInfoSpf.checkLoginState(mContext,object : LoginStateListener{
                override fun handleLogin() {
                    // If there is no local user, the left side is null, so isSelf is true only
                    // when the author's userId is also null.
                    val isSelf=(UserInfoSpf.getLocalUserInfo()?.userId==socialInfo.userInfo.userId)
                    showAlert(isSelf,socialInfo,holder.adapterPosition)
                }
            })
        }
    }

    /**
     * Dispatches on the view type set by the delegate. The three content types bind the shared
     * views first, and ad items skip them.
     */
    override fun convert(holder: BaseViewHolder, socialInfo: SocialInfo) {
        when (holder.itemViewType) {
            Constants.FRIEND_CIRCLE_TYPE_ONLY_WORD -> {
                loadCustom(holder, socialInfo)
            }
            Constants.FRIEND_CIRCLE_TYPE_WORD_AND_IMAGES -> {
                loadCustom(holder, socialInfo)
                socialInfo.dynamicInfo?.let {
                    val nineGridView = holder.getView<NineGridView>(R.id.nine_grid_view)
                    // A new grid adapter is built on every bind from this post's imageUrls.
                    nineGridView.adapter = NineImageAdapter(
                        mContext,
                        mRequestOptions,
                        mDrawableTransitionOptions,
                        it.imageUrls
                    )
                    nineGridView.onImageClickListener =
                        NineGridView.OnImageClickListener { position, imageView ->
                            if (imageView != null && imageView is ImageView) {
                                ImageShowUtils.imageBrower(mContext, position, it.imageUrls)
                            }
                        }
                }
            }
            Constants.FRIEND_CIRCLE_TYPE_WORD_AND_SINGLE_IMAGE -> {
                loadCustom(holder, socialInfo)
                socialInfo.dynamicInfo?.let {
                    val imageView = holder.getView<ImageView>(R.id.imageView)
                    // The height is 9/16 of the screen width, computed with integer division. For
                    // a 1080 px width, 9720 / 16 gives 607 px.
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.getScreenWidth(mContext) * 9 / 16
                    )
                    imageView.layoutParams = params
                    // Only the first URL is loaded, so this style needs imageUrls to be non-empty
                    // or the index throws.
                    Glide.with(imageView).load(it.imageUrls[0]).into(imageView)
                    // The browser starts at index 0 but receives the whole URL list.
                    imageView.setOnClickListener { _ ->
                        ImageShowUtils.imageBrower(mContext, 0, it.imageUrls)
                    }
                }
            }
            Constants.FRIEND_CIRCLE_TYPE_AD -> {
                // Ad rows hand the layout's rootView container to the ad SDK instead of binding
                // any post data.
                JAdSDK.get().loadAd(holder.getView<ViewGroup>(com.ixdetro.adsdk.R.id.rootView))
            }
        }
    }

    /**
     * Reuses the dialog_user_sex layout as an action sheet. It hides btnFemale and relabels
     * btnMale as delete or report depending on isSelf.
     */
    private fun showAlert(isSelf: Boolean, socialInfo: SocialInfo, pos: Int) {
        val bDialog =
            Dialog(mContext, R.style.ActionSheetDialogStyle)
        val view =
            LayoutInflater.from(mContext).inflate(
                R.layout.dialog_user_sex,
                null
            )
        bDialog.setContentView(view)
        // The params are read after setContentView, because the view was inflated with no parent
        // and gets layout params only once the dialog window holds it.
        val params = view.layoutParams
        // The sheet spans the full screen width in pixels and sits at the bottom, and a tap
        // outside cancels it.
        params.width = mContext.resources.displayMetrics.widthPixels
        view.layoutParams = params
        bDialog.window.setGravity(Gravity.BOTTOM)
        bDialog.setCanceledOnTouchOutside(true)
        bDialog.show()
        val btnCancel = view.findViewById<View>(R.id.btnCancel)
        val btnMale = view.findViewById<TextView>(R.id.btnMale)
        val btnFemale = view.findViewById<View>(R.id.btnFemale)
        btnFemale.visibility = View.GONE
        btnMale.text = if (isSelf) "删除" else "举报"
        btnCancel.setOnClickListener {
            bDialog.dismiss()
        }
        // The dialog closes before the listener runs, and the listener gets the position that was
        // captured when the action button was tapped.
        btnMale.setOnClickListener {
            bDialog.dismiss()
            if (isSelf) {
                onSocialListener?.onClickDelete(pos,socialInfo)
            } else {
                onSocialListener?.onClickReport(pos,socialInfo)
            }
        }
    }

}
