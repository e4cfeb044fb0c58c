/*
 * Holds a context, ad unit id, load request and callback so a rewarded ad load can run later as a
 * Runnable; run hands the request's internal form and the callback to an internal loader.
 */
package ads;

import android.content.Context;

import com.google.android.gms.internal.ads.dg0;
import com.google.android.gms.internal.ads.qc0;

import adsdk.LoadRequest;

public final class RewardedAdLoadTask implements Runnable {

    public final Context context;
    public final RewardedAdLoadCallback callback;
    public final String adUnitId;
    public final LoadRequest adRequest;

    public RewardedAdLoadTask
            (Context context, String adUnitId, LoadRequest adRequest, RewardedAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            new dg0(context, adUnitId).d(adRequest.getInternalRequest(), callback);
        } catch (IllegalStateException e) {
            qc0.c(context).b(e, "RewardedInterstitialAd.load");
        }
    }

}
