/*
 * Robolectric tests run the song actions reached from a list's popup or from select mode on the
 * main activity, over a stubbed MediaStore library. The actions covered are adding to, creating
 * and merging playlists, deleting files, favourites, details, ringtone, sharing and cutting, along
 * with the start-up notices and back handling. setUp registers the library, grants read
 * permissions, reads ids and paths in title order, and binds an EPlayerService instance for the
 * activity to reach. Each test saves a nav item and builds the activity through open(), then acts
 * through PlaylistsTabTest.menu or the fragment's select-mode calls. After settling it checks
 * dialogs, toasts, repositories and files. After each test, closeDatabase clears the shared
 * playlist database.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.MediaStore;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.cutter.CutterActivity;
import com.evnelio.app.mp3cscp.helperclass.DeleteSongsActivity;
import com.evnelio.app.mp3cscp.helperclass.NavigationPrefs;
import com.evnelio.app.mp3cscp.services.EPlayerService;
import com.evnelio.app.mp3cscp.services.FavoritesHandlerService;

import app.playlist.PlaylistEntry;
import app.playlist.PlaylistRepository;
import app.playlist.members.SongRepository;
import app.songlist2.MediaListFragment;
import app.ui.playlist.PlaylistsTabTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import app.MainScreenDriver;

/** The song actions of a list's popup (Songs tab): playlists, delete, favourites, details, ringtone, share, cut. */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in the same title order as ids, so paths.get(i) is the file behind ids[i].
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * MediaStore ids sorted by title: index 0 is Alpha, 1 is Beta and 2 is Gamma, matching the
     * list rows.
     */
    private long[] ids;
    /**
     * Replaced on every open(), because each open builds a new activity.
     */
    private EPlayerMainActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());
        // Grants both the audio-only read permission and the older storage one, so either
        // permission check the app makes passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data"}, null, null, "title")) {
            // Sized from the cursor count and filled by cursor position, so every slot is set and
            // ids lines up with paths.
            ids = new long[c.getCount()];
            while (c.moveToNext()) {
                ids[c.getPosition()] = c.getLong(0);
                paths.add(c.getString(1));
            }
        }
        // The created service's binder is registered for binds to that component, so the
        // activity's bindService connects to this very instance.
        EPlayerService service = Robolectric.buildService(EPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EPlayerService.class), service.onBind(null));
    }

    @After
    public void closeDatabase() throws Exception {
        MainScreenDriver.closeDatabase();
    }

    private MediaListFragment open(int navItem) throws Exception {
        // The activity reads the saved nav item when it starts, so the item must be saved before
        // the activity is built.
        NavigationPrefs.saveNavItem(app, navItem);
        activity = Robolectric.buildActivity(EPlayerMainActivity.class).setup().visible().get();
        PlaylistsTabTest.settle();
        return current();
    }

    private MediaListFragment current() {
        // Returns the fragment in the content container; the cast fails if that fragment is not a
        // list screen.
        return (MediaListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        PlaylistsTabTest.settle();
    }

    private static String names(List<PlaylistEntry> entries) {
        // Renders each playlist as name:songCount, as in [Road:2], so a single string checks both
        // names and sizes.
        List<String> names = new ArrayList<>();
        for (PlaylistEntry entry : entries) {
            names.add(entry.getName() + ":" + SongRepository.getSongCount(RuntimeEnvironment.getApplication(), entry.getId()));
        }
        return names.toString();
    }

    @Test
    public void addsToAPlaylistThenSaysAlreadyPresent() throws Exception {
        // Road starts with Gamma. Adding Alpha (row 0) through action 52 and dialog item 1 reports
        // one added song; the second pass finds Alpha already present. Road ends with 2 songs.
        PlaylistRepository.createPlaylist(app, "Road", new long[]{ids[2]});
        MediaListFragment songs = open(70);
        for (String toast : new String[]{"1 songs added to Road", app.getString(R.string.songs_already_present_in_playlist)}) {
            PlaylistsTabTest.menu(songs, 0, 52);
            latest().getListView().performItemClick(null, 1, 0);
            PlaylistsTabTest.settle();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertEquals("[Road:2]", names(PlaylistRepository.getPlaylists(app)));
    }

    @Test
    public void createsWithTheNameTemplateThenOverwrites() throws Exception {
        MediaListFragment songs = open(70);
        PlaylistsTabTest.menu(songs, 0, 52);
        // Dialog item 0 starts a new playlist, prefilled with the name template "Playlist 1".
        latest().getListView().performItemClick(null, 0, 0);
        PlaylistsTabTest.settle();
        assertEquals("Playlist 1", ((EditText) latest().findViewById(R.id.playlist)).getText().toString());
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Playlist 1:1]", names(PlaylistRepository.getPlaylists(app)));

        PlaylistsTabTest.menu(songs, 2, 52);
        latest().getListView().performItemClick(null, 0, 0);
        PlaylistsTabTest.settle();
        AlertDialog name = latest();
        ((EditText) name.findViewById(R.id.playlist)).setText("playlist 1");
        assertEquals(app.getString(R.string.overwrite), name.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(name, DialogInterface.BUTTON_POSITIVE);
        // The overwrite keeps the newly typed casing and replaces the songs, leaving only Gamma.
        assertEquals("[playlist 1:1]", names(PlaylistRepository.getPlaylists(app)));
        assertEquals(ids[2], (long) SongRepository.getPlaylistSongs(app, 100L).get(0).getSongId());
    }

    @Test
    public void renamingOntoAnExistingNameMergesTheTwo() throws Exception {
        PlaylistRepository.createPlaylist(app, "Road", new long[]{ids[0], ids[1]});
        PlaylistRepository.createPlaylist(app, "Trip", new long[]{ids[1], ids[2]});
        MediaListFragment playlists = open(73);
        // Road holds Alpha and Beta, and Trip holds Beta and Gamma. Renaming Road to Trip with the
        // neutral button merges them: 2 + 2 songs minus the shared Beta gives one Trip with 3.
        PlaylistsTabTest.menu(playlists, 4, 63);
        ((EditText) latest().findViewById(R.id.playlist)).setText("Trip");
        click(latest(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[Trip:3]", names(PlaylistRepository.getPlaylists(app)));
        assertEquals(3, PlaylistRepository.getPlaylists(app).get(0).numTracks);
    }

    @Test
    public void deletesSongsThroughTheServiceAndSumsUp() throws Exception {
        // "Gamma" cannot be deleted: its path is now a folder that is not empty
        File gamma = new File(paths.get(2));
        // The delete, mkdir and createNewFile calls must all succeed; a non-empty folder then
        // occupies Gamma's path.
        assertTrue(gamma.delete() && gamma.mkdir() && new File(gamma, "x").createNewFile());
        MediaListFragment songs = open(70);
        // Selects all three rows, and action 57 opens the confirmation that the positive button
        // accepts.
        songs.setSelectMode(true);
        songs.selectAll();
        songs.onActionSelected(57);
        PlaylistsTabTest.settle();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // Deletion runs off the main thread, so the test settles up to 20 times until Beta's file
        // is gone, then once more for the summary.
        for (int i = 0; i < 20 && new File(paths.get(1)).exists(); i++) {
            PlaylistsTabTest.settle();
        }
        PlaylistsTabTest.settle();
        assertFalse(new File(paths.get(0)).exists() || new File(paths.get(1)).exists());
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            // Only Gamma's MediaStore row remains, and the list drops to one song to match.
            assertEquals(1, c.getCount());
        }
        assertEquals(1, songs.getCount());
        // The summary begins with 2 deleted, followed by a count of 1 for the song that failed.
        assertTrue(shadowOf(latest()).getMessage().toString().startsWith("2 " + app.getString(R.string.deleted) + ", 1 "));
        // the progress notification leads back to the main screen
        DeleteSongsActivity target = Robolectric.buildActivity(DeleteSongsActivity.class).create().get();
        // Built on its own, DeleteSongsActivity immediately starts the main activity.
        assertEquals(EPlayerMainActivity.class.getName(), shadowOf(target).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesToDeleteWithoutWriteAccess() throws Exception {
        // With Alpha's file already gone, popup delete shows the no-write-access message and no
        // dialog to confirm. All 3 rows stay.
        assertTrue(new File(paths.get(0)).delete());
        MediaListFragment songs = open(70);
        PlaylistsTabTest.menu(songs, 0, 57);
        assertEquals(app.getString(R.string.not_have_write_access), shadowOf(latest()).getMessage().toString());
        assertEquals(3, songs.getCount());
    }

    private void runStartedFavoritesService() throws Exception {
        // Skips other started services until the favourites one is found. Robolectric only records
        // startService calls, so the test creates that service and delivers the intent as one
        // start command.
        Intent started = shadowOf(app).getNextStartedService();
        while (!FavoritesHandlerService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(FavoritesHandlerService.class, started).create().startCommand(0, 1);
        PlaylistsTabTest.settle();
    }

    @Test
    public void favouritesAreAddedThenEmptied() throws Exception {
        PlaylistRepository.createPlaylist(app, "Road", new long[]{ids[0]});
        MediaListFragment playlists = open(73);
        ListView list = playlists.getView().findViewById(R.id.list);
        // Opens a playlist's song screen; its heart button sends the favourite request through the
        // favourites service.
        list.performItemClick(list.getChildAt(4), 4, 100);
        PlaylistsTabTest.settle();
        ImageView heart = current().getView().findViewById(R.id.btn_fav);
        heart.performClick();
        PlaylistsTabTest.settle();
        runStartedFavoritesService();
        // The favourite is stored under playlist 2 with type FAVORITE, and the heart drawable
        // switches to vd_favorites.
        assertTrue(SongRepository.containsSong(app, 2L, ids[0], "FAVORITE"));
        assertEquals(R.drawable.vd_favorites, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The favourites screen lists that one song. Selecting all, action 92 and confirmation
        // start the service again, which removes the favourite and empties the screen.
        MediaListFragment favourites = open(77);
        assertEquals(1, favourites.getCount());
        favourites.setSelectMode(true);
        favourites.selectAll();
        favourites.onActionSelected(92);
        PlaylistsTabTest.settle();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        runStartedFavoritesService();
        assertFalse(SongRepository.containsSong(app, 2L, ids[0], "FAVORITE"));
        assertEquals(0, current().getCount());
    }

    @Test
    public void showsTagAndHeaderDetails() throws Exception {
        MediaListFragment songs = open(70);
        PlaylistsTabTest.menu(songs, 2, 53);
        SongDetailsDialog dialog = (SongDetailsDialog) activity.getSupportFragmentManager().findFragmentByTag("SongsInfoDialog");
        // The fragment is fetched by tag, but the title, genre and header views are read from the
        // latest shown dialog.
        android.app.Dialog shown = ShadowAlertDialog.getLatestDialog();
        assertEquals("Gamma", ((TextView) shown.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Jazz", ((TextView) shown.findViewById(R.id.genre)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.header)).getText().toString().contains("32000"));
    }

    @Test
    public void setsTheRingtoneDirectlyOrThroughThePermissionDialog() throws Exception {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With the write-settings op allowed, action 58 sets Beta's content URI as the ringtone
        // without asking.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MediaListFragment songs = open(70);
        PlaylistsTabTest.menu(songs, 1, 58);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids[1]),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // With the op ignored, a dialog asks first; confirming starts RingtoneChangeActivity with
        // Gamma's id as the intent action.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        PlaylistsTabTest.menu(songs, 2, 58);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evnelio.app.mp3cscp.dialogs.RingtoneChangeActivity", next.getComponent().getClassName());
        assertEquals(String.valueOf(ids[2]), next.getAction());
    }

    @Test
    public void sharesTheSelectedSongs() throws Exception {
        MediaListFragment songs = open(70);
        // the progress notification's cancel action stops the share before it is handed on
        activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.fragment.done.cancel").setPackage(app.getPackageName()));
        // Shares twice. The cancel broadcast stops the first run, so only the second reaches a
        // chooser, and exactly one activity is started.
        for (int i = 0; i < 2; i++) {
            PlaylistsTabTest.settle();
            songs.setSelectMode(true);
            songs.selectAll();
            songs.onActionSelected(54);
        }
        PlaylistsTabTest.settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // All three selected songs are attached as content URIs, not file paths.
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("content", ((android.net.Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getScheme());
    }

    @Test
    public void showsNoticesAndHandlesBack() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PlaylistRepository.createPlaylist(app, "Road", new long[]{ids[0]});
        MediaListFragment playlists = open(73);
        AlertDialog notice = latest();
        // Opening first shows the what's-new notice. Its positive button stores false under the
        // openagain key.
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("What's new"));
        click(notice, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean(app.getString(R.string.openagain_3_4), true));

        ListView list = playlists.getView().findViewById(R.id.list);
        // Back from the playlist's songs returns to the same playlists fragment.
        list.performItemClick(list.getChildAt(4), 4, 100);
        PlaylistsTabTest.settle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        PlaylistsTabTest.settle();
        assertEquals(playlists, current());
        // With show_rating_dialog at 10, back on the root screen shows the rate dialog and does
        // not finish; one more back finishes.
        prefs.edit().putInt("show_rating_dialog", 10).commit();
        activity.getOnBackPressedDispatcher().onBackPressed();
        PlaylistsTabTest.settle();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.settings_rate_app), shadowOf(latest()).getTitle().toString());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());

        // With the app's source dir under /mnt/asec, the next start shows the widget error
        // message.
        app.getApplicationInfo().sourceDir = "/mnt/asec/app.apk";
        open(73);
        assertEquals(app.getString(R.string.widgeterror), shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void cutsASongIntoANewFile() throws Exception {
        MediaListFragment songs = open(70);
        PlaylistsTabTest.menu(songs, 2, 62);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(paths.get(2), intent.getStringExtra("path"));
        CutterActivity cutter = Robolectric.buildActivity(CutterActivity.class, intent).setup().get();
        ((SeekBar) cutter.findViewById(R.id.cutter_start)).setProgress(360);
        ((SeekBar) cutter.findViewById(R.id.cutter_end)).setProgress(720);
        cutter.findViewById(R.id.cutter_save).performClick();
        File cut = new File(new File(paths.get(2)).getParentFile(), "b1_cut1.mp3");
        assertEquals(360, AudioFileIO.read(cut).getAudioHeader().getPreciseTrackLength() * 1000, 40);
        // Saving finishes the cutter activity.
        assertTrue(cutter.isFinishing());
    }
}
