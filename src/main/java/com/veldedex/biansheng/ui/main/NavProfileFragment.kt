/*
 * Shows the profile tab, switching between logged-in and logged-out layouts based on the user info
 * stored in UserInfoSpf, and sends taps on its rows to the user, settings, collection, message and
 * dynamic screens. setUpView binds the fragment to Apollo, hides unused entries, installs the
 * toolbar and wires every click to onClick. onLoadData draws the header from storage on the first
 * load only, while it asks the presenter for user info and the message count on every call. The
 * login and logout events first write or clear storage and then redraw, so the header always
 * reflects what is stored. The Apollo binding made in setUpView is released in onDestroy.
 */
package com.veldedex.biansheng.ui.main

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.tordavia.basekit.router.Router
import com.lorsalix.apollo.core.Apollo
import com.lorsalix.apollo.core.annotations.Receive
import com.lorsalix.apollo.core.contract.ApolloBinder
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.ui.album.collection.CollectionActivity
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.ViewCustom
import com.veldedex.biansheng.ui.social.DynamicMsgActivity
import com.veldedex.biansheng.ui.user.UserDynamicActivity
import com.veldedex.biansheng.ui.user.UserInfoActivity
import com.veldedex.biansheng.ui.user.UserLoginActivity
import com.veldedex.biansheng.ui.user.UserSettingActivity
import com.veldedex.biansheng.utils.UmUtil

import java.lang.ref.WeakReference

/**
 * 个人信息页
 */
@CreatePresenter(PresenterCustom::class)
class NavProfileFragment : MvpFragment<ViewCustom, PresenterCustom>(), ViewCustom, View.OnClickListener {


    /**
     * Holds the Apollo binding from setUpView; it stays null until then, so onDestroy unbinds only
     * when a binding exists.
     */
    private var mBinder: ApolloBinder? = null

    /**
     * Each lazy lookup runs once on first access and is cached, so none of these views may be read
     * before the layout is inflated.
     */
    private val tvMsgNum: TextView by lazy { findViewById<TextView>(R.id.tvMsgNum) }
    private val tvName: TextView by lazy { findViewById<TextView>(R.id.tv_user_name) }
    private val tvSign: TextView by lazy { findViewById<TextView>(R.id.tv_user_sign) }

    private val ivAvatar: ImageView by lazy { findViewById<ImageView>(R.id.iv_user_avatar) }
    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val ivRight: View by lazy { findViewById<View>(R.id.ivRight) }
    private val llLoginInfo: View by lazy { findViewById<View>(R.id.ll_login_info) }
    private val llLogoutInfo: View by lazy { findViewById<View>(R.id.ll_logout_info) }
    private val llUserInfo: View by lazy { findViewById<View>(R.id.ll_nav_user_info) }

    private val btnSettings: View by lazy { findViewById<View>(R.id.btnSettings) }
    private val rlCollection: View by lazy { findViewById<View>(R.id.rlCollection) }
    private val rlMsg: View by lazy { findViewById<View>(R.id.rlMsg) }
    private val rlDynamic: View by lazy { findViewById<View>(R.id.rlDynamic) }


    override fun getLayoutResId(): Int {
        return R.layout.nav_fragment_profile
    }

    override fun setUpView() {
        // Registers this fragment so the @Receive methods below can get their events; onDestroy
        // undoes this.
        mBinder = Apollo.bind(this)

        ivRight.visibility = View.VISIBLE
        // Hides five entries of the layout that this page does not show.
        listOf(R.id.tvFavTitle, R.id.tvFavBag, R.id.tvFavWallpaper, R.id.tvFavAvatar, R.id.tvClean)
            .forEach { findViewById<View>(it).visibility = View.GONE }

        (mActivity as MainActivity).apply {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setTitle("")
                setDisplayHomeAsUpEnabled(false)
            }
        }

        llUserInfo.setOnClickListener(this)
        btnSettings.setOnClickListener(this)
        rlCollection.setOnClickListener(this)
        rlMsg.setOnClickListener(this)
        rlDynamic.setOnClickListener(this)
        ivAvatar.setOnClickListener(this)

    }


    /**
     * Reads only UserInfoSpf, so callers must update storage before calling. If the user is logged
     * in but no local info is found, nothing is changed and the previous display stays.
     */
    private fun updateUserInfo() {

        if (UserInfoSpf.isLogin()) {//登录了就显示信息
            val userInfo: UserInfo? = UserInfoSpf.getLocalUserInfo()
            userInfo?.let {
                llLoginInfo.visibility = View.VISIBLE
                llLogoutInfo.visibility = View.GONE
                tvName.text = userInfo.userName
                // A null or empty signature is replaced by the fixed placeholder text.
                tvSign.text = if (TextUtils.isEmpty(userInfo.userSign)) "个性签名空空如也~" else "${userInfo.userSign}"
                ImageLoad.loadAvatar(WeakReference(mActivity), userInfo.userAvatar, ivAvatar)

                rlMsg.visibility = View.VISIBLE
                rlDynamic.visibility = View.VISIBLE
            }
        } else {
            rlMsg.visibility = View.GONE
            rlDynamic.visibility = View.GONE

            tvName.text = ""
            tvSign.text = ""
            llLogoutInfo.visibility = View.VISIBLE
            llLoginInfo.visibility = View.GONE

            ImageLoad.loadAvatar(WeakReference(mActivity), "", ivAvatar)
        }

    }

    /**
     * On the first load the header is drawn at once from storage; the presenter requests run on
     * every call.
     */
    override fun onLoadData(isFirst: Boolean) {
        if (isFirst) {
            updateUserInfo()
        }
        mvpPresenter.loadUserInfo()
        mvpPresenter.loadUserMsgCount()
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                R.id.ll_nav_user_info -> {
                    if (UserInfoSpf.isLogin()) {
                        startActivity(Intent(mActivity, UserInfoActivity::class.java))
                    } else {
                        startActivity(Intent(mActivity, UserLoginActivity::class.java))
                    }
                }
                R.id.iv_user_avatar -> {
                    // Uses the same login check as the user info row, so both lead to the same
                    // screen.
                    startActivity(Intent(mActivity, if (UserInfoSpf.isLogin()) UserInfoActivity::class.java else UserLoginActivity::class.java))

                }
                R.id.btnSettings -> {
                    startActivity(Intent(mActivity, UserSettingActivity::class.java))

                }
                R.id.rlCollection -> {//我的收藏
                    startActivity(Intent(mActivity, CollectionActivity::class.java))

                }
                R.id.rlMsg -> {
                    startActivity(Intent(mActivity, DynamicMsgActivity::class.java))
                }
                // The row is made visible only when a logged-in redraw found stored info, but if
                // that info is gone by the time of the tap, userId is passed as null.
                R.id.rlDynamic -> {
                    UmUtil.anaOpClickUserSocial(mActivity)
                    Router.newIntent(mActivity)
                        .putString("userId", UserInfoSpf.getLocalUserInfo()?.userId)
                        .to(UserDynamicActivity::class.java)
                        .launch()
                }
            }
        }
    }

    @Receive("msg_changed")
    fun onEvent(msgCount: Int) {
        // A count of 0 hides the badge; for example, 3 shows "3".
        tvMsgNum.text = msgCount.toString()
        tvMsgNum.visibility = if (msgCount == 0) View.GONE else View.VISIBLE
    }

    @Receive("user_login")
    fun onEventLogin(userInfo: UserInfo?) {
        // Storing must come first, because updateUserInfo reads the stored info rather than this
        // argument.
        UserInfoSpf.saveUserInfo(userInfo)
        updateUserInfo()

    }

    @Receive("user_logout")
    fun onEventLogout() {
        // Clearing before the redraw makes updateUserInfo take the logged-out branch, provided
        // isLogin reads the cleared storage.
        UserInfoSpf.clear()
        updateUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops Apollo from delivering events to a fragment whose views are gone.
        mBinder?.unbind()
    }

}
