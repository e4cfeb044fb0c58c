package app.ads;

import androidx.annotation.NonNull;

import b5.b_2;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import o4.g_2;
import o4.k_2;

/**
 * Shows an interstitial on a fixed share of calls to showInterstitialAd, using a counter kept in
 * preferences.
 */
public abstract class InterstitialAds {

    private static void loadInterstitial(BaseAppCompatActivity activity) {
        b5.a_2.b(activity, "ca-app-pub-0000000000000000/0000000000", new g_2.a_2().g(), new b_2() {
            @Override
            public void b(Object loadedAd) {
                onInterstitialLoaded((b5.a_2) loadedAd);
            }

            // Shows the interstitial as soon as it has been loaded
            public void onInterstitialLoaded(@NonNull b5.a_2 interstitialAd) {
                interstitialAd.c(new k_2() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {
                    }

                    @Override
                    public void c(@NonNull o4.b_2 adError) {
                    }

                    @Override
                    public void d() {
                    }

                    @Override
                    public void e() {
                    }
                });
                interstitialAd.e(activity);
            }

        });
    }

    /**
     * Method to show Ad.
     */
    public static void showInterstitialAd(BaseAppCompatActivity activity) {
        // Calls made while offline leave the counter untouched, so they never count toward the
        // next ad.
        if (PlayerUtils.isNetworkConnected(activity)) {
            String key = activity.getString(R.string.show_full_screen_ads_key);
            // A missing value counts as 1. With interstitialAd_count N = 3, stored values go 1, 2,
            // 3 (ad loaded), 4, then reset so 1 is stored: one ad per N + 1 online calls.
            int interstitialCount = PreferenceUtils.getInt(activity, key, 1);
            if (interstitialCount > activity.getResources().getInteger(R.integer.interstitialAd_count)) {
                // Stored as 1 below, which starts a new cycle.
                interstitialCount = 0;
            } else if (interstitialCount == activity.getResources().getInteger(R.integer.interstitialAd_count)) {
                loadInterstitial(activity);
            }
            PreferenceUtils.putInt(activity, key, interstitialCount + 1);
        }
    }
}
