/*
 * Declares the data-access calls for stored playlist rows. The calls come in two styles: LiveData
 * queries for observers that want updates, and direct calls that return lists, counts, ids or
 * nothing. Most queries take a playlist type string such as USER as a filter.
 */
package app.playlist;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface PlaylistDao {
    void insertPlaylist(PlaylistEntry playlist);

    LiveData<List<PlaylistEntry>> getLive(String type, String sortKey);

    LiveData<List<PlaylistEntry>> getSongsLive(String type, String sortKey);

    LiveData<List<PlaylistEntry>> getFilteredLive(String type, String sortKey, String name);

    LiveData<List<PlaylistEntry>> searchLive(String type, String sortKey, String name);

    List<PlaylistEntry> getAllByType(String type);

    int countById(long idp);

    List<PlaylistEntry> searchByName(String name);

    List<PlaylistEntry> getAllPlaylists();

    void deleteByIdAndType(long id, String type);

    int countByNameAndType(String name, String type);

    /**
     * importFromMediaStore passes a playlist name as the first argument together with type USER,
     * and uses the returned id as the playlist to replace or extend.
     */
    long getIdByName(String date, String type);

    void updateStats(long id, long count, long count2);

    void updateLastModified(long id, String date);

    void updateTimestamp(long id, String type, String date);

    /**
     * savePlaylist treats a result of 0 as meaning there is no USER playlist yet, and then starts
     * numbering at 100.
     */
    long getMaxId(String type);

    String getNameById(long id);

    List<PlaylistEntry> getAllEntries();
}
