package com.tordavia.nethelper;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of RetrofitHelper.downloadFile: progress in percent with the total size in bytes, then the
 * saved file or the failure. All calls arrive on the main thread.
 */
public abstract class DefaultDownloadObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownLoadFail(e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onDownLoadSuccess(T t);

    public abstract void onDownLoadFail(Throwable throwable);

    public abstract void onProgress(int progress, long total);
}
