/*
 * Collects every item an ObservableSource emits into one container and emits that container once,
 * as a Single. subscribeActual builds a fresh container from the supplier, then subscribes a
 * CollectObserver that feeds each item to the collector and passes the container downstream when
 * the source completes. fuseToObservable gives the same collect step as an Observable over the
 * same source, supplier and collector.
 */
package b.a.g.e.d;

import java.util.concurrent.Callable;

/**
 * Collect all of the items emitted by the source into a collection.
 *
 * @param <T> the source value type
 * @param <U> the collection type
 */
public final class t<T, U> extends io.reactivex.Single<U> implements io.reactivex.internal.fuseable.FuseToObservable<U> {
    final io.reactivex.ObservableSource<T> source;
    final Callable<? extends U> initialSupplier;
    final io.reactivex.functions.BiConsumer<? super U, ? super T> collector;

    public t(io.reactivex.ObservableSource<T> source, Callable<? extends U> supplier, io.reactivex.functions.BiConsumer<? super U, ? super T> collector) {
        this.source = source;
        this.initialSupplier = supplier;
        this.collector = collector;
    }

    @Override
    protected void subscribeActual(io.reactivex.SingleObserver<? super U> observer) {
        U value;
        try {
            // The supplier runs once per subscription, so subscribers never share a container. If
            // it returns null or throws, the observer gets the error through an empty disposable
            // and the source is never subscribed.
            value = io.reactivex.internal.functions.ObjectHelper.requireNonNull(initialSupplier.call(), "The initialSupplier returned a null value");
        } catch (Throwable e) {
            io.reactivex.internal.disposables.EmptyDisposable.error(e, observer);
            return;
        }
        source.subscribe(new CollectObserver<T, U>(observer, value, collector));
    }

    @Override
    public io.reactivex.Observable<U> fuseToObservable() {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCollect<T, U>(source, initialSupplier, collector));
    }

    static final class CollectObserver<T, U> implements io.reactivex.Observer<T>, io.reactivex.disposables.Disposable {
        io.reactivex.disposables.Disposable upstream;
        boolean done;
        final io.reactivex.SingleObserver<? super U> downstream;
        final io.reactivex.functions.BiConsumer<? super U, ? super T> collector;
        final U collection;

        CollectObserver(io.reactivex.SingleObserver<? super U> downstream, U value, io.reactivex.functions.BiConsumer<? super U, ? super T> collector) {
            this.downstream = downstream;
            this.collector = collector;
            collection = value;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            // validate accepts only the first upstream. The observer hands itself downstream, so
            // disposing the Single disposes the upstream.
            if (io.reactivex.internal.disposables.DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onNext(T value) {
            if (done) {
                return;
            }
            try {
                collector.accept(collection, value);
            } catch (Throwable e) {
                // The upstream is disposed before onError so that no more items arrive. The done
                // flag then sends any later upstream error to the global handler instead of
                // downstream.
                upstream.dispose();
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                io.reactivex.plugins.RxJavaPlugins.onError(e);
                return;
            }
            done = true;
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            // The container the collector filled is emitted as is. An empty source yields the
            // untouched initial container.
            downstream.onSuccess(collection);
        }
    }
}
