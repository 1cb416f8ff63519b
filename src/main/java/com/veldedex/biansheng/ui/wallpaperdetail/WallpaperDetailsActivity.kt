/*
 * Shows a horizontally paged list of wallpapers passed in the launching Intent, one full item per
 * page, over an edge-to-edge window with transparent system bars. The Intent supplies the list and
 * a start index. The activity builds the adapter, jumps to that index and keeps the favorite
 * toggle in sync with whichever page comes to rest. Button clicks are forwarded to the presenter,
 * which reads the current item back through selectWallPaper and the host through activity.
 * Analytics session tracking is tied to onResume and onPause.
 */
package com.veldedex.biansheng.ui.wallpaperdetail

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.tordavia.basekit.statusbar.ImmersionBar
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.utils.DialogUtils
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.ui.adapter.DetailImageAdapter
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_details_wallpaper.*

@CreatePresenter(WallpaperDetailPresenter::class)
class WallpaperDetailsActivity : MvpAppCompatActivity<IWallpaperDetail,WallpaperDetailPresenter>(), IWallpaperDetail,View.OnClickListener {

    // The first visible position is treated as the current page; with PagerSnapHelper each page
    // fills the screen, so that position is the snapped item.
    private lateinit var mLayoutManager:LinearLayoutManager
    private lateinit var mAdapter: DetailImageAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which comes later; requesting
        // them after content is added throws.
        this.window.requestFeature(Window.FEATURE_NO_TITLE)

        // On API 21 and above, the translucent flags are cleared and layout flags let content draw
        // under the status and navigation bars, whose backgrounds the window then paints
        // transparent.
        if (Build.VERSION.SDK_INT >= Build
                        .VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_details_wallpaper)

        // ImmersionBar then tints the bars with color_mask and offsets titleBar so it sits below
        // the status bar.
        ImmersionBar.with(this)
                .barColor(R.color.color_mask)
                .statusBarDarkFont(false, 0.2f)
                .titleBar(titleBar)
                .init()

        // Falls back to index 0 when the extra is absent.
        val pos=intent.getIntExtra("wallpaper_pos",0)
        mLayoutManager=LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)

        // The cast yields null when the extra is missing; in that case no adapter is attached and
        // the favorite state is not set.
        val wallList=intent.getSerializableExtra("wallpaper_list") as ArrayList<WallPaperEntity>?
        btnDownload.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        cbFavorite.setOnClickListener(this)
        btnSetWallpaper.setOnClickListener(this)
        if (wallList!=null){
            mAdapter =  DetailImageAdapter(wallList)
            rvDetails.layoutManager=mLayoutManager
            rvDetails.adapter=mAdapter
            val itemAnimator = rvDetails.itemAnimator as SimpleItemAnimator
            // Turning off change animations stops item refreshes from cross-fading.
            itemAnimator.supportsChangeAnimations = false

            // refresh the favorite state once paging has settled on an item
            rvDetails.setOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState==RecyclerView.SCROLL_STATE_IDLE){
                        // Reads the favorite state for the settled page; getItem may return null,
                        // and isFav then receives a null id.
                        val position=mLayoutManager.findFirstVisibleItemPosition()
                        cbFavorite.isSelected=mvpPresenter.isFav(mAdapter.getItem(position)?.idStr)
                    }
                }
            })
            // Jumps to the starting page without animation, and the next line initializes the
            // favorite toggle from that same entry.
            rvDetails.scrollToPosition(pos)
            cbFavorite.isSelected=mvpPresenter.isFav(wallList[pos].idStr)

            // Snapping settles each scroll on one item, so the scroll listener sees the idle state
            // at a page boundary.
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(rvDetails)
        }
    }
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
    // Recomputed on every access, so it follows whichever page is visible when the presenter asks.
    override val selectWallPaper: WallPaperEntity? get() {
        val position=mLayoutManager.findFirstVisibleItemPosition()
        return mAdapter.getItem(position)
    }

    override val activity: Activity? get() {
        return this
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state held for this activity.
        ImmersionBar.with(this).destroy()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnBack->{
                finish()
            }
            R.id.btnShare->{
                mvpPresenter.shareSystem()

            }
            R.id.btnDownload->{
                // Download and set-wallpaper both require AppUtils.checkApkExist to report true
                // for this package id; otherwise an alert dialog is shown and the presenter is not
                // called.
                if (!AppUtils.checkApkExist(this,"com.veldedex.hdwallpapers")){
                    DialogUtils.showAlertDownloadWallpaper(this)
                    return
                }
                mvpPresenter.downloadWallPaper()
            }
            R.id.cbFavorite->{
                // The selection is flipped first so that setFav receives the new state.
                cbFavorite.isSelected=!cbFavorite.isSelected
                mvpPresenter.setFav(cbFavorite.isSelected)

            }
            R.id.btnSetWallpaper->{
                if (!AppUtils.checkApkExist(this,"com.veldedex.hdwallpapers")){
                    DialogUtils.showAlertDownloadWallpaper(this)
                    return
                }
                mvpPresenter.setWallpaper()
            }
        }
    }
}
