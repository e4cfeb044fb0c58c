/*
 * Keeps one process-wide handle on the playback service and passes the screens' requests through
 * it. bindToService starts the service, binds with a wrapping connection that stores the binder
 * proxy in the static service fields, and records the token. unbindFromService undoes one binding
 * and clears those fields once no token is left, so every other method must cope with a null
 * service. Player queries fall back to -1, SHUFFLE_OFF or doing nothing when nothing is bound or a
 * remote call fails. The MediaStore helpers turn album, artist, genre or any song cursor into long
 * arrays of song ids, which playAll, shuffleAll and the queue helpers pass to the service.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.evnelio.app.mp3cscp.player.PlayerActivity;

import java.util.HashSet;

import media.playback.MediaPlaybackService;

/**
 * Static façade over the playback service: binding, the current song, the queue and the song id
 * lists the screens hand to it. The service's binder methods are called by the meanings they have
 * (see PlaybackService), not by their names.
 */
public class MusicUtils {
    /** The bound service, or null while nothing is bound. service and sService are the same. */
    public static MediaPlaybackService service;
    public static MediaPlaybackService sService;

    /**
     * Tokens currently bound. ServiceBinding does not override equals, so membership is by
     * identity and a token counts once however often it is passed back.
     */
    private static final HashSet<ServiceBinding> bindings = new HashSet<>();
    /**
     * Application context kept from the last bindToService, so stopPlaybackService can reach the
     * service without a caller context; it stays null until the first bind.
     */
    private static Context appContext;

    /** What bindToService hands out and unbindFromService takes back. */
    public static class ServiceBinding {
        Context context;
        ServiceConnection connection;
    }

    public static class ServiceToken extends ServiceBinding {
    }

    /** Starts the playback service, so it outlives the caller, and binds the caller to it. */
    public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
        // The service is started before binding, so it keeps running after the last unbind until
        // stopPlaybackService stops it.
        appContext = context.getApplicationContext();
        Intent intent = new Intent(context, PlaybackService.class);
        context.startService(intent);
        ServiceToken token = new ServiceToken();
        token.context = context;
        token.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Both static fields get the same proxy, so code reading either name sees the
                // connection.
                service = sService = MediaPlaybackService.Stub.asInterface(binder);
                if (callback != null) {
                    callback.onServiceConnected(name, binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (callback != null) {
                    callback.onServiceDisconnected(name);
                }
                // The caller's callback runs before the fields are cleared, so it can still read
                // the stale proxy.
                service = sService = null;
            }
        };
        // On failure the token is neither recorded nor returned, so a later
        // unbindFromService(null) is a no-op; the service has already been started, though.
        if (!context.bindService(intent, token.connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        bindings.add(token);
        return token;
    }

    public static ServiceToken bindService(Context context, ServiceConnection callback) {
        return bindToService(context, callback);
    }

    public static void unbindFromService(ServiceBinding token) {
        // Returns early for null, a failed bind or a token already unbound, so unbindService is
        // never called twice for one connection.
        if (token == null || !bindings.remove(token)) {
            return;
        }
        token.context.unbindService(token.connection);
        // The fields are cleared only when the last binding goes, because other screens may still
        // be bound.
        if (bindings.isEmpty()) {
            service = sService = null;
        }
    }

    public static void unbindService(ServiceBinding token) {
        unbindFromService(token);
    }

    /** Clears the queue and stops the service once nothing is bound to it any more. */
    public static void stopPlaybackService() {
        // The queue is cleared first, while the proxy may still be bound; with no bind ever made,
        // appContext is null and only that step can happen.
        clearQueue();
        if (appContext != null) {
            appContext.stopService(new Intent(appContext, PlaybackService.class));
        }
    }

    /**
     * Shows the current song in the activity's now-playing view (id nowplaying, with a title
     * TextView), which opens the player; hides it when nothing is loaded. An activity without
     * that view is left as it is.
     */
    public static void updateNowPlaying(final Activity activity) {
        View nowPlaying = activity.findViewById(R.id.nowplaying);
        if (nowPlaying == null) {
            return;
        }
        // -1 covers three cases: nothing loaded, no bound service, or a failed remote call.
        if (getCurrentAudioId() == -1) {
            nowPlaying.setVisibility(View.GONE);
            return;
        }
        TextView title = nowPlaying.findViewById(R.id.title);
        // A failed remote call leaves the old title text in place but still shows the view.
        try {
            if (title != null) {
                title.setText(service.getTrackName());
            }
        } catch (RemoteException ignored) {
        }
        nowPlaying.setOnClickListener(v -> openPlayer(activity));
        nowPlaying.setVisibility(View.VISIBLE);
    }

    private static void openPlayer(Context context) {
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from any other context requires it.
        context.startActivity(new Intent(context, PlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static long getCurrentAudioId() {
        try {
            // -1 is the sentinel for both an unbound service and a failed remote call;
            // updateNowPlaying and getPlayingGenreName test for it.
            return service != null ? service.getAudioId() : -1;
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static long getCurrentSongId() {
        return getCurrentAudioId();
    }

    public static long getCurrentAlbumId() {
        try {
            return service != null ? service.getAlbumId() : -1;
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static long getCurrentArtistId() {
        try {
            return service != null ? service.getArtistId() : -1;
        } catch (RemoteException e) {
            return -1;
        }
    }

    /** The genre name of the current song, or "" when there is none. */
    public static String getPlayingGenreName(Context context) {
        long id = getCurrentAudioId();
        if (id == -1) {
            return "";
        }
        // The song id is narrowed to int because this MediaStore call takes an int; a failed query
        // gives a null cursor and so "".
        Cursor cursor = query(context, MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) id),
                new String[]{MediaStore.Audio.Genres.NAME}, null, null, null);
        String name = "";
        if (cursor != null) {
            // Only the first row is used when the song has several genres.
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    public static int getShuffleMode() {
        try {
            // An unbound service or a failed remote call reads as SHUFFLE_OFF.
            return service != null ? service.getShuffleMode() : PlaybackService.SHUFFLE_OFF;
        } catch (RemoteException e) {
            return PlaybackService.SHUFFLE_OFF;
        }
    }

    public static int getPartyShuffleMode() {
        return getShuffleMode();
    }

    public static int getCurrentShuffleMode() {
        return getShuffleMode();
    }

    public static void togglePartyShuffle() {
        if (service != null) {
            try {
                // Party mode turns off; any other mode, SHUFFLE_ON included, turns into party
                // mode.
                service.setShuffleMode(getShuffleMode() == PlaybackService.SHUFFLE_PARTY ? PlaybackService.SHUFFLE_OFF : PlaybackService.SHUFFLE_PARTY);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void clearQueue() {
        if (service != null) {
            service.clearQueue();
        }
    }

    /** Plays the songs from the position (a negative one picks at random) and opens the player. */
    public static void playAll(Context context, long[] list, int position) {
        // An empty or null list does nothing, so the player does not open on an empty queue.
        if (service == null || list == null || list.length == 0) {
            return;
        }
        try {
            // The list is loaded before play is called, so play starts the new list at the chosen
            // position.
            service.openList(list, position);
            service.play();
        } catch (RemoteException e) {
            // A failed remote call skips opening the player.
            return;
        }
        openPlayer(context);
    }

    public static void playSongs(Context context, long[] list, int position) {
        playAll(context, list, position);
    }

    public static void playAll(Context context, Cursor cursor) {
        playAll(context, getSongListForCursor(cursor), 0);
    }

    public static void playFromCursor(Context context, Cursor cursor, int position) {
        playAll(context, getSongListForCursor(cursor), position);
    }

    public static void playFromPosition(Context context, Cursor cursor, int position) {
        playFromCursor(context, cursor, position);
    }

    public static void shuffleAll(Context context, Cursor cursor) {
        if (service == null) {
            return;
        }
        try {
            // Shuffle is set before the list is opened; if that call fails nothing plays, while an
            // empty cursor leaves shuffle on and plays nothing.
            service.setShuffleMode(PlaybackService.SHUFFLE_ON);
        } catch (RemoteException e) {
            return;
        }
        playAll(context, getSongListForCursor(cursor), -1);
    }

    public static void addToCurrentPlaylist(Context context, long[] list) {
        // The number is passed to the service's replaceQueue unchanged.
        enqueue(list, 3);
    }

    public static void addToNowPlaying(Context context, long[] list) {
        addToCurrentPlaylist(context, list);
    }

    public static void playNext(Context context, long[] list) {
        enqueue(list, 2);
    }

    /**
     * Without a bound service, or when the remote call fails, the songs are silently not queued.
     */
    private static void enqueue(long[] list, int action) {
        if (service != null) {
            try {
                service.replaceQueue(list, action);
            } catch (RemoteException ignored) {
            }
        }
    }

    /** The song ids of the cursor's rows (its audio_id column, else _id); empty for null. */
    public static long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null) {
            return new long[0];
        }
        // Playlist member cursors carry the song id in audio_id, while their _id is the member
        // row, so audio_id takes priority; a cursor with neither column throws.
        int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (column < 0) {
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        long[] list = new long[cursor.getCount()];
        // Rewinds so rows before the cursor's current position are not skipped; the cursor is left
        // past its last row.
        cursor.moveToPosition(-1);
        for (int i = 0; cursor.moveToNext(); i++) {
            list[i] = cursor.getLong(column);
        }
        return list;
    }

    public static long[] getSongIds(Cursor cursor) {
        return getSongListForCursor(cursor);
    }

    public static long[] getSongListForAlbum(Context context, long albumId) {
        // IS_MUSIC=1 leaves out non-music audio; songs are ordered by track number.
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1", albumId,
                MediaStore.Audio.Media.TRACK);
    }

    public static long[] getAlbumSongIds(Context context, long albumId) {
        return getSongListForAlbum(context, albumId);
    }

    public static long[] getSongListForArtist(Context context, long artistId) {
        // Sorted by album, then by track within each album.
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST_ID + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1", artistId,
                MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK);
    }

    public static long[] getArtistSongIds(Context context, long artistId) {
        return getSongListForArtist(context, artistId);
    }

    /** The album ids of the artist's songs (one per song), which AlbumFragment matches against album _id. */
    public static long[] queryArtistSongs(Context context, long artistId) {
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.ARTIST_ID + "=? AND "
                        + MediaStore.Audio.Media.IS_MUSIC + "=1", new String[]{String.valueOf(artistId)}, null);
        // A failed query gives an empty array; for three songs on albums 5, 5 and 9 the result is
        // [5, 5, 9].
        long[] list = new long[cursor == null ? 0 : cursor.getCount()];
        while (cursor != null && cursor.moveToNext()) {
            // Each value is stored at its row position, so the array follows cursor order.
            list[cursor.getPosition()] = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public static long[] getSongListForGenre(Context context, long genreId) {
        // The selection is null, so the -1 argument is never sent; the genre members' audio_id
        // column is what getSongListForCursor picks up.
        return querySongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, null, -1, null);
    }

    /** One id column of the rows matching the selection and its one id argument; never null. */
    private static long[] querySongs(Context context, Uri uri, String column, String selection, long arg, String sortOrder) {
        // The selection must hold exactly one ? because only the single argument is bound.
        Cursor cursor = query(context, uri, new String[]{column}, selection,
                selection == null ? null : new String[]{String.valueOf(arg)}, sortOrder);
        long[] list = getSongListForCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /** A content resolver query that gives null instead of throwing. */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        try {
            // Errors such as a missing storage permission or an unknown URI come back as null, so
            // every caller checks the cursor for null.
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static int getPendingIntentFlags() {
        // IMMUTABLE states the mutability that newer platform levels require for every
        // PendingIntent; UPDATE_CURRENT refreshes the extras of an existing one.
        return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
