package com.evnelio.app.mp3cscp.helperclass;

import android.content.Context;

/**
 * Remembers the last side-menu screen chosen on the main screen.
 */
public abstract class NavigationPrefs {
    private static final String KEY_NAV_ITEM = "nav_item";

    public static int getSavedNavItem(Context context, int defaultId) {
        return PreferenceUtils.getInt(context, KEY_NAV_ITEM, defaultId);
    }

    public static void saveNavItem(Context context, int id) {
        PreferenceUtils.putInt(context, KEY_NAV_ITEM, id);
    }
}
