/*
 * Shows a list of bags, read from the launching intent, as horizontal pages that snap, starting at
 * the page given in the intent. The favorite checkbox follows the page that comes to rest.
 * Download, share and favorite clicks are passed to the presenter, which reads the current bag
 * back through getSelectBag.
 */
package com.veldedex.biansheng.ui.bagdetial

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.utils.DialogUtils
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.ui.adapter.BagAdapter
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_bag_details.*

@CreatePresenter(BagDetailsPresenter::class)
class BagDetailsActivity : MvpAppCompatActivity<IBagDetailsView, BagDetailsPresenter>(), IBagDetailsView, View.OnClickListener {


    private lateinit var mLayoutManager: LinearLayoutManager
    // Assigned only when the intent carries a bag list; getSelectBag and the scroll listener throw
    // if it was never set.
    private lateinit var mAdapter: BagAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bag_details)
        // A missing extra gives null, and then no adapter or listener is set up.
        val mSelectBags = intent
                .getSerializableExtra("bag_list") as ArrayList<BagData>?
        val mSelectPos = intent.getIntExtra("bag_pos", 0)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        btnDownload.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        cbFavorite.setOnClickListener(this)
        mSelectBags?.let {
            mAdapter = BagAdapter(mSelectBags)
            mAdapter.useOrigl = true
            recyclerView.layoutManager = mLayoutManager
            recyclerView.adapter = mAdapter
            recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val position = mLayoutManager.findFirstVisibleItemPosition()
                            // Once scrolling stops, the favorite state is refreshed for the first
                            // visible item, which is the page that came to rest.
                            cbFavorite.isSelected = mvpPresenter.isFav(mAdapter.getItem(position)?.idStr)
                        }
                    }
                }
            })
            // mSelectPos must fall inside the list, or the index read below throws.
            recyclerView.scrollToPosition(mSelectPos)

            // Sets the initial favorite state, because the scroll listener only runs after the
            // user scrolls.
            cbFavorite.isSelected = mvpPresenter.isFav(mSelectBags[mSelectPos].idStr)

            val mHelper = PagerSnapHelper()
            // Makes each fling settle on a single page.
            mHelper.attachToRecyclerView(recyclerView)

        }


    }

    override fun onResume() {
        super.onResume()
        // Opens the analytics session that onPause closes.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    override fun getSelectBag(): BagData? {
        // Uses the same first-visible rule as the scroll listener, so it matches the checkbox.
        val position = mLayoutManager.findFirstVisibleItemPosition()
        return mAdapter.getItem(position)
    }

    override fun getActivity(): Activity? {
        return this
    }


    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.btnDownload -> {

                // The presenter's download runs only when the named package is installed;
                // otherwise a dialog is shown.
                if (!AppUtils.checkApkExist(this, "com.emojifair.emoji")) {
                    DialogUtils.showAlertDownloadEmoji(this)
                } else
                    mvpPresenter.downloadBag()
            }
            R.id.btnShare -> mvpPresenter.shareSystem()

            R.id.cbFavorite -> {
                // The box's selected state is toggled by hand, and that new value is what the
                // presenter saves.
                cbFavorite.isSelected = !cbFavorite.isSelected
                mvpPresenter.setFav(cbFavorite.isSelected)
            }
        }
    }


}
