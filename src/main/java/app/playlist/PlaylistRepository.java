/*
 * Keeps the app's own playlist table in step with the device media library, through static methods
 * over the shared PlaylistDatabase DAO. It seeds four fixed playlists (ids 1 to 4) and creates,
 * replaces and deletes USER playlists numbered from 100. It imports playlists from MediaStore and
 * removes songs that have left the media library. Member rows are held by SongRepository, so most
 * writes here pair a playlist-row change with a SongRepository call, then refresh the row's stored
 * count and duration through updatePlaylistStats. Most methods catch exceptions and log them
 * through DebugLog rather than passing them to callers.
 */
package app.playlist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.databases.playlist.PlaylistDatabase;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import app.playlist.members.SongRepository;
import p3.SongRatingDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods share the one playlist database, which SongRepository uses as well.
 */
public abstract class PlaylistRepository {

    // Hands out the DAO of the shared playlist database.
    private static PlaylistDao getDatabase(Context context) {
        return PlaylistDatabase.getInstance(context).getPlaylistDao();
    }

    /**
     * Each fixed id is checked on its own, so calling this again only inserts the rows that are
     * absent. One exception aborts the rest of the sequence; it is logged and not rethrown. Only a
     * fresh insert of id 4 triggers an immediate scan for recently added songs.
     */
    public static void createDefaultPlaylists(Context context) {
        PlaylistDao playlistDao = getDatabase(context);
        try {
            if (playlistDao.countById(1L) == 0) {
                PlaylistEntry entry = new PlaylistEntry();
                entry.setId(1L);
                entry.setName(context.getString(R.string.recently_played));
                entry.setType("RECENT_PLAYED");
                entry.setLastUpdated(0L);
                entry.setDateAdded(0L);
                playlistDao.insertPlaylist(entry);
            }
            if (playlistDao.countById(2L) == 0) {
                PlaylistEntry entry = new PlaylistEntry();
                entry.setId(2L);
                entry.setName(context.getString(R.string.favorites));
                entry.setType("FAVORITE");
                entry.setLastUpdated(0L);
                entry.setDateAdded(0L);
                playlistDao.insertPlaylist(entry);
            }
            if (playlistDao.countById(3L) == 0) {
                PlaylistEntry entry = new PlaylistEntry();
                entry.setId(3L);
                entry.setName(context.getString(R.string.rated_songs));
                entry.setType("RATED_SONGS");
                entry.setLastUpdated(0L);
                entry.setDateAdded(0L);
                playlistDao.insertPlaylist(entry);
            }
            if (playlistDao.countById(4L) == 0) {
                PlaylistEntry entry = new PlaylistEntry();
                entry.setId(4L);
                entry.setName(context.getString(R.string.recentlyadded));
                entry.setType("RECENTLY_ADDED");
                entry.setLastUpdated(0L);
                entry.setDateAdded(0L);
                playlistDao.insertPlaylist(entry);
                addRecentlyAdded(context);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * -1 is not positive, so savePlaylist takes its new-playlist branch and assigns a fresh id.
     */
    public static int createPlaylist(Context context, String name, long[] songIds) {
        return savePlaylist(context, -1L, name, songIds);
    }

    /**
     * A positive playlistId rewrites that playlist in place: its row and songs are deleted and the
     * same id is inserted again. Any other id allocates max+1 among USER rows, or 100 when the max
     * is 0. For example, with user playlists 100..105 present the new id is 106. The return value
     * is whatever addSongsToPlaylist reports for the new members.
     */
    public static int savePlaylist(Context context, long playlistId, String name, long[] songIds) {
        long targetId;
        String dateAdded;
        PlaylistDao playlistDao = getDatabase(context);
        if (playlistId > 0) {
            // Read before deletePlaylist runs, because the delete removes the row this value comes
            // from.
            dateAdded = playlistDao.getNameById(playlistId);
            deletePlaylist(context, playlistId);
            targetId = playlistId;
        } else {
            dateAdded = String.valueOf(System.currentTimeMillis());
            long maxId = playlistDao.getMaxId("USER");
            targetId = maxId == 0 ? 100L : maxId + 1;
        }
        PlaylistEntry entry = new PlaylistEntry();
        entry.setId(targetId);
        entry.setName(name);
        entry.setType("USER");
        entry.setSortKey(dateAdded);
        entry.setSearchKey(String.valueOf(System.currentTimeMillis()));
        entry.setDateAdded(0L);
        entry.setLastUpdated(0L);
        // The row must exist before its songs are added under targetId.
        playlistDao.insertPlaylist(entry);
        return SongRepository.addSongsToPlaylist(context, songIds, targetId);
    }

    /**
     * Returns true once both deletions finish without throwing, and false if either one throws.
     * The local flag is never changed from false.
     */
    public static boolean deletePlaylist(Context context, long playlistId) {
        boolean success = false;
        try {
            getDatabase(context).deleteByIdAndType(playlistId, "USER");
            SongRepository.deletePlaylistSongs(context, playlistId, "USER");
            return true;
        } catch (Exception e) {
            DebugLog.logException(e);
            return success;
        }
    }

    public static List<PlaylistEntry> getPlaylists(Context context) {
        return getDatabase(context).getAllByType("USER");
    }

    /**
     * Picks one of four LiveData queries. A non-empty search becomes a LIKE pattern, so "rock"
     * turns into "%rock%". includeCounts chooses the song-count variants. The filter argument is
     * passed through as the DAO's sortKey.
     */
    public static LiveData<List<PlaylistEntry>> getFilteredPlaylistsLive(
            Context context, String filter, String search, boolean includeCounts) {
        PlaylistDao playlistDao = getDatabase(context);
        if (!TextUtils.isEmpty(search)) {
            String pattern = "%" + search + "%";
            return includeCounts
                    ? playlistDao.getFilteredLive("USER", filter, pattern)
                    : playlistDao.searchLive("USER", filter, pattern);
        }
        return includeCounts
                ? playlistDao.getSongsLive("USER", filter)
                : playlistDao.getLive("USER", filter);
    }

    /**
     * A null or empty search returns getAllPlaylists. That call takes no type argument, unlike the
     * USER-typed queries above.
     */
    public static List<PlaylistEntry> searchPlaylists(Context context, String search) {
        PlaylistDao playlistDao = getDatabase(context);
        if (!TextUtils.isEmpty(search)) {
            return playlistDao.searchByName("%" + search + "%");
        }
        return playlistDao.getAllPlaylists();
    }

    /**
     * Walks the MediaStore playlists that have a non-empty name, in name order, and handles only
     * those whose ids appear in idsToKeep. A playlist with no members is skipped and not counted.
     * For one whose name already exists as a USER playlist, replaceExisting decides between
     * delete-and-recreate and merging the songs into it. Returns how many playlists were created,
     * replaced or merged. With no MediaStore rows, or a null cursor, it returns 0.
     */
    public static int importFromMediaStore(Context context, ArrayList<Long> idsToKeep, boolean replaceExisting) {
        long[] songs;
        long existingPlaylistId;
        int imported = 0;
        PlaylistDao playlistDao = getDatabase(context);
        String[] projection = new String[]{"_id", "name"};
        String selection = "name!=''";
        Cursor cursor = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
                projection, selection, null, "name");
        if (cursor != null && cursor.getCount() > 0) {
            int idColumn = cursor.getColumnIndex(projection[0]);
            int nameColumn = cursor.getColumnIndex(projection[1]);
            for (int position = 0; position < cursor.getCount(); position++) {
                cursor.moveToPosition(position);
                long id = cursor.getLong(idColumn);
                if (idsToKeep.contains(id)) {
                    String name = cursor.getString(nameColumn);
                    Uri contentUri = Playlists.Members.getContentUri("external", id);
                    String[] memberProjection = new String[]{"audio_id"};
                    // The selection variable is reused here as the column name for member audio
                    // ids, not as a query filter.
                    selection = "audio_id";
                    Cursor membersCursor = context.getContentResolver().query(
                            contentUri, memberProjection, null, null, Playlists.Members.PLAY_ORDER);
                    if (membersCursor != null && membersCursor.getCount() > 0) {
                        songs = new long[membersCursor.getCount()];

                        int nameCol;
                        try {
                            // Some providers may not expose audio_id on member rows; the fallback
                            // reads _id, and if that column is also absent the exception
                            // propagates to the caller.
                            nameCol = membersCursor.getColumnIndexOrThrow(selection);
                        } catch (IllegalArgumentException unused) {
                            nameCol = membersCursor.getColumnIndexOrThrow("_id");
                        }
                        for (int col = 0; col < membersCursor.getCount(); col++) {
                            membersCursor.moveToPosition(col);
                            songs[col] = membersCursor.getLong(nameCol);
                        }
                        songs = PlayerUtils.uniqueIds(songs);
                        if (playlistExists(context, name)) {
                            existingPlaylistId = playlistDao.getIdByName(name, "USER");
                            if (replaceExisting) {
                                deletePlaylist(context, existingPlaylistId);
                                createPlaylist(context, name, songs);
                                imported++;
                            } else if (SongRepository.addSongsToPlaylist(context, songs, existingPlaylistId) > 0) {
                                imported++;
                            }
                        } else {
                            createPlaylist(context, name, songs);
                            imported++;
                        }
                        // Each member cursor is closed inside the loop, so only one is open at a
                        // time.
                        membersCursor.close();
                    } else if (membersCursor != null) {
                        membersCursor.close();
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return imported;
    }

    /**
     * Runs two steps inside one try block. First it copies every rating in SongRatingDatabase into
     * SongRepository. Then it imports every named MediaStore playlist that has members as a new
     * USER playlist, with no duplicate-name check and no filter list. An exception in either step
     * ends the whole method after logging.
     */
    public static void importM3uPlaylists(Context context) {
        // A denied read permission makes the MediaStore query throw; it is logged like the other
        // imports.
        try {
            SongRatingDatabase ratingDb = new SongRatingDatabase(context);
            ratingDb.open();
            long[] ratedSongIds = ratingDb.getRatedSongIds();
            // A null result skips the rating copy but still lets the playlist import run.
            if (ratedSongIds != null) {
                for (long songId : ratedSongIds) {
                    float rating = ratingDb.getRating(songId);
                    SongRepository.setRating(context, songId, rating);
                }
            }
            // The rating database is closed before any MediaStore query starts.
            ratingDb.close();
            String[] projection = new String[]{"_id", "name"};
            String selection = "name!=''";
            Cursor cursor = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
                    projection, selection, null, "name");
            if (cursor != null && cursor.getCount() > 0) {
                int idColumn = cursor.getColumnIndex(projection[0]);
                int nameColumn = cursor.getColumnIndex(projection[1]);
                for (int position = 0; position < cursor.getCount(); position++) {
                    cursor.moveToPosition(position);
                    long playlistId = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    Uri contentUri = Playlists.Members.getContentUri("external", playlistId);
                    String[] memberProjection = new String[]{"audio_id"};
                    selection = "audio_id";
                    Cursor membersCursor = context.getContentResolver().query(
                            contentUri, memberProjection, null, null, Playlists.Members.PLAY_ORDER);
                    if (membersCursor != null && membersCursor.getCount() > 0) {
                        long[] songIds = new long[membersCursor.getCount()];

                        int nameCol;
                        try {
                            nameCol = membersCursor.getColumnIndexOrThrow(selection);
                        } catch (IllegalArgumentException unused) {
                            nameCol = membersCursor.getColumnIndexOrThrow("_id");
                        }
                        for (int col = 0; col < membersCursor.getCount(); col++) {
                            membersCursor.moveToPosition(col);
                            songIds[col] = membersCursor.getLong(nameCol);
                        }
                        songIds = PlayerUtils.uniqueIds(songIds);
                        // Database creation reserves ids 1-4; user playlist import continues to generate ids.
                        createPlaylist(context, name, songIds);
                        membersCursor.close();
                    } else if (membersCursor != null) {
                        membersCursor.close();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * The name is matched only among USER-typed rows.
     */
    public static boolean playlistExists(Context context, String name) {
        return getDatabase(context).countByNameAndType(name, "USER") > 0;
    }

    /**
     * Returns the number of member rows removed, or 0 if anything throws. The playlist's stats are
     * recomputed only when at least one row went away.
     */
    public static int removeSongFromPlaylist(Context context, long songId, long playlistId) {
        try {
            PlaylistDao playlistDao = getDatabase(context);
            int deleted = SongRepository.removeSong(context, songId, playlistId);
            if (deleted > 0) {
                playlistDao.deleteByIdAndType(songId, "USER");
                updatePlaylistStats(context, playlistId);
            }
            return deleted;
        } catch (Exception e) {
            DebugLog.logException(e);
            return 0;
        }
    }

    /**
     * Without read permission for audio (READ_MEDIA_AUDIO on API 33+, READ_EXTERNAL_STORAGE
     * below), the method returns silently.
     */
    public static void refreshPlaylists(Context context) {
        // Android 13 (API 33) and later use the per-media READ_MEDIA_AUDIO permission; older
        // releases check READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_AUDIO")
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Runs before the pruning scan, so newly found recent songs are already recorded when
            // stale ids are removed.
            addRecentlyAdded(context);

            String[] projection = new String[]{"_id"};
            String sortOrder = "_id";
            Cursor cursor = context.getContentResolver().query(
                    Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }

            cursor.getCount();
            int idColumn = cursor.getColumnIndex(projection[0]);
            ArrayList<Long> songIds = new ArrayList<>();
            for (int position = 0; position < cursor.getCount(); position++) {
                cursor.moveToPosition(position);
                songIds.add(cursor.getLong(idColumn));
            }
            cursor.close();

            // Any song id SongRepository holds that no longer appears among MediaStore audio ids
            // is deleted. If at least one was deleted, every stored playlist is recounted. Id 3
            // (rated songs) uses the rating-threshold count in place of plain membership.
            boolean missingSongFound = false;
            for (Long ratedSongId : SongRepository.getAllSongIds(context)) {
                if (!songIds.contains(ratedSongId)) {
                    SongRepository.deleteSong(context, ratedSongId);
                    missingSongFound = true;
                }
            }
            if (missingSongFound) {
                List<PlaylistEntry> userPlaylists = getDatabase(context).getAllEntries();
                for (PlaylistEntry playlist : userPlaylists) {
                    if (playlist.getId() == 3) {
                        updateRatedSongs(context);
                    } else {
                        updatePlaylistStats(context, playlist.getId());
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Stores the member count and total duration taken from SongRepository, then stamps the
     * last-modified value with the current time in milliseconds as text.
     */
    public static void updatePlaylistStats(Context context, long playlistId) {
        int songCount = SongRepository.getSongCount(context, playlistId);
        long duration = SongRepository.getTotalDuration(context, playlistId);
        PlaylistDao playlistDao = getDatabase(context);
        playlistDao.updateStats(playlistId, songCount, duration);
        playlistDao.updateLastModified(playlistId, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The rating threshold comes from preferences and defaults to 0.0. A boolean preference,
     * defaulting to false, switches to the inverted count and duration queries. Unlike
     * updatePlaylistStats, this writes no last-modified time.
     */
    public static void updateRatedSongs(Context context) {
        int songCount;
        long duration;
        float rating = PreferenceUtils.getFloat(
                context, context.getString(R.string.rated_songs_rating_key), 0.0F);
        if (PreferenceUtils.getBoolean(context, context.getString(R.string.rated_songs_LG_key), false)) {
            songCount = SongRepository.getRatedSongCountInverted(context, 3L, rating);
            duration = SongRepository.getRatedDurationInverted(context, 3L, rating);
        } else {
            songCount = SongRepository.getRatedSongCount(context, 3L, rating);
            duration = SongRepository.getRatedDuration(context, 3L, rating);
        }
        getDatabase(context).updateStats(3L, songCount, duration);
    }

    /**
     * Scans MediaStore music newest first and adds to playlist 4 each song whose date_added falls
     * inside the configured window and is not already a member. MediaStore date_added is in
     * seconds, so the cutoff is now/1000 minus weeks × 604800. For example, with the preference at
     * 2 the window is 1209600 seconds, so a song added 10 days ago (864000 s) qualifies.
     */
    public static void addRecentlyAdded(Context context) {
        String[] recentProjection = new String[]{"_id", "date_added", "duration"};
        String durationKey = "duration";
        String dateAdded = "date_added";

        try {
            Cursor cursor = context.getContentResolver()
                    .query(Media.EXTERNAL_CONTENT_URI, recentProjection,
                            "is_music = 1", null, dateAdded + " DESC ");
            if (cursor == null) {
                return;
            }

            int count = cursor.getCount();
            int idColumn = cursor.getColumnIndex(recentProjection[0]);
            int dateColumn = cursor.getColumnIndex(dateAdded);
            int durationColumn = cursor.getColumnIndex(durationKey);
            boolean songsAdded = false;
            for (int position = 0; position < count; position++) {
                cursor.moveToPosition(position);
                long audioId = cursor.getLong(idColumn);
                long added = cursor.getLong(dateColumn);
                long itemDuration = cursor.getLong(durationColumn);
                // The preference defaults to 1, meaning one week. It is re-read on every row.
                int howLong = PreferenceUtils.getInt(
                        context, context.getString(R.string.resent_added_key), 1);
                long recentDate = howLong * 604800;
                boolean isRecent = added >= System.currentTimeMillis() / 1000 - recentDate;
                if (isRecent && !SongRepository.containsSong(context, 4L, audioId, "RECENTLY_ADDED")) {
                    SongRepository.addRecentlyAddedSong(context, audioId, itemDuration, added);
                    songsAdded = true;
                }
            }
            cursor.close();
            // Stats for playlist 4 are refreshed only when at least one song was added in this
            // pass.
            if (songsAdded) {
                updatePlaylistStats(context, 4L);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Returns false only when the DAO update throws; the exception is logged.
     */
    public static boolean recordPlay(Context context, long playlistId, String lastModified) {
        try {
            getDatabase(context).updateTimestamp(playlistId, lastModified, String.valueOf(System.currentTimeMillis()));
            return true;
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }
}
