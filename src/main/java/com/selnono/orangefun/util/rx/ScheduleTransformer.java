/*
 * Bundles the thread switch every network chain needs into one transformer that a chain applies
 * with compose.
 */
package com.selnono.orangefun.util.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the request on the io thread and hands its result to the main thread.
 */
public class ScheduleTransformer<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // A new instance per chain is fine because the transformer holds no state.
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
