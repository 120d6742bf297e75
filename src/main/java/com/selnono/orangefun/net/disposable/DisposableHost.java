/*
 * Observers in the observer package pass their Disposable here from onSubscribe.
 */
package com.selnono.orangefun.net.disposable;

import io.reactivex.disposables.Disposable;

/**
 * A screen that disposes the requests it started when it goes.
 */
public interface DisposableHost {
    void addDisposable(Disposable disposable);
}
