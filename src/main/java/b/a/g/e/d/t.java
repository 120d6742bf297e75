package b.a.g.e.d;

import java.util.concurrent.Callable;

/**
 * Collect all of the items emitted by the source into a collection.
 *
 * @param <T> the source value type
 * @param <U> the collection type
 */
public final class t<T, U> extends b.a.ag<U> implements b.a.g.c.d_2<U> {
    final b.a.ac<T> a;
    final Callable<? extends U> b_4;
    final b.a.f.b_2<? super U, ? super T> c;

    public t(b.a.ac<T> source, Callable<? extends U> supplier, b.a.f.b_2<? super U, ? super T> collector) {
        a = source;
        this.b_4 = supplier;
        c = collector;
    }

    @Override
    protected void b(b.a.ai<? super U> observer) {
        U value;
        try {
            value = b.a.g.b.b_2.a(b_4.call(), "The initialSupplier returned a null value");
        } catch (Throwable e) {
            b.a.g.a.e_2.error(e, observer);
            return;
        }
        a.d(new a_2<T, U>(observer, value, c));
    }

    @Override
    public b.a.y<U> n_() {
        return b.a.k.a_2.a(new s(a, b_4, c));
    }

    static final class a_2<T, U> implements b.a.ae<T>, b.a.c.c_2 {
        b.a.c.c_2 d;
        boolean e;
        final b.a.ai<? super U> a;
        final b.a.f.b_2<? super U, ? super T> b_4;
        final U c;

        a_2(b.a.ai<? super U> downstream, U value, b.a.f.b_2<? super U, ? super T> collector) {
            a = downstream;
            this.b_4 = collector;
            c = value;
        }

        @Override
        public void onSubscribe(b.a.c.c_2 d) {
            if (b.a.g.a.d_2.validate(this.d, d)) {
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
                b_4.a(c, value);
            } catch (Throwable e) {
                d.dispose();
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (this.e) {
                b.a.k.a_2.a(e);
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
