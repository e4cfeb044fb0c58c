package com.evnelio.app.mp3cscp;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import g2.b_2;

import v2.a_2;

import x2.f_2;

/**
 * Glide module whose only override adjusts the builder, including PREFER_ARGB_8888.
 */
public class MyAppGlideModule extends a_2 {
    @Override
    public void b(Context context, GlideBuilder builder) {
        builder.c(new f_2().l(b_2.PREFER_ARGB_8888).V(Integer.MIN_VALUE));
        builder.d(6);
    }
}
