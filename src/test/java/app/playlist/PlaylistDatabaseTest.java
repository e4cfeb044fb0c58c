/*
 * Checks the Room playlist database through its DAOs and the SongRepository helpers under
 * Robolectric, one fresh database per test. Each test seeds rows with plain DAO or repository
 * calls and reads them back, so every call goes through the single instance from
 * PlaylistDatabase.getInstance. The built-in playlists are reached by fixed ids: 2 with type
 * "FAVORITE", 3 for rated songs and 4 with type "RECENTLY_ADDED". User playlists use the type
 * "USER" and the ids each test gives them.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evnelio.app.mp3cscp.databases.playlist.PlaylistDatabase;
import com.evnelio.app.mp3cscp.databases.playlist.PlaylistDatabase_Impl;

import app.playlist.members.MemberDao;
import app.playlist.members.Song;
import app.playlist.members.SongRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import app.MainScreenDriver;

/**
 * The Room playlist database and the repository calls the playlist jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {
    /**
     * The application context Robolectric sets up for each test; it is the context every DAO and
     * repository call below uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        // Each test has its own files, so the shared instance is dropped after each.
        MainScreenDriver.closeDatabase();
    }

    /**
     * Looks the DAO up on each call rather than caching it, because closeDatabase drops the shared
     * instance and the next test must reach the newly opened one.
     */
    private PlaylistDao playlists() {
        return PlaylistDatabase.getInstance(context).getPlaylistDao();
    }

    /**
     * Builds a user playlist row with a fixed id so later asserts can name it; a second insert
     * with the same id depends on the DAO's conflict rule.
     */
    private void insertUserPlaylist(long id, String name) {
        PlaylistEntry entry = new PlaylistEntry();
        entry.setId(id);
        entry.setName(name);
        entry.setType("USER");
        playlists().insertPlaylist(entry);
    }

    @Test
    public void playlistsAreInsertedAndFound() {
        assertTrue(PlaylistDatabase.getInstance(context) instanceof PlaylistDatabase_Impl);
        insertUserPlaylist(100L, "Road Mix");
        assertEquals(1, playlists().countById(100L));
        // The lookup is given "road mix" in lower case and still finds "Road Mix", so the name
        // match ignores case.
        assertEquals(100L, playlists().getIdByName("road mix", "USER"));
        assertEquals(100L, playlists().getMaxId("USER"));
        assertEquals("Road Mix", playlists().getAllByType("USER").get(0).getName());
    }

    @Test
    public void membersAreAddedOncePerPlaylistAndSongAndCounted() {
        insertUserPlaylist(100L, "A");
        insertUserPlaylist(101L, "B");
        // Each call returns how many songs were really added: {1,2} adds 2, then {2,3} adds only 3
        // because 2 is already a member, so the count is 1.
        assertEquals(2, SongRepository.addSongsToPlaylist(context, new long[]{1L, 2L}, 100L));
        assertEquals(1, SongRepository.addSongsToPlaylist(context, new long[]{2L, 3L}, 100L));
        // The same song may sit in another playlist: song 1 is already in 100 and is still added
        // to 101.
        assertEquals(1, SongRepository.addSongsToPlaylist(context, new long[]{1L}, 101L));
        assertEquals(3, SongRepository.getSongCount(context, 100L));
        // The stored numTracks of the first USER row follows the member count, so the insert path
        // also updates the playlist row.
        assertEquals(3L, playlists().getAllByType("USER").get(0).getNumTracks());
        // Merging B into A adds nothing new, so B keeps its song.
        assertEquals(0, SongRepository.removeSong(context, 101L, 100L));
        assertEquals(1, SongRepository.getSongCount(context, 101L));
    }

    @Test
    public void recentlyAddedCountsAndDurations() {
        // Arguments are song id, duration and added time; the two durations 1000 and 2500 give the
        // total of 3500 checked below.
        SongRepository.addRecentlyAddedSong(context, 10L, 1000L, 1700000000L);
        SongRepository.addRecentlyAddedSong(context, 11L, 2500L, 1700000100L);
        assertTrue(SongRepository.containsSong(context, 4L, 11L, "RECENTLY_ADDED"));
        assertEquals(2, SongRepository.getSongCount(context, 4L));
        assertEquals(3500L, SongRepository.getTotalDuration(context, 4L));
        // After the refresh, playlist 4 holds none of the two songs added above with these
        // timestamps.
        SongRepository.refreshSmartPlaylist(context, 4L, "RECENTLY_ADDED");
        assertEquals(0, SongRepository.getSongCount(context, 4L));
    }

    @Test
    public void ratingsAndFavouritesReadBack() {
        SongRepository.setRating(context, 7L, 4.5f);
        // A second rating for the same song replaces the first: the read back is 2, not 4.5, and
        // playlist 3 still has one row.
        SongRepository.setRating(context, 7L, 2f);
        assertEquals(2f, SongRepository.getRating(context, 7L), 0f);
        assertEquals(1, SongRepository.getSongCount(context, 3L));

        assertTrue(SongRepository.toggleFavorite(context, 7L, true));
        assertTrue(SongRepository.containsSong(context, 2L, 7L, "FAVORITE"));
        // Of songs 7 and 8 only 7 is a favourite at this point, so the count is 1.
        assertEquals(1, SongRepository.countInPlaylist(context, new long[]{7L, 8L}, "FAVORITE"));
        // With 7 already a favourite, the call reports one changed song and afterwards 7 is no
        // longer in the favourites.
        assertEquals(1, SongRepository.updateFavorites(context, new long[]{7L, 8L}, true));
        assertFalse(SongRepository.containsSong(context, 2L, 7L, "FAVORITE"));
    }

    @Test
    public void lessThanRuleListsSongsRatedAtMost() {
        // rated_songs_LG_key true ("less than") makes the playlist screen call getRatedSongsAbove.
        SongRepository.setRating(context, 1L, 1f);
        // Song 1 is rated 1 and song 2 is rated 4, on either side of the limit 3 used below.
        SongRepository.setRating(context, 2L, 4f);
        // With limit 3, getRatedSongsAbove returns only song 1 (rated 1) and getRatedSongsBelow
        // returns song 2 (rated 4).
        List<Song> lessThan = SongRepository.getRatedSongsAbove(context, 3f);
        List<Song> atLeast = SongRepository.getRatedSongsBelow(context, 3f);
        assertEquals(1, lessThan.size());
        assertEquals(1L, lessThan.get(0).getSongId());
        assertEquals(2L, atLeast.get(0).getSongId());
    }

    @Test
    public void updatePlaylistForSongMovesTheSong() {
        MemberDao members = PlaylistDatabase.getInstance(context).getMemberDao();
        members.insert(new Song(100L, 5L, "USER", 0L));
        // Moves song 5 from playlist 100 to 101 in place: afterwards it is counted in 101 and no
        // longer in 100.
        members.updatePlaylistForSong(101L, 5L, "USER");
        assertEquals(1, members.countMemberOf(101L, 5L, "USER"));
        assertEquals(0, members.countMemberOf(100L, 5L, "USER"));
    }
}
