/*
 * Shows two TabWallpaperFragment pages in a ViewPager tied to the rgWallpaper RadioGroup. Swiping
 * checks the matching button, and checking a button turns the page. bindView wires both directions
 * once, and loadData and reloadData only log.
 */
package com.veldedex.biansheng.ui.nav.wallpaper

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.RadioGroup

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpLazyFragment
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.adapter.FragStateVPAdapter
import com.veldedex.biansheng.ui.tab.wallpaper.TabWallpaperFragment

@CreatePresenter(NavWallpaperPresenter::class)
class NavWallpaperFragment : MvpLazyFragment<NavWallaperView, NavWallpaperPresenter>(), NavWallaperView {

    /**
     * Created lazily on first use in bindView and reused for the fragment's life. Each page gets
     * its list index as "animal_type", 0 and then 1.
     */
    private val fragList by lazy {
        ArrayList<Fragment>().apply {
            add(TabWallpaperFragment().apply {
                arguments = Bundle().apply {
                    putInt("animal_type", 0)
                }
            })

            add(TabWallpaperFragment().apply {
                arguments = Bundle().apply {
                    putInt("animal_type", 1)
                }
            })
        }
    }

    override fun bindView() {
        val rg: RadioGroup = findViewById(R.id.rgWallpaper)
        val vp: ViewPager = findViewById(R.id.viewPager)
        vp.adapter = FragStateVPAdapter(childFragmentManager, fragList)
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position 0 checks trbmao and position 1 checks trbwang. Because check skips an id
            // that is already checked, the round trip through the checked-change listener stops
            // after one step.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> rg.check(R.id.trbmao)
                    1 -> rg.check(R.id.trbwang)
                }
            }
        })

        // trbmao moves the pager to page 0 and trbwang to page 1, while other ids do nothing.
        rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.trbmao -> vp.currentItem = 0
                R.id.trbwang -> vp.currentItem = 1
            }
        }
    }

    override fun loadData() {
        LogUtils.i("loadData----->${javaClass.simpleName}")
    }

    override fun reloadData() {
        LogUtils.i("reloadData--->${javaClass.simpleName}")
    }

    override fun setLayoutResId(): Int {
        return R.layout.nav_fragment_wallpaper
    }
}
