/*
 * Shows the user's dynamic-message list with pull-to-refresh, and lets the user open a message's
 * dynamic or clear every message. The presenter created through the annotation does the loading
 * and clearing. It then calls back onMsgSuccess or onMsgClean, which refill the adapter and emit a
 * "msg_changed" event through Apollo carrying the new message count.
 */
package com.veldedex.biansheng.ui.social

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.widget.TextView
import com.ixdetro.adsdk.utils.AlertDialog
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.tordavia.basekit.router.Router
import com.lorsalix.apollo.core.Apollo
import com.veldedex.biansheng.R
import com.veldedex.biansheng.datas.MsgBean
import com.veldedex.biansheng.ui.adapter.MsgAdapter
import com.veldedex.biansheng.utils.ToastUtils
import com.veldedex.biansheng.utils.UmUtil
import kotlinx.android.synthetic.main.activity_dynamic_msg.*

@CreatePresenter(PresenterMsg::class)
class DynamicMsgActivity : MvpAppCompatActivity<ViewMsg, PresenterMsg>(), ViewMsg {
    // Starts with an empty list; the presenter callbacks later replace its data wholesale.
    private val msgAdapter by lazy { MsgAdapter(arrayListOf()) }


    override fun setUpView() {
        // Position indexes the adapter's current data, so the tapped item's dynamicId is passed
        // under the key "dynamicId" to the details screen.
        msgAdapter.setOnItemClickListener { _, _, position ->
            Router.newIntent(this)
                    .putString("dynamicId", msgAdapter.data[position].dynamicId)
                    .to(DynamicDetailsActivity::class.java)
                    .launch()
        }
        btnClean.setOnClickListener {
            // Clearing runs only after the user confirms in this dialog; the presenter reports
            // back through onMsgClean.
            AlertDialog.newBuilder(this).setMessage("是否清空全部消息")
                    .setPositiveButton("清空") { _, _ ->
                        mvpPresenter.cleanMsg()

                    }
                    .setNegativeButton("取消", null)
                    .create()
                    .show()
        }
        refreshLayout.setOnRefreshListener {
            mvpPresenter.loadMsg()
        }
        btnBack.setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        msgAdapter.bindToRecyclerView(recyclerView)
        // The empty view is shown whenever the adapter's data is empty, which includes right after
        // clearing.
        msgAdapter.setEmptyView(R.layout.view_empty, refreshLayout)
        msgAdapter.emptyView?.findViewById<TextView>(R.id.tv_empty)?.apply {
            text = "消息列表空空如也"
            setTextColor(ContextCompat.getColor(this@DynamicMsgActivity, R.color.user_login_send_sms_text))
        }

        // Load-more is off, so the list only changes by full replacement in the callbacks.
        refreshLayout.setEnableLoadMore(false)

    }

    override fun loadData(savedInstanceState: Bundle?) {
        mvpPresenter.loadMsg()
        // Reading is requested separately from loading, right after it.
        mvpPresenter.readMsg()
        UmUtil.anaOpShowMsg(this)


    }

    override fun onMsgSuccess(list: List<MsgBean>) {
        msgAdapter.replaceData(list)
        refreshLayout.finishRefresh()
        // Listeners get the loaded count, e.g. 3 for three messages; onMsgClean sends 0.
        Apollo.emit("msg_changed",list.size)

    }

    override fun onMsgClean() {
        ToastUtils.showShort("已清空全部消息")
        msgAdapter.replaceData(arrayListOf())
        Apollo.emit("msg_changed",0)

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_dynamic_msg
    }
}
