/*
 * Adapts a bitmap resource into a BitmapDrawable resource. wrap returns null only for a null inner
 * resource, and each get call builds a new BitmapDrawable from the stored Resources and the inner
 * resource's value. Size, recycling and initialization are forwarded to the wrapped resource.
 */
package p2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public final class BitmapDrawableResource implements Resource, Initializable {
  private final Resources resources;
  private final Resource resource;

  private BitmapDrawableResource(Resources resources, Resource resource) {
    this.resources = (Resources) Preconditions.checkNotNull(resources);
    this.resource = (Resource) Preconditions.checkNotNull(resource);
  }

  /**
   * A null inner resource yields null, but a null Resources still reaches the constructor and
   * fails its not-null check there.
   */
  public static Resource wrap(
          Resources resources, Resource resource) {
    if (resource == null) {
      return null;
    }

    return new BitmapDrawableResource(resources, resource);
  }

  @Override
  public int getSize() {
    return resource.getSize();
  }

  @Override
  public void recycle() {
    resource.recycle();
  }

  @Override
  public void initialize() {
      if (resource instanceof Initializable) {
          ((Initializable) resource).initialize();
      }
  }

  @Override
  public Class getResourceClass() {
    return BitmapDrawable.class;
  }

  @Override
  public BitmapDrawable get() {
    // The cast expects the wrapped resource to hold a Bitmap; any other value throws
    // ClassCastException.
    return new BitmapDrawable(resources, (Bitmap) resource.get());
  }
}
