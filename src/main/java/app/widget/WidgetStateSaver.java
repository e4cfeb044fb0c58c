/*
 * Holds the latest SongInfo in one static field and redraws the three player widget sizes from it.
 * save stores the info under the class lock and calls updateAll. updateAll asks AppWidgetManager
 * for the ids of each provider and passes them, with that size's preference prefix and layout, to
 * updateWidgets. updateWidgets takes a snapshot of the info, loads the widget entries and decodes
 * the album art once for all of them. It then fills each entry's RemoteViews in draw and hands
 * them to the manager. Widget buttons launch AppwidgetControlsActivity with a playback command as
 * the action.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.appwidgets.AppWidgetProvider4x1;
import com.evnelio.app.mp3cscp.appwidgets.AppWidgetProvider4x2;
import com.evnelio.app.mp3cscp.appwidgets.AppWidgetProvider4x4;
import com.evnelio.app.mp3cscp.appwidgets.AppwidgetControlsActivity;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.evnelio.app.mp3cscp.player.PlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the last playback state (a SongInfo) and draws it into every player widget: texts in the
 * widget's colours, rounded album art, play/pause, repeat and shuffle icons, rating stars and
 * position. The buttons go through AppwidgetControlsActivity to the service's commands.
 */
public class WidgetStateSaver {
    /**
     * Shared by every caller; reads and writes go through the class monitor, which the
     * synchronized reset also uses. null means no state, which draw shows as an empty playlist.
     */
    private static SongInfo songInfo;

    /** Forgets the saved state. */
    public static synchronized void reset() {
        songInfo = null;
    }

    /** Keeps the state and redraws every widget with it. */
    public static void save(SongInfo info) {
        synchronized (WidgetStateSaver.class) {
            songInfo = info;
        }
        // Only the context is taken from info here, and info must not be null; updateWidgets
        // rereads the field, so it draws whichever state is saved when it runs.
        updateAll(info.context);
    }

    /** The same as save; BootCompleteReceiver rebuilds the widgets with it. */
    public static void applySongInfo(SongInfo info) {
        save(info);
    }

    public static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each size has its own preference prefix and layout; a prefix must match the one its
        // provider passes on update and delete, as AppWidgetProvider4x4 does with "widget_4x4_".
        updateWidgets(context, "widget_4x1_", R.layout.appwidget_4x1,
                manager.getAppWidgetIds(new ComponentName(context, AppWidgetProvider4x1.class)));
        updateWidgets(context, "widget_4x2_", R.layout.appwidget_4x2,
                manager.getAppWidgetIds(new ComponentName(context, AppWidgetProvider4x2.class)));
        updateWidgets(context, "widget_4x4_", R.layout.appwidget_4x4,
                manager.getAppWidgetIds(new ComponentName(context, AppWidgetProvider4x4.class)));
    }

    public static void updateWidgets(Context context, String prefix, int layoutId, int[] ids) {
        SongInfo info;
        synchronized (WidgetStateSaver.class) {
            // Copies the reference under the lock, so one drawing pass sees a single state even if
            // save runs meanwhile.
            info = songInfo;
        }
        ArrayList<WidgetEntry> widgets = new ArrayList<>();
        WidgetEntry.loadWidgets(context, widgets, prefix, layoutId, ids);
        // Returning here skips the art decode when no entry was loaded for these ids.
        if (widgets.isEmpty()) {
            return;
        }
        // Decoded once and shared by every widget of this size.
        Bitmap art = info == null ? null : loadArt(context, info.albumId);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (WidgetEntry entry : widgets) {
            entry.artwork = art;
            draw(context, entry, info);
            manager.updateAppWidget(entry.widgetId, entry.remoteViews);
        }
    }

    public static void deleteWidgets(Context context, String prefix, int[] ids) {
        WidgetPreferences.deleteWidgetPrefs(context, prefix, ids);
    }

    private static void draw(Context context, WidgetEntry entry, SongInfo info) {
        RemoteViews views = entry.remoteViews;
        // Colours come from each widget's own entry, so they are applied in the empty state too.
        views.setTextColor(R.id.title, entry.titleColor);
        views.setTextColor(R.id.artist, entry.artistColor);
        views.setTextColor(R.id.album, entry.albumColor);
        // A missing title counts as no song: placeholder text, hidden artist and album, a default
        // position and an empty progress bar.
        if (info == null || info.title == null) {
            views.setTextViewText(R.id.title, context.getString(R.string.emptyplaylist));
            views.setViewVisibility(R.id.artist, View.GONE);
            views.setViewVisibility(R.id.album, View.GONE);
            views.setTextViewText(R.id.tracknum, context.getString(R.string.default_queue_pos));
            views.setTextViewText(R.id.pos, "--:--");
            views.setProgressBar(R.id.progress, 1000, 0, false);
        } else {
            views.setViewVisibility(R.id.artist, View.VISIBLE);
            views.setViewVisibility(R.id.album, View.VISIBLE);
            views.setTextViewText(R.id.title, info.title);
            views.setTextViewText(R.id.artist, info.artist);
            views.setTextViewText(R.id.album, info.album);
            views.setTextViewText(R.id.tracknum, info.position + "/" + info.playlistLengthMode);
            // Clamps negative positions to 0 and turns ms into whole seconds, so 95,000 ms shows
            // as 1:35.
            views.setTextViewText(R.id.pos, DateUtils.formatElapsedTime(Math.max(info.seekPosition, 0) / 1000));
            // Uses a 0 to 1000 scale: 90,000 ms into a 180,000 ms song gives 500. A zero or
            // negative duration shows 0 instead of dividing by it.
            views.setProgressBar(R.id.progress, 1000,
                    info.duration > 0 ? (int) (1000 * Math.max(info.seekPosition, 0) / info.duration) : 0, false);
        }
        if (entry.artwork != null) {
            views.setImageViewBitmap(R.id.album_art, entry.artwork);
        } else {
            views.setImageViewResource(R.id.album_art, R.drawable.ic_widget_cover);
        }
        boolean playing = info != null && info.playing;
        views.setImageViewResource(R.id.play_all, playing ? R.drawable.ic_pause : R.drawable.ic_play);
        // With no state, repeat reads as off; any value other than REPEAT_ALL or REPEAT_CURRENT
        // draws the off icon.
        int repeatMode = info == null ? PlaybackService.REPEAT_OFF : info.repeatMode;
        views.setImageViewResource(R.id.repeat, repeatMode == PlaybackService.REPEAT_ALL ? R.drawable.ic_repeat
                : repeatMode == PlaybackService.REPEAT_CURRENT ? R.drawable.ic_repeat_once : R.drawable.ic_repeat_off);
        views.setImageViewResource(R.id.shuffle, info != null && info.shuffleMode != PlaybackService.SHUFFLE_OFF
                ? R.drawable.ic_shuffle_pressed : R.drawable.ic_shuffle);
        // INVISIBLE hides repeat and shuffle together but keeps their space in the layout.
        int visibility = entry.hideRepeat ? View.INVISIBLE : View.VISIBLE;
        views.setViewVisibility(R.id.repeat, visibility);
        views.setViewVisibility(R.id.shuffle, visibility);
        int[] stars = {R.id.rating_btn_1, R.id.rating_btn_2, R.id.rating_btn_3, R.id.rating_btn_4, R.id.rating_btn_5};
        float rating = info == null ? 0 : info.rating;
        // Fills stars in halves: a rating of 3.5 gives three full stars, a half fourth star and an
        // empty fifth.
        for (int i = 0; i < stars.length; i++) {
            views.setImageViewResource(stars[i], rating >= i + 1 ? R.drawable.vd_star
                    : rating >= i + 0.5f ? R.drawable.ic_star_half : R.drawable.vd_star_empty);
        }
        views.setOnClickPendingIntent(R.id.play_all, command(context, PlaybackService.CMD_TOGGLE_PAUSE));
        views.setOnClickPendingIntent(R.id.next, command(context, PlaybackService.CMD_NEXT));
        views.setOnClickPendingIntent(R.id.previous, command(context, PlaybackService.CMD_PREVIOUS));
        views.setOnClickPendingIntent(R.id.repeat, command(context, PlaybackService.CMD_REPEAT));
        views.setOnClickPendingIntent(R.id.shuffle, command(context, PlaybackService.CMD_SHUFFLE));
        // Without tapArtwork, no click intent is set on the art here.
        if (entry.tapArtwork) {
            views.setOnClickPendingIntent(R.id.album_art, PendingIntent.getActivity(context, 0,
                    new Intent(context, PlayerActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), MusicUtils.getPendingIntentFlags()));
        }
    }

    private static PendingIntent command(Context context, String action) {
        Intent intent = new Intent(context, AppwidgetControlsActivity.class).setAction(action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is derived from the action, so each command gets its own PendingIntent.
        return PendingIntent.getActivity(context, action.hashCode(), intent, MusicUtils.getPendingIntentFlags());
    }

    /** The album's cached art with rounded corners, or null when there is none. */
    private static Bitmap loadArt(Context context, long albumId) {
        // getAlbumFile returns the marker path when only the marker exists, so the suffix test
        // turns "no art" into null and the default cover.
        File file = AlbumArtCache.getAlbumFile(context, albumId);
        if (!file.exists() || file.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Draws an opaque rounded rectangle with a 40 px corner radius on the transparent bitmap.
        // SRC_IN then keeps the album pixels only where that shape was drawn, leaving the corners
        // transparent.
        canvas.drawRoundRect(new RectF(rect), 40, 40, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
