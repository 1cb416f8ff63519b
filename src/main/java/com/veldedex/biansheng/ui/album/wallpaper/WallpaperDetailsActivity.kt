/*
 * Shows a horizontally paged list of wallpapers passed in through the intent, starting at a given
 * position, and routes button actions to the details presenter. A PagerSnapHelper makes the
 * RecyclerView snap one item at a time. The first visible position is taken as the selected
 * wallpaper, both for selectWallPaper and for updating the favorite button when scrolling stops.
 * Setting and downloading a wallpaper first check that a separate wallpaper app is installed, and
 * show a prompt instead if it is not.
 */
package com.veldedex.biansheng.ui.album.wallpaper

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.veldedex.biansheng.R
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.ui.adapter.DetailImageAdapter
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.DialogUtils

@CreatePresenter(PresenterDetails::class)
class WallpaperDetailsActivity : AbsMvpAppCompatActivity<ViewDetails, PresenterDetails>(), ViewDetails, View.OnClickListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_details_wallpaper
    }

    /**
     * Created lazily and shared by loadData, the scroll listener and selectWallPaper, so all of
     * them read positions from the same adapter and layout.
     */
    private val mAdapter by lazy {
        DetailImageAdapter(ArrayList())
    }
    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    override fun setUpView() {
        findViewById<TextView>(R.id.btnDownload).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnShare).setOnClickListener(this)
        findViewById<TextView>(R.id.cbFavorite).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSetWallpaper).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rvDetails).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With snapping, the first visible item once scrolling is idle is the page the
                    // user landed on. Its favorite state is read again so the button matches it.
                    val position = mLayoutManager.findFirstVisibleItemPosition()
                    findViewById<TextView>(R.id.cbFavorite).isSelected = mvpPresenter.isFav(mAdapter.getItem(position)?.idStr)
                }
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    override fun loadData(savedInstanceState: Bundle?) {
        // May be null. In that case the adapter stays empty and the favorite button is left unset.
        val dataList = intent.getSerializableExtra("wallpaper_list") as ArrayList<WallPaperEntity>?
        val currentPosition = intent.getIntExtra("wallpaper_pos", 0)

        val rv = findViewById<RecyclerView>(R.id.rvDetails)
        rv.layoutManager = mLayoutManager
        rv.adapter = mAdapter
        (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // wallpaper_pos defaults to 0. It also indexes dataList below, so it must lie within the
        // list.
        rv.scrollToPosition(currentPosition)

        val snapHelperStart = PagerSnapHelper()
        snapHelperStart.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvDetails))

        if (dataList != null) {
            mAdapter.replaceData(dataList)
            findViewById<TextView>(R.id.cbFavorite).isSelected =  mvpPresenter.isFav(dataList[currentPosition].idStr)
        }
    }

    override val selectWallPaper: WallPaperEntity? get() {
        val position = mLayoutManager.findFirstVisibleItemPosition()
        return mAdapter.getItem(position)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.cbFavorite -> {
                // The button is flipped first, and its new state is passed to setFav.
                findViewById<TextView>(R.id.cbFavorite).isSelected = !findViewById<TextView>(R.id.cbFavorite).isSelected
                mvpPresenter.setFav(findViewById<TextView>(R.id.cbFavorite).isSelected)
            }
            R.id.btnShare -> {
                mvpPresenter.shareSystem()
            }
            R.id.btnSetWallpaper -> {
                if (!AppUtils.checkApkExist(this, "com.veldedex.hdwallpapers")) {
                    DialogUtils.showAlertDownloadWallpaper(this)
                    return
                }
                mvpPresenter.setWallpaper()
            }
            R.id.btnDownload -> {
                if (!AppUtils.checkApkExist(this, "com.veldedex.hdwallpapers")) {
                    DialogUtils.showAlertDownloadWallpaper(this)
                    return
                }
                mvpPresenter.downloadWallPaper()
            }
        }
    }
}
