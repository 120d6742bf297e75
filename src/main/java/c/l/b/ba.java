/*
 * Base for Kotlin references to a read-only property that takes no arguments. invoke returns get,
 * and the getter and delegate come from the property resolved through Reflection.property0.
 */
package c.l.b;

public abstract class ba extends kotlin.jvm.internal.PropertyReference0 implements kotlin.reflect.KProperty0 {
    public ba() {}

    @kotlin.SinceKotlin(version = "1.1")
    public ba(Object receiver) {
        super(receiver);
    }

    @Override
    protected kotlin.reflect.KCallable computeReflected() {
        return kotlin.jvm.internal.Reflection.property0(this);
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public kotlin.reflect.KProperty0.Getter getGetter() {
        // The cast relies on computeReflected returning Reflection.property0's result.
        return ((kotlin.reflect.KProperty0) getReflected()).getGetter();
    }

    @Override
    @kotlin.SinceKotlin(version = "1.1")
    public Object getDelegate() {
        return ((kotlin.reflect.KProperty0) getReflected()).getDelegate();
    }
}
