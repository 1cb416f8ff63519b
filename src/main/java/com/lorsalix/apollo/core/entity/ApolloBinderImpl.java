/*
 * Collects the RxJava subscriptions made for one bound object in a CompositeDisposable, so a
 * single unbind call ends every one of them together.
 */
package com.lorsalix.apollo.core.entity;

import com.lorsalix.apollo.core.contract.ApolloBinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the receiver subscriptions of one bound object; unbind disposes them all.
 */
public class ApolloBinderImpl implements ApolloBinder {
    private final Object bindObject;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ApolloBinderImpl(Object bindObject) {
        this.bindObject = bindObject;
    }

    /**
     * After unbind has run, RxJava disposes a newly added subscription at once.
     */
    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void unbind() {
        disposables.dispose();
    }
}
