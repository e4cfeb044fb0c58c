/*
 * For each widget id, removes the six keys named prefix + name + id that WidgetEntry.loadWidgets
 * reads, so a removed widget leaves no stored settings. A null id array does nothing.
 */
package app.widget;

import android.content.Context;

import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

public abstract class WidgetPreferences {

    public static void deleteWidgetPrefs(Context context, final String prefix, int[] widgetIds) {
        if (widgetIds == null) return;

        for (int id : widgetIds) {
            PreferenceUtils.remove(context,prefix + "title_color_" + id);
            PreferenceUtils.remove(context,prefix + "artist_color_" + id);
            PreferenceUtils.remove(context,prefix + "album_color_" + id);
            PreferenceUtils.remove(context, prefix + "skin_" + id);
            PreferenceUtils.remove(context,prefix + "hide_repeat_" + id);
            PreferenceUtils.remove(context, prefix + "tap_artwork_" + id);
        }
    }
}
