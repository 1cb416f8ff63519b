/*
 * Shows one user's profile header and a paged list of that user's posts, with data fetched through
 * PresenterDynamic. loadData reads the user id and requests the profile and the first page at
 * offset 0. The presenter answers through the ViewDynamic callbacks: onUserInfo fills the header,
 * onDynamicList replaces the list, onMoreDynamicList appends a page and onDelDynamic removes a
 * row. setUpView wires the toolbar, the collapsing app bar and the RecyclerView, and each
 * load-more request uses the current item count as its offset. Item actions from OnSocialListener
 * open the report or detail screens, confirm deletion, or send praise and unpraise requests
 * through the presenter.
 */
package com.veldedex.biansheng.ui.user

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.ixdetro.adsdk.utils.AlertDialog
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.router.Router
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.SocialInfo
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.ui.adapter.SocialAdapter
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.ui.listener.AppBarStateChangeListener
import com.veldedex.biansheng.ui.listener.OnPraiseListener
import com.veldedex.biansheng.ui.listener.OnSocialListener
import com.veldedex.biansheng.ui.social.DynamicDetailsActivity
import com.veldedex.biansheng.ui.social.DynamicReportActivity
import kotlinx.android.synthetic.main.activity_user_dynamic.*
import java.lang.ref.WeakReference

@CreatePresenter(PresenterDynamic::class)
class UserDynamicActivity : AbsMvpAppCompatActivity<ViewDynamic, PresenterDynamic>(),
    OnSocialListener, ViewDynamic {

    /**
     * Stays null until loadData reads the intent, and each later presenter request checks it
     * first.
     */
    private var userId: String? = null

    /**
     * Created lazily with an empty list, so the first use, in setUpView, builds it before it is
     * bound to the RecyclerView.
     */
    private val socialAdapter by lazy {
        SocialAdapter(this, arrayListOf())
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_dynamic
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // If the "userId" extra is absent, no request is sent; the screen shows a toast and
        // closes.
        userId = intent.getStringExtra("userId")
        userId?.let {
            getMvpPresenter().loadUserInfo(it)
            getMvpPresenter().loadUserDynamic(it, 0)
        }
        if (userId == null) {
            showShort("用户不存在")
            finish()
        }
    }

    override fun onUserInfo(userInfo: UserInfo) {
        tvName.text = userInfo.userName
        // TextUtils.isEmpty is true for both null and "", so either case shows the placeholder
        // signature.
        tvSign.text = if (TextUtils.isEmpty(userInfo.userSign))
            "个性签名空空如也~" else
            "${userInfo.userSign}"
        // Only sex values 0 and 1 each pick a drawable; any other value leaves tvName's existing
        // compound drawables unchanged.
        val drawable = when (userInfo.userSex) {
            0 -> ContextCompat.getDrawable(this, R.drawable.icon_nv_white)
            1 -> ContextCompat.getDrawable(this, R.drawable.icon_nan_white)
            else -> null
        }

        if (drawable != null) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        ImageLoad.loadAvatar(WeakReference(this), userInfo.userAvatar, ivAvatar)
    }

    override fun onDelDynamic(pos: Int) {
        // The bounds check skips removal when pos is outside the current list. The first page is
        // then requested again from offset 0.
        if (pos < socialAdapter.data.size) {
            socialAdapter.remove(pos)
        }
        UserInfoSpf.nowDynamicNew()
        val id = userId
        if (id != null) {
            getMvpPresenter().loadUserDynamic(id, 0)
        }
    }

    override fun setUpView() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        toolbar.setNavigationOnClickListener { finish() }

        // The user info block is hidden only while the app bar is fully collapsed and is visible
        // when it is expanded or in between.
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                state?.let {
                    when (it) {
                        State.EXPANDED -> {
                            //展开状态
                            llUserInfo.visibility = View.VISIBLE
                        }
                        State.COLLAPSED -> {//"折叠状态"
                            llUserInfo.visibility = View.GONE
                        }
                        State.IDLE -> {//中间状态
                            llUserInfo.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        llLogoutInfo.visibility = View.GONE
        llLoginInfo.visibility = View.VISIBLE

        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        socialAdapter.bindToRecyclerView(recyclerView)
        socialAdapter.setEmptyView(R.layout.view_empty_social, recyclerView)
        // The load-more callback fires once scrolling comes within three items of the end of the
        // list.
        socialAdapter.setPreLoadNumber(3)
        socialAdapter.disableLoadMoreIfNotFullPage()

        // Tapping a row does the same as the comment action and opens the detail screen for that
        // post.
        socialAdapter.setOnItemClickListener { _, _, position ->
            val socialInfo = socialAdapter.data[position]
            onClickComment(position, socialInfo)
        }

        socialAdapter.setOnLoadMoreListener({
            val id = userId
            if (id != null) {
                // The offset is the number of items already shown, so with 10 rows loaded the next
                // request starts at 10.
                getMvpPresenter().loadUserDynamic(id, socialAdapter.data.size)
            }
        }, recyclerView)
    }

    override fun onDynamicList(list: List<SocialInfo>) {
        socialAdapter.replaceData(list)
    }

    override fun onMoreDynamicList(list: List<SocialInfo>) {
        socialAdapter.addData(list)
        // A full page is taken to be 10 items. Exactly 10 keeps load-more enabled, while 7, for
        // example, calls loadMoreEnd and stops further requests.
        if (list.size == 10)
            socialAdapter.loadMoreComplete()
        else
            socialAdapter.loadMoreEnd()
    }

    override fun onClickReport(position: Int, socialInfo: SocialInfo) {
        // dynamicInfo is asserted non-null here, so a post without it throws instead of opening
        // the report screen.
        Router.newIntent(this)
            .putString("dynamicId", socialInfo.dynamicInfo!!.dynamicId)
            .to(DynamicReportActivity::class.java)
            .launch()
    }

    override fun onClickDelete(position: Int, socialInfo: SocialInfo) {
        // The presenter is called only from the positive button, and the row position is passed
        // along so that onDelDynamic can remove that row.
        AlertDialog.newBuilder(this)
            .setMessage("确定要删除这条动态吗？")
            .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, _ ->
                getMvpPresenter()?.delDynamic(position, socialInfo.dynamicInfo!!.dynamicId)
                dialog?.dismiss()
            })
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    override fun onClickComment(position: Int, socialInfo: SocialInfo) {
        Router.newIntent(this)
            .putSerializable("socialInfo", socialInfo)
            .putString("dynamicId", socialInfo.dynamicInfo!!.dynamicId)
            .to(DynamicDetailsActivity::class.java)
            .launch()
    }

    override fun onClickPraise(position: Int, socialInfo: SocialInfo) {
        // The callbacks only show a toast; praiseNum is ignored, so the row's displayed count is
        // not updated here.
        getMvpPresenter().clickPraise(socialInfo.dynamicInfo!!.dynamicId,
            object : OnPraiseListener {
                override fun onPraiseFail() {
                    showShort("点赞失败")
                }

                override fun onPraiseSuccess(praiseNum: Int) {
                    showShort("点赞成功")
                }
            })
    }

    override fun onCancelPraise(position: Int, socialInfo: SocialInfo) {
        // Works like onClickPraise, but undoes the praise; the returned count is likewise unused.
        getMvpPresenter().cancelPraise(socialInfo.dynamicInfo!!.dynamicId,
            object : OnPraiseListener {
                override fun onPraiseFail() {
                    showShort("取消点赞失败")
                }

                override fun onPraiseSuccess(praiseNum: Int) {
                    showShort("取消点赞成功")
                }
            })
    }
}
