/*
 * Fetches pages of avatars from the API service, using a fixed key, a page size of 18 and a
 * caller-supplied offset. An offset of 0 answers through onRequest. Any other offset answers
 * through onRequestMore with a flag saying whether more pages may follow. The latest observer is
 * kept so it can be disposed on detach.
 */
package com.veldedex.biansheng.ui.album.avatar

import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.nethelper.DefaultDisposableObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.api.AvatarList
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.greendao.Avatar
import java.util.ArrayList
import java.util.HashMap

class PresenterTab : MvpPresenter<ViewTab>() {
    /**
     * Sent as the page size and compared against the returned count to decide hasMore.
     */
    private val limit: Int = 18
    private var d: DefaultDisposableObserver<BaseResult<AvatarList<Avatar>>>? = null

    /**
     * skip is the item offset; the third page of 18, for example, would use skip 36.
     */
    fun loadData(skip: Int) {
        val options = HashMap<String, String>()
        options["key"] = "猫,狗"
        options["limit"] = limit.toString()
        options["skip"] = skip.toString()

        val observer = object : DefaultDisposableObserver<BaseResult<AvatarList<Avatar>>>() {
            override fun onFailure(e: Throwable?) {
                // A failed first page sends an empty list through onRequest; a failed later page
                // ends paging and keeps the list.
                if (skip != 0) {
                    mvpView?.onRequestMore(false, arrayListOf())
                } else {
                    mvpView?.onRequest(arrayListOf())
                }
            }

            override fun onSuccess(result: BaseResult<AvatarList<Avatar>>?) {
                // A null result leaves this list empty and hasMore false.
                val dataList = ArrayList<Avatar>()
                var hasMore = false
                result?.let {
                    val data = it.res.avatar
                    dataList.addAll(data)
                    // a full page means more pages may follow; an ad item is appended then
                    hasMore = data.size == limit
                    if (hasMore && JAdSDK.get().isNativeAdReady) {
                        // The placeholder is a blank Avatar with only flagIsAd set, so the page
                        // list can hold 19 entries.
                        dataList.add(Avatar().also { it.flagIsAd = true })
                    }
                }
                // Uses the same skip test as onFailure to choose between the first-page and
                // later-page callbacks.
                if (skip != 0) {
                    mvpView?.onRequestMore(hasMore, dataList)
                } else {
                    mvpView?.onRequest(dataList)
                }
            }
        }
        RetrofitHelper.getInstance().createService(IApiService::class.java)
                .getAvatarList(options)
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(observer)
        // Only the most recent observer is remembered, so only it is disposed on detach.
        d = observer
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        d?.dispose()
    }
}
