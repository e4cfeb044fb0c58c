package app.resource;

import b3.k_2;

import i2.v_2;

public abstract class ObjectResource implements v_2 {
    protected final Object value;

    public ObjectResource(Object value) {
        this.value = k_2.d(value);
    }

    @Override
    public final int b() {
        // Always 1, whatever object is wrapped; final, so subclasses cannot change it.
        return 1;
    }

    @Override
    public Class c() {
        // This is the runtime class of the value, not a declared type.
        return this.value.getClass();
    }

    @Override
    public void e() {
    }

    @Override
    public final Object get() {
        return this.value;
    }
}
