/*
 * Builds a profile screen that hides the user info, collection and settings views. It offers a
 * cache-clearing action and three buttons that open FavActivity. All wiring happens in bindView,
 * so later behaviour comes only from clicks, and loadData and reloadData only log.
 */
package com.veldedex.biansheng.ui.nav.profile

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.cazaea.sweetalert.SweetAlertDialog
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpLazyFragment
import com.tordavia.basekit.router.Router
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.utils.ToastUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.utils.DataCleanManager
import com.veldedex.biansheng.utils.FileUtils
import com.veldedex.biansheng.ui.fav.FavActivity

import java.io.File

@CreatePresenter(NavProfilePresenter::class)
class NavProfileFragment : MvpLazyFragment<NavProfileView, NavProfilePresenter>(), NavProfileView {

    override fun bindView() {
        // These three views stay in the layout but take no space while GONE.
        listOf(R.id.ll_nav_user_info, R.id.rlCollection, R.id.btnSettings)
            .forEach { findViewById<View>(it).visibility = View.GONE }
        val tvFavBag: TextView = findViewById(R.id.tvFavBag)
        val tvFavWallpaper: TextView = findViewById(R.id.tvFavWallpaper)
        val tvFavAvatar: TextView = findViewById(R.id.tvFavAvatar)

        val tvClean: TextView = findViewById(R.id.tvClean)

        // Computed once per bindView from the external storage root, so every clean click targets
        // this same folder.
        val recordDir = File(Environment.getExternalStorageDirectory(), "veldedex/record")
        // Shows a progress dialog, then 500 ms later on the main thread dismisses it, deletes
        // recordDir, clears the app caches through DataCleanManager and shows a short toast. The
        // dialog is dismissed before the deletion starts, and a new Handler is created for each
        // click.
        tvClean.setOnClickListener {
            val dialog = SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在清除缓存")
            dialog.show()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                dialog.dismissWithAnimation()
                FileUtils.deleteDir(recordDir)
                DataCleanManager.clearAllCache(mActivity)
                ToastUtils.showShort("清除成功")
            }, 500)
        }


        tvFavWallpaper.setOnClickListener {
            // Each favourites button launches FavActivity with its own request_type: 1 from the
            // wallpaper button, 0 from the bag button and 2 from the avatar button.
            Router.newIntent(mActivity).putInt("request_type", 1)
                    .to(FavActivity::class.java)
                    .launch()
        }

        tvFavBag.setOnClickListener {
            Router.newIntent(mActivity).putInt("request_type", 0)
                    .to(FavActivity::class.java)
                    .launch()
        }

        tvFavAvatar.setOnClickListener {
            Router.newIntent(mActivity).putInt("request_type", 2)
                    .to(FavActivity::class.java)
                    .launch()
        }
    }

    override fun loadData() {
        LogUtils.i("loadData----->${javaClass.simpleName}")
    }

    override fun reloadData() {
        LogUtils.i("reloadData--->${javaClass.simpleName}")
    }

    override fun setLayoutResId(): Int {
        return R.layout.nav_fragment_profile
    }
}
