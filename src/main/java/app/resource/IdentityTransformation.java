/*
 * A Glide Transformation that returns the resource it receives unchanged and adds nothing to the
 * disk cache key. The constructor is private, so getInstance always returns the one shared
 * instance.
 */
package app.resource;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class IdentityTransformation implements Transformation {
   private static final Transformation INSTANCE = new IdentityTransformation();

   private IdentityTransformation() {
   }

   public static IdentityTransformation getInstance() {
      return (IdentityTransformation)INSTANCE;
   }

   @Override
   public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
      return resource;
   }

   @Override
   public void updateDiskCacheKey(MessageDigest messageDigest) {
   }
}
