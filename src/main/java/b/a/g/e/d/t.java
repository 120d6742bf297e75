package b.a.g.e.d;

import java.util.concurrent.Callable;

/**
 * Collect all of the items emitted by the source into a collection.
 *
 * @param <T> the source value type
 * @param <U> the collection type
 */
public final class t<T, U> extends io.reactivex.Single<U> implements io.reactivex.internal.fuseable.FuseToObservable<U> {
    final io.reactivex.ObservableSource<T> a;
    final Callable<? extends U> b_4;
    final io.reactivex.functions.BiConsumer<? super U, ? super T> c;

    public t(io.reactivex.ObservableSource<T> source, Callable<? extends U> supplier, io.reactivex.functions.BiConsumer<? super U, ? super T> collector) {
        a = source;
        this.b_4 = supplier;
        c = collector;
    }

    @Override
    protected void subscribeActual(io.reactivex.SingleObserver<? super U> observer) {
        U value;
        try {
            value = io.reactivex.internal.functions.ObjectHelper.requireNonNull(b_4.call(), "The initialSupplier returned a null value");
        } catch (Throwable e) {
            io.reactivex.internal.disposables.EmptyDisposable.error(e, observer);
            return;
        }
        a.subscribe(new a_2<T, U>(observer, value, c));
    }

    @Override
    public io.reactivex.Observable<U> fuseToObservable() {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCollect<T, U>(a, b_4, c));
    }

    static final class a_2<T, U> implements io.reactivex.Observer<T>, io.reactivex.disposables.Disposable {
        io.reactivex.disposables.Disposable d;
        boolean e;
        final io.reactivex.SingleObserver<? super U> a;
        final io.reactivex.functions.BiConsumer<? super U, ? super T> b_4;
        final U c;

        a_2(io.reactivex.SingleObserver<? super U> downstream, U value, io.reactivex.functions.BiConsumer<? super U, ? super T> collector) {
            a = downstream;
            this.b_4 = collector;
            c = value;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            if (io.reactivex.internal.disposables.DisposableHelper.validate(this.d, d)) {
                this.d = d;
                a.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            d.dispose();
        }

        @Override
        public boolean isDisposed() {
            return d.isDisposed();
        }

        @Override
        public void onNext(T value) {
            if (this.e) {
                return;
            }
            try {
                b_4.accept(c, value);
            } catch (Throwable e) {
                d.dispose();
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (this.e) {
                io.reactivex.plugins.RxJavaPlugins.onError(e);
                return;
            }
            this.e = true;
            a.onError(e);
        }

        @Override
        public void onComplete() {
            if (e) {
                return;
            }
            e = true;
            a.onSuccess(c);
        }
    }
}
