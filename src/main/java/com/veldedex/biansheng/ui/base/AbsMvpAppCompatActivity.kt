/*
 * Base activity that, on create, registers an analytics lifecycle observer and binds itself to
 * Apollo for event delivery, then removes the observer and unbinds on destroy, so neither outlives
 * the activity.
 */
package com.veldedex.biansheng.ui.base

import android.os.Bundle
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.tordavia.basekit.mvp.view.MvpView
import com.lorsalix.apollo.core.Apollo
import com.lorsalix.apollo.core.contract.ApolloBinder

abstract class AbsMvpAppCompatActivity<V : MvpView, P : MvpPresenter<V>> : MvpAppCompatActivity<V, P>() {

    private lateinit var myObserver: MobclickObserver

    private lateinit var mBinder: ApolloBinder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myObserver = MobclickObserver(this)
        lifecycle.addObserver(myObserver)
        // Kept so onDestroy can unbind it; onDestroy reads both lateinit fields, so it relies on
        // onCreate having run first.
        mBinder = Apollo.bind(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(myObserver)
        mBinder.unbind()
    }
}
