/*
 * Binder interface with one boolean call taking an ObjectWrapper.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;

import wrapper.ObjectWrapper;

public interface o00 extends IInterface {
    boolean zze(ObjectWrapper wrapper);
}
