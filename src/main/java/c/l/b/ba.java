package c.l.b;

public abstract class ba extends az implements c.r.m {
    @Override
    public c.r.l.c_2 w() {
        return s();
    }

    public ba() {}

    @c.ap(a = "1.1")
    public ba(Object receiver) {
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
        return ((c.r.m) x()).s();
    }

    @Override
    @c.ap(a = "1.1")
    public Object u() {
        return ((c.r.m) x()).u();
    }
}
