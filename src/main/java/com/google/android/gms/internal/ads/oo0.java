/*
 * Runnable that, when run, passes the fixed string "about:blank" to the target's v1 method.
 */
package com.google.android.gms.internal.ads;

public final class oo0 implements Runnable {

    public final to0 e;

    public final String f;

    public oo0(to0 target, String url) {
        this.e = target;
        this.f = "about:blank";
    }

    @Override
    public final void run() {
        this.e.v1(this.f);
    }
}
