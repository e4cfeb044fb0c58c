/*
 * Decides on each call, while a network is connected, whether to load and show a full-screen ad,
 * using a counter kept in preferences under a string-resource key. showInterstitialAd reads and
 * advances the counter, and calls loadInterstitial only when the counter equals the configured
 * count. The ad is shown from the load callback as soon as it arrives.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class InterstitialAds {

    private static void loadInterstitial(BaseAppCompatActivity activity) {
        // The request is asynchronous, so nothing is shown here. If loading fails, none of the
        // callbacks below run and that call shows no ad.
        InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                onInterstitialLoaded(loadedAd);
            }

            // Shows the interstitial as soon as it has been loaded
            public void onInterstitialLoaded(@NonNull InterstitialAd interstitialAd) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
                interstitialAd.show(activity);
            }

        });
    }

    /**
     * Method to show Ad.
     */
    public static void showInterstitialAd(BaseAppCompatActivity activity) {
        // Offline calls neither load an ad nor advance the counter.
        if (PlayerUtils.isNetworkConnected(activity)) {
            String key = activity.getString(R.string.show_full_screen_ads_key);
            // Worked example with a configured count of 3: the stored value goes 1→2, 2→3, 3
            // (loads an ad)→4, then 4 (above 3, reset to 0)→1. So an ad loads on the third call
            // and then on every fourth call.
            int interstitialCount = PreferenceUtils.getInt(activity, key, 1);
            if (interstitialCount > activity.getResources().getInteger(R.integer.interstitialAd_count)) {
                // Reset to 0 rather than 1 because the write below adds one, which leaves a stored
                // value of 1.
                interstitialCount = 0;
            } else if (interstitialCount == activity.getResources().getInteger(R.integer.interstitialAd_count)) {
                loadInterstitial(activity);
            }
            PreferenceUtils.putInt(activity, key, interstitialCount + 1);
        }
    }
}
