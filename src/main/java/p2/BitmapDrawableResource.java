package p2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Adapts a resource holding a Bitmap into one that hands out BitmapDrawables, delegating size,
 * recycling and initialization to the wrapped resource.
 */
public final class BitmapDrawableResource implements i2.Resource, i2.Initializable {
  private final Resources resources;
  private final i2.Resource resource;

  private BitmapDrawableResource(Resources resources, i2.Resource resource) {
    this.resources = (Resources) b3.Preconditions.checkNotNull(resources);
    this.resource = (i2.Resource) b3.Preconditions.checkNotNull(resource);
  }

  public static i2.Resource wrap(
          Resources resources, i2.Resource resource) {
    // A null resource yields null here rather than failing the non-null check in the constructor.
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
      if (resource instanceof i2.Initializable) {
          ((i2.Initializable) resource).initialize();
      }
  }

  @Override
  public Class getResourceClass() {
    return BitmapDrawable.class;
  }

  @Override
  public BitmapDrawable get() {
    // Every call builds a new BitmapDrawable, and all of them share the one wrapped bitmap.
    return new BitmapDrawable(resources, (Bitmap) resource.get());
  }
}
