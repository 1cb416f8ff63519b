/*
 * Shows two TabAvatarFragment pages, built with animal_type 0 and 1, in a ViewPager whose current
 * page is kept in step with a two-button RadioGroup. Selecting a page checks its button, and
 * checking a button moves the pager, so either control can drive the other.
 */
package com.veldedex.biansheng.ui.nav.avatar

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.RadioGroup
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpLazyFragment
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.adapter.FragStateVPAdapter
import com.veldedex.biansheng.ui.tab.avatar.TabAvatarFragment

@CreatePresenter(NavAvatarPresenter::class)
class NavAvatarFragment : MvpLazyFragment<NavAvatarView, NavAvatarPresenter>(), NavAvatarView {
    /**
     * Built on first access and then reused, so the adapter always gets the same two instances;
     * list order decides which animal_type sits at pager positions 0 and 1.
     */
    private val fragList by lazy {
        ArrayList<Fragment>().apply {
            add(TabAvatarFragment().apply { arguments = Bundle().apply { putInt("animal_type",0) } })
            add(TabAvatarFragment().apply { arguments = Bundle().apply { putInt("animal_type",1) } })
        }
    }
    override fun setLayoutResId(): Int = R.layout.nav_fragment_avatar
    override fun bindView() {
        val group = findViewById<RadioGroup>(R.id.rgAvatar)
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = FragStateVPAdapter(childFragmentManager, fragList)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                // Position 0 checks trbmao and 1 checks trbwang; any other position leaves the
                // group unchanged.
                when(position) {
                    0 -> group.check(R.id.trbmao)
                    1 -> group.check(R.id.trbwang)
                }
            }
        })
        // Mirrors onPageSelected: trbmao maps to page 0 and trbwang to page 1, and any other id is
        // ignored.
        group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.trbmao -> pager.currentItem = 0
                R.id.trbwang -> pager.currentItem = 1
            }
        }
    }

    override fun loadData() {
    }
    override fun reloadData() {
    }
}
