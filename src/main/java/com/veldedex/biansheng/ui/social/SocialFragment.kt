/*
 * Shows one of two social feeds in a scrolling list and connects list gestures to the presenter
 * and presenter results back to the adapter. setUpView reads the feed type from the arguments and
 * sets up the list, empty views, item clicks, pull-to-refresh and load-more. The first onLoadData
 * fetches the first page, and the presenter answers through the ViewSocial callbacks, which
 * replace, append, change or remove rows by position. Row actions open the detail or report
 * screens, or ask the presenter to like, unlike or delete. The type field and the adapter's data
 * list are the state every path shares.
 */
package com.veldedex.biansheng.ui.social

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.ixdetro.adsdk.utils.AlertDialog
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.tordavia.basekit.router.Router
import com.veldedex.biansheng.R
import com.veldedex.biansheng.datas.SocialInfo
import com.veldedex.biansheng.ui.adapter.SocialAdapter
import com.veldedex.biansheng.ui.listener.OnPraiseListener
import com.veldedex.biansheng.ui.listener.OnSocialListener
import com.veldedex.biansheng.utils.ToastUtils
import com.veldedex.biansheng.utils.UmUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(PresenterSocial::class)
class SocialFragment : MvpFragment<ViewSocial, PresenterSocial>(), ViewSocial, OnSocialListener {

    // 0: recommended feed, 1: newest feed
    private var type = 0

    private val recyclerView by lazy { findViewById<RecyclerView>(com.luck.picture.lib.R.id.recyclerView) }

    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }

    /**
     * Starts empty; its data list is what all position-based callbacks below index into.
     */
    private val socialAdapter by lazy { SocialAdapter(this, arrayListOf()) }

    override fun getLayoutResId() = R.layout.tab_recyclerview_social

    override fun setUpView() {
        recyclerView.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = socialAdapter
        socialAdapter.setEmptyView(R.layout.view_empty, refreshLayout)
        socialAdapter.setEmptyView(R.layout.view_empty_social, recyclerView)
        // Passes both the whole item and its id, the same extras onClickComment sends.
        socialAdapter.setOnItemClickListener { adapter, view, position ->
            Router.newIntent(mActivity)
                    .putSerializable("socialInfo", socialAdapter.data[position])
                    .putString("dynamicId", socialAdapter.data[position].dynamicInfo.dynamicId)
                    .to(DynamicDetailsActivity::class.java)
                    .launch()
        }
        // With no arguments, or no "request_type" key (Bundle.getInt then gives 0), type stays 0
        // and the recommended feed is used.
        val arguments = arguments
        if (arguments != null) {
            type = arguments.getInt("request_type")
        }
        // A refresh always reloads from the start: the newest feed asks for offset 0. The spinner
        // stops in onSocialNewSuccess or onSocialRecommendMore.
        refreshLayout.setOnRefreshListener { refreshlayout ->
            when (type) {
                0 -> mvpPresenter.refreshRecommend()
                1 -> mvpPresenter.loadNewSocial(0)
            }
        }
        // Runs when the list scrolls near its end. The recommended feed passes no offset from
        // here.
        socialAdapter.setOnLoadMoreListener({
            when (type) {
                0 -> mvpPresenter.loadRecommendSocial()
                // The count of posts shown (ad rows left out) is the next offset. With 20 posts
                // shown, the next page starts at 20.
                1 -> mvpPresenter.loadNewSocial(socialAdapter.data.count { !it.dynamicInfo.isAdFlag })
            }
        }, recyclerView)
    }
    /**
     * Data is fetched only on the first call, but the matching analytics event is sent on every
     * call, e.g. each time the tab is shown.
     */
    override fun onLoadData(isFirst: Boolean) {
        if (isFirst) {
            when (type) {
                0 -> {
                    mvpPresenter.refreshRecommend()
                }
                1 -> mvpPresenter.loadNewSocial(0)
            }
        }
        when (type) {
            0 -> {
                UmUtil.anaOpShowRcmd(mActivity)
            }
            1 -> {
                UmUtil.anaOpShowNew(mActivity)
            }
        }
    }

    /**
     * An empty page calls loadMoreEnd, which stops further load-more. Otherwise loadMoreComplete
     * lets the next scroll load again. The refresh spinner is not touched here.
     */
    override fun onSocialNewMore(list: List<SocialInfo>) {
        socialAdapter.addData(list)
        if (list.isEmpty()) {
            socialAdapter.loadMoreEnd()
        } else {
            socialAdapter.loadMoreComplete()
        }
    }

    /**
     * Unlike onSocialNewMore, this also stops any running pull-to-refresh.
     */
    override fun onSocialRecommendMore(list: List<SocialInfo>) {
        socialAdapter.addData(list)
        refreshLayout.finishRefresh()
        if (list.isEmpty()) {
            socialAdapter.loadMoreEnd()
        } else {
            socialAdapter.loadMoreComplete()
        }
    }

    /**
     * Drops all current rows, including ad rows, and shows the new list.
     */
    override fun onSocialNewSuccess(list: List<SocialInfo>) {
        socialAdapter.replaceData(list)
        refreshLayout.finishRefresh()
    }

    /**
     * Only a toast reports the outcome. The row itself changes only if the presenter later calls
     * notifyPosChanged.
     */
    override fun onClickPraise(position: Int, socialInfo: SocialInfo) {
        val id = socialInfo.dynamicInfo.dynamicId
        mvpPresenter.clickPraise(id, object :OnPraiseListener{
            override fun onPraiseSuccess(praiseNum: Int) {
                ToastUtils.showShort("点赞成功")
            }
            override fun onPraiseFail() {
                ToastUtils.showShort("点赞失败")
            }

        })
    }

    override fun onClickComment(position: Int, socialInfo: SocialInfo) {
        Router.newIntent(mActivity)
                .putString("dynamicId", socialInfo.dynamicInfo.dynamicId)
                .putSerializable("socialInfo", socialInfo)
                .to(DynamicDetailsActivity::class.java)
                .launch()
    }

    /**
     * The report screen gets only the post id, not the whole item.
     */
    override fun onClickReport(position: Int, socialInfo: SocialInfo) {
        Router.newIntent(mActivity)
                .putString("dynamicId", socialInfo.dynamicInfo.dynamicId)
                .to(DynamicReportActivity::class.java).launch()
    }

    /**
     * Nothing is deleted until the positive button is pressed. The position captured here comes
     * back through onDelDynamic.
     */
    override fun onClickDelete(position: Int, socialInfo: SocialInfo) {
        AlertDialog.newBuilder(mActivity)
                .setMessage("确定要删除这条动态吗？")
                .setPositiveButton("确定") { di, i ->
                    mvpPresenter?.delDynamic(position, socialInfo.dynamicInfo.dynamicId)
                    di?.dismiss()
                }
                .setNegativeButton("取消", null)
                .create().show()
    }

    /**
     * Removes the row at the position the presenter hands back from delDynamic.
     */
    override fun onDelDynamic(pos: Int) {
        socialAdapter.remove(pos)
    }

    /**
     * Mirrors onClickPraise, with only a toast for the result.
     */
    override fun onCancelPraise(position: Int, socialInfo: SocialInfo) {
        val id = socialInfo.dynamicInfo.dynamicId
        mvpPresenter.cancelPraise(id, object :OnPraiseListener{
            override fun onPraiseSuccess(praiseNum: Int) {
                ToastUtils.showShort("取消点赞成功")
            }
            override fun onPraiseFail() {
                ToastUtils.showShort("取消点赞失败")
            }

        })
    }

    /**
     * Replaces the item in place and rebinds just that one row. The position must be within the
     * data list, or the set throws IndexOutOfBoundsException.
     */
    override fun notifyPosChanged(position: Int, nowInfo: SocialInfo) {
        socialAdapter.data[position] = nowInfo
        socialAdapter.notifyItemChanged(position)
    }
}
