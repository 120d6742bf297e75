/*
 * Base for download observers: it hands each subscription to the host for disposal and only logs
 * errors, leaving onNext to subclasses.
 */
package com.selnono.orangefun.net.observer;

import com.selnono.orangefun.net.disposable.DisposableHost;
import com.selnono.orangefun.util.AppLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class DownloadObserver<T> implements Observer<T> {
    private final DisposableHost host;

    public DownloadObserver(DisposableHost host) {
        this.host = host;
    }

    @Override
    public void onSubscribe(Disposable d) {
        host.addDisposable(d);
    }

    @Override
    public void onError(Throwable e) {
        AppLog.log("Request failed: " + e);
    }

    /**
     * Nothing to do at completion; the file arrives through onNext.
     */
    @Override
    public void onComplete() {
    }
}
