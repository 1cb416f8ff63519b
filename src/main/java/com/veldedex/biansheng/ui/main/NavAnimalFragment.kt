/*
 * Hosts two pages, cat and dog, in the layout's vp_content pager, with a SlidingTabLayout kept in
 * sync in both directions. setUpView hides two other views in the layout, looks up the tab strip
 * and the pager, creates the adapter and wires the listeners. Because mAdapter is lateinit,
 * setUpView must run before anything reads it. Tapping the tab that is already selected does
 * nothing.
 */
package com.veldedex.biansheng.ui.main

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.adapter.FragStateVPAdapter
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.ViewCustom

@CreatePresenter(PresenterCustom::class)
class NavAnimalFragment : MvpFragment<ViewCustom, PresenterCustom>(), ViewCustom {
    override fun onLoadData(isFirst: Boolean) {}

    /**
     * Nullable and assigned in setUpView, so each use goes through a safe call and is skipped
     * while the value is still null.
     */
    private var tabLayout: SlidingTabLayout? =null
    private var viewPager: ViewPager? =null
    private val fragList: ArrayList<Fragment> by lazy {
        ArrayList<Fragment>().apply {
            add(AnimalCatFragment())
            add(AnimalDogFragment())
        }
    }
    /**
     * Assigned only in setUpView, and reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: FragStateVPAdapter

    private val mTitles: Array<String?> by lazy {
        arrayOfNulls<String>(2).apply {
            set(0, mActivity.resources.getString(R.string.tab_miaow_cat))
            set(1, mActivity.resources.getString(R.string.tab_miaow_dog))
        }
    }

    override fun setUpView() {
        // The layout also holds rgMiaow and a second pager with the id viewPager. Both are hidden
        // so that only the tab strip and vp_content show.
        findViewById<View>(R.id.rgMiaow).visibility = View.GONE
        findViewById<View>(R.id.viewPager).visibility = View.GONE
        tabLayout = findViewById<SlidingTabLayout>(R.id.tab)
        viewPager = findViewById<ViewPager>(R.id.vp_content)
        mAdapter=FragStateVPAdapter(childFragmentManager, fragList)
        // No offscreenPageLimit is set, but ViewPager's default of 1 still keeps both pages alive.
        viewPager?.apply{
            adapter=mAdapter
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    tabLayout?.currentTab = position
                }
            })
        }
        tabLayout?.apply {
            // Titles are matched to pages by index, with cat at 0 and dog at 1.
            setViewPager(viewPager, mTitles)
            setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    viewPager?.currentItem = position
                }
                override fun onTabReselect(position: Int) {
                }
            })
        }

    }


    override fun getLayoutResId(): Int  = R.layout.nav_fragment_miaow
}
