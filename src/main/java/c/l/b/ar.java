/*
 * Base for Kotlin references to a mutable property that takes no arguments. invoke reads through
 * get. The getter, setter and delegate come from the reflected property that computeReflected
 * resolves through Reflection.mutableProperty0.
 */
package c.l.b;

public abstract class ar extends kotlin.jvm.internal.MutablePropertyReference0 implements kotlin.reflect.KMutableProperty0 {
    public ar() {}

    @kotlin.SinceKotlin(version = "1.1")
    public ar(Object receiver) {
        super(receiver);
    }

    @Override
    protected kotlin.reflect.KCallable computeReflected() {
        return kotlin.jvm.internal.Reflection.mutableProperty0(this);
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public kotlin.reflect.KProperty0.Getter getGetter() {
        // The cast relies on computeReflected having produced a KMutableProperty0.
        return ((kotlin.reflect.KMutableProperty0) getReflected()).getGetter();
    }

    @Override
    public kotlin.reflect.KMutableProperty0.Setter getSetter() {
        return ((kotlin.reflect.KMutableProperty0) getReflected()).getSetter();
    }

    @Override
    @kotlin.SinceKotlin(version = "1.1")
    public Object getDelegate() {
        return ((kotlin.reflect.KMutableProperty0) getReflected()).getDelegate();
    }
}
