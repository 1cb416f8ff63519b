package com.tordavia.nethelper;

import io.reactivex.observers.DisposableObserver;

/**
 * Like {@link DefaultObserver}, but the caller can dispose it to drop the request and its result.
 */
public abstract class DefaultDisposableObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable throwable);
}
