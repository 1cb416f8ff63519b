/*
 * Callbacks that deliver a message list or report it was cleared.
 */
package com.veldedex.biansheng.ui.social

import com.tordavia.basekit.mvp.view.MvpView
import com.veldedex.biansheng.datas.MsgBean

interface ViewMsg : MvpView {
    fun onMsgSuccess(list: List<MsgBean>)
    fun onMsgClean()
}
