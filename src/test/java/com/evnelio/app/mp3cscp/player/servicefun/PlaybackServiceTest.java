/*
 * Exercises PlaybackService through the MusicUtils binding. A small content provider is registered
 * under the "media" authority, and ShadowMediaPlayer is told that each song's file lasts one
 * minute. Setup creates the service, maps its binder so bindToService connects to it, and idles so
 * MusicUtils.service is set. Tests advance the main looper clock with idleSeconds, so playback
 * time passes and completions fire. They then check queue position, audio id, player state,
 * broadcasts, saved preferences and the foreground notification. Teardown unbinds and closes the
 * database.
 */
package com.evnelio.app.mp3cscp.player.servicefun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.NowPlayingCursor;
import com.evnelio.app.mp3cscp.player.PlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import media.playback.MediaPlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import app.MainScreenDriver;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The created service object, kept so tests can reach its player field and its shadow's
     * notification and stop state.
     */
    private PlaybackService playbackService;
    /**
     * Handle from MusicUtils.bindToService, released in teardown.
     */
    private MusicUtils.ServiceBinding binding;

    /** Two one-minute songs, answered by _id. */
    public static class Songs extends ContentProvider {
        /**
         * Column order of each ROWS entry; query maps every requested projection name to its index
         * here.
         */
        static final List<String> COLUMNS = Arrays.asList("_id", "title", "artist", "artist_id", "album", "album_id", "_data");
        /**
         * Both songs share artist id 3 and album id 5; their _data paths are the ones given media
         * info in setup.
         */
        static final Object[][] ROWS = {
                {1L, "One", "Artist", 3L, "Album", 5L, "/music/one.mp3"},
                {2L, "Two", "Artist", 3L, "Album", 5L, "/music/two.mp3"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                if (args == null || Arrays.asList(args).contains(String.valueOf(row[0]))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Every projection name must be in COLUMNS; an unknown name gives index -1
                        // and throws.
                        values[i] = row[COLUMNS.indexOf(projection[i])];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void bind() {
        // "media" is the MediaStore authority, so MediaStore URIs resolve to Songs.
        Robolectric.buildContentProvider(Songs.class).create("media");
        for (Object[] row : Songs.ROWS) {
            // MediaInfo(60000, 0) gives each path a 60 s duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) row[6]), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        playbackService = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), playbackService.onBind(null));
        binding = MusicUtils.bindToService(app, null);
        // Runs the connection callback so MusicUtils.service is set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unbind() throws Exception {
        MusicUtils.unbindFromService(binding);
        MainScreenDriver.closeDatabase();
    }

    @Test
    public void playsTheQueueWithRepeatModesAndSeek() throws Exception {
        MusicUtils.playAll(app, new long[]{1, 2}, 0);
        MediaPlaybackService service = MusicUtils.service;
        assertTrue(service.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playbackService.player).getState());
        // sent() scans every broadcast recorded so far, so this passes if a playstate change was
        // sent at any point.
        assertTrue(sent(PlaybackService.PLAYSTATE_CHANGED));
        assertNotNull(shadowOf(playbackService).getLastForegroundNotification());
        assertEquals("One", service.getTrackName());

        service.next();
        assertEquals(1, service.getQueuePosition());
        assertEquals(2, service.getAudioId());
        assertEquals(30000, service.seek(30000));
        // idleSeconds(0) runs tasks already due without moving the clock, letting the seek settle.
        idleSeconds(0);
        assertEquals(30000, service.getPosition());

        // repeat current: the song starts over
        service.setRepeatMode(PlaybackService.REPEAT_CURRENT);
        // From 30 s, 31 more seconds pass the end of the 60 s song, so completion fires and
        // repeat-current restarts song 2 at position 1.
        idleSeconds(31);
        assertEquals(1, service.getQueuePosition());
        assertTrue(service.isPlaying());
        // repeat all: after the last song comes the first
        service.setRepeatMode(PlaybackService.REPEAT_ALL);
        // 60 s is one full song: song 2 ends and repeat-all wraps to position 0.
        idleSeconds(60);
        assertEquals(0, service.getQueuePosition());
        assertTrue(service.isPlaying());
        // repeat off: playback ends after the last song
        service.setRepeatMode(PlaybackService.REPEAT_OFF);
        // next moves to song 2, the last in the queue; 61 s later it completes with nothing after
        // it.
        service.next();
        idleSeconds(61);
        assertFalse(service.isPlaying());
        // After completion the player is left PREPARED, not STARTED.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(playbackService.player).getState());
        assertTrue(sent(PlaybackService.PLAYBACK_COMPLETE));
    }

    @Test
    public void queueEditsFollowTheCurrentSong() throws Exception {
        // Queue 1, 2, 1 starting at position 1, so song 2 is current.
        MusicUtils.playAll(app, new long[]{1, 2, 1}, 1);
        MediaPlaybackService service = MusicUtils.service;
        NowPlayingCursor cursor = new NowPlayingCursor(service, new String[]{"_id", "title"}, app);
        // The cursor has one row per queue entry, so the duplicate id counts twice and the last
        // row is the second song 1.
        assertEquals(3, cursor.getCount());
        cursor.moveToLast();
        assertEquals("One", cursor.getString(1));

        // Moving the current entry from 1 to 0 gives queue 2, 1, 1, and the position follows song
        // 2 to 0.
        service.moveQueueItem(1, 0);
        assertEquals(0, service.getQueuePosition());
        // every occurrence of song 1 goes; song 2 keeps playing
        assertEquals(2, service.removeTrack(1));
        assertEquals(1, service.getQueueLength());
        assertEquals(2, service.getAudioId());
        assertTrue(service.isPlaying());
        // removing the last song stops playback
        assertEquals(1, service.removeTracks(0, 0));
        // An audio id of -1 and a null data path mark an empty queue.
        assertEquals(-1, service.getAudioId());
        assertFalse(service.isPlaying());
        assertNull(service.getDataPath());
    }

    @Test
    public void previousShuffleAndPartyShuffleFollowTheRules() throws Exception {
        MusicUtils.playAll(app, new long[]{1, 2}, 0);
        MediaPlaybackService service = MusicUtils.service;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Starting playback saves the current song's id, 1, under this preference key.
        assertEquals(1, prefs.getLong(app.getString(R.string.current_playing_song_id_key), -1));
        // previous from the first song wraps to the last
        service.previous();
        assertEquals(2, service.getAudioId());
        // shuffle: next takes the one song not yet played, previous goes back to where it came from
        service.setShuffleMode(PlaybackService.SHUFFLE_ON);
        service.next();
        // In the queue {1, 2} with song 2 current, song 1 is the only one not yet played.
        assertEquals(1, service.getAudioId());
        service.previous();
        assertEquals(2, service.getAudioId());
        // The shuffle mode is saved to preferences too.
        assertEquals(PlaybackService.SHUFFLE_ON, prefs.getInt(app.getString(R.string.shuffle_mode_key), -1));

        // party shuffle fills the queue from the library and keeps it filled
        MusicUtils.togglePartyShuffle();
        assertEquals(PlaybackService.SHUFFLE_PARTY, MusicUtils.getPartyShuffleMode());
        // The filled length depends on the library, so only "more than two" is required.
        int filled = service.getQueueLength();
        assertTrue(filled > 2);
        assertTrue(service.isPlaying());
        service.next();
        assertEquals(1, service.getQueuePosition());
        // Moving to the next song appends one more, so the queue grows by exactly one.
        assertEquals(filled + 1, service.getQueueLength());
        MusicUtils.togglePartyShuffle();
        // Toggling again gives shuffle off, not the shuffle-on mode set before party shuffle.
        assertEquals(PlaybackService.SHUFFLE_OFF, MusicUtils.getPartyShuffleMode());
    }

    @Test
    public void notificationShowsTheTrackAndItsActionsWork() throws Exception {
        MusicUtils.playAll(app, new long[]{1, 2}, 0);
        MediaPlaybackService service = MusicUtils.service;
        // Kept from before the art change; the action intents sent at the end come from this first
        // notification.
        Notification notification = shadowOf(playbackService).getLastForegroundNotification();
        assertEquals("One", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // with the album's art saved, the notification shows it unless the setting is off
        File art = AlbumArtCache.getAlbumFile(app, 5);
        art.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(art)) {
            // Writes a 4x4 PNG at the path AlbumArtCache gives for album 5.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Asks the service to rebuild its notification; idleSeconds(0) delivers the broadcast.
        app.sendBroadcast(new Intent(PlaybackService.CMD_NOTIFICATION_UPDATE));
        idleSeconds(0);
        assertNotNull(shadowOf(playbackService).getLastForegroundNotification().getLargeIcon());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.artwork_notification_key), false).commit();
        app.sendBroadcast(new Intent(PlaybackService.CMD_NOTIFICATION_UPDATE));
        idleSeconds(0);
        assertNull(shadowOf(playbackService).getLastForegroundNotification().getLargeIcon());

        // From song 1, action 2 moves to song 2 and action 0 back to song 1. Action 1 toggles
        // pause and play, and action 3 stops playback and stops the service itself.
        notification.actions[2].actionIntent.send();
        idleSeconds(0);
        assertEquals(2, service.getAudioId());
        notification.actions[0].actionIntent.send();
        idleSeconds(0);
        assertEquals(1, service.getAudioId());
        notification.actions[1].actionIntent.send();
        idleSeconds(0);
        assertFalse(service.isPlaying());
        notification.actions[1].actionIntent.send();
        idleSeconds(0);
        assertTrue(service.isPlaying());
        notification.actions[3].actionIntent.send();
        idleSeconds(0);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(playbackService).isStoppedBySelf());
    }

    private void idleSeconds(int seconds) {
        // Advances the main looper clock by the given seconds and runs every task due in that
        // time; 0 runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean sent(String action) {
        // The shadow keeps every broadcast the app has sent since the test began.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
