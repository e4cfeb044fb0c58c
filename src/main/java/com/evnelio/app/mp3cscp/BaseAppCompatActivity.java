/*
 * Base activity that applies the theme chosen in the saved skin preference before the activity's
 * views are created. It also starts Mobile Ads initialization on a background thread from each
 * onCreate.
 */
package com.evnelio.app.mp3cscp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Maps a stored skin name to its dark theme style. A name not listed here falls through to the
     * red style.
     */
    public static int getSkinStyleRes(String skinName) {
        switch (skinName) {
            case "E Player Blue":
                return R.style.EPlayer_Dark_Blue;
            case "E Player Pink":
                return R.style.EPlayer_Dark_Pink;
            case "E Player Purple":
                return R.style.EPlayer_Dark_Purple;
            case "E Player Orange":
                return R.style.EPlayer_Dark_Orange;
            case "E Player Green":
                return R.style.EPlayer_Dark_Green;
            case "E Player Yellow":
                return R.style.EPlayer_Dark_Yellow;
            default:
                return R.style.EPlayer_Dark_Red;
        }
    }

    /**
     * Initialization result handler, which ignores the status.
     */
    private static void onInitComplete(InitializationStatus status) {
    }

    private void initAds() {
        MobileAds.initialize(this, status -> onInitComplete(status));
    }

    public int getSkinStyleResId() {
        return getSkinStyleRes(PreferenceUtils.getString(this, getString(R.string.player_skin_key), ""));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // setTheme must run before super.onCreate so that the chosen style applies to the views
        // created from there on.
        PlayerUtils.prepareActivity(this);
        setTheme(getSkinStyleResId());
        super.onCreate(bundle);
        // A new thread is started on every onCreate of every subclass, so initialization can be
        // requested many times.
        new Thread(() -> initAds()).start();
    }
}
