/*
 * Shows a horizontally paged, one-item-per-page list of BagData passed in through the intent,
 * starting at the given position. It keeps the favorite icon in step with the page in view and
 * sends share, download and favorite clicks to the presenter. mLayoutManager and mAdapter are
 * first set in loadData, so the scroll listener and selectBag depend on that having run with a
 * list present. The ViewDetails contract exposes the page in view through selectBag.
 */
package com.veldedex.biansheng.ui.album.emoji

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.veldedex.biansheng.R
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.ui.adapter.EmojiAdapter
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.DialogUtils

@CreatePresenter(PresenterDetails::class)
class EmojiDetailsActivity : AbsMvpAppCompatActivity<ViewDetails, PresenterDetails>(), ViewDetails, View.OnClickListener {


    /**
     * Assigned in loadData. It is read after each scroll settles and by selectBag to find the page
     * in view.
     */
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Assigned only when the intent carries "bag_list", so every later read depends on that extra
     * being present.
     */
    private lateinit var mAdapter: EmojiAdapter

    override fun setUpView() {
        findViewById<ImageView>(R.id.btnDownload).setOnClickListener(this)
        findViewById<View>(R.id.btnBack).visibility = View.GONE
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle("")
        // The toolbar's up arrow closes the screen. The separate back button was hidden above.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.btnShare).setOnClickListener(this)
        findViewById<ImageView>(R.id.cbFavorite).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Updates only once scrolling stops. With the snap helper, the first visible item
                // is then the page that snapped into view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val findFirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
                    findViewById<ImageView>(R.id.cbFavorite).isSelected = mvpPresenter.isFav(mAdapter.getItem(findFirstVisibleItemPosition)?.idStr)

                }
            }
        })
    }

    override fun getLayoutResId() = R.layout.activity_bag_details

    override fun loadData(savedInstanceState: Bundle?) {

        // If the extra is absent, dataList is null and the whole setup block below is skipped.
        val dataList = intent.getSerializableExtra("bag_list") as ArrayList<BagData>?
        val pos = intent.getIntExtra("bag_pos", 0)

        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        dataList?.let {
            mAdapter = EmojiAdapter(it).apply {
                useOrigl = true
            }

            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = mLayoutManager
            recyclerView.adapter = mAdapter
            recyclerView.scrollToPosition(pos)
            // The favorite state for the starting item is set here, because the scroll listener
            // only updates it after a scroll settles.
            findViewById<ImageView>(R.id.cbFavorite).isSelected = mvpPresenter.isFav(dataList[pos].idStr)
            // Snapping makes each swipe land on exactly one item, so the first visible position
            // identifies the current page.
            val pagerSnapHelper = PagerSnapHelper()
            pagerSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        }
    }

    /**
     * Returns the item at the first visible position. For example, after swiping from page 0 to
     * page 2, it returns the item at index 2.
     */
    override val selectBag: BagData? get() {
        val findFirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
        return mAdapter.getItem(findFirstVisibleItemPosition)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.btnShare -> {
                    mvpPresenter.shareSystem()
                }
                R.id.btnDownload -> {

                    // Download needs a specific app installed. Without it, a dialog is shown and
                    // the presenter is never called.
                    if (!AppUtils.checkApkExist(this, "com.emojifair.emoji")){
                        DialogUtils.showAlertDownloadEmoji(this)
                        return
                    }

                    mvpPresenter.downloadBag()
                }
                R.id.cbFavorite -> {
                    val cbFavorite = findViewById<ImageView>(R.id.cbFavorite)
                    // The icon is flipped first, so the presenter receives the state after the
                    // click.
                    cbFavorite.isSelected = !cbFavorite.isSelected
                    mvpPresenter.setFav(cbFavorite.isSelected)
                }
            }
        }
    }
}
