/*
 * Tests the artwork features under Robolectric against a local HTTP server that serves the images
 * in a temporary folder: the per-album artwork dialog on the main screen, the online search with
 * its cropping editor, the gallery pick, the bulk album and artist download at start and its
 * progress screen. setUp writes the images, points AlbumArtCache at the server through a system
 * property and grants file access; tearDown stops the server and clears the property. The helpers
 * open popups, tap dialog rows by their model id and bind ArtworkHandlerService as the system
 * would, and settle and settleUntil run background work and the main looper in 50 ms steps.
 * Results are checked by reading the art files back with ImageIO or comparing their bytes.
 */
package artwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.evnelio.app.mp3cscp.ArtWorkProgress;
import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.artfetcher.ArtFetcherActivity;
import com.evnelio.app.mp3cscp.artfetcher.ImageEditor;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.adapter.AlertListAdapter;
import app.songlist2.MediaListFragment;
import artstub.ArtworkServer;
import mediastub.HostStubs;
import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import app.MainScreenDriver;

/**
 * Artwork: the manage-artwork dialog, the image editor, the online image search and the bulk
 * album and artist download, against the local stand-in of the web services.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Temporary folder whose files the local server serves as search results.
     */
    private File images;
    private ArtworkServer server;
    /**
     * Set by alpha() as a side effect; tests that need the album file call alpha() first.
     */
    private long albumId;

    @Before
    public void setUp() throws Exception {
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());
        images = Files.createTempDirectory("art").toFile();
        // Each name gets a JPEG of width 40 + 10 × index and height 30: first album 40, second
        // album 50, ann 60, bob 70, album 80, so a saved image can be told apart by its width.
        String[] names = {"first album", "second album", "ann", "bob", "album"};
        for (int i = 0; i < names.length; i++) {
            ImageIO.write(new BufferedImage(40 + 10 * i, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(images, names[i] + ".jpg"));
        }
        // A 20×20 PNG with a name also in use by a JPEG; the online search test expects it left
        // out of the results.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File(images, "album.png"));
        server = new ArtworkServer(images);
        // AlbumArtCache reads this property for its service base, so all downloads in the test go
        // to the local server.
        System.setProperty(AlbumArtCache.SERVICE_BASE_PROPERTY, server.baseUrl());
        shadowOf(app).grantPermissions(FileAccess.getRequiredPermissions());
        HostStubs.setTextureLimit();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(AlbumArtCache.SERVICE_BASE_PROPERTY);
        MainScreenDriver.closeDatabase();
    }

    /** Lets background tasks run and the main looper catch up, for about millis. */
    static void settle(int millis) throws InterruptedException {
        // Runs millis / 50 steps of 50 ms real sleep and 50 ms of looper time; settle(300) is six
        // steps, and any value under 50 runs none.
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Settles until the condition holds, for at most 10 s. */
    static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of settle(50), one step each, give the 10 s limit; the assert
        // afterwards fails the test if the condition never came true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Binds ArtworkHandlerService for its download intent, as the system would; returns it. */
    public static ArtworkHandlerService bindArtworkService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly so the test holds the instance and can call
        // onStartCommand and read downloading itself.
        ArtworkHandlerService service = Robolectric.buildService(ArtworkHandlerService.class).create().get();
        ComponentName name = new ComponentName(app, ArtworkHandlerService.class);
        // Robolectric only binds intents it has been told about, so both the intent with the
        // download action and the bare component intent are mapped to the same service binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ArtworkHandlerService.albumArtistDownloadAction).setComponent(name), name,
                service.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.onBind(null));
        return service;
    }

    /** The id of the song "Alpha"; sets albumId to its album's. */
    private long alpha() {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album_id"}, "title='Alpha'", null, null)) {
            // The cursor is moved without a check; the test library must hold a song titled Alpha
            // or the reads throw.
            c.moveToFirst();
            albumId = c.getLong(1);
            return c.getLong(0);
        }
    }

    private TagEditorActivity editor(long id) throws Exception {
        Intent intent = new Intent(app, TagEditorActivity.class).putExtra("ids", new long[]{id});
        TagEditorActivity editor = Robolectric.buildActivity(TagEditorActivity.class, intent).setup().get();
        settle(300);
        return editor;
    }

    private static MediaListFragment albums(EPlayerMainActivity main) {
        // Returns the first MediaListFragment the activity's fragment manager holds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaListFragment) return (MediaListFragment) f;
        }
        throw new AssertionError("no list on the main screen");
    }

    /** Opens the action popup of the first album and taps the action with the given id. */
    private static void popupAction(MediaListFragment albums, int action) throws Exception {
        // Position 0 is the first album of the list.
        albums.showContextMenu(0, albums.getView());
        settle(300);
        AlertListAdapter adapter = (AlertListAdapter) albums.actionMode.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter row with the matching model id is clicked through the action mode.
            if (adapter.getModelId(i) == action) albums.actionMode.performItemClick(i);
        }
        settle(300);
    }

    /** Taps the row of the latest manage-artwork dialog that has the given action id. */
    static void menuItem(int action) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AlertListAdapter adapter = (AlertListAdapter) dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getModelId(i) == action) shadowOf(dialog).clickOnItem(i);
        }
        // Waits a full second, long enough for a chosen download or file change to finish.
        settle(1000);
    }

    @Test
    public void manageArtworkDownloadsFromTheStandInAndClears() throws Exception {
        bindArtworkService();
        EPlayerMainActivity main = Robolectric.buildActivity(EPlayerMainActivity.class).setup().get();
        settle(1000);
        MediaListFragment albums = albums(main);
        // The art file of the first album, read back after each action of the artwork dialog.
        File art = albums.getArtworkFile(0);

        popupAction(albums, 56);
        menuItem(18); // automatic download
        // After the download, the first album's art holds exactly the bytes of "first album.jpg"
        // from the server folder.
        assertArrayEquals(Files.readAllBytes(new File(images, "first album.jpg").toPath()), Files.readAllBytes(art.toPath()));

        popupAction(albums, 56);
        menuItem(80); // edit
        // The edit action starts the image editor with the album's art file as destinationPath.
        assertEquals(art.getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("destinationPath"));

        popupAction(albums, 56);
        menuItem(11); // clear
        assertFalse(art.exists());
        // After the clear the art file is gone and a file with TEMP_SUFFIX stays at the same path.
        assertTrue(new File(art.getPath() + AlbumArtCache.TEMP_SUFFIX).exists());
    }

    @Test
    public void artDownloadAtStartFillsTheArtFoldersFromTheStandIn() throws Exception {
        ArtworkHandlerService service = bindArtworkService();
        // Robolectric answers unbindService with onServiceDisconnected, which the system never
        // does; the connection's handler unbinds again, endlessly. On a device the second unbind
        // throws, so let unbinds throw here.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // The download at start needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(EPlayerMainActivity.class).setup();
        settle(1000);
        // the albums without art bound and started the service; the host delivers the start
        Intent start;
        // Skips other started services until the one with the download action; if none was
        // started, start ends up null and the loop throws.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!ArtworkHandlerService.albumArtistDownloadAction.equals(start.getAction()));
        // Robolectric does not run started services itself, so the start is handed to the bound
        // instance by hand.
        service.onStartCommand(start, 0, 1);
        settle(3000);

        assertFalse(service.downloading);
        // The contents helpers compare sets of byte strings, so file names and order do not
        // matter: the album folder must hold exactly the two album images and the artist folder
        // the two artist images.
        assertEquals(contents("first album", "second album"), contents(AlbumArtCache.getAlbumDir(app)));
        assertEquals(contents("ann", "bob"), contents(AlbumArtCache.getArtistDir(app)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumArtFoundOnlineIsCroppedAndSavedWithTheTags() throws Exception {
        // Opens the tag editor for the song Alpha, which also sets albumId for the check at the
        // end.
        TagEditorActivity editor = editor(alpha());
        editor.findViewById(R.id.album_art_pick).performClick();
        settle(300);
        menuItem(25); // search online

        ArtFetcherActivity fetcher = Robolectric.buildActivity(ArtFetcherActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView grid = fetcher.findViewById(R.id.grid);
        // The grid is shown only once the search results have arrived.
        settleUntil(() -> grid.getVisibility() == View.VISIBLE);
        // "First Album": the two JPEGs whose names match; the PNG is left out
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        settleUntil(fetcher::isFinishing);

        ImageEditor crop = Robolectric.buildActivity(ImageEditor.class,
                shadowOf(fetcher).getNextStartedActivity()).setup().get();
        settle(500);
        crop.findViewById(R.id.aspectRatio1_1).performClick();
        crop.findViewById(R.id.save).performClick();
        settleUntil(crop::isFinishing);

        editor.findViewById(R.id.save).performClick();
        settle(1500);
        BufferedImage art = ImageIO.read(AlbumArtCache.getAlbumFile(app, albumId));
        // The 1:1 ratio chosen before saving makes the saved album art square.
        assertEquals(art.getWidth(), art.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorRotationIsSavedAndRevertBringsBackTheAlbumArt() throws Exception {
        long id = alpha();
        File art = AlbumArtCache.getAlbumFile(app, albumId);
        // Seeds the album art with the 40×30 image so the rotation shows in the sizes.
        Files.copy(new File(images, "first album.jpg").toPath(), art.toPath()); // 40x30
        TagEditorActivity editor = editor(id);
        editor.findViewById(R.id.album_art_edit).performClick();
        ImageEditor crop = Robolectric.buildActivity(ImageEditor.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        settle(500);
        crop.findViewById(R.id.rotate90).performClick();
        crop.findViewById(R.id.save).performClick();
        settleUntil(crop::isFinishing);
        settle(200);
        // The editor writes to a working copy named "album_" plus PROGRESS_NAME in the album
        // folder, not to the album's art file.
        File working = new File(AlbumArtCache.getAlbumDir(app), "album_" + AlbumArtCache.PROGRESS_NAME);
        BufferedImage turned = ImageIO.read(working);
        // A 90° turn swaps the sides: 40×30 becomes 30×40.
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());

        editor.findViewById(R.id.album_art_revert).performClick();
        settle(200);
        // Revert restores the working copy from the album art, so its width is back to 40.
        assertEquals(40, ImageIO.read(working).getWidth());
    }

    @Test
    public void wifiOnlyHoldsBackDownloadsOnMobileData() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.artwork_download_wifi_only_key), true).apply();
        // Removing every Wi-Fi network leaves only mobile data, which the Wi-Fi-only setting must
        // hold back.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (Network network : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI)
                shadowOf(connectivity).removeNetwork(network);
        }
        bindArtworkService();
        Robolectric.buildActivity(EPlayerMainActivity.class).setup();
        settle(1000);
        // Drains all started services; none may carry the download action while only mobile data
        // is up.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(ArtworkHandlerService.albumArtistDownloadAction, started.getAction());
        }

        // The same working-copy name in the album folder serves as the fetcher's save path.
        File target = new File(AlbumArtCache.getAlbumDir(app), "album_" + AlbumArtCache.PROGRESS_NAME);
        Intent search = new Intent(app, ArtFetcherActivity.class).putExtra("query", "First Album")
                .putExtra("title", "Album").putExtra("artworkSavePath", target.getPath());
        ArtFetcherActivity fetcher = Robolectric.buildActivity(ArtFetcherActivity.class, search).setup().get();
        GridView grid = fetcher.findViewById(R.id.grid);
        settleUntil(() -> grid.getVisibility() == View.VISIBLE);
        grid.performItemClick(null, 0, 0);
        settle(300);
        // Nothing is saved until the user answers the mobile-network question.
        assertFalse(target.exists());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.mobileNetwork), shadowOf(question).getTitle().toString());
        // Accepting the download on mobile data lets the fetcher save the image and finish.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settleUntil(fetcher::isFinishing);
        assertTrue(target.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImageGoesThroughTheEditorIntoTheWorkingCopy() throws Exception {
        TagEditorActivity editor = editor(alpha());
        // The artist picker this time, so the result lands in the artist folder's working copy.
        editor.findViewById(R.id.artist_art_pick).performClick();
        settle(300);
        menuItem(20); // gallery
        // The gallery action starts an ACTION_PICK for a result; the test answers it with the file
        // of bob.jpg.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(images, "bob.jpg")))); // 70x30
        ImageEditor crop = Robolectric.buildActivity(ImageEditor.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        settle(500);
        crop.findViewById(R.id.save).performClick();
        settleUntil(crop::isFinishing);
        // Saved without cropping, the artist working copy keeps the 70-pixel width of bob.jpg.
        assertEquals(70, ImageIO.read(new File(AlbumArtCache.getArtistDir(app), "artist_" + AlbumArtCache.PROGRESS_NAME)).getWidth());
    }

    @Test
    public void artOfAnotherAlbumIsPickedFromTheList() throws Exception {
        bindArtworkService();
        EPlayerMainActivity main = Robolectric.buildActivity(EPlayerMainActivity.class).setup().get();
        settle(1000);
        MediaListFragment albums = albums(main);
        // An art file named "999" in the album folder, with the bytes of "second album.jpg", for
        // the picker to offer.
        File other = new File(AlbumArtCache.getAlbumDir(app), "999");
        Files.copy(new File(images, "second album.jpg").toPath(), other.toPath());

        popupAction(albums, 56);
        menuItem(79); // pick from the list
        AlertDialog grid = ShadowAlertDialog.getLatestAlertDialog();
        // Confirmed without tapping a cell, the first album's art ends up with the bytes of the
        // file "999".
        grid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
        assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(albums.getArtworkFile(0).toPath()));

        // the album's own art file, picked from the list, stays as it is
        popupAction(albums, 56);
        menuItem(79);
        grid = ShadowAlertDialog.getLatestAlertDialog();
        GridView cells = grid.findViewById(R.id.grid);
        int own = 0;
        while (!albums.getArtworkFile(0).getAbsolutePath().equals(((ArtworkAdapter) cells.getAdapter()).getUrl(own))) own++;
        cells.performItemClick(null, own, own);
        grid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
        // Picking the album's own file leaves its bytes as they were, still those of "999".
        assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(albums.getArtworkFile(0).toPath()));
    }

    @Test
    public void progressScreenFromTheNotificationStopsTheDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued into held instead of run, so the download is still going when
        // the progress screen opens.
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the pass waits until the user has acted
        ArtworkHandlerService service = bindArtworkService();
        // Started by hand with the album download action; the service reports downloading at once.
        service.onStartCommand(new Intent(ArtworkHandlerService.albumArtDownloadAction), 0, 1);
        assertTrue(service.downloading);

        // The activity the foreground notification's content intent would open, read from its
        // PendingIntent.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        ArtWorkProgress progress = Robolectric.buildActivity(ArtWorkProgress.class, tap).setup().get();
        settle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // stop
        settle(100);
        // Confirming the stop dialog closes the progress screen.
        assertTrue(progress.isFinishing());

        // Only now do the queued tasks run; after the stop they leave no album art behind and the
        // service stops downloading.
        held.forEach(Runnable::run);
        settle(200);
        assertFalse(service.downloading);
        assertEquals(0, contents(AlbumArtCache.getAlbumDir(app)).size());
    }

    /** The contents of the stand-in's images of these names. */
    private Set<String> contents(String... names) throws Exception {
        Set<String> set = new HashSet<>();
        // Keys each image by the string of its bytes, so two sets are equal only when they hold
        // the same file contents.
        for (String name : names) set.add(Arrays.toString(Files.readAllBytes(new File(images, name + ".jpg").toPath())));
        return set;
    }

    /** The contents of the art files (named by id) of a cache folder. */
    private static Set<String> contents(File dir) throws Exception {
        Set<String> set = new HashSet<>();
        // Only files named by digits count, so working copies and files with a suffix are left
        // out.
        for (File file : dir.listFiles((d, name) -> name.matches("\\d+"))) set.add(Arrays.toString(Files.readAllBytes(file.toPath())));
        return set;
    }
}
