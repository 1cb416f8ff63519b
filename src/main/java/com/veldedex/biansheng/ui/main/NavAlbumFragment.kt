/*
 * Shows three album pages (emoji, wallpaper and avatar) in a ViewPager, with a SlidingTabLayout as
 * the tab strip. setUpView links the two views so that swiping moves the tab indicator and tapping
 * a tab moves the pager. Tapping the tab that is already selected makes a UmUtil call chosen by
 * its index. The views, pages, adapter and titles are all lazy properties that are first read
 * during setUpView.
 */
package com.veldedex.biansheng.ui.main

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.adapter.FragStateVPAdapter
import com.veldedex.biansheng.ui.album.avatar.AvatarTabFragment
import com.veldedex.biansheng.ui.album.emoji.EmojiTabFragment
import com.veldedex.biansheng.ui.album.wallpaper.WallpaperTabFragment
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.ViewCustom
import com.veldedex.biansheng.utils.UmUtil

@CreatePresenter(PresenterCustom::class)
class NavAlbumFragment : MvpFragment<ViewCustom, PresenterCustom>(), ViewCustom {
    /**
     * Left empty, so this container fetches no data of its own.
     */
    override fun onLoadData(isFirst: Boolean) {}


    override fun setUpView() {
        // This listener syncs pager to tab, and onTabSelect below syncs tab to pager, so either
        // input leaves both views on the same index.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tabLayout.currentTab = position
            }
        })
        // With three pages, a limit of 2 keeps every page attached, so jumping from the first page
        // to the last does not rebuild any of them.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = mAdapter
        // Tabs are built from mTitles, which lines up with fragList by index: tab_bag at 0 pairs
        // with EmojiTabFragment, 1 with wallpaper and 2 with avatar.
        tabLayout.setViewPager(viewPager, mTitles)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            // Reached only when the current tab is tapped again. The index picks the UmUtil call
            // in fragList order, and any other index does nothing.
            override fun onTabReselect(position: Int) {
                when (position) {
                    0 -> {
                        UmUtil.anaOpClickEmoji(mActivity)
                    }
                    1 -> {
                        UmUtil.anaOpClickWallpaper(mActivity)
                    }
                    2 -> {
                        UmUtil.anaOpClickAvatar(mActivity)
                    }
                }
            }
        })
    }


    override fun getLayoutResId(): Int  = R.layout.nav_fragment_album


    /**
     * Looked up on first access, so it must not be read before the layout from getLayoutResId has
     * been inflated.
     */
    private val tabLayout: SlidingTabLayout by lazy {
        return@lazy findViewById<SlidingTabLayout>(R.id.tab)
    }

    private val viewPager: ViewPager by lazy {
        return@lazy findViewById<ViewPager>(R.id.vp_content)
    }


    /**
     * Built on childFragmentManager, the manager for fragments nested inside this one, and it
     * reads fragList on creation.
     */
    private val mAdapter: FragStateVPAdapter by lazy {
        return@lazy FragStateVPAdapter(childFragmentManager, fragList)
    }

    private val fragList: ArrayList<Fragment> by lazy {
        ArrayList<Fragment>().apply {
            add(EmojiTabFragment())
            add(WallpaperTabFragment())
            add(AvatarTabFragment())
        }
    }

    /**
     * Needs mActivity to be set before the first read. Its size of 3 matches the page count.
     */
    private val mTitles: Array<String?> by lazy {
        arrayOfNulls<String>(3).apply {
            set(0, mActivity.resources.getString(R.string.tab_bag))
            set(1, mActivity.resources.getString(R.string.tab_wallpaper))
            set(2, mActivity.resources.getString(R.string.tab_avatar))
        }
    }

}
