package app.playlist.members;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.databases.playlist.PlaylistDatabase;

import app.playlist.PlaylistDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the playlists (Members table) in the shared playlist database. Reserved playlists:
 * 1 recently played, 2 favourites, 3 rated songs (holds every rating), 4 recently added; user
 * playlists from 100 on. A member carries its playlist's type. Every call queries the database, so
 * callers run it off the UI thread.
 */
public class SongRepository {

    private static MemberDao getDao(Context context) {
        return PlaylistDatabase.getInstance(context).getMemberDao();
    }

    /**
     * Adds the songs not yet in the user playlist and returns how many were added (0 when all were
     * already there).
     */
    public static int addSongsToPlaylist(Context context, long[] songIds, long playlistId) {
        MemberDao dao = getDao(context);
        int added = 0;
        for (long songId : songIds) {
            if (dao.countMemberOf(playlistId, songId, "USER") == 0) {
                addMember(context, dao, playlistId, songId, "USER");
                added++;
            }
        }
        updateStats(context, playlistId);
        return added;
    }

    public static void deletePlaylistSongs(Context context, long playlistId, String type) {
        getDao(context).deleteByPlaylistAndType(playlistId, type);
    }

    /**
     * Merges user playlist fromId into intoId: the songs intoId lacks are added, and when any were,
     * fromId's songs are removed. Returns the count added.
     */
    public static int removeSong(Context context, long fromId, long intoId) {
        MemberDao dao = getDao(context);
        List<Long> songs = dao.getSongIdsByPlaylist(fromId);
        long[] songIds = new long[songs.size()];
        for (int i = 0; i < songIds.length; i++) {
            songIds[i] = songs.get(i);
        }
        int added = addSongsToPlaylist(context, songIds, intoId);
        if (added > 0) {
            dao.deleteByPlaylistAndType(fromId, "USER");
        }
        return added;
    }

    /**
     * Removes the songs from the playlist and returns how many were in it.
     */
    public static int removeFromPlaylist(Context context, long[] songIds, long playlistId) {
        MemberDao dao = getDao(context);
        String type = typeOf(playlistId);
        int removed = 0;
        for (long songId : songIds) {
            if (dao.countMemberOf(playlistId, songId, type) > 0) {
                dao.deleteByPlaylistSongType(playlistId, songId, type);
                removed++;
            }
        }
        updateStats(context, playlistId);
        return removed;
    }

    public static List<Long> getAllSongIds(Context context) {
        return getDao(context).getDistinctSongIds();
    }

    public static void deleteSong(Context context, long songId) {
        getDao(context).deleteBySongId(songId);
    }

    public static int getSongCount(Context context, long playlistId) {
        return getDao(context).countByPlaylist(playlistId);
    }

    public static long getTotalDuration(Context context, long playlistId) {
        return getDao(context).sumDurationByPlaylist(playlistId);
    }

    public static int getRatedSongCount(Context context, long playlistId, float rating) {
        return getDao(context).countRatedAtLeast(playlistId, rating);
    }

    public static long getRatedDuration(Context context, long playlistId, float rating) {
        return getDao(context).sumDurationRatedAtLeast(playlistId, rating);
    }

    public static int getRatedSongCountInverted(Context context, long playlistId, float rating) {
        return getDao(context).countRatedAtMost(playlistId, rating);
    }

    public static long getRatedDurationInverted(Context context, long playlistId, float rating) {
        return getDao(context).sumDurationRatedAtMost(playlistId, rating);
    }

    public static boolean containsSong(Context context, long playlistId, long songId, String type) {
        return getDao(context).countMemberOf(playlistId, songId, type) > 0;
    }

    /**
     * Adds a song to playlist 4; dateAdded is the MediaStore date_added in seconds.
     */
    public static void addRecentlyAddedSong(Context context, long songId, long duration, long dateAdded) {
        MemberDao dao = getDao(context);
        Song song = new Song(4L, songId, "RECENTLY_ADDED", duration);
        song.setPosition(dao.countByPlaylist(4L));
        song.setDateAdded(String.valueOf(dateAdded));
        dao.insert(song);
    }

    /**
     * Puts the song at the top of "Recently played" (playlist 1), counting the play.
     */
    public static void recordPlay(Context context, long songId, long duration) {
        MemberDao dao = getDao(context);
        String now = String.valueOf(System.currentTimeMillis());
        Song song = dao.getMemberByKey(1L, songId, "RECENT_PLAYED");
        if (song == null) {
            song = new Song(1L, songId, "RECENT_PLAYED", duration);
            song.setPosition(dao.countByPlaylist(1L));
            song.setDateAdded(now);
            song.setPlayCount(1);
            song.setLastPlayedAt(now);
            dao.insert(song);
        } else {
            song.setPlayCount(song.getPlayCount() + 1);
            song.setLastPlayedAt(now);
            dao.updateAll(song);
        }
        PlaylistDatabase.getInstance(context).getPlaylistDao().updateStats(1L,
                getSongCount(context, 1L), getTotalDuration(context, 1L));
    }

    /**
     * Empties a smart playlist before it is filled again.
     */
    public static void refreshSmartPlaylist(Context context, long playlistId, String type) {
        getDao(context).deleteByPlaylistAndType(playlistId, type);
    }

    /**
     * Stores the song's rating in playlist 3 and recounts that playlist under its rule.
     */
    public static void setRating(Context context, long songId, float rating) {
        MemberDao dao = getDao(context);
        Song song = dao.getMemberByKey(3L, songId, "RATED_SONGS");
        if (song == null) {
            song = new Song(3L, songId, "RATED_SONGS", getDuration(context, songId));
            song.setPosition(dao.countByPlaylist(3L));
            song.setDateAdded(String.valueOf(System.currentTimeMillis()));
            song.setRating(rating);
            dao.insert(song);
        } else {
            song.setRating(rating);
            dao.updateAll(song);
        }
        updateStats(context, 3L);
    }

    public static float getRating(Context context, long songId) {
        return getDao(context).getRating(3L, songId, "RATED_SONGS");
    }

    /**
     * Songs of playlist 3 rated at most the given rating: the rule "less than", which callers
     * pick when rated_songs_LG_key is true.
     */
    public static List<Song> getRatedSongsAbove(Context context, float rating) {
        return getDao(context).getRatedAtMost(3L, rating);
    }

    /**
     * Songs of playlist 3 rated at least the given rating (rated_songs_LG_key false).
     */
    public static List<Song> getRatedSongsBelow(Context context, float rating) {
        return getDao(context).getMembersRatedAtLeast(3L, rating);
    }

    public static List<Song> getPlaylistSongs(Context context, long playlistId) {
        return getDao(context).getMembersByPlaylist(playlistId);
    }

    public static List<Song> getPlaylistSongList(Context context, long playlistId) {
        return getDao(context).getMembersOfPlaylist(playlistId);
    }

    /**
     * The playlist's songs as LiveData, last played first.
     */
    public static LiveData<List<Song>> getPlaylistSongsLive(Context context, long playlistId) {
        return getDao(context).getRecentlyPlayedLive(playlistId);
    }

    public static LiveData<List<Song>> getSongsRatedAtMost(Context context, String sortField, float rating, boolean descending) {
        MemberDao dao = getDao(context);
        return descending ? dao.getRatedAtMostDescLive(3L, rating, sortField) : dao.getRatedAtMostAscLive(3L, rating, sortField);
    }

    public static LiveData<List<Song>> getSongsRatedAtLeast(Context context, String sortField, float rating, boolean descending) {
        MemberDao dao = getDao(context);
        return descending ? dao.getRatedAtLeastDescLive(3L, rating, sortField) : dao.getRatedAtLeastAscLive(3L, rating, sortField);
    }

    /**
     * How many of the songs are members of the given type.
     */
    public static int countInPlaylist(Context context, long[] songIds, String type) {
        List<String> ids = new ArrayList<String>();
        for (long songId : songIds) {
            ids.add(String.valueOf(songId));
        }
        return getDao(context).countSongsByIdsAndType(ids, type);
    }

    /**
     * Adds the songs to favourites (playlist 2), or removes them; returns how many changed.
     */
    public static int updateFavorites(Context context, long[] songIds, boolean remove) {
        MemberDao dao = getDao(context);
        int changed = 0;
        for (long songId : songIds) {
            boolean favorite = dao.countMemberOf(2L, songId, "FAVORITE") > 0;
            if (remove && favorite) {
                dao.deleteByPlaylistSongType(2L, songId, "FAVORITE");
                changed++;
            } else if (!remove && !favorite) {
                addMember(context, dao, 2L, songId, "FAVORITE");
                changed++;
            }
        }
        updateStats(context, 2L);
        return changed;
    }

    /**
     * Adds the song to favourites, or removes it when it is there; true when it was added.
     */
    public static boolean toggleFavorite(Context context, long songId, boolean updateStats) {
        MemberDao dao = getDao(context);
        boolean added = dao.countMemberOf(2L, songId, "FAVORITE") == 0;
        if (added) {
            addMember(context, dao, 2L, songId, "FAVORITE");
        } else {
            dao.deleteByPlaylistSongType(2L, songId, "FAVORITE");
        }
        if (updateStats) {
            updateStats(context, 2L);
        }
        return added;
    }

    private static void addMember(Context context, MemberDao dao, long playlistId, long songId, String type) {
        Song song = new Song(playlistId, songId, type, getDuration(context, songId));
        song.setPosition(dao.countByPlaylist(playlistId));
        song.setDateAdded(String.valueOf(System.currentTimeMillis()));
        dao.insert(song);
    }

    private static String typeOf(long playlistId) {
        switch ((int) playlistId) {
            case 1: return "RECENT_PLAYED";
            case 2: return "FAVORITE";
            case 3: return "RATED_SONGS";
            case 4: return "RECENTLY_ADDED";
            default: return "USER";
        }
    }

    // The song's length in ms from MediaStore, 0 when it is not there.
    private static long getDuration(Context context, long songId) {
        long duration = 0;
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{"duration"}, "_id=?", new String[]{String.valueOf(songId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                duration = cursor.getLong(0);
            }
            cursor.close();
        }
        return duration;
    }

    // Writes the playlist's count and total length; playlist 3 counts only the songs its rating
    // rule (rated_songs_rating_key, rated_songs_LG_key true = at most) lets in.
    private static void updateStats(Context context, long playlistId) {
        PlaylistDao playlistDao = PlaylistDatabase.getInstance(context).getPlaylistDao();
        if (playlistId == 3L) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            float rating = prefs.getFloat(context.getString(R.string.rated_songs_rating_key), 0f);
            if (prefs.getBoolean(context.getString(R.string.rated_songs_LG_key), false)) {
                playlistDao.updateStats(3L, getRatedSongCountInverted(context, 3L, rating), getRatedDurationInverted(context, 3L, rating));
            } else {
                playlistDao.updateStats(3L, getRatedSongCount(context, 3L, rating), getRatedDuration(context, 3L, rating));
            }
            return;
        }
        playlistDao.updateStats(playlistId, getSongCount(context, playlistId), getTotalDuration(context, playlistId));
        playlistDao.updateLastModified(playlistId, String.valueOf(System.currentTimeMillis()));
    }
}
