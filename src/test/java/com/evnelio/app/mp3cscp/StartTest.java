/*
 * Drives the launcher activity MainClass and the main screen EPlayerMainActivity under
 * Robolectric, checking what a user sees. It covers permission requests and the hand-off, drawer
 * screens and their restore, start-up notices and housekeeping, back and Exit, the banner, and a
 * skin restart. library() must run before any activity is built. closeDatabase() runs after each
 * test, once worker threads have had time to finish. The main looper runs posted work only when
 * idled, so helpers idle it by hand. await() polls a worker's result while idling, and choose()
 * taps drawer entries by their label.
 */
package com.evnelio.app.mp3cscp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evnelio.app.mp3cscp.dev.RunApp;
import com.evnelio.app.mp3cscp.databases.playlist.PlaylistDatabase;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.helperclass.NavigationPrefs;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;

import app.album.AlbumFragment;
import app.artist.ArtistGridFragment;
import app.browser.AlbumSongsFragment;
import app.browser2.BrowserFragment;
import app.genre.GenreGridFragment;
import app.playlist.PlaylistDao;
import app.playlist.members.SongRepository;
import app.search.ui.SmartSearchFragment;
import app.songlist.SongsBrowserFragment;
import app.ui.playlist.PlaylistFragment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;
import p3.SongRatingDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import app.MainScreenDriver;

/**
 * The start of the program as a user meets it: MainClass's first and later launches, the main
 * screen's drawer, skin, start-up notices, back handling, Exit and the ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application Robolectric creates for the running test, used as the Context for
     * preferences, databases and the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Registers the media stand-in and binds every manifest service the way the system would. */
    @Before
    public void library() throws Exception {
        // Done before each test body because tests read and insert through the content resolver
        // right away, as the first test does with its playlist rows.
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());
        RunApp.bindServices(app);
    }

    /**
     * JUnit runs this after every test, failing ones included, so the pause and the close happen
     * whatever the outcome.
     */
    @After
    public void closeDatabase() throws Exception {
        Thread.sleep(200); // lets the start-up worker threads finish with the database
        MainScreenDriver.closeDatabase();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs each task due by then; idle(0) runs only
        // tasks already due, which the tests use right after a click so its posted work takes
        // effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for a worker thread's result, running the main looper meanwhile. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 150 rounds, each sleeping 100 ms for worker threads and idling the looper 100 ms
        // for their posted results, so about 15 s before giving up.
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        // Checks once more so a condition that never came true fails the test here instead of
        // passing silently.
        assertTrue(done.call());
    }

    /** Runs the drawer's slide to its end: under Robolectric no frame is drawn to step it. */
    private static void settle(DrawerLayout drawer) {
        // Twenty rounds of 50 ms advance the looper one second in all, with computeScroll stepping
        // the drawer's scroller each round.
        for (int i = 0; i < 20; i++) {
            idle(50);
            drawer.computeScroll();
        }
    }

    /** Opens the drawer and taps the item with that label, as a user does. */
    private static void choose(EPlayerMainActivity main, String label) {
        ListView nav = main.findViewById(R.id.nav_list);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The scan has no upper bound, so the label must be in the list; the match is exact and
        // case-sensitive.
        int position = 0;
        // Each row view is built fresh with a null convertView only to read its text, leaving what
        // the ListView shows untouched.
        while (!label.equals(((TextView) nav.getAdapter().getView(position, null, nav)
                .findViewById(R.id.sidemenu_item_text)).getText().toString())) {
            position++;
        }
        // Opens and settles first so the tap lands on an open drawer; the second settle lets the
        // drawer finish closing after the choice.
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        nav.performItemClick(null, position, nav.getAdapter().getItemId(position));
        settle(drawer);
    }

    private MainClass launch() {
        // The manifest's launcher intent gives MainClass the same main action and launcher
        // category as a home-screen tap.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so any permission request or
        // dialog made at start-up already exists on return.
        return Robolectric.buildActivity(MainClass.class, intent).setup().get();
    }

    private EPlayerMainActivity main() {
        // Builds the main screen directly, skipping MainClass, then idles half a second so work
        // posted during creation has run before a test looks.
        EPlayerMainActivity main = Robolectric.buildActivity(EPlayerMainActivity.class).setup().visible().get();
        idle(500);
        return main;
    }

    private static Fragment screen(EPlayerMainActivity main) {
        // The fragment in R.id.content is the screen the drawer last chose.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private PlaylistDao playlists() {
        return PlaylistDatabase.getInstance(app).getPlaylistDao();
    }

    @Test
    public void firstLaunchAsksForStorageThenSeedsPlaylistsAndOpensTheMainScreen() throws Exception {
        // A device playlist "Road Mix" holding audio ids 1 and 2, which the first launch is
        // expected to copy as user playlist 100 with two songs.
        ContentValues values = new ContentValues();
        values.put("name", "Road Mix");
        long deviceList = ContentUris.parseId(app.getContentResolver().insert(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", deviceList);
        for (int order = 1; order <= 2; order++) {
            values = new ContentValues();
            values.put("audio_id", order);
            values.put("play_order", order);
            app.getContentResolver().insert(members, values);
        }
        // Opened and closed first so the songdb file exists before the raw row is inserted.
        SongRatingDatabase legacy = new SongRatingDatabase(app); // an old install's ratings
        legacy.open();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("songdb").getPath(), null, 0);
        values = new ContentValues();
        values.put("song_id", "2");
        values.put("song_rating", "3.5");
        old.insert("songs_rating_table", null, values);
        old.close();
        legacy.close();

        MainClass start = launch();
        // The first launch must ask for storage at once, with code 1002 and exactly
        // FileAccess.getStoragePermissions() in order.
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(1002, request.requestCode);
        assertEquals(Arrays.asList(FileAccess.getStoragePermissions()), Arrays.asList(request.requestedPermissions));
        // Grants in the shadow application as well as reporting the result, since the callback
        // alone does not change later permission checks.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        start.onRequestPermissionsResult(1002, request.requestedPermissions, granted);

        // After the grant, first_launch is cleared, MainClass has started the main screen and is
        // finishing.
        assertFalse(PreferenceUtils.getBoolean(app, "first_launch"));
        assertEquals(EPlayerMainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The playlist copy finishes on a worker thread, so the test waits for playlist 100 to
        // hold both songs before checking the rest.
        await(() -> SongRepository.getSongCount(app, 100L) == 2);
        // Ids 1 to 4 must each exist exactly once.
        for (long id = 1; id <= 4; id++) {
            assertEquals(1, playlists().countById(id));
        }
        assertEquals(100L, playlists().getIdByName("Road Mix", "USER"));
        // The rating stored as text "3.5" for song "2" must read back as 3.5f for song 2.
        assertEquals(3.5f, SongRepository.getRating(app, 2L), 0f);
    }

    @Test
    public void laterLaunchWithoutReadAccessAsksForIt() {
        // Marks the first launch as done, so MainClass takes the later-launch path and, lacking
        // read access, shows a dialog before asking.
        PreferenceUtils.putBoolean(app, "first_launch", false);
        MainClass start = launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.read_access),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to a request with code 1003 for the read permissions; idle(0)
        // runs the click's posted work first.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(1003, request.requestCode);
        assertEquals(Arrays.asList(FileAccess.getReadPermissions()), Arrays.asList(request.requestedPermissions));
        // Even a denial must open the main screen and leave first_launch false.
        start.onRequestPermissionsResult(1003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(EPlayerMainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtils.getBoolean(app, "first_launch"));

        // Second round: declining the dialog also goes straight to the main screen.
        start = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(EPlayerMainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Third round: with read access granted, no request is made and the main screen still
        // starts.
        shadowOf(app).grantPermissions(FileAccess.getReadPermissions());
        start = launch();
        assertNull(shadowOf(start).getLastRequestedPermission());
        assertEquals(EPlayerMainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerChoiceShowsItsScreenAndIsRestoredOnTheNextStart() {
        // Labels and expected fragment classes pair by index; Recently played and Favourites both
        // open AlbumSongsFragment.
        String[] items = {"Artist", "Songs", "Folders", "Genre", "Playlist", "Recently played", "Favourites", "Smart search"};
        Class<?>[] screens = {ArtistGridFragment.class, SongsBrowserFragment.class, BrowserFragment.class,
                GenreGridFragment.class, PlaylistFragment.class, AlbumSongsFragment.class, AlbumSongsFragment.class,
                SmartSearchFragment.class};
        EPlayerMainActivity main = main();
        assertEquals(AlbumFragment.class, screen(main).getClass());
        for (int i = 0; i < items.length; i++) {
            choose(main, items[i]);
            // The label is the assertion message, naming the entry that failed.
            assertEquals(items[i], screens[i], screen(main).getClass());
            assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        }
        // After Smart search the saved drawer item must read 1, and a new main screen must open on
        // Smart search again.
        assertEquals(1, NavigationPrefs.getSavedNavItem(app, 69));
        assertEquals(SmartSearchFragment.class, screen(main()).getClass());
    }

    @Test
    public void freshStartShowsWhatsNewOnceAndDoesTheHousekeeping() throws Exception {
        // A cache file the fresh-start housekeeping is expected to delete.
        File cached = new File(app.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        EPlayerMainActivity main = main();
        // The What's New notice is a DialogFragment whose dialog is the platform AlertDialog, not
        // the AppCompat one, hence the different cast.
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG_WHATS_NEW");
        ((android.app.AlertDialog) notice.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Dismissing the notice clears the flag keyed by R.string.openagain_3_4, so a second main
        // screen shows no notice.
        assertFalse(PreferenceUtils.getBoolean(app, app.getString(R.string.openagain_3_4)));
        // cleanup_artworks reaching 1 marks the housekeeping as run; the cache file must then be
        // gone and playlist 4 present.
        await(() -> PreferenceUtils.getInt(app, "cleanup_artworks", 0) == 1);
        assertFalse(cached.exists());
        await(() -> playlists().countById(4L) == 1);

        main = main();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DIALOG_WHATS_NEW"));
    }

    @Test
    public void backClosesSearchThenDrawerThenLeavesThroughTheRatingCounter() {
        EPlayerMainActivity main = main();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search field is the action view of the toolbar's search item.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // The first back must collapse the expanded search rather than leave.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(search.isIconified());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back closes it and the activity stays.
        main.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // The third back leaves: show_rating_dialog goes from 0 to 1 and the activity finishes.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, PreferenceUtils.getInt(app, "show_rating_dialog", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void tenthExitShowsTheRatePromptInstead() {
        // Starting the counter at 10 makes this exit show the rate prompt instead of finishing.
        PreferenceUtils.putInt(app, "show_rating_dialog", 10);
        EPlayerMainActivity main = main();
        main.getOnBackPressedDispatcher().onBackPressed();
        idle(0);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DIALOG_RATE_APP"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void overflowExitClosesTheApp() {
        EPlayerMainActivity main = main();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Fires the toolbar menu item with id 10, which must finish the activity once its posted
        // work runs.
        toolbar.getMenu().performIdentifierAction(10, 0);
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerShowsWhileANetworkIsPresent() {
        EPlayerMainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // With no active network the next main screen built must hide the banner.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, main().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void everyFiftiethStartRemovesOrphanedArtAndEachStartThePlaceholders() throws Exception {
        // At 50 the counter is expected to trigger removal of art matching no album and then read
        // 1.
        PreferenceUtils.putInt(app, "cleanup_artworks", 50);
        String album;
        // Takes the first album id in the library so one cached art file belongs to a real album.
        try (Cursor c = app.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            c.moveToFirst();
            album = c.getString(0);
        }
        File kept = AlbumArtCache.getAlbumFile(app, album);
        // Album id "999" must match no album, so this file must be removed.
        File orphan = AlbumArtCache.getAlbumFile(app, "999");
        File placeholder = AlbumArtCache.getAlbumPlaceholderFile(app);
        for (File file : new File[]{kept, orphan, placeholder}) {
            assertTrue(file.createNewFile());
        }
        main();
        await(() -> PreferenceUtils.getInt(app, "cleanup_artworks", 0) == 1);
        // The placeholder goes on every start, not just the fiftieth.
        await(() -> !placeholder.exists());
        assertTrue(kept.exists());
        assertFalse(orphan.exists());
    }

    @Test
    public void freshStartWithArtworkDownloadedStartsTheArtworkService() throws Exception {
        // With the artwork-downloaded flag set, a fresh start must start ArtworkHandlerService
        // with its album-artist download action and leave cleanup_artworks unset.
        PreferenceUtils.markFlag(app, app.getString(R.string.artwork_downloaded_key));
        main();
        await(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(
                started -> ArtworkHandlerService.albumArtistDownloadAction.equals(started.getAction())));
        assertFalse(PreferenceUtils.contains(app, "cleanup_artworks"));
    }

    @Test
    public void skinChangeRestartsTheMainScreenInTheNewSkinOnTheSameScreen() {
        // The controller is kept because the test expects controller.get() to return the recreated
        // activity after the restart.
        ActivityController<EPlayerMainActivity> controller =
                Robolectric.buildActivity(EPlayerMainActivity.class).setup().visible();
        idle(500);
        EPlayerMainActivity main = controller.get();
        choose(main, "Songs");
        // The new skin is saved before the restart broadcast so the recreated screen reads it.
        PreferenceUtils.putString(app, app.getString(R.string.player_skin_key), "E Player Blue");
        app.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.restart"));
        idle(500);
        assertTrue(main.isDestroyed());
        main = controller.get();
        TypedArray accent = main.getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        // The recreated screen must use the new skin's accent and keep the Songs screen chosen
        // before the restart.
        assertEquals(0xFF448AFF, accent.getColor(0, 0));
        assertEquals(SongsBrowserFragment.class, screen(main).getClass());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void extraLauncherInstanceClosesAtOnce() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainClass> extra = Robolectric.buildActivity(MainClass.class, intent);
        // Not being the task root, set before setup, must make MainClass finish at once without
        // asking for any permission.
        shadowOf(extra.get()).setIsTaskRoot(false);
        extra.setup();
        assertTrue(extra.get().isFinishing());
        assertNull(shadowOf(extra.get()).getLastRequestedPermission());
    }
}
