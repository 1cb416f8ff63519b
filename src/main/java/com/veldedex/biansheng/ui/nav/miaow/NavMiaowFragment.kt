/*
 * Hosts two TabMiaowFragment pages in a ViewPager and keeps it in step with the rgMiaow
 * RadioGroup. Swiping to a page checks the matching radio button, and checking a button turns the
 * pager to its page. The presenter comes from the CreatePresenter annotation. bindView looks up
 * and wires every view in the layout named by setLayoutResId, while loadData and reloadData only
 * log.
 */
package com.veldedex.biansheng.ui.nav.miaow

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RadioGroup

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpLazyFragment
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.adapter.FragStateVPAdapter
import com.veldedex.biansheng.ui.tab.miaow.TabMiaowFragment

@CreatePresenter(NavMiaowPresenter::class)
class NavMiaowFragment : MvpLazyFragment<NavMiaowView, NavMiaowPresenter>(), NavMiaowView {

    /**
     * Built on first access in bindView and kept for the fragment's life. The list index is the
     * page index, so the fragment with "animal_type" 0 is page 0 and the one with 1 is page 1.
     */
    private val fragList by lazy {
        ArrayList<Fragment>().apply {
            add(TabMiaowFragment().apply {
                arguments = Bundle().apply {
                    putInt("animal_type", 0)
                }
            })

            add(TabMiaowFragment().apply {
                arguments = Bundle().apply {
                    putInt("animal_type", 1)
                }
            })

        }
    }

    override fun bindView() {
        // The layout's tab and vp_content views are hidden, and this screen uses rgMiaow and
        // viewPager in their place.
        findViewById<View>(R.id.tab).visibility = View.GONE
        findViewById<View>(R.id.vp_content).visibility = View.GONE
        val rg: RadioGroup = findViewById(R.id.rgMiaow)
        val vp: ViewPager = findViewById(R.id.viewPager)
        vp.adapter = FragStateVPAdapter(childFragmentManager, fragList)
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Page 0 checks trbmao and page 1 checks trbwang, while any other position leaves the
            // group alone. RadioGroup.check ignores an id that is already checked, so the two
            // listeners do not keep calling each other.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> rg.check(R.id.trbmao)
                    1 -> rg.check(R.id.trbwang)
                }
            }
        })

        // This is the reverse of onPageSelected: trbmao sets item 0 and trbwang sets item 1.
        // Setting the item already shown does not select it again.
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
        return R.layout.nav_fragment_miaow
    }
}
