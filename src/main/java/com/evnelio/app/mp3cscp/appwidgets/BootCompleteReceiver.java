/*
 * On BOOT_COMPLETED, restores the widgets' view of the last song without starting playback. It
 * reads the saved song id, position, seek point and play modes from preferences, and looks the
 * song up in MediaStore. It fills a SongInfo marked as not playing. The favorite and rating
 * lookups run on a background thread, and the finished SongInfo is handed to WidgetStateSaver
 * through a Handler on the calling thread.
 */
package com.evnelio.app.mp3cscp.appwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;

import app.playlist.members.SongRepository;
import app.widget.SongInfo;
import app.widget.WidgetStateSaver;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

public class BootCompleteReceiver extends BroadcastReceiver {
    public static void restorePlayback(final Context context) {
        // Every saved value has a default. A song position below 0, such as the default -1, means
        // nothing was saved, and the method returns before any query.
        final long songId = PreferenceUtils.getLong(context, context.getString(R.string.current_playing_song_id_key), -1L);
        int songPosition = PreferenceUtils.getInt(context, context.getString(R.string.current_song_pos_key), -1);
        long seekPosition = PreferenceUtils.getLong(context, context.getString(R.string.current_seek_pos_key), -1L);
        int repeatMode = PreferenceUtils.getInt(context, context.getString(R.string.repeat_mode_key), 0);
        int shuffleMode = PreferenceUtils.getInt(context, context.getString(R.string.shuffle_mode_key), 0);
        int playlistLengthMode = PreferenceUtils.getInt(context, context.getString(R.string.playlist_length_mode_key), 0);
        if (songPosition < 0) {
            return;
        }
        // SongInfo.position gets the saved index plus one, so a saved 4 becomes 5.
        int i = songPosition + 1;
        String[] projection = {"_id", "title", "artist", "album", "album_id", "duration"};
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The id is a long, so the selection text built from it holds only digits and a possible
        // minus sign.
        Cursor cursor = MusicUtils.query(context, uri, projection, "_id=" + songId, null, null);
        // The sleep blocks the calling thread, which is the main thread when this is called from
        // onReceive. Only one retry is made.
        if (cursor == null || cursor.getCount() == 0) {
            // the media store may not be ready right after boot
            SystemClock.sleep(3000L);
            if (cursor != null) {
                cursor.close();
            }
            cursor = MusicUtils.query(context, uri, projection, "_id=" + songId, null, null);
        }
        // If the retry also finds nothing, the widgets are left unchanged.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("title");
            int columnIndex2 = cursor.getColumnIndex("artist");
            int columnIndex3 = cursor.getColumnIndex("album");
            int columnIndex4 = cursor.getColumnIndex("album_id");
            int columnIndex5 = cursor.getColumnIndex("duration");
            final SongInfo songInfo = new SongInfo();
            songInfo.context = context;
            songInfo.albumId = cursor.getLong(columnIndex4);
            songInfo.title = cursor.getString(columnIndex);
            songInfo.artist = cursor.getString(columnIndex2);
            songInfo.album = cursor.getString(columnIndex3);
            songInfo.position = i;
            songInfo.playlistLengthMode = playlistLengthMode;
            songInfo.songId = songId;
            songInfo.repeatMode = repeatMode;
            songInfo.shuffleMode = shuffleMode;
            songInfo.playing = false;
            songInfo.duration = cursor.getLong(columnIndex5);
            songInfo.seekPosition = seekPosition;
            // Handler() binds to the calling thread's Looper, so this method must be called on a
            // thread that has one, as onReceive's main thread does.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both lookups stay off the calling thread, and applySongInfo runs back on the
                    // handler's thread once they finish.
                    songInfo.inFavorites = SongRepository.containsSong(context, 2L, songId, "FAVORITE");
                    songInfo.songStatus = SongRepository.getRating(context, songId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WidgetStateSaver.applySongInfo(songInfo);
                        }
                    });
                }
            }).start();
            // The cursor can be closed while the thread runs, because the thread only uses
            // songInfo and songId.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, or no action at all, is ignored.
        if (action == null || !action.equals("android.intent.action.BOOT_COMPLETED")) {
            return;
        }
        restorePlayback(context);
    }
}
