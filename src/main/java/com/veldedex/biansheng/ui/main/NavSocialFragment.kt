/*
 * Hosts a two-page social feed in which a ViewPager of two SocialFragment instances, told apart
 * only by their "request_type" argument (0 and 1), is kept in step with a SlidingTabLayout in both
 * directions. setUpView binds the fragment to Apollo, so "msg_changed" events reach onNewMsg,
 * which shows or hides an unread-message banner, and onDestroy releases that binding. onLoadData
 * asks the presenter for the user's message count. The post button opens the post screen only
 * after a login check passes. The lazy view fields look up their views on first use, so the layout
 * must already be inflated when they are first read.
 */
package com.veldedex.biansheng.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.view.ViewPager
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.tordavia.basekit.router.Router
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lorsalix.apollo.core.Apollo
import com.lorsalix.apollo.core.annotations.Receive
import com.lorsalix.apollo.core.contract.ApolloBinder
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.ui.adapter.FragStateVPAdapter
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.ViewCustom
import com.veldedex.biansheng.ui.social.DynamicMsgActivity
import com.veldedex.biansheng.ui.social.DynamicPostActivity
import com.veldedex.biansheng.ui.social.SocialFragment
import com.veldedex.biansheng.ui.user.LoginStateListener

@CreatePresenter(PresenterCustom::class)
class NavSocialFragment : MvpFragment<ViewCustom, PresenterCustom>(), ViewCustom {
    private val tabLayout: SlidingTabLayout by lazy { findViewById<SlidingTabLayout>(R.id.tabLayout) }
    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val llMsgTip: View by lazy { findViewById<View>(R.id.llMsgTip) }
    private val tvMsgTip: TextView by lazy { findViewById<TextView>(R.id.tvMsgTip) }

    /**
     * Pages are matched to titles by index: page 0 (request_type 0) gets the first entry of
     * mTitles and page 1 (request_type 1) gets the second.
     */
    private val fragList: ArrayList<SocialFragment> by lazy {
        var result = ArrayList<SocialFragment>()
        var fragment = SocialFragment()
        var bundle = Bundle()
        bundle.putInt("request_type", 0)
        fragment.arguments = bundle
        result.add(fragment)
        fragment = SocialFragment()
        bundle = Bundle()
        bundle.putInt("request_type", 1)
        fragment.arguments = bundle
        result.add(fragment)
        result
    }
    /**
     * The child fragment manager is used because the pages are nested inside this fragment.
     */
    private val mAdapter: FragStateVPAdapter by lazy { FragStateVPAdapter(childFragmentManager, fragList) }

    private val mTitles: Array<String> by lazy {
        arrayOf(mActivity.resources.getString(R.string.tab_social_recommend), mActivity.resources.getString(R.string.tab_social_new))
    }
    private var mBinder: ApolloBinder? = null

    override fun setUpView() {
        // Without this binding, "msg_changed" events never reach onNewMsg; the binder is kept so
        // that onDestroy can unbind it.
        mBinder = Apollo.bind(this)
        findViewById<ImageView>(R.id.btn_post).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // DynamicPostActivity is launched only from handleLogin, so the login check in
                // UserInfoSpf decides whether the post screen opens.
                UserInfoSpf.checkLoginState(mActivity, object : LoginStateListener {
                    override fun handleLogin() {
                        Router.newIntent(mActivity).to(DynamicPostActivity::class.java).launch()
                    }
                })
            }
        })
        // With only two pages, a limit of 2 keeps both feeds alive, so switching tabs does not
        // rebuild the other page.
        viewPager.offscreenPageLimit = 2
        with(viewPager) {
            adapter = mAdapter
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // This keeps the tab indicator in step when the user swipes; the tab listener
                    // below handles the opposite direction.
                    tabLayout.currentTab = position
                }
            })
        }
        tabLayout.setViewPager(viewPager, mTitles)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        llMsgTip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The banner is hidden before the message screen opens and stays hidden until a
                // later "msg_changed" event carries a positive count.
                llMsgTip.visibility = View.GONE
                startActivity(Intent(mActivity, DynamicMsgActivity::class.java))
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.nav_fragment_social
    }

    override fun onLoadData(isFirst: Boolean) {
        mvpPresenter.loadUserMsgCount()
    }

    @Receive("msg_changed")
    fun onNewMsg(msgCount: Int) {
        tvMsgTip.text = "收到 $msgCount 条新消息"
        // A count of 0 or less hides the banner; a count of 3 shows it with 3 in the text.
        llMsgTip.visibility = if (msgCount > 0) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        mBinder?.unbind()
    }
}
