/*
 * Holds one widget instance's stored colours, skin and flags, together with a RemoteViews built
 * from its layout. loadWidgets creates one entry per id from preferences named prefix + name + id.
 * These are the same names that WidgetPreferences.deleteWidgetPrefs removes.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import java.util.ArrayList;

public class WidgetEntry {
    public int widgetId;
    public String prefix;
    public String skin = "";
    public int layoutId;
    public int titleColor;
    public int artistColor;
    public int albumColor;
    public boolean hideRepeat;
    public boolean tapArtwork;
    public RemoteViews remoteViews;
    /**
     * loadWidgets leaves this null.
     */
    public Bitmap artwork;

    /**
     * Appends one entry per id. Colours default to white, the skin to empty and hideRepeat to false
     * when nothing is stored under prefix + name + id. Null ids add nothing.
     */
    public static void loadWidgets(Context context, ArrayList widgetList,
                                   final String prefix, int layoutId, int[] ids) {
        if (ids == null) return;

        for (int id : ids) {
            WidgetEntry entry = new WidgetEntry();
            entry.widgetId = id;
            entry.prefix = prefix;
            entry.layoutId = layoutId;
            entry.titleColor = PreferenceUtils.getInt(context, prefix + "title_color_" + id, Color.WHITE);
            entry.artistColor = PreferenceUtils.getInt(context, prefix + "artist_color_" + id, Color.WHITE);
            entry.albumColor = PreferenceUtils.getInt(context, prefix + "album_color_" + id, Color.WHITE);
            entry.skin = PreferenceUtils.getString(context, prefix + "skin_" + id, "");
            entry.hideRepeat = PreferenceUtils.getBoolean(context, prefix + "hide_repeat_" + id, false);
            // tapArtwork also defaults to false when nothing is stored.
            entry.tapArtwork = PreferenceUtils.getBoolean(context, prefix + "tap_artwork_" + id, false);
            // Each entry gets its own RemoteViews instance, built from the shared layout id.
            entry.remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            widgetList.add(entry);
        }
    }
}
