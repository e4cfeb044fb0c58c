/*
 * Drives the Playlists tab of the main activity under Robolectric as a user would, through list
 * clicks, row menus, dialogs and the sort sheet, and checks the result both on screen and in the
 * playlist database. Each test registers the test audio library with the media store, creates any
 * playlists it needs through PlaylistRepository, then opens the activity with the playlist screen
 * saved as the navigation item. settle gives background queries time to finish and lets the main
 * looper run posted work. Rows 0 to 3 of the list are the four built-in playlists; user playlists
 * follow from row 4.
 */
package app.ui.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.databases.playlist.PlaylistDatabase;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.NavigationPrefs;

import app.adapter.AlertListAdapter;
import app.browser.AlbumSongsFragment;
import app.playlist.PlaylistDao;
import app.playlist.PlaylistEntry;
import app.playlist.PlaylistRepository;
import app.playlist.PlaylistViewModel;
import app.playlist.members.SongRepository;
import app.songlist2.MediaListFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import app.MainScreenDriver;

/** The Playlists tab of the main screen, driven as a user does, read back from the database. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTabTest {
    /**
     * The Robolectric application, used as context for the repositories and for the grants and
     * media store queries.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Song ids of the test library in title order, so ids[0] is the first title alphabetically;
     * tests pass them to PlaylistRepository.createPlaylist.
     */
    private long[] ids;
    /**
     * Set by open(); tests read fragments and the next started activity from it.
     */
    private EPlayerMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The media store stub must be in place before any query, including the one just below and
        // the ones the activity runs.
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());
        // Without the audio permissions the activity would not read the library, so both the newer
        // and the older permission are granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "title")) {
            // The cursor is closed by try-with-resources once the ids are copied out.
            ids = MusicUtils.getSongListForCursor(c);
        }
    }

    @After
    public void closeDatabase() throws Exception {
        MainScreenDriver.closeDatabase();
    }

    /**
     * Runs eight rounds of a 60 ms real sleep, so background threads can finish, followed by 100
     * ms of main-looper time, so their posted results are delivered: about 480 ms of wall time and
     * 800 ms of looper time in all.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private PlaylistFragment open() throws Exception {
        // The navigation item must be saved before the activity is built, since the activity reads
        // it at start to choose the fragment placed in R.id.content.
        NavigationPrefs.saveNavItem(app, 73);
        activity = Robolectric.buildActivity(EPlayerMainActivity.class).setup().visible().get();
        settle();
        // The cast holds only when the saved item put a PlaylistFragment in R.id.content.
        return (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Reads the titles the fragment shows, in list order, so an assert can compare them as one
     * string.
     */
    private List<String> rows(PlaylistFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.getCount(); i++) {
            titles.add(fragment.getItemTitle(i));
        }
        return titles;
    }

    /** Opens the row's popup through its menu button and picks the action. */
    public static void menu(MediaListFragment fragment, int position, int action) throws Exception {
        // ListView only holds views for visible rows, so the child index is the list position
        // minus the first visible position.
        ListView list = fragment.getView().findViewById(R.id.list);
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.item_options).performClick();
        settle();
        // The row's menu opens as the fragment's actionMode, whose ListView holds the actions;
        // each is matched by its model id, not by its place.
        ListView popup = fragment.actionMode.getListView();
        AlertListAdapter adapter = (AlertListAdapter) popup.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row whose id matches is clicked; the asserts rely on one match per action.
            if (adapter.getModelId(i) == action) {
                popup.performItemClick(null, i, 0);
            }
        }
        settle();
    }

    /**
     * Fetched anew each time for the same reason as in the database test: the shared instance is
     * closed after each test.
     */
    private PlaylistDao dao() {
        return PlaylistDatabase.getInstance(app).getPlaylistDao();
    }

    @Test
    public void listsBuiltInsThenUserPlaylistsSortedReversedAndSearched() throws Exception {
        // Three user playlists with 0, 1 and 2 songs, so a sort by song count gives a clear order.
        PlaylistRepository.createPlaylist(app, "Alpha mix", new long[0]);
        PlaylistRepository.createPlaylist(app, "beta mix", new long[]{ids[0]});
        PlaylistRepository.createPlaylist(app, "Gamma mix", new long[]{ids[1], ids[2]});
        PlaylistFragment fragment = open();
        // the sort sheet: number of songs, reversed
        fragment.onGlobalMenuSelected(23);
        settle();
        // The sort sheet is a DialogFragment added under the tag SongsViewSortDialog; its dialog
        // holds the grid of sort keys and the reverse toggle.
        Dialog sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SongsViewSortDialog")).getDialog();
        ((GridLayout) sheet.findViewById(R.id.sort_grid_layout)).getChildAt(1).performClick();
        sheet.findViewById(R.id.reverse_sort_container).performClick();
        settle();
        // Built-ins keep their order at the top; only the user playlists are sorted, by song count
        // reversed: Gamma mix (2), beta mix (1), Alpha mix (0).
        assertEquals("[Recently played, Favourites, Rated songs, Recently added, Gamma mix, beta mix, Alpha mix]",
                rows(fragment).toString());
        // The LiveData that fed the list before the search, kept to show that it is dropped once a
        // query starts.
        LiveData<?> unfiltered = new ViewModelProvider(fragment).get(PlaylistViewModel.class).getSongsLiveData();
        fragment.setSearchText("ly");
        settle();
        // Of all seven titles only "Recently played" and "Recently added" contain "ly".
        assertEquals("[Recently played, Recently added]", rows(fragment).toString());
        assertFalse(unfiltered.hasObservers()); // only the latest query feeds the list
    }

    @Test
    public void listsAgainWhenReopenedFromTheDrawer() throws Exception {
        open();
        for (int navId : new int[]{70, 73}) { // Songs, then Playlist again
            MainScreenDriver.tap(activity, navId);
            settle();
        }
        PlaylistFragment fragment = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals("[Recently played, Favourites, Rated songs, Recently added]", rows(fragment).toString());
    }

    @Test
    public void opensAPlaylistIntoTheTrackList() throws Exception {
        PlaylistRepository.createPlaylist(app, "Road", new long[]{ids[2], ids[0]});
        PlaylistFragment fragment = open();
        ListView list = fragment.getView().findViewById(R.id.list);
        // Row 4 is the first user playlist; 100 is passed as the item id, the id the first created
        // playlist gets in these tests.
        list.performItemClick(list.getChildAt(4), 4, 100);
        settle();
        MediaListFragment songs = (MediaListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(songs instanceof AlbumSongsFragment);
        assertEquals(2, songs.getCount());
        // Alpha comes first although ids[2] was added before ids[0], so the track list is not in
        // the order the songs were added.
        assertEquals("Alpha Gamma", songs.getItemTitle(0) + " " + songs.getItemTitle(1));
    }

    @Test
    public void deletesSelectedUserPlaylistsButRefusesBuiltIns() throws Exception {
        PlaylistRepository.createPlaylist(app, "Road", new long[]{ids[0]});
        PlaylistRepository.createPlaylist(app, "Work", new long[]{ids[1]});
        PlaylistFragment fragment = open();
        fragment.setSelectMode(true);
        ListView list = fragment.getView().findViewById(R.id.list);
        // Row 1 is a built-in playlist with id 2 and row 4 the user playlist "Road" with id 100;
        // both are selected before the delete.
        list.performItemClick(null, 1, 2);
        list.performItemClick(null, 4, 100);
        fragment.onActionSelected(91);
        settle();
        // The toast tells that built-in playlists are not deleted along with the user ones.
        assertEquals(app.getString(R.string.internal_and_user_playlist_delete), ShadowToast.getTextOfLatestToast());
        // The built-in row with id 2 is still in the database after the delete.
        assertEquals(1, dao().countById(2L));
        assertEquals("[Work]", names(PlaylistRepository.getPlaylists(app)));
        assertEquals(0, SongRepository.getSongCount(app, 100L));
        // Four built-ins plus "Work" leave five rows.
        assertEquals(5, fragment.getCount());
        // Row 4 is now "Work"; deleting it through its own menu gives the removed toast and leaves
        // no user playlist.
        menu(fragment, 4, 91);
        assertEquals(app.getString(R.string.playlist_removed), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", names(PlaylistRepository.getPlaylists(app)));
    }

    /**
     * Joins the playlist names in list order, e.g. "[Work]", so asserts compare one string.
     */
    private static String names(List<PlaylistEntry> entries) {
        List<String> names = new ArrayList<>();
        for (PlaylistEntry entry : entries) {
            names.add(entry.getName());
        }
        return names.toString();
    }

    @Test
    public void renamesAPlaylist() throws Exception {
        PlaylistRepository.createPlaylist(app, "Road", new long[]{ids[0]});
        PlaylistFragment fragment = open();
        // Row 4 is the only user playlist, "Road".
        menu(fragment, 4, 63);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.playlist)).setText("Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[Trip]", names(PlaylistRepository.getPlaylists(app)));
        assertEquals(app.getString(R.string.playlist_renamed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsTheRatedSongsRule() throws Exception {
        // ids[0] is rated 2 and ids[1] is rated 4, on either side of the limit the dialog sets
        // below.
        SongRepository.setRating(app, ids[0], 2f);
        SongRepository.setRating(app, ids[1], 4f);
        PlaylistFragment fragment = open();
        // Row 2 is the rated-songs playlist; its menu opens the rule dialog.
        menu(fragment, 2, 93);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.sp_ratedsongs)).setSelection(0);
        ((Spinner) dialog.findViewById(R.id.sp_ratedsongs_rating)).setSelection(6);
        // Lets the spinner selection events reach the dialog before it is confirmed.
        settle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The asserts expect spinner position 0 to store true under the less-than key and rating
        // position 6 to store 3.
        assertTrue(prefs.getBoolean(app.getString(R.string.rated_songs_LG_key), false));
        assertEquals(3f, prefs.getFloat(app.getString(R.string.rated_songs_rating_key), 0f), 0f);
        // The stored track count of the rated row is updated to the one song matching "less than
        // 3".
        assertEquals(1, dao().getAllPlaylists().get(2).numTracks);
        // the rule "less than 3" plays the song rated 2
        assertEquals("[" + ids[0] + "]", Arrays.toString(fragment.getIdsAt(2)));
        ListView list = fragment.getView().findViewById(R.id.list);
        // Clicking the row opens its track list with the song rated 2, titled "Alpha".
        list.performItemClick(list.getChildAt(2), 2, 3);
        settle();
        MediaListFragment songs = (MediaListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals("1 Alpha", songs.getCount() + " " + songs.getItemTitle(0));
    }

    @Test
    public void editsTheRecentlyAddedRule() throws Exception {
        PlaylistFragment fragment = open();
        menu(fragment, 3, 93);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.np_recent_time)).setSelection(3);
        settle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The asserts expect spinner position 3 to store 4 under the recently-added key, after
        // which playlist 4 holds three songs.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.resent_added_key), 0));
        assertEquals(3, SongRepository.getSongCount(app, 4L));
    }

    @Test
    public void keepsSelectModeWhenRecreated() throws Exception {
        // Builds the activity through a controller so the same test can recreate it.
        NavigationPrefs.saveNavItem(app, 73);
        ActivityController<EPlayerMainActivity> controller = Robolectric.buildActivity(EPlayerMainActivity.class).setup().visible();
        settle();
        PlaylistFragment fragment = (PlaylistFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
        fragment.setSelectMode(true);
        // The query is started just before the recreation so that it ends once the old fragment is
        // gone; the new fragment must still show the rows and keep select mode.
        fragment.loadPlaylists(); // a query that ends after the screen is recreated, e.g. by a skin change
        controller.recreate();
        settle();
        fragment = (PlaylistFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(fragment.adapter.isSelectMode());
        // After the recreation the new fragment shows the four built-in rows.
        assertEquals(4, fragment.getCount());
    }

    @Test
    public void swipeToRefreshAddsRecentSongsAndDropsGoneOnes() throws Exception {
        // 999 is an id the test library does not hold, so the refresh should drop it from "Road".
        PlaylistRepository.createPlaylist(app, "Road", new long[]{ids[0], 999L});
        PlaylistFragment fragment = open();
        // Empties the recently-added playlist first, so the count after the swipe shows what the
        // refresh put back.
        SongRepository.refreshSmartPlaylist(app, 4L, "RECENTLY_ADDED");
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh as a finished swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        assertEquals(3, SongRepository.getSongCount(app, 4L));
        // "Road" keeps only ids[0], and its stored numTracks drops to 1 to match.
        assertEquals(1, SongRepository.getSongCount(app, 100L));
        assertEquals(1, dao().getAllByType("USER").get(0).numTracks);
    }
}
