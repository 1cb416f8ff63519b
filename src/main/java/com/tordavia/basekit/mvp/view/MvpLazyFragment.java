package com.tordavia.basekit.mvp.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tordavia.basekit.mvp.presenter.MvpPresenter;

/**
 * The older screens' fragment base: {@link MvpFragment} under the hook names those screens use. The arguments are
 * handed to {@link #handleArguments(Bundle)} in onCreate, before {@link #bindView()}; {@link #loadData()} runs the
 * first time the fragment comes into sight, {@link #reloadData()} every later time, and {@link #onUserInvisible()}
 * whenever it goes out of sight.
 */
public abstract class MvpLazyFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P> {

    protected abstract int setLayoutResId();

    protected abstract void bindView();

    protected abstract void loadData();

    protected abstract void reloadData();

    protected void handleArguments(@Nullable Bundle arguments) {
    }

    protected void onUserInvisible() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments(getArguments());
    }

    @Override
    protected final int getLayoutResId() {
        return setLayoutResId();
    }

    @Override
    protected final void setUpView() {
        bindView();
    }

    @Override
    protected final void onLoadData(boolean isFirst) {
        if (isFirst) {
            loadData();
        } else {
            reloadData();
        }
    }

    @Override
    protected final void onUserInVisible() {
        onUserInvisible();
    }
}
