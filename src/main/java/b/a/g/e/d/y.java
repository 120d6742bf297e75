/*
 * Counts the items an ObservableSource emits and emits the total as a Long Single when the source
 * completes. Each subscription gets its own CountObserver and counter. fuseToObservable offers the
 * same count as an Observable.
 */
package b.a.g.e.d;

public final class y<T> extends io.reactivex.Single<Long> implements io.reactivex.internal.fuseable.FuseToObservable<Long> {
    final io.reactivex.ObservableSource<T> source;

    public y(io.reactivex.ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(io.reactivex.SingleObserver<? super Long> observer) {
        source.subscribe(new CountObserver(observer));
    }

    @Override
    public io.reactivex.Observable<Long> fuseToObservable() {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCount<T>(source));
    }

    static final class CountObserver implements io.reactivex.Observer<Object>, io.reactivex.disposables.Disposable {
        io.reactivex.disposables.Disposable upstream;
        /**
         * Starts at zero, so a source that completes without items yields 0.
         */
        long count;
        final io.reactivex.SingleObserver<? super Long> downstream;

        CountObserver(io.reactivex.SingleObserver<? super Long> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            if (io.reactivex.internal.disposables.DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
            // Replacing the reference with the shared DISPOSED marker drops the finished upstream.
            // isDisposed then reports true from the marker.
            upstream = io.reactivex.internal.disposables.DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onNext(Object value) {
            count += 1L;
        }

        @Override
        public void onError(Throwable e) {
            // Both terminal events swap in the DISPOSED marker, so isDisposed returns true after
            // the Single has finished.
            upstream = io.reactivex.internal.disposables.DisposableHelper.DISPOSED;
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            upstream = io.reactivex.internal.disposables.DisposableHelper.DISPOSED;
            // The long is boxed to Long for onSuccess; three items followed by completion emit 3.
            downstream.onSuccess(count);
        }
    }
}
