/*
 * Shows three collection lists as swipeable pages under a tab strip, with a toolbar whose back
 * arrow closes the screen. Each page is the same fragment class, told apart only by the int 0, 1
 * or 2 stored under "request_type". The titles are built in the same order, so page i pairs with
 * title i. loadData gives the pager its adapter and then gives that pager to the tab layout.
 */
package com.veldedex.biansheng.ui.album.collection

import android.os.Bundle
import android.support.v4.app.Fragment

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.adapter.FragStateVPAdapter
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.ViewCustom
import kotlinx.android.synthetic.main.activity_collections.*

@CreatePresenter(PresenterCustom::class)
class CollectionActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {

    /**
     * 创建层级集合数据
     * */
    private val fragList by lazy {
        // List order fixes page positions: request_type 0, 1 and 2 land on pages 0, 1 and 2.
        val list = ArrayList<Fragment>()
        list.add(CollectionFragment().apply {
            val bundle = Bundle()
            bundle.putInt("request_type", 0)
            arguments = bundle
        })
        list.add(CollectionFragment().apply {
            val bundle = Bundle()
            bundle.putInt("request_type", 1)
            arguments = bundle
        })
        list.add(CollectionFragment().apply {
            val bundle = Bundle()
            bundle.putInt("request_type", 2)
            arguments = bundle
        })
        list
    }


    /**
     * 创建标题集合数据
     * */
    private val mTitles by lazy {
        // Must keep the same length and order as fragList, since tabs are paired with pages by
        // index.
        arrayOf(resources.getString(R.string.title_fav_bg),
                resources.getString(R.string.title_fav_wallpaper),
                resources.getString(R.string.title_fav_avatar))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_collections
    }


    override fun setUpView() {

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // An empty title keeps label text from showing beside the back arrow.
        title = ""
        toolbar.setNavigationOnClickListener { finish() }

    }

    override fun loadData(savedInstanceState: Bundle?) {
        val adapter = FragStateVPAdapter(supportFragmentManager, fragList)
        viewPager.adapter = adapter

        // With three pages, a limit of 2 keeps every other page within the retained range from any
        // position.
        viewPager.offscreenPageLimit = 2

        // The adapter is set on the line above because the tab layout reads the pager's pages
        // here, alongside these titles.
        tabLayout.setViewPager(viewPager, mTitles)

        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                //滑动到指定项
                viewPager.currentItem = position
            }
        })

    }
}
