/*
 * Robolectric tests that open the settings screen, reach a page by tapping its row, act on it and
 * check what the row stores or starts. Checks cover preference values, broadcasts, started
 * activities and services, dialogs, files on disk and the live playback service. Setup stubs the
 * song library, grants the file permissions, and makes binds to the playback and artwork services
 * return real binders. Helpers link the steps: settings() builds the screen, tap() clicks a row by
 * key on the page now shown, idle() and settle() let posted and background work finish, and
 * broadcast() scans everything sent so far.
 */
package com.evnelio.app.mp3cscp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.licenses.LicensesFragment;
import com.evnelio.app.mp3cscp.databases.playlist.PlaylistDatabase;
import app.playlist.members.SongRepository;
import app.settings.BaseSettingsFragment;
import app.settingsui.LockScreenSettingsFragment;
import app.settingsui.LookAndFeelSettingsFragment;
import app.settingsui.MiscSettingsFragment;
import app.settingsui.MusicBrowserSettingsFragment;
import app.settingsui.PermissionSettingsFragment;
import app.settingsui.VersionHistoryFragment;
import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;
import p3.HideListDatabase;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;
import app.MainScreenDriver;

/**
 * Settings reached from the main screen's overflow menu: each page opens, its rows act and its
 * toggles are stored and passed on (broadcasts, the playback service), and a new skin restyles the
 * screen below and the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The running playback service, read for its foreground notification.
     */
    private PlaybackService playback;

    @Before
    public void library() throws Exception {
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());
        // Granted up front so the pages act as they do with access; the permission test denies
        // them again.
        shadowOf(app).grantPermissions(FileAccess.getRequiredPermissions());
        playback = Robolectric.buildService(PlaybackService.class).create().get();
        bindable(PlaybackService.class, playback.onBind(null));
        // The main screen and the music browser page bind the artwork service.
        bindable(ArtworkHandlerService.class, Robolectric.buildService(ArtworkHandlerService.class).create().get().onBind(null),
                ArtworkHandlerService.albumArtistDownloadAction, ArtworkHandlerService.albumArtDownloadAction,
                ArtworkHandlerService.artistArtDownloadAction);
    }

    /** Hands out the service's binder to binds of its component, plain or with one of these actions. */
    private void bindable(Class<?> service, IBinder binder, String... actions) {
        ComponentName name = new ComponentName(app, service);
        // The shadow matches binds by their whole intent, so the plain component intent and each
        // action intent are registered with the same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
        for (String action : actions) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(name), name, binder);
        }
    }

    @After
    public void closeDb() throws Exception {
        MainScreenDriver.closeDatabase();
    }

    private static void idle() {
        // Advances the looper clock by 500 ms and runs everything due, so delayed posts fire too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets a page's background thread finish, then runs what it posted. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 100 ms real sleep plus 500 ms of looper time give about 1 s for threads
        // and 5 s for posted delays.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private static SettingsActivity settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static BaseSettingsFragment page(SettingsActivity activity) {
        // Each page is the fragment placed in the content container, and the cast needs it to
        // extend BaseSettingsFragment.
        return (BaseSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps the row with this key on the page shown. */
    private static Preference tap(SettingsActivity activity, int keyRes) {
        // Keys are string resources, so the row is found by its resolved key on the page now
        // shown; a key missing from that page gives null.
        Preference preference = page(activity).findPreference(activity.getString(keyRes));
        preference.performClick();
        idle();
        return preference;
    }

    private long[] songIds() {
        try (android.database.Cursor c = app.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, "title")) {
            return MusicUtils.getSongListForCursor(c);
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private boolean broadcast(String action) {
        // The shadow keeps every broadcast sent during the test, so this is true for any earlier
        // send of the action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    private static int accent(android.content.Context context) {
        TypedValue value = new TypedValue();
        // Resolves colorAccent through the theme with references followed, so value.data is the
        // colour itself.
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    @Test
    public void overflowSettingsOpensEachPageFromTheRoot() {
        EPlayerMainActivity main = Robolectric.buildActivity(EPlayerMainActivity.class).setup().visible().get();
        idle();
        // Menu item 5 opens settings, and the intent it starts is then used to build the screen.
        shadowOf(main).clickMenuItem(5);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        idle();
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals(activity.getString(R.string.setting), title.getText().toString());

        // The three arrays are parallel: row i opens page i, whose toolbar title is title i.
        int[] rows = {R.string.settings_look_and_feel_row_key, R.string.settings_permission_row_key,
                R.string.settings_music_folder_row_key, R.string.settings_lockscreen_row_key,
                R.string.help_key, R.string.misc_key};
        Class<?>[] pages = {LookAndFeelSettingsFragment.class, PermissionSettingsFragment.class,
                MusicBrowserSettingsFragment.class, LockScreenSettingsFragment.class,
                VersionHistoryFragment.class, MiscSettingsFragment.class};
        int[] titles = {R.string.settings_lookandfeel, R.string.settings_permission, R.string.settings_music_folder,
                R.string.settings_lockscreen, R.string.settings_version_history, R.string.settings_misc};
        for (int i = 0; i < rows.length; i++) {
            tap(activity, rows[i]);
            assertEquals(pages[i], page(activity).getClass());
            assertEquals(activity.getString(titles[i]), title.getText().toString());
            // Going back to the root restores its title before the next row is tapped.
            activity.navigateBack();
            idle();
            assertEquals(activity.getString(R.string.setting), title.getText().toString());
        }

        // With activity checks off, every start succeeds, so the rate row's store intent for this
        // package is recorded as is.
        tap(activity, R.string.rate_app_key);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void rateOpensTheWebStorePageWithoutAStoreApp() {
        SettingsActivity activity = settings();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent nothing handles throws, so the store intent
        // fails and the row falls back to the web page, the only intent given a handler.
        shadowOf(app).checkActivities(true);
        tap(activity, R.string.rate_app_key);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void skinButtonStoresTheSkinAndRestylesTheScreens() {
        ActivityController<EPlayerMainActivity> main = Robolectric.buildActivity(EPlayerMainActivity.class).setup().visible();
        idle();
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_look_and_feel_row_key);
        // The skin buttons sit in a holder inside the page's list, one per skin value.
        ViewGroup holder = page(activity).getListView().findViewById(R.id.btnHolder);
        String[] skins = app.getResources().getStringArray(R.array.skin_values);
        assertEquals(skins.length, holder.getChildCount());
        int blue = accent(new ContextThemeWrapper(app, R.style.EPlayer_Dark_Blue));
        // The accent must differ from the blue one now, or the equality check later would prove
        // nothing.
        assertTrue(blue != accent(main.get()));
        // Presses the button at the blue skin's index in the values array.
        holder.getChildAt(java.util.Arrays.asList(skins).indexOf("E Player Blue")).findViewById(R.id.btn).performClick();
        idle();

        assertEquals("E Player Blue", prefs().getString(app.getString(R.string.player_skin_key), ""));
        // The main screen below is rebuilt by the restart broadcast; a new screen opens restyled.
        assertEquals(blue, accent(main.get()));
        assertEquals(blue, accent(settings()));
    }

    @Test
    public void playerSavingItsStateRestartsNothingOnTheLookAndFeelPage() {
        MusicUtils.ServiceBinding binding = MusicUtils.bindToService(app, null);
        idle();
        try {
            SettingsActivity activity = settings();
            tap(activity, R.string.settings_look_and_feel_row_key);
            // Playing a song while the page is open must not send the restart broadcast.
            MusicUtils.playAll(app, songIds(), 0);
            idle();
            assertFalse(broadcast("com.evnelio.app.mp3cscp.restart"));
        } finally {
            // Unbinding in finally keeps a failed assert from leaving the bind open for later
            // tests.
            MusicUtils.unbindFromService(binding);
        }
    }

    @Test
    public void storageTreePickedInThePickerIsKept() {
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_permission_row_key);
        tap(activity, R.string.grant_sdcard_write_key);
        // The write-access row asks for a document tree through the system picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // A tree on no known storage volume gives no path, so the picker opens again.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        // No permission is kept for a tree that gave no path.
        assertTrue(app.getContentResolver().getPersistedUriPermissions().isEmpty());
        // The picker has been launched again, so its new intent is read for the second result.
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;

        File root = new File(app.getFilesDir(), "storage");
        // A primary volume rooted under the files dir lets the same tree resolve to a path, so its
        // permission is persisted.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", root, "Internal", Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void runtimePermissionGrantReloadsTheLists() {
        // Denied first so the grant row has something to request.
        shadowOf(app).denyPermissions(FileAccess.getRequiredPermissions());
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_permission_row_key);
        tap(activity, R.string.grant_permission_key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 5002 is the request code the page uses; the same code is fed back below.
        assertEquals(5002, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] permissions = FileAccess.getRequiredPermissions();
        // A zero-filled array marks every permission granted, since PERMISSION_GRANTED is 0, and
        // that result makes the app reload its lists.
        activity.onRequestPermissionsResult(5002, permissions, new int[permissions.length]);
        assertTrue(broadcast("com.evnelio.app.mp3cscp.reload"));
    }

    @Test
    public void hiddenFolderOnDiskIsUnhiddenFromTheDialog() throws Exception {
        // makeLibrary returns the library folder on disk, and gone names a path under it.
        File folder = TestAudioFiles.makeLibrary();
        HideListDatabase db = new HideListDatabase(app);
        db.open();
        String gone = new File(folder, "gone").getAbsolutePath();
        db.addPath(gone);
        // Both paths are hidden, but only the folder on disk should appear in the dialog.
        db.addPath(folder.getAbsolutePath());
        db.close();
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_music_folder_row_key);
        tap(activity, R.string.edit_hide_folder_key);
        // The hide list loads on a background thread, so settle waits for it.
        settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DragSortListView list = dialog.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The drag-sort controller serving as the touch listener has removal on.
        assertTrue(((DragSortController) shadowOf(list).getOnTouchListener()).isRemoveEnabled()); // a fling removes a row
        // removeItem performs the same removal directly, which unhides that folder.
        list.removeItem(0);
        settle();
        db.open();
        // Only the folder on disk is listed, and it is the one unhidden.
        assertEquals(java.util.Collections.singletonList(gone), db.getHiddenPaths());
        db.close();
        // Unhiding the last row closes the dialog and makes the app reload.
        assertFalse(dialog.isShowing());
        assertTrue(broadcast("com.evnelio.app.mp3cscp.reload"));
    }

    @Test
    public void devicePlaylistIsImportedThenOverwritten() throws Exception {
        // Creates a device playlist named Road in the media store, with song 0 as its member.
        Uri playlist = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values(MediaStore.Audio.Playlists.NAME, "Road"));
        // The inserted uri ends in the new playlist id.
        long playlistId = Long.parseLong(playlist.getLastPathSegment());
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        long[] songs = songIds();
        app.getContentResolver().insert(members, values("audio_id", songs[0]));
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_music_folder_row_key);
        importWith(activity, DialogInterface.BUTTON_POSITIVE);
        // The import creates a user playlist with the same name in the app's own database.
        long id = PlaylistDatabase.getInstance(app).getPlaylistDao().getIdByName("Road", "USER");
        assertEquals(1, SongRepository.getSongCount(app, id));
        assertTrue(broadcast("com.evnelio.app.mp3cscp.reload"));

        // Overwrite replaces the songs where adding would merge them (2 songs).
        app.getContentResolver().delete(members, null, null);
        // Swaps the device playlist's only member from song 0 to song 1.
        app.getContentResolver().insert(members, values("audio_id", songs[1]));
        importWith(activity, DialogInterface.BUTTON_NEUTRAL);
        id = PlaylistDatabase.getInstance(app).getPlaylistDao().getIdByName("Road", "USER");
        assertEquals(1, SongRepository.getSongCount(app, id));
        // Overwrite keeps a single Road playlist instead of creating a second one.
        assertEquals(1, PlaylistDatabase.getInstance(app).getPlaylistDao().countByNameAndType("Road", "USER"));
    }

    /** Opens the import dialog, keeps the one device playlist ticked (rows start ticked) and presses the button. */
    private static void importWith(SettingsActivity activity, int button) throws Exception {
        tap(activity, R.string.import_android_playlist_key);
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        dialog.getButton(button).performClick();
        settle();
    }

    private static ContentValues values(String key, Object value) {
        ContentValues values = new ContentValues();
        // Every value is stored as text, ids included.
        values.put(key, String.valueOf(value));
        return values;
    }

    @Test
    public void albumArtRowStartsTheDownloadService() {
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_music_folder_row_key);
        tap(activity, R.string.artwork_album_grab_key);
        // The row starts the artwork service at once, with the album download action.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ArtworkHandlerService.albumArtDownloadAction, started.getAction());
        assertEquals(ArtworkHandlerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wifiOnlyArtDownloadOnMobileDataAsksFirst() {
        SettingsActivity activity = settings();
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // Removes every wifi network, so the connection left is mobile data.
        for (Network network : manager.getAllNetworks()) {
            if (manager.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI)
                shadowOf(manager).removeNetwork(network);
        }
        tap(activity, R.string.settings_music_folder_row_key);
        tap(activity, R.string.artwork_download_wifi_only_key);
        // Tapping the checkbox turns wifi-only on.
        assertTrue(prefs().getBoolean(app.getString(R.string.artwork_download_wifi_only_key), false));
        tap(activity, R.string.artwork_artist_grab_key);
        // With wifi-only on and no wifi, the grab row asks first and starts nothing yet.
        assertNull(shadowOf(app).getNextStartedService());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming starts the artist download anyway.
        assertEquals(ArtworkHandlerService.artistArtDownloadAction, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void nothingToDeleteOrUnhideOnlyToasts() throws Exception {
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_music_folder_row_key);
        tap(activity, R.string.artwork_genre_remove_key);
        // No cached genre art exists, so removing it only toasts.
        assertEquals(app.getString(R.string.no_artwork_found), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        tap(activity, R.string.edit_hide_folder_key);
        settle();
        // An empty hide list also only toasts; the dialog is still null because none was shown.
        assertEquals(app.getString(R.string.hide_list_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cachedAlbumArtIsDeletedWithProgress() throws Exception {
        AlbumArtCache.getAlbumDir(app).mkdirs();
        // Three empty cached album art files, for albums 0, 1 and 2.
        for (int i = 0; i < 3; i++) AlbumArtCache.getAlbumFile(app, i).createNewFile();
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_music_folder_row_key);
        tap(activity, R.string.artwork_album_remove_key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming replaces the question with a progress dialog.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.progress));
        settle();
        // Each art file gives way to a marker that keeps the automatic download from refetching it.
        for (int i = 0; i < 3; i++) assertFalse(new File(AlbumArtCache.getAlbumDir(app), "" + i).exists());
        // The success counter counts all three files, and the dialog closes when the work is done.
        assertEquals("3", ((TextView) progress.findViewById(R.id.dialog_delete_success)).getText().toString());
        assertFalse(progress.isShowing());
    }

    @Test
    public void togglesAreStoredAndAnnounced() {
        SettingsActivity activity = settings();
        tap(activity, R.string.settings_music_folder_row_key);
        // The recordings toggle is the one the page adds to the hide category itself (Android 12+).
        CheckBoxPreference hide = (CheckBoxPreference) tap(activity, R.string.hide_recordings_key);
        // The toggle starts checked, so the tap turns hiding recordings off and stores false.
        assertFalse(hide.isChecked());
        assertFalse(prefs().getBoolean(app.getString(R.string.hide_recordings_key), true));
        assertTrue(broadcast("com.evnelio.app.mp3cscp.reload"));

        ((ListPreference) page(activity).findPreference(app.getString(R.string.artwork_player_key)))
                .setValue("artist");
        assertEquals("artist", prefs().getString(app.getString(R.string.artwork_player_key), ""));
        assertTrue(broadcast("com.evnelio.app.mp3cscp.artwork.change"));
    }

    @Test
    public void lockScreenToggleReachesThePlaybackService() {
        MusicUtils.ServiceBinding binding = MusicUtils.bindToService(app, null);
        idle();
        try {
            SettingsActivity activity = settings();
            tap(activity, R.string.settings_lockscreen_row_key);
            // Checking the row tells the bound service, which registers its screen-on receiver;
            // the second tap unregisters it.
            CheckBoxPreference lock = (CheckBoxPreference) tap(activity, R.string.lock_onoff_key);
            assertTrue(lock.isChecked());
            assertTrue(prefs().getBoolean(app.getString(R.string.lock_onoff_key), false));
            assertTrue(screenReceiverRegistered());
            tap(activity, R.string.lock_onoff_key);
            assertFalse(screenReceiverRegistered());
        } finally {
            MusicUtils.unbindFromService(binding);
        }
    }

    @Test
    public void notificationArtToggleRedrawsTheNotification() throws Exception {
        MusicUtils.ServiceBinding binding = MusicUtils.bindToService(app, null);
        idle();
        try {
            long[] ids = new long[1];
            try (android.database.Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "album_id"}, null, null, "title")) {
                c.moveToFirst();
                ids[0] = c.getLong(0);
                AlbumArtCache.getAlbumDir(app).mkdirs();
                // Writes an 8 by 8 PNG as the first song's album art, so the notification has a
                // large icon to show.
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(AlbumArtCache.getAlbumFile(app, c.getLong(1)))) {
                    android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            MusicUtils.playAll(app, ids, 0);
            idle();
            assertNotNull(shadowOf(playback).getLastForegroundNotification().getLargeIcon());

            SettingsActivity activity = settings();
            tap(activity, R.string.settings_music_folder_row_key);
            // Turning this row off redraws the notification without the large icon.
            tap(activity, R.string.artwork_notification_key);
            assertNull(shadowOf(playback).getLastForegroundNotification().getLargeIcon());
        } finally {
            MusicUtils.unbindFromService(binding);
        }
    }

    private boolean screenReceiverRegistered() {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // A receiver counts if its filter lists the screen-on action.
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) return true;
        }
        return false;
    }

    @Test
    public void miscPageShowsLicencesAndMailsTheErrorLog() throws Exception {
        DebugLog.initDirectory(app);
        // A log with content gives the page a report to send.
        try (FileWriter writer = new FileWriter(DebugLog.getLogFile())) {
            writer.write("boom");
        }
        SettingsActivity activity = settings();
        tap(activity, R.string.misc_key);
        tap(activity, R.string.debug_key);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared as a content uri from the app's file provider, not as a file path.
        assertEquals("content", log.getScheme());
        assertEquals(app.getPackageName() + ".provider", log.getAuthority());
        assertTrue(log.getPath().endsWith("/debug.txt"));

        tap(activity, R.string.contactus_key);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, contact.getAction());
        // The contact mail is addressed to a single recipient.
        assertEquals(1, contact.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        tap(activity, R.string.licenses_key);
        assertEquals(LicensesFragment.class, page(activity).getClass());
        ExpandableListView list = page(activity).getView().findViewById(R.id.expandableListView);
        // The licences page lists groups, and the first child of the first group quotes the Apache
        // License.
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
        assertTrue(String.valueOf(list.getExpandableListAdapter().getChild(0, 0)).contains("Apache License"));
    }

    @Test
    public void errorReportWithoutLogOnlyToasts() {
        DebugLog.initDirectory(app);
        // Deleting the log leaves the report row nothing to send.
        DebugLog.getLogFile().delete();
        SettingsActivity activity = settings();
        tap(activity, R.string.misc_key);
        tap(activity, R.string.debug_key);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_error_report), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionHistoryIsColouredWithTheAccent() throws Exception {
        SettingsActivity activity = settings();
        tap(activity, R.string.help_key);
        // The history text is built on a background thread, so settle waits for it.
        settle();
        CharSequence text = ((TextView) page(activity).getView().findViewById(R.id.version_history)).getText();
        assertTrue(text.length() > 0);
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        // The mask keeps the red, green and blue bytes and drops alpha, so only the colour is
        // compared.
        assertEquals(accent(activity) & 0xffffff, spans[0].getForegroundColor() & 0xffffff);
    }
}
