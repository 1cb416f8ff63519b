/*
 * Hosts five tab fragments in one container and switches between them by hiding all of them and
 * showing one, driven by a RadioGroup. A fresh start creates and tags the fragments once. After
 * recreation they are looked up by tag, and the chosen tab index is saved and restored through the
 * instance state bundle. Each start also bumps a launch counter that decides whether a notice
 * dialog, a rating prompt or an interstitial is shown. Each resume fetches server info that sets
 * the app-store flag in DialogUtils.
 */
package com.veldedex.biansheng.ui.view

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup

import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.statusbar.ImmersionBar
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.DisplayUtils
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.nethelper.MD5Utils
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.utils.DialogUtils
import com.veldedex.biansheng.utils.Preference
import com.veldedex.biansheng.ext.UmUtil
import com.veldedex.biansheng.ui.ad.BagNativeAdManager
import com.veldedex.biansheng.ui.ad.WallpaperNativeAdManager
import com.veldedex.biansheng.ui.nav.avatar.NavAvatarFragment
import com.veldedex.biansheng.ui.nav.bag.NavBagFragment
import com.veldedex.biansheng.ui.nav.miaow.NavMiaowFragment
import com.veldedex.biansheng.ui.nav.profile.NavProfileFragment
import com.veldedex.biansheng.ui.nav.wallpaper.NavWallpaperFragment
import com.umeng.analytics.MobclickAgent

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.HashMap

class MainActivity : AppCompatActivity() {

    private var mf: NavMiaowFragment? = null
    private var af: NavAvatarFragment? = null
    private var bf: NavBagFragment? = null
    private var wf: NavWallpaperFragment? = null
    private var pf: NavProfileFragment? = null

    /**
     * Read and written through the Preference delegate under the key launchAppCount, starting at
     * 1; doOtherThings reads it before incrementing.
     */
    private var launchAppCount by Preference(this, "launchAppCount", 1)
    /**
     * Position of the visible fragment in the fragment manager's list; 2 is the third fragment
     * added (bf), which is also the only one left unhidden on a fresh start.
     */
    private var index = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.cTabLayout).visibility = View.GONE
        ImmersionBar.with(this).barColor(R.color.colorPrimary).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true).init()
        // Only a fresh start creates and adds the fragments; after recreation the fragment manager
        // brings them back itself, so adding them again would stack duplicates in mContent.
        if (null == savedInstanceState) {
            mf = NavMiaowFragment()
            af = NavAvatarFragment()
            bf = NavBagFragment()
            wf = NavWallpaperFragment()
            pf = NavProfileFragment()
            // Add order fixes the positions that showFragment indexes: mf 0, af 1, bf 2, wf 3, pf
            // 4. Every fragment but bf is hidden, matching the default index 2.
            supportFragmentManager.beginTransaction()
                    .add(R.id.mContent, mf, "mf")
                    .add(R.id.mContent, af, "af")
                    .add(R.id.mContent, bf, "bf")
                    .add(R.id.mContent, wf, "wf")
                    .add(R.id.mContent, pf, "pf")
                    .hide(mf)
                    .hide(af)
                    .hide(wf)
                    .hide(pf)
                    .commitAllowingStateLoss()
        } else {
            mf = supportFragmentManager.findFragmentByTag("mf") as NavMiaowFragment?
            af = supportFragmentManager.findFragmentByTag("af") as NavAvatarFragment?
            bf = supportFragmentManager.findFragmentByTag("bf") as NavBagFragment?
            wf = supportFragmentManager.findFragmentByTag("wf") as NavWallpaperFragment?
            pf = supportFragmentManager.findFragmentByTag("pf") as NavProfileFragment?
            // onRestoreInstanceState runs after onCreate, so read the saved tab here
            index = savedInstanceState.getInt("index", 2)
            showFragment(index)
        }
        // Each tab logs its click through UmUtil and then shows the fragment at its add position,
        // so trbBag maps to 2 and trbWallpaper to 3.
        findViewById<RadioGroup>(R.id.rgMain).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.trbMiaow -> {
                    UmUtil.anaOpClickFanYi(this)
                    showFragment(0)
                }
                R.id.trbAvatar -> {
                    UmUtil.anaOpClickAvatar(this)
                    showFragment(1)
                }

                R.id.trbWallpaper -> {
                    UmUtil.anaOpClickWallpaper(this)
                    showFragment(3)
                }

                R.id.trbBag -> {
                    UmUtil.anaOpClickEmoji(this)
                    showFragment(2)
                }

                R.id.trbProfile -> {
                    UmUtil.anaOpClickProfile(this)
                    showFragment(4)
                }
            }
        }
        doOtherThings()
    }

    /**
     * Runs on every onCreate, including after recreation. The checks use the count before it is
     * incremented: 1 shows the notice, 2 shows the rating prompt, and every multiple of 3 (3, 6,
     * 9) loads an interstitial. For example, a count of 6 shows no dialog and leaves 7 stored.
     */
    private fun doOtherThings() {
        if (launchAppCount == 1) {
            showAlertNotice()
        }
        if (launchAppCount == 2) {
            showAlertGooglePlay()
        }
        if (launchAppCount % 3 == 0) {
            JAdSDK.get().loadInterRecommend(this, null)
        }
        launchAppCount += 1
    }

    private fun showAlertGooglePlay() {
        AlertDialog.Builder(this)
                .setMessage("喜欢就给我们评分吧！")
                .setPositiveButton("\u786e\u5b9a", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        di?.dismiss()
                        // Opens the app's own details page through DialogUtils once the dialog is
                        // dismissed.
                        DialogUtils.launchAppDetail(this@MainActivity, packageName, "")
                    }

                }).setNegativeButton("\u53d6\u6d88", null).create().show()
    }

    private fun showAlertNotice() {
        // The custom layout is inflated with no parent. Only its btn_ok is wired to dismiss, and
        // setCancelable(true) also lets back close the dialog.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_layout, null)
        val dialog = AlertDialog.Builder(this, R.style.AppDialog).setCancelable(true).setView(view).create()
        view.findViewById<View>(R.id.btn_ok)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }

        })
        dialog.show()
        // The window is sized after show(), giving the dialog the screen width less
        // DisplayUtils.dp2px(40) and a height that wraps its content.
        val dialogWindow = dialog.window
        dialogWindow.setLayout(DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(40), WindowManager.LayoutParams.WRAP_CONTENT)
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Server info is fetched on every resume, not only on create, so the app-store flag is
        // refreshed each time the screen comes back.
        loadServerInfo()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
        // Releases the ad managers that SplashActivity initialized before opening this screen.
        BagNativeAdManager.clear()
        WallpaperNativeAdManager.clear()
    }

    /**
     * Queues a hide for every fragment the manager holds and a show for the one at position index,
     * all in one transaction. For index 3 it hides 0 to 4 and then shows 3; since operations apply
     * in order, 3 ends up visible. An index at or past the list size leaves everything hidden.
     */
    private fun showFragment(index: Int) {
        this.index = index
        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0 until supportFragmentManager.fragments.size) {
            transaction.hide(supportFragmentManager.fragments[i])
            if (i == index) {
                transaction.show(supportFragmentManager.fragments[i])
            }
        }
        // Allowing state loss lets the switch commit even after state has been saved, though such
        // a change may not survive recreation.
        transaction.commitAllowingStateLoss()
    }

    private fun loadServerInfo() {
        // Request parameters carry the current time in milliseconds, an MD5 of the package name,
        // the platform and the version name. The call is enqueued, so the callback runs later.
        val api = RetrofitHelper.getInstance().createService(IApiService::class.java)
        val params = HashMap<String, String>()
        params["currenttime"] = "${System.currentTimeMillis()}"
        params["appid"] = MD5Utils.MD5(packageName)
        params["sys"] = "android"
        params["appver"] = "${AppUtils.getVersionName(this)}"
        api.getServerInfo(params).enqueue(object : Callback<ResponseBody> {
            // On failure nothing changes, so DialogUtils keeps whatever flag it already had.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
            }

            // Only the string "true" in res.download_by_app_store sets the flag. Any other value,
            // or a missing key (optString then gives an empty string), sets false. A null body,
            // bad JSON or a missing res object throws inside the try and is swallowed, leaving the
            // flag as it was.
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                val result = response?.body()?.string()
                try {
                    val res = JSONObject(result).optJSONObject("res")
                    val downloadByAppStore = res.optString("download_by_app_store")
                    DialogUtils.setIsAppStore(TextUtils.equals(true.toString(), downloadByAppStore))
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Saves the visible tab under "index" so onCreate can reselect it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putInt("index", index)
    }

    /**
     * Restores the field only; the visible fragment was already chosen in onCreate, which reads
     * the same key.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", 2)
        }
    }
}
