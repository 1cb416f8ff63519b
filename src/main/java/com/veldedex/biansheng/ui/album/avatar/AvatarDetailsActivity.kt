/*
 * Shows a horizontally paged list of avatars and keeps the favorite toggle in step with whichever
 * avatar is on screen. loadData reads the list and starting position from the launching intent,
 * builds the adapter and layout manager, scrolls to that position and attaches a snap helper so
 * exactly one page settles at a time. When scrolling stops, the scroll listener re-reads the
 * favorite state of the visible avatar from the presenter. Download, share and favorite clicks are
 * passed to the presenter, and selectAvatar reports the avatar currently on screen.
 */
package com.veldedex.biansheng.ui.album.avatar

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.veldedex.biansheng.R
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.ui.adapter.AvatarAdapter
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_avatar_details.*

import java.util.ArrayList

@CreatePresenter(PresenterDetails::class)
class AvatarDetailsActivity : AbsMvpAppCompatActivity<ViewDetails, PresenterDetails>(), ViewDetails, View.OnClickListener {

    /**
     * Created only in loadData and only when the intent carries a list, so the scroll listener and
     * selectAvatar depend on that having happened.
     */
    private lateinit var mAdapter: AvatarAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    override fun setUpView() {
        btnDownload.setOnClickListener(this)
        btnBack.visibility = View.GONE
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        toolbar.setNavigationOnClickListener { finish() }
        btnShare.setOnClickListener(this)
        cbFavorite.setOnClickListener(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With the snap helper attached, the page that settles when scrolling goes
                    // idle is the first visible item, so its position names the avatar being
                    // shown.
                    val firstPos = mLayoutManager.findFirstVisibleItemPosition()
                    cbFavorite.isSelected = mvpPresenter.isFav(mAdapter.getItem(firstPos)?.getIdStr())
                }
            }

        })
    }

    override fun loadData(savedInstanceState: Bundle?) {
        val list = intent.getSerializableExtra("avatar_list") as? ArrayList<Avatar>
        val pos = intent.getIntExtra("avatar_pos", 0)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        list?.let {
            mAdapter = AvatarAdapter(it).apply { useOrigl = true }
            recyclerView.apply {
                layoutManager = mLayoutManager
                adapter = mAdapter
                // Scrolling happens before the snap helper is attached, which lets the jump land
                // directly on the requested page.
                scrollToPosition(pos)
            }
            // The scroll listener fires only on user scrolling, so the initial page's favorite
            // state is set here from the list itself.
            cbFavorite.isSelected = mvpPresenter.isFav(list[pos].getIdStr())
            PagerSnapHelper().attachToRecyclerView(recyclerView)
        }
    }

    override val selectAvatar: Avatar? get() {
        // Looked up on each access, so the value always follows the page the user has swiped to.
        val firstPos = mLayoutManager.findFirstVisibleItemPosition()
        return mAdapter.getItem(firstPos)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_avatar_details
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnDownload -> {
                // If this check fails, an alert is shown and the download is not started.
                if (!AppUtils.checkApkExist(this, "com.ants.avatar")) {
                    DialogUtils.showAlertDownloadAvatar(this)
                    return
                }
                mvpPresenter.downloadAvatar()

            }
            R.id.btnShare -> mvpPresenter.shareSystem()
            R.id.cbFavorite -> {
                // The toggle flips locally first, and the new state is then handed to the
                // presenter.
                cbFavorite.isSelected = !cbFavorite.isSelected
                mvpPresenter.setFav(cbFavorite.isSelected)
            }
        }
    }

    override fun onProgress(progress: Int) {

    }
}
