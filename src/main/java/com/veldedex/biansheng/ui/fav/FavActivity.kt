/*
 * Shows one of three grids of saved items, chosen by the "request_type" extra: 0 for bags, 1 for
 * wallpapers and 2 for avatars. onCreate sets the title, a three-column grid and the adapter for
 * that kind, then asks FavPresenter to load that kind. The presenter answers through the matching
 * on...ListResult callback, which replaces the adapter's data and stops the pull-to-refresh
 * spinner. Tapping an item opens that kind's detail screen with a copy of the whole list and the
 * tapped position. Returning from that screen reloads the same list.
 */
package com.veldedex.biansheng.ui.fav

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.tordavia.basekit.router.Router
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.ui.adapter.AvatarAdapter
import com.veldedex.biansheng.ui.adapter.BagAdapter
import com.veldedex.biansheng.ui.adapter.WallpaperAdapter
import com.veldedex.biansheng.ui.avatardetail.AvatarDetailsActivity
import com.veldedex.biansheng.ui.bagdetial.BagDetailsActivity
import com.veldedex.biansheng.ui.wallpaperdetail.WallpaperDetailsActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent

@CreatePresenter(FavPresenter::class)
class FavActivity : MvpAppCompatActivity<IFavView, FavPresenter>(), IFavView {
    /**
     * Set once in onCreate from the intent. A value other than 0, 1 or 2 builds no list and loads
     * nothing, and onActivityResult then reloads nothing either.
     */
    private var requestType = 0
    /**
     * Only the adapter for the current requestType is ever assigned, so only the result callback
     * for that kind may reach this activity.
     */
    private lateinit var wallpaperAdapter: WallpaperAdapter
    private lateinit var bagAdapter: BagAdapter
    private lateinit var avatarAdapter: AvatarAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav_list)
        requestType = intent.getIntExtra("request_type", 0)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        when (requestType) {
            0 -> {
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = getString(R.string.title_fav_bg)
                recyclerView.layoutManager = GridLayoutManager(this, 3)
                val adapter = BagAdapter(ArrayList())
                adapter.bindToRecyclerView(recyclerView)
                // The item list is copied into a new ArrayList so it can go into the intent as
                // Serializable. The detail screen gets every loaded item plus the tapped position.
                // REQUEST_CODE_DETAIL makes onActivityResult reload this list when that screen
                // closes.
                adapter.setOnItemClickListener { _, _, position ->
                    val realData = ArrayList(adapter.data)
                    Router.newIntent(this)
                            .requestCode(GlobalConst.REQUEST_CODE_DETAIL)
                            .putSerializable("bag_list", realData)
                            .putInt("bag_pos", position)
                            .to(BagDetailsActivity::class.java)
                            .launch()
                }
                // The empty view is inflated with the refresh layout as its parent and appears
                // while the list is empty. Its text is replaced with a message for this kind, and
                // tapping it retries the load.
                adapter.setEmptyView(R.layout.view_empty, findViewById(R.id.refreshLayout))
                adapter.emptyView?.findViewById<TextView>(R.id.tv_empty)?.let { text ->
                    text.text = "您还没有收藏的表情~"
                    text.setOnClickListener { mvpPresenter.getAllProfileBag() }
                }
                bagAdapter = adapter
                // Pulling down reloads the same kind. The result callback calls finishRefresh to
                // end the spinner.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { mvpPresenter.getAllProfileBag() }
                mvpPresenter.getAllProfileBag()
            }
            // Same setup as the bag branch, with the wallpaper title, adapter, extras keys and
            // presenter method. The avatar branch below follows the same pattern.
            1 -> {
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = getString(R.string.title_fav_wallpaper)
                recyclerView.layoutManager = GridLayoutManager(this, 3)
                val adapter = WallpaperAdapter(ArrayList())
                adapter.bindToRecyclerView(recyclerView)
                adapter.setOnItemClickListener { _, _, position ->
                    val realData = ArrayList(adapter.data)
                    Router.newIntent(this)
                            .requestCode(GlobalConst.REQUEST_CODE_DETAIL)
                            .putSerializable("wallpaper_list", realData)
                            .to(WallpaperDetailsActivity::class.java)
                            .putInt("wallpaper_pos", position)
                            .launch()
                }
                adapter.setEmptyView(R.layout.view_empty, findViewById(R.id.refreshLayout))
                adapter.emptyView?.findViewById<TextView>(R.id.tv_empty)?.let { text ->
                    text.text = "您还没有收藏的壁纸~"
                    text.setOnClickListener { mvpPresenter.getAllProfileWallpaper() }
                }
                wallpaperAdapter = adapter
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { mvpPresenter.getAllProfileWallpaper() }
                mvpPresenter.getAllProfileWallpaper()
            }
            2 -> {
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = getString(R.string.title_fav_avatar)
                recyclerView.layoutManager = GridLayoutManager(this, 3)
                val adapter = AvatarAdapter(ArrayList())
                adapter.bindToRecyclerView(recyclerView)
                adapter.setOnItemClickListener { _, _, position ->
                    val realData = ArrayList(adapter.data)
                    Router.newIntent(this)
                            .requestCode(GlobalConst.REQUEST_CODE_DETAIL)
                            .putSerializable("avatar_list", realData)
                            .to(AvatarDetailsActivity::class.java)
                            .putInt("avatar_pos", position)
                            .launch()
                }
                adapter.setEmptyView(R.layout.view_empty, findViewById(R.id.refreshLayout))
                adapter.emptyView?.findViewById<TextView>(R.id.tv_empty)?.let { text ->
                    text.text = "您还没有收藏的头像~"
                    text.setOnClickListener { mvpPresenter.getAllProfileAvatar() }
                }
                avatarAdapter = adapter
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { mvpPresenter.getAllProfileAvatar() }
                mvpPresenter.getAllProfileAvatar()
            }
        }
    }

    /**
     * The presenter passes the bags in reverse of stored order, or an empty list when none are
     * stored. replaceData swaps the whole list. finishRefresh runs whether the load came from a
     * pull, the empty view, onCreate or a return from detail.
     */
    override fun onBagListResult(result: List<BagData>) {
        bagAdapter.replaceData(result)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onAvatarListResult(result: List<Avatar>) {
        avatarAdapter.replaceData(result)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onWallpaperListResult(result: List<WallPaperEntity>) {
        wallpaperAdapter.replaceData(result)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    /**
     * Any return from a detail screen started here reloads the current kind, whatever its
     * resultCode or data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GlobalConst.REQUEST_CODE_DETAIL) {
            when (requestType) {
                0 -> mvpPresenter.getAllProfileBag()
                1 -> mvpPresenter.getAllProfileWallpaper()
                2 -> mvpPresenter.getAllProfileAvatar()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Umeng session tracking. Keep this call paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
