package com.evnelio.app.mp3cscp.databases.playlist;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.playlist.members.MemberDao;
import app.playlist.PlaylistDao;

/**
 * Abstract database that exposes the playlist and member DAOs; the concrete subclass supplies the
 * instances.
 */
public abstract class PlaylistDatabase extends RoomDatabase {
    private static PlaylistDatabase instance;

    public abstract PlaylistDao getPlaylistDao();
    public abstract MemberDao getMemberDao();

    /**
     * The one database of file "Playlists", shared by PlaylistRepository and SongRepository.
     * Some callers read it on the UI thread, so main-thread queries are allowed.
     */
    public static synchronized PlaylistDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), PlaylistDatabase.class, "Playlists")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
