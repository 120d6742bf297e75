package b.a.g.e.d;

public final class y<T> extends io.reactivex.Single<Long> implements io.reactivex.internal.fuseable.FuseToObservable<Long> {
    final io.reactivex.ObservableSource<T> a;

    public y(io.reactivex.ObservableSource<T> source) {
        a = source;
    }

    @Override
    public void subscribeActual(io.reactivex.SingleObserver<? super Long> observer) {
        a.subscribe(new a_2(observer));
    }

    @Override
    public io.reactivex.Observable<Long> fuseToObservable() {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCount<T>(a));
    }

    static final class a_2 implements io.reactivex.Observer<Object>, io.reactivex.disposables.Disposable {
        io.reactivex.disposables.Disposable b_4;
        long c;
        final io.reactivex.SingleObserver<? super Long> a;

        a_2(io.reactivex.SingleObserver<? super Long> downstream) {
            a = downstream;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            if (io.reactivex.internal.disposables.DisposableHelper.validate(this.b_4, d)) {
                this.b_4 = d;
                a.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            b_4.dispose();
            b_4 = io.reactivex.internal.disposables.DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return b_4.isDisposed();
        }

        @Override
        public void onNext(Object value) {
            c += 1L;
        }

        @Override
        public void onError(Throwable e) {
            b_4 = io.reactivex.internal.disposables.DisposableHelper.DISPOSED;
            a.onError(e);
        }

        @Override
        public void onComplete() {
            b_4 = io.reactivex.internal.disposables.DisposableHelper.DISPOSED;
            a.onSuccess(c);
        }
    }
}
