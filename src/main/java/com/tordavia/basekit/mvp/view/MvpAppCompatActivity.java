package com.tordavia.basekit.mvp.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import com.tordavia.basekit.mvp.factory.PresenterFactory;
import com.tordavia.basekit.mvp.presenter.MvpPresenter;
import com.tordavia.basekit.statusbar.ImmersionBar;

/**
 * Activity base of the MVP screens. onCreate runs, in this order: {@link #handleWindowStyle()}, the content view from
 * {@link #getLayoutResId()} (skipped for 0, for screens that set their own), the presenter named by
 * {@code @CreatePresenter} created and attached, {@link #setUpView()} and {@link #loadData(Bundle)}. The presenter is
 * detached when the activity is destroyed.
 */
public abstract class MvpAppCompatActivity<V extends MvpView, P extends MvpPresenter<V>> extends AppCompatActivity {

    private P mMvpPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWindowStyle();
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        mMvpPresenter = PresenterFactory.create(getClass());
        if (mMvpPresenter != null) {
            mMvpPresenter.onAttachMvpView((V) this, this);
        }
        setUpView();
        loadData(savedInstanceState);
    }

    /**
     * Tints the status and navigation bars with the theme's colorPrimary. Screens that style their window
     * themselves override it.
     */
    protected void handleWindowStyle() {
        TypedValue colorPrimary = new TypedValue();
        getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, colorPrimary, true);
        ImmersionBar.with(this).barColor(colorPrimary.resourceId).init();
    }

    /**
     * The content layout; 0 means the screen sets its content itself.
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected void setUpView() {
    }

    protected void loadData(@Nullable Bundle savedInstanceState) {
    }

    public P getMvpPresenter() {
        return mMvpPresenter;
    }

    @Override
    protected void onDestroy() {
        if (mMvpPresenter != null) {
            mMvpPresenter.onDetachMvpView();
        }
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }
}
