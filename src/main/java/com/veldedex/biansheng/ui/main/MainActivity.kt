/*
 * Hosts four tab screens in one container and switches among them with a tab bar, using the tab
 * position as the index into the fragment manager's list. On a fresh start, loadData adds the four
 * fragments and runs the first-launch work: the notice dialog, the periodic ad, the store flag,
 * the location load and the user-info sync. setUpView wires tab selection to showFragment and tab
 * reselection to analytics events. The chosen position is kept in index, which is saved and
 * restored with the instance state.
 */
package com.veldedex.biansheng.ui.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.nethelper.DefaultObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.datas.TabEntity
import com.veldedex.biansheng.datas.UserInfo
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.RewardObserver
import com.veldedex.biansheng.ui.base.ViewCustom
import com.veldedex.biansheng.utils.DialogUtils
import com.veldedex.biansheng.utils.DisplayUtils
import com.veldedex.biansheng.utils.Preference
import com.veldedex.biansheng.utils.UmUtil

@CreatePresenter(value = PresenterCustom::class)
class MainActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {

    private lateinit var mTabEntities: ArrayList<CustomTabEntity>
    /**
     * Persisted launch counter that starts at 1; doOtherThings reads it to pick the first-launch
     * and every-third-launch actions, then increments it.
     */
    private var launchAppCount: Int by Preference(this, "launchAppCount", 1)
    private var index = 0
    private lateinit var myObserver: RewardObserver


    /**
     * The titles and the two icon lists below are parallel: entry i of each describes tab i, and
     * the loop in loadData reads four entries from each.
     */
    private val mTitles by lazy {
        arrayListOf(
            resources.getString(R.string.tab_miaow),
            resources.getString(R.string.tab_album),
            resources.getString(R.string.tab_social),
            resources.getString(R.string.tab_profile)
        )
    }

    private val mIconUnselectIds by lazy {
        arrayListOf(
            R.drawable.tabbar_icon_fanyi_normal,
            R.drawable.tabbar_icon_tuku_normal,
            R.drawable.tabbar_icon_shequ_normal,
            R.drawable.tabbar_icon_wode_normal
        )
    }

    private val mIconSelectIds by lazy {
        arrayListOf(
            R.drawable.tabbar_icon_fanyi_seleted,
            R.drawable.tabbar_icon_tuku_seleted,
            R.drawable.tabbar_icon_shequ_seleted,
            R.drawable.tabbar_icon_wode_seleted
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun loadData(savedInstanceState: Bundle?) {

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, so adding them again would stack duplicates in mContent.
        if (savedInstanceState == null) {
            val mf: Fragment = NavAnimalFragment()
            val af: Fragment = NavAlbumFragment()
            val sf: Fragment = NavSocialFragment()
            val pf: Fragment = NavProfileFragment()
            // The order of the add calls fixes each fragment's position in
            // supportFragmentManager.fragments, and showFragment relies on that position matching
            // the tab position.
            supportFragmentManager
                .beginTransaction()
                .add(R.id.mContent, mf, "mf")
                .add(R.id.mContent, af, "af")
                .add(R.id.mContent, sf, "sf")
                .add(R.id.mContent, pf, "pf")
                .hide(af)
                .hide(sf)
                .hide(pf)
                .commitAllowingStateLoss()
            doOtherThings()
        }
        mTabEntities = ArrayList()
        for (i in 0..3) {
            val title = mTitles[i]
            val selectId = mIconSelectIds[i]
            val unSelectId = mIconUnselectIds[i]
            mTabEntities.add(TabEntity(title, selectId, unSelectId))
        }
        findViewById<CommonTabLayout>(R.id.cTabLayout).setTabData(mTabEntities)
        findViewById<CommonTabLayout>(R.id.cTabLayout).setCurrentTab(index)
        // RewardObserver is tied to this activity's lifecycle here, and onDestroy unregisters it.
        myObserver = RewardObserver(this)
        lifecycle.addObserver(myObserver)
    }

    override fun setUpView() {

        // rgMain stays in the layout but is hidden, so only cTabLayout is used for navigation.
        findViewById<View>(R.id.rgMain).visibility = View.GONE
        findViewById<CommonTabLayout>(R.id.cTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                showFragment(position)
            }

            override fun onTabReselect(position: Int) {
                when (position) {
                    0 ->
                        UmUtil.anaOpClickFanYi(this@MainActivity)
                    1 ->
                        UmUtil.anaOpClickTuKu(this@MainActivity)
                    2 ->
                        UmUtil.anaOpClickSheQu(this@MainActivity)
                    3 ->
                        UmUtil.anaOpClickWoDe(this@MainActivity)
                }
            }

        })

    }


    /**
     * Example of the counter: on the first launch it is 1, so the notice dialog shows and the
     * count becomes 2. On the next launch nothing is shown and it becomes 3. On the launch after
     * that, 3 % 3 == 0 loads the interstitial, and the count becomes 4.
     */
    private fun doOtherThings() {
        if (launchAppCount == 1) {
            showAlertNotice()
        }
        if (launchAppCount % 3 == 0) {
            JAdSDK.get().loadInterRecommend(this, null)
        }
        launchAppCount += 1
        loadServerInfo()
        mvpPresenter.loadLocation(null)
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .getUserInfo(UserInfoSpf.getUserToken(), UserInfoSpf.lastUserInfo())
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(object : DefaultObserver<BaseResult<UserInfo>>() {
                // A null result leaves the stored user info unchanged. A non-zero code clears it,
                // and code 0 replaces it with result.res.
                override fun onSuccess(result: BaseResult<UserInfo>?) {

                    if (result != null) {
                        if (result.code != 0) {
                            UserInfoSpf.clear()
                        } else {
                            UserInfoSpf.saveUserInfo(result.res)
                        }
                    }
                }

                // A network or parse failure also clears the stored user info, so a token that was
                // not confirmed is not kept.
                override fun onFailure(e: Throwable?) {
                    UserInfoSpf.clear()
                }
            })


    }


    private fun showAlertNotice() {
        val activity = this
        val view =
            LayoutInflater.from(activity).inflate(R.layout.dialog_alert_layout, null)
        val dialog = AlertDialog.Builder(activity, R.style.ActionSheetDialogStyle)
            .setCancelable(true)
            .setView(view)
            .create()

        view.findViewById<View?>(R.id.btn_ok)?.apply {
            setOnClickListener {
                dialog.dismiss()
            }
        }

        dialog.show()
        // Width is set after show() so the dialog's own sizing on show does not override it; the
        // dialog spans the screen width minus 40dp, and its height wraps the content.
        dialog.window.setLayout(DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(40), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(myObserver)
    }

    /**
     * Hides every fragment the manager holds and shows only the one at position index, all in one
     * transaction. An index beyond the list leaves every fragment hidden.
     */
    private fun showFragment(index: Int) {
        this.index = index
        val ft = supportFragmentManager.beginTransaction()
        for (i in 0 until supportFragmentManager.fragments.size) {
            ft.hide(supportFragmentManager.fragments[i])
            if (i == index) {
                ft.show(supportFragmentManager.fragments[i])
            }
        }
        ft.commitAllowingStateLoss()
    }

    private fun loadServerInfo() {
         // TextUtils.equals treats a missing config entry (null) as not equal, so the app-store
         // flag becomes true only when the value is exactly "true".
         DialogUtils.setIsAppStore(TextUtils.equals(true.toString(),JAdSDK.get().config["download_by_app_store"]))
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            // Saves the selected tab; onRestoreInstanceState reads it back, falling back to 0 when
            // the key is absent.
            outState.putInt("index", index)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", 0)
        }
    }
}
