/*
 * Base class for Glide resources that wrap one object. The constructor rejects null through
 * Preconditions, get returns the object, the size is fixed at 1, and recycle does nothing.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public abstract class ObjectResource implements Resource {
    protected final Object value;

    public ObjectResource(Object value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public Class getResourceClass() {
        return this.value.getClass();
    }

    @Override
    public void recycle() {
    }

    @Override
    public final Object get() {
        return this.value;
    }
}
