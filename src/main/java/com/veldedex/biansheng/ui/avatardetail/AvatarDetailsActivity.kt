/*
 * Shows the Avatar list passed in the intent as a horizontal, one-item-per-page RecyclerView,
 * starting at the chosen position. Because of the page snapping, the first visible position counts
 * as the current avatar. The favorite toggle, selectAvatar and the scroll listener all read it
 * that way. Download, share and favorite actions go to AvatarDetailsPresenter, which gets the
 * current item through selectAvatar and the host through activity. Analytics sessions are opened
 * and closed in onResume and onPause.
 */
package com.veldedex.biansheng.ui.avatardetail

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.veldedex.biansheng.utils.AppUtils
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.utils.DialogUtils
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.ui.adapter.AvatarAdapter
import com.umeng.analytics.MobclickAgent

@CreatePresenter(AvatarDetailsPresenter::class)
class AvatarDetailsActivity : MvpAppCompatActivity<AvatarDetailsView, AvatarDetailsPresenter>(), AvatarDetailsView, View.OnClickListener{

    /**
     * Assigned only in onCreate, and only when the intent carries an avatar list; selectAvatar and
     * the scroll listener read it.
     */
    lateinit var mAdapter: AvatarAdapter
    lateinit var mLayoutManager : LinearLayoutManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this .setContentView(R.layout.activity_avatar_details)
        val mAvatarList = intent.getSerializableExtra("avatar_list") as ArrayList<Avatar>?
        val mSelectAvatarPos = intent.getIntExtra("avatar_pos", 0)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<ImageView>(R.id.btnDownload).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnShare).setOnClickListener(this)
        findViewById<ImageView>(R.id.cbFavorite).setOnClickListener(this)
        if (mAvatarList != null) {
            mAdapter = AvatarAdapter(mAvatarList).apply {
                useOrigl = true
            }
            val avatarView = findViewById<RecyclerView>(R.id.recyclerView)
            avatarView.layoutManager = mLayoutManager
            avatarView.adapter = mAdapter
            avatarView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // refresh the favorite state once scrolling has settled
                    newState.takeIf { it == 0 }?.apply{
                        val pos = mLayoutManager.findFirstVisibleItemPosition()
                        // The first visible position is taken as the settled page, and its idStr
                        // decides whether the favorite button shows as selected.
                        findViewById<ImageView>(R.id.cbFavorite).isSelected = mvpPresenter.isFav(mAdapter.getItem(pos)?.idStr)
                    }
                }
            })
            avatarView.scrollToPosition(mSelectAvatarPos)
            // The initial favorite state is read straight from the list, because scrollToPosition
            // only moves the list on the next layout pass, so the first visible position would
            // still be 0 here.
            findViewById<ImageView>(R.id.cbFavorite).isSelected = mvpPresenter.isFav(mAvatarList[mSelectAvatarPos].idStr)
            // Snapping settles the list on a single item, which is what lets the first visible
            // position stand for the current avatar.
            PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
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


    /**
     * While the list is still moving, this can return the item that is leaving the screen rather
     * than the one arriving.
     */
    override val selectAvatar: Avatar? get() {
        val pos = mLayoutManager.findFirstVisibleItemPosition()
        return mAdapter.getItem(pos)
    }

    override val activity: Activity? get() {
        return this
    }

    override fun onProgress(progress: Int) {
        LogUtils.i("下载：$progress %")
    }

    override fun onClick(v: View?) {
        v?:return
        when (v.id) {
            R.id.btnBack -> this.finish()
            R.id.cbFavorite -> {
                // The selected state is flipped first, so setFav receives the new value rather
                // than the old one.
                findViewById<ImageView>(R.id.cbFavorite).isSelected = !findViewById<ImageView>(R.id.cbFavorite).isSelected
                mvpPresenter.setFav(findViewById<ImageView>(R.id.cbFavorite).isSelected)
            }
            R.id.btnShare -> mvpPresenter.shareSystem()
            R.id.btnDownload -> {
                // Downloading goes ahead only if a separate app package is installed; otherwise a
                // prompt dialog is shown and the presenter is not called.
                if(!AppUtils.checkApkExist(this, "com.ants.avatar")){
                    DialogUtils.showAlertDownloadAvatar(this)
                    return
                }
                mvpPresenter.downloadAvatar()
            }
        }
    }
}
