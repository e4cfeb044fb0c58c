package app.playlist.members;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Data access for the Members table: the songs of each playlist, keyed by playlist id, song id and
 * type. The rating queries count a bound as inclusive ("at least" is >=, "at most" is <=).
 */
public interface MemberDao {
    void insert(Song member);

    void insertAll(Song... members);

    void updateAll(Song... members);

    void deleteBySongId(long songId);

    void deleteByPlaylistSongType(long playlistId, long songId, String type);

    void deleteByPlaylistAndType(long playlistId, String type);

    /**
     * Moves every row of the song and type into the given playlist.
     */
    void updatePlaylistForSong(long playlistId, long songId, String type);

    Song getMemberByKey(long playlistId, long songId, String type);

    int countMemberOf(long playlistId, long songId, String type);

    /**
     * The ids are matched as text, so pass them as strings.
     */
    int countSongsByIdsAndType(List songIds, String type);

    int countByPlaylist(long playlistId);

    long sumDurationByPlaylist(long playlistId);

    float getRating(long playlistId, long songId, String type);

    List<Song> getMembersByPlaylist(long playlistId);

    List<Song> getMembersOfPlaylist(long playlistId);

    List<Long> getSongIdsByPlaylist(long playlistId);

    List<Long> getDistinctSongIds();

    List<Song> getMembersRatedAtLeast(long playlistId, float rating);

    List<Song> getRatedAtMost(long playlistId, float rating);

    int countRatedAtLeast(long playlistId, float rating);

    int countRatedAtMost(long playlistId, float rating);

    long sumDurationRatedAtLeast(long playlistId, float rating);

    long sumDurationRatedAtMost(long playlistId, float rating);

    LiveData<List<Song>> getRecentlyPlayedLive(long playlistId);

    LiveData<List<Song>> getRatedAtLeastAscLive(long playlistId, float rating, String sortField);

    LiveData<List<Song>> getRatedAtLeastDescLive(long playlistId, float rating, String sortField);

    LiveData<List<Song>> getRatedAtMostAscLive(long playlistId, float rating, String sortField);

    LiveData<List<Song>> getRatedAtMostDescLive(long playlistId, float rating, String sortField);
}
