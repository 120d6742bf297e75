package c.l.b;

public abstract class ar extends aq implements c.r.h {
    @Override
    public c.r.g.a_2 v() {
        return t();
    }

    @Override
    public c.r.l.c_2 w() {
        return s();
    }

    public ar() {}

    @c.ap(a = "1.1")
    public ar(Object receiver) {
        super(receiver);
    }

    @Override
    protected c.r.b_2 b() {
        return bh.a(this);
    }

    @Override
    public Object p_() {
        return f();
    }

    @Override
    public c.r.m.a_2 s() {
        return ((c.r.h) x()).s();
    }

    @Override
    public c.r.h.a_2 t() {
        return ((c.r.h) x()).t();
    }

    @Override
    @c.ap(a = "1.1")
    public Object u() {
        return ((c.r.h) x()).u();
    }
}
