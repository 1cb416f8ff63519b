/*
 * Shows a list of image URLs as a swipeable full-screen pager. loadData reads the start index and
 * URL list from the intent, attaches the pager adapter and toolbar, and opens the pager at that
 * index. The title tracks the page as a one-based "current/total" count.
 */
package com.veldedex.biansheng.ui.social

import android.os.Bundle
import android.support.v4.view.ViewPager

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.adapter.ImagePagerAdapter
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.ViewCustom
import kotlinx.android.synthetic.main.image_detail_pager.*

/**
 * 社交动态界面--图片查看界面
 * intent extras:
 * 1. "STATE_POSITION"  //int
 *  图片显示的位置
 * 2. "image_urls"  //ArrayList<String>
 * **/

@CreatePresenter(PresenterCustom::class)
class DynamicImageActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {
    //ImageView的位置
    private var pagerPosition: Int = 0


    override fun setUpView() {

    }

    override fun loadData(savedInstanceState: Bundle?) {
        // The start index falls back to 0 when the extra is absent.
        pagerPosition = intent.getIntExtra("STATE_POSITION", 0)
        val urls = intent.getStringArrayListExtra("image_urls")
        val adapter = ImagePagerAdapter(supportFragmentManager, urls)

        // The adapter is attached before currentItem is set, so the position can apply.
        viewPager.adapter = adapter



        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener { finish() }

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions are zero-based, so page index 2 of 5 URLs shows "3/5".
                title = "${position + 1}/${urls.size}"
            }
        })

        if (savedInstanceState != null) {
            // A saved index overrides the intent's value, and the intent's value is kept when the
            // key is absent.
            pagerPosition = savedInstanceState.getInt("STATE_POSITION", pagerPosition)
        }

        // The title is set here as well, because onPageSelected does not fire when currentItem is
        // already at the start index, as with 0.
        title = "${pagerPosition + 1}/${urls.size}"
        viewPager.currentItem = pagerPosition

    }

    override fun getLayoutResId(): Int {
        return R.layout.image_detail_pager
    }
}
