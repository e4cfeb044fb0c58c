/*
 * Defers a load call until run(). The constructor stores a context, an id string, a g_2 and a d_2.
 * run builds an sf0 from the context and id and calls its d with the g_2's a() result and the
 * callback.
 */
package j5;

import android.content.Context;

import com.google.android.gms.internal.ads.qc0;
import com.google.android.gms.internal.ads.sf0;

import o4.g_2;

public final class e_2 implements Runnable {
    public final Context e;
    public final String f;
    public final g_2 g;
    public final d_2 h;

    public e_2(Context context, String id, g_2 request, d_2 callback) {
        this.e = context;
        this.f = id;
        g = request;
        this.h = callback;
    }

    @Override
    public final void run() {
        Context context = this.e;
        String adUnitId = this.f;
        g_2 adRequest = g;
        d_2 callback = this.h;
        try {
            new sf0(context, adUnitId).d(adRequest.a(), callback);
        } catch (IllegalStateException e) {
            qc0.c(context).b(e, "RewardedAd.load");
        }
    }
}
