/*
 * Sets Glide's defaults for the app: images decode as ARGB_8888 at their original size, since
 * Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL value.
 */
package com.evnelio.app.mp3cscp;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class MyAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(
                new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).override(Integer.MIN_VALUE));
        // Level 6 is android.util.Log.ERROR, so Glide logs only errors.
        builder.setLogLevel(6);
    }
}
