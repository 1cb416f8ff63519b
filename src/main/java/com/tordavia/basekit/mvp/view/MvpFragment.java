package com.tordavia.basekit.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordavia.basekit.mvp.factory.PresenterFactory;
import com.tordavia.basekit.mvp.presenter.MvpPresenter;

/**
 * Fragment base of the MVP screens. The layout from {@link #getLayoutResId()} is inflated and {@link #setUpView()}
 * runs once it exists. Every time the fragment comes into sight {@link #onLoadData(boolean)} runs, with
 * {@code isFirst} true only the first time; every time it goes out of sight {@link #onUserInVisible()} runs.
 * In sight means: the view exists, the fragment is resumed (so leaving for another screen and coming back counts),
 * it is not hidden (FragmentTransaction hide/show), it is the current page of a ViewPager (user visible hint), and
 * the same holds for every parent fragment. The presenter named by
 * {@code @CreatePresenter} is created and attached in onCreate and detached in onDestroy.
 */
public abstract class MvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends Fragment {

    protected Activity mActivity;

    private P mMvpPresenter;
    private View mRootView;
    private boolean mInSight;
    private boolean mFirstShow = true;

    protected abstract int getLayoutResId();

    /**
     * Runs right after the layout is inflated; views are looked up here.
     */
    protected abstract void setUpView();

    protected abstract void onLoadData(boolean isFirst);

    protected void onUserInVisible() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMvpPresenter = PresenterFactory.create(getClass());
        if (mMvpPresenter != null) {
            mMvpPresenter.onAttachMvpView((V) this, mActivity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchSight();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchSight();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchSight();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchSight();
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        mInSight = false;
    }

    @Override
    public void onDestroy() {
        if (mMvpPresenter != null) {
            mMvpPresenter.onDetachMvpView();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    public P getMvpPresenter() {
        return mMvpPresenter;
    }

    private boolean isInSight() {
        if (mRootView == null || !isAdded() || !isResumed()) {
            return false;
        }
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (f.isHidden() || !f.getUserVisibleHint()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports a change of sight to this fragment and then lets its child fragments check theirs, since a parent
     * that is hidden or shown hides or shows them too.
     */
    private void dispatchSight() {
        boolean inSight = isInSight();
        if (inSight == mInSight) {
            return;
        }
        mInSight = inSight;
        if (inSight) {
            boolean isFirst = mFirstShow;
            mFirstShow = false;
            onLoadData(isFirst);
        } else {
            onUserInVisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof MvpFragment) {
                ((MvpFragment<?, ?>) child).dispatchSight();
            }
        }
    }
}
