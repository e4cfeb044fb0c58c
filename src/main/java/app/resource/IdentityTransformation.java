package app.resource;

import android.content.Context;

import g2.m_2;

import i2.v_2;

import java.security.MessageDigest;

public final class IdentityTransformation implements m_2 {
   /**
    * This is the only instance, because the constructor is private.
    */
   private static final m_2 INSTANCE = new IdentityTransformation();

   private IdentityTransformation() {
   }

   public static IdentityTransformation getInstance() {
      return (IdentityTransformation)INSTANCE;
   }

   @Override
   public v_2 a(Context context, v_2 resource, int outWidth, int outHeight) {
      // Returns the same resource untouched; outWidth and outHeight are ignored.
      return resource;
   }

   @Override
   public void b(MessageDigest messageDigest) {
   }
}
