package com.tordavia.nethelper;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the IO scheduler; their results arrive on Android's main thread.
 */
public final class DefaultScheduler {

    private DefaultScheduler() {
    }

    public static <T> ObservableTransformer<T, T> getDefaultTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
