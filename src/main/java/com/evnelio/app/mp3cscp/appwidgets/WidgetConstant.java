/*
 * Builds and clears the preference keys that hold each home-screen widget's settings. A full key
 * is a size prefix, then a setting fragment, then the widget id: WIDGET_4X1 + SKIN + 7 gives
 * "wedget_4x1_skin_7".
 */
package com.evnelio.app.mp3cscp.appwidgets;

import android.content.Context;

import com.evnelio.app.mp3cscp.helperclass.UserSavedData;

public class WidgetConstant {
	public static final String TITLE_COLOR = "title_color_";
	public static final String ALBUM_COLOR = "album_color_";
	public static final String ARTIST_COLOR = "artist_color_";

	public static final String SKIN = "skin_";

	public static final String HIDE_REPEAT = "hide_repeat_";
	public static final String TAP_ARTWORK = "tap_artwork_";

	public static final String IDS = "ids_";

	public static final String WIDGET_4X4 = "wedget_4x4_";
	public static final String WIDGET_4X1 = "wedget_4x1_";
	public static final String WIDGET_4X2 = "wedget_4x2_";
	
	/**
	 * Removes six keys (three colours, skin, hide-repeat, tap-artwork) for every id, under the
	 * given size prefix. The IDS key is not touched here.
	 */
	public static void detleteData(Context context, String size,
			int[] appWidgetIds) {
		// A null id array removes nothing. An empty array loops zero times.
		if (appWidgetIds != null) {
			for (int i = 0; i < appWidgetIds.length; i++) {
				
				UserSavedData.removeKey(context, size+TITLE_COLOR+ appWidgetIds[i]);
				UserSavedData.removeKey(context, size+ARTIST_COLOR+ appWidgetIds[i]);
				UserSavedData.removeKey(context, size+ALBUM_COLOR+ appWidgetIds[i]);
				UserSavedData.removeKey(context, size+SKIN+ appWidgetIds[i]);
				UserSavedData.removeKey(context, size+HIDE_REPEAT + appWidgetIds[i]);
				UserSavedData.removeKey(context, size+TAP_ARTWORK+ appWidgetIds[i]);
			}
		}
	}
}
