/*
 * Base observer for API calls. The subscription goes to the host so the screen can dispose of it.
 * Subclasses implement onResponse and may override onFailure and onFinish.
 */
package com.selnono.orangefun.net.observer;

import com.selnono.orangefun.net.disposable.DisposableHost;
import com.selnono.orangefun.net.model.response.BaseResponse;
import com.selnono.orangefun.util.AppLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands each response to onResponse and an error to onFailure; onFinish runs once at the end.
 */
public abstract class LoadingResponseObserver<T> implements Observer<BaseResponse<T>> {
    private final DisposableHost host;

    public LoadingResponseObserver(DisposableHost host) {
        this.host = host;
    }

    @Override
    public void onSubscribe(Disposable d) {
        host.addDisposable(d);
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        onResponse(response);
    }

    /**
     * onFailure runs before onFinish, so a subclass's finishing step always comes after its error
     * handling.
     */
    @Override
    public void onError(Throwable e) {
        onFailure(e);
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public abstract void onResponse(BaseResponse<T> response);

    /**
     * The default only logs. A subclass that overrides this still gets onFinish afterwards.
     */
    public void onFailure(Throwable e) {
        AppLog.log("Request failed: " + e);
    }

    public void onFinish() {
    }
}
