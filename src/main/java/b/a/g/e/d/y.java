package b.a.g.e.d;

public final class y<T> extends b.a.ag<Long> implements b.a.g.c.d_2<Long> {
    final b.a.ac<T> a;

    public y(b.a.ac<T> source) {
        a = source;
    }

    @Override
    public void b(b.a.ai<? super Long> observer) {
        a.d(new a_2(observer));
    }

    @Override
    public b.a.y<Long> n_() {
        return b.a.k.a_2.a(new x(a));
    }

    static final class a_2 implements b.a.ae<Object>, b.a.c.c_2 {
        b.a.c.c_2 b_4;
        long c;
        final b.a.ai<? super Long> a;

        a_2(b.a.ai<? super Long> downstream) {
            a = downstream;
        }

        @Override
        public void onSubscribe(b.a.c.c_2 d) {
            if (b.a.g.a.d_2.validate(this.b_4, d)) {
                this.b_4 = d;
                a.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            b_4.dispose();
            b_4 = b.a.g.a.d_2.DISPOSED;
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
            b_4 = b.a.g.a.d_2.DISPOSED;
            a.onError(e);
        }

        @Override
        public void onComplete() {
            b_4 = b.a.g.a.d_2.DISPOSED;
            a.onSuccess(c);
        }
    }
}
