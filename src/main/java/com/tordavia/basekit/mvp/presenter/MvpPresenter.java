package com.tordavia.basekit.mvp.presenter;

import android.content.Context;

import com.tordavia.basekit.mvp.view.MvpView;

/**
 * Presenter of one view. The view and its context are set when the screen attaches the presenter and are null
 * again once the view detaches, so work that finishes later finds {@code getMvpView()} and {@code getMvpCtx()}
 * null and drops its result.
 */
public class MvpPresenter<V extends MvpView> {

    private V mMvpView;
    private Context mMvpCtx;

    /**
     * Called by the screen after it has created this presenter. The context is the activity the view lives in.
     */
    public void onAttachMvpView(V mvpView, Context mvpCtx) {
        mMvpView = mvpView;
        mMvpCtx = mvpCtx;
    }

    /**
     * Called when the screen is destroyed. Subclasses that override it call super, which clears the view and the
     * context.
     */
    public void onDetachMvpView() {
        mMvpView = null;
        mMvpCtx = null;
    }

    public V getMvpView() {
        return mMvpView;
    }

    public Context getMvpCtx() {
        return mMvpCtx;
    }
}
