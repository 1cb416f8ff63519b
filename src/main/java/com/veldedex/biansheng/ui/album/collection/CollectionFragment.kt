/*
 * Shows one list of saved favourites in a three-column grid: emoji bags, wallpapers or avatars,
 * picked by the "request_type" argument (0, 1 or 2). Setup builds only the matching adapter and
 * asks PresenterCollection to read the stored items. The presenter answers through the
 * ViewCollection callbacks, which replace the adapter data and close any pull-to-refresh. Tapping
 * an item opens the matching details screen with the whole list and the tapped position.
 */
package com.veldedex.biansheng.ui.album.collection

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixdetro.adsdk.utils.JLog
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.veldedex.biansheng.R
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.ui.adapter.AvatarAdapter
import com.veldedex.biansheng.ui.adapter.EmojiAdapter
import com.veldedex.biansheng.ui.adapter.WallpaperAdapter
import com.veldedex.biansheng.ui.album.avatar.AvatarDetailsActivity
import com.veldedex.biansheng.ui.album.emoji.EmojiDetailsActivity
import com.veldedex.biansheng.ui.album.wallpaper.WallpaperDetailsActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Links the fragment to PresenterCollection, which the code reaches through mvpPresenter.
 */
@CreatePresenter(PresenterCollection::class)
class CollectionFragment : MvpFragment<ViewCollection, PresenterCollection>(), ViewCollection {

    /**
     * This is set once in setUpView. Any value other than 0, 1 or 2 leaves all three adapters
     * null, so no list is set up or loaded and every result callback does nothing.
     */
    private var requestType: Int = 0
    private val recyclerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }

    /**
     * Only the adapter for requestType is ever created, so the other two stay null and their
     * result callbacks have no effect.
     */
    private var bagAdapter: EmojiAdapter? = null
    private var wallpaperAdapter: WallpaperAdapter? = null
    private var avatarAdapter: AvatarAdapter? = null

    override fun setUpView() {

        // A missing bundle or key keeps the default 0, which shows emoji bags.
        arguments?.let { requestType = it.getInt("request_type", 0) }

        when (requestType) {
            0 -> loadEmoji()
            1 -> loadWallpaper()
            2 -> loadAvatar()
        }
        JLog.e("onLoadData" + requestType)
    }

    /**
     * Repeats the query for the current type. With requestType outside 0 to 2, nothing is
     * requested.
     */
    override fun onLoadData(isFirst: Boolean) {
        when (requestType) {
            0 -> mvpPresenter.getAllProfileBag()
            1 -> mvpPresenter.getAllProfileWallpaper()
            2 -> mvpPresenter.getAllProfileAvatar()
        }
    }

    private fun loadAvatar() {
        // Runs only when the layout yields a recyclerView. Otherwise no adapter is made and avatar
        // results are dropped.
        recyclerView?.let {

            // With three columns, items 0 to 2 fill the first row and 3 to 5 the second.
            it.layoutManager = GridLayoutManager(mActivity, 3)
            avatarAdapter = AvatarAdapter(arrayListOf())
            avatarAdapter?.bindToRecyclerView(it)
            avatarAdapter?.setOnItemClickListener { _, _, position ->
                val data = ArrayList(avatarAdapter?.data ?: arrayListOf())
                val intent = Intent(mActivity, AvatarDetailsActivity::class.java)
                intent.putExtra("avatar_list", data)
                intent.putExtra("avatar_pos", position)
                startActivity(intent)
            }
            // Inflates the empty layout with refreshLayout as its parent. Tapping its text reloads
            // the avatars, and so does a pull-to-refresh.
            avatarAdapter?.setEmptyView(R.layout.view_empty, refreshLayout)
            val tvEmpty = avatarAdapter?.emptyView?.findViewById<TextView>(R.id.tv_empty)
            tvEmpty?.text = "您还没有收藏的头像~"
            tvEmpty?.setOnClickListener { mvpPresenter.getAllProfileAvatar() }
            refreshLayout?.setOnRefreshListener {
                mvpPresenter.getAllProfileAvatar()
            }
            // First load. The result arrives through onAvatarListResult, which relies on
            // avatarAdapter having been set above.
            mvpPresenter.getAllProfileAvatar()
        }
    }

    private fun loadWallpaper() {
        // Same flow as loadAvatar, using the wallpaper adapter, WallpaperDetailsActivity and the
        // "wallpaper_list"/"wallpaper_pos" extras.
        recyclerView?.let {

            it.layoutManager = GridLayoutManager(mActivity, 3)
            wallpaperAdapter = WallpaperAdapter(arrayListOf())
            wallpaperAdapter?.bindToRecyclerView(it)
            wallpaperAdapter?.setOnItemClickListener { _, _, position ->
                val data = ArrayList(wallpaperAdapter?.data ?: arrayListOf())
                val intent = Intent(mActivity, WallpaperDetailsActivity::class.java)
                intent.putExtra("wallpaper_list", data)
                intent.putExtra("wallpaper_pos", position)
                startActivity(intent)
            }
            wallpaperAdapter?.setEmptyView(R.layout.view_empty, refreshLayout)
            val tvEmpty = wallpaperAdapter?.emptyView?.findViewById<TextView>(R.id.tv_empty)
            tvEmpty?.text = "您还没有收藏的壁纸~"
            tvEmpty?.setOnClickListener { mvpPresenter.getAllProfileWallpaper() }
            refreshLayout?.setOnRefreshListener {
                mvpPresenter.getAllProfileWallpaper()
            }
            mvpPresenter.getAllProfileWallpaper()
        }
    }

    private fun loadEmoji() {
        // Same flow as loadAvatar, using the emoji adapter, EmojiDetailsActivity and the
        // "bag_list"/"bag_pos" extras.
        recyclerView?.let {

            it.layoutManager = GridLayoutManager(mActivity, 3)
            bagAdapter = EmojiAdapter(arrayListOf())
            bagAdapter?.bindToRecyclerView(it)
            bagAdapter?.setOnItemClickListener { _, _, position ->
                val data = ArrayList(bagAdapter?.data ?: arrayListOf())
                val intent = Intent(mActivity, EmojiDetailsActivity::class.java)
                intent.putExtra("bag_list", data)
                intent.putExtra("bag_pos", position)
                startActivity(intent)
            }
            bagAdapter?.setEmptyView(R.layout.view_empty, refreshLayout)
            val tvEmpty = bagAdapter?.emptyView?.findViewById<TextView>(R.id.tv_empty)
            tvEmpty?.text = "您还没有收藏的表情~"
            tvEmpty?.setOnClickListener { mvpPresenter.getAllProfileBag() }
            refreshLayout?.setOnRefreshListener {
                mvpPresenter.getAllProfileBag()
            }
            mvpPresenter.getAllProfileBag()
        }
    }


    /**
     * Replaces the whole list instead of appending to it, so a reload after a pull or an
     * empty-view tap shows only what the store holds now. finishRefresh then closes the refresh
     * indicator.
     */
    override fun onAvatarListResult(result: List<Avatar>) {
        avatarAdapter?.replaceData(result)
        refreshLayout?.finishRefresh()
    }

    override fun onBagListResult(result: List<BagData>) {
        bagAdapter?.replaceData(result)
        refreshLayout?.finishRefresh()
    }

    override fun onWallpaperListResult(result: List<WallPaperEntity>) {
        wallpaperAdapter?.replaceData(result)
        refreshLayout?.finishRefresh()
    }

    /**
     * The layout must contain the recyclerView and refreshLayout ids. Otherwise the lazy lookups
     * give null and no list is shown.
     */
    override fun getLayoutResId(): Int {
        return R.layout.tab_recyclerview_white
    }

}
