/*
 * Robolectric tests that create the real playback service, give its binder to every bind of its
 * component, and drive it from the screens and receivers that use it: the main album grid, the
 * equalizer screen, the home screen widget and its config screen, the shortcut activity and the
 * boot receiver. Each test checks the result in one of three places: the service's own state
 * (track, queue, effect levels), a file it writes (the presets file), or views it updates (widget
 * text, the marked album). Setup queries the stubbed library in title order into songs, so
 * songs[0] is Alpha and songs[1] is Beta. Teardown unbinds and clears the widget state and the
 * database so each test starts fresh.
 */
package com.evnelio.app.mp3cscp.player.servicefun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.appwidgets.AppWidgetProvider4x2;
import com.evnelio.app.mp3cscp.appwidgets.AppWidgetProvider4x2Config;
import com.evnelio.app.mp3cscp.appwidgets.AppwidgetControlsActivity;
import com.evnelio.app.mp3cscp.appwidgets.BootCompleteReceiver;
import com.evnelio.app.mp3cscp.equalizer.EqualizerActivity;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.lockscreen.LockScreen;
import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;
import com.evnelio.app.mp3cscp.shortcuts.ShortcutHandleActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.playlist.members.SongRepository;
import app.widget.WidgetStateSaver;
import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;
import media.playback.MediaPlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import app.MainScreenDriver;

/** The service's effects, widgets, recently played, shortcut and boot restore. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackWiringTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service instance itself, read directly to inspect its equalizer, reverb, virtualizer and
     * bass boost fields.
     */
    private PlaybackService playbackService;
    /**
     * The same service seen through its AIDL interface, the way app clients call it.
     */
    private MediaPlaybackService binder;
    /**
     * Kept so teardown can release the bind that setup opened.
     */
    private MusicUtils.ServiceBinding binding;
    private long[] songs;

    @Before
    public void bind() throws Exception {
        // Closes any database an earlier test left open before the library is stubbed.
        MainScreenDriver.closeDatabase();
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());
        // Sorting by title makes the indices follow the titles, which the tests rely on when they
        // pick a song by index.
        songs = MusicUtils.getSongListForCursor(MusicUtils.query(app,
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, "title"));
        playbackService = Robolectric.buildService(PlaybackService.class).create().get();
        // onBind(null) returns the service's binder, and asInterface wraps it as the client-side
        // interface the tests call.
        binder = MediaPlaybackService.Stub.asInterface(playbackService.onBind(null));
        // Every bindService for the PlaybackService component now receives this binder, so
        // MusicUtils and the screens all reach the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), binder.asBinder());
        binding = MusicUtils.bindToService(app, null);
        // Robolectric delivers onServiceConnected through the main looper, so idling here
        // completes the bind before any test runs.
        idle();
    }

    @After
    public void unbind() throws Exception {
        MusicUtils.unbindFromService(binding);
        // Widget state is reset through a static call, so it outlives a single test unless it is
        // cleared here.
        WidgetStateSaver.reset();
        MainScreenDriver.closeDatabase();
    }

    private void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String widgetTitle(int widgetId) {
        // Reads the view the widget manager shadow built from the last RemoteViews pushed for this
        // widget, which is what the home screen would show.
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void mainScreenPlaysAnAlbumInOrderAndMarksIt() throws Exception {
        ComponentName artwork = new ComponentName(app, ArtworkHandlerService.class);
        // The main screen binds the artwork service with the album-artist download action, and
        // registering that exact intent gives the bind a live binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ArtworkHandlerService.albumArtistDownloadAction).setComponent(artwork), artwork,
                Robolectric.buildService(ArtworkHandlerService.class).create().get().onBind(null));
        EPlayerMainActivity main = Robolectric.buildActivity(EPlayerMainActivity.class).setup().get();
        // Half a second of looper time lets the grid load its albums and lay them out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        GridView grid = main.findViewById(R.id.grid);
        View firstAlbum = grid.getChildAt(0);
        assertEquals("First Album", ((TextView) firstAlbum.findViewById(R.id.title)).getText().toString());
        // The album is not yet marked, so the later selected check shows a real change.
        assertFalse(firstAlbum.findViewById(R.id.title).isSelected());

        // The album's play button queues its songs in album order and starts the first one.
        firstAlbum.findViewById(R.id.play_item).performClick();
        idle();
        assertEquals("Alpha", binder.getTrackName());
        // the state broadcast reached the main screen, which marks the playing album
        assertTrue(grid.getChildAt(0).findViewById(R.id.title).isSelected());
        // Advancing the looper clock 2.1 s carries playback past the end of the first track, so
        // the service moves on to the next one by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("Beta", binder.getTrackName());
        assertTrue(binder.isPlaying());
        // Another 3.1 s passes the end of the second and last track: playback stops instead of
        // wrapping, and the queue still holds the album's two songs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(binder.isPlaying());
        assertEquals(2, binder.getQueueLength());
    }

    @Test
    public void screenOnOpensTheLockScreenOnlyWhileItIsOn() throws Exception {
        MusicUtils.playAll(app, songs, 0);
        // Drops any activity starts queued so far, so the next read sees only what the screen-on
        // broadcast started.
        shadowOf(app).clearNextStartedActivities();
        // Enabling through the binder makes the service react to screen-on; disabling it below
        // makes the second broadcast start nothing.
        binder.setLockScreenEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        binder.setLockScreenEnabled(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // a service started with the lock screen setting on registers the receiver itself
        PreferenceUtils.putBoolean(app, app.getString(R.string.lock_onoff_key), true);
        Robolectric.buildService(PlaybackService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void equalizerScreenPresetsAndReverbReachTheServiceAndFile() throws Exception {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        idle();
        ((SwitchCompat) activity.findViewById(R.id.sw_onoffeq)).setChecked(true);
        File presets = new File(PreferenceUtils.getPresetsDir(app), "presets.txt");
        SeekBar band = activity.findViewById(R.id.vsb_60hz);

        // save as new: two presets, the first one applied
        band.setProgress(1800);
        // A new name with the positive button adds a preset line to the file and applies it to the
        // service.
        saveAs(activity, R.id.save, "Mine", AlertDialog.BUTTON_POSITIVE);
        assertEquals(300, playbackService.equalizer.getBandLevel((short) 0));
        band.setProgress(1000);
        saveAs(activity, R.id.save, "Yours", AlertDialog.BUTTON_POSITIVE);
        // select the first again from the presets list
        activity.findViewById(R.id.eq_presets).performClick();
        // Row 1 of the presets list brings back Mine, shown by band 0 returning to 300.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        assertEquals(300, playbackService.equalizer.getBandLevel((short) 0));
        // overwrite and rename it
        band.setProgress(1600);
        // The name of an existing preset with the neutral button overwrites that preset instead of
        // adding a copy; its line later carries the new level, 100.
        saveAs(activity, R.id.save, "Mine", AlertDialog.BUTTON_NEUTRAL);
        saveAs(activity, R.id.rename, "Ours", AlertDialog.BUTTON_POSITIVE);
        String text = new String(Files.readAllBytes(presets.toPath()));
        // A preset line holds a leading field, the five band levels, the name and two flags; the
        // asserts match from the first band onwards.
        assertTrue(text, text.contains(",100,0,0,0,0,Ours,true,true") && text.contains(",-500,0,0,0,0,Yours,"));
        // delete keeps the presets after it
        activity.findViewById(R.id.delete).performClick();
        text = new String(Files.readAllBytes(presets.toPath()));
        assertFalse(text.contains("Ours"));
        assertTrue(text.contains("Yours"));

        activity.findViewById(R.id.eq_presets_reverb).performClick();
        // Row 2 of the reverb list sets the service's reverb to the large room preset.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2);
        assertEquals(PresetReverb.PRESET_LARGEROOM, playbackService.reverb.getPreset());
        ((SwitchCompat) activity.findViewById(R.id.sw_onoffeq)).setChecked(false);
        // Turning the switch off disables the equalizer effect at once, with no idle needed.
        assertFalse(playbackService.equalizer.isEnabled());
    }

    /** Opens the save or rename dialog, types the name and presses the button. */
    private void saveAs(EqualizerActivity activity, int buttonId, String name, int button) {
        activity.findViewById(buttonId).performClick();
        // The dialog the click just opened is the latest one; its name field uses the playlist
        // view id.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.playlist)).setText(name);
        dialog.getButton(button).performClick();
        // Runs what the button posted so the next step sees its result.
        idle();
    }

    @Test
    public void equalizerCallsReachTheEffectsAndPresets() throws Exception {
        assertFalse(binder.isEffectsUnavailable());
        File presets = new File(PreferenceUtils.getPresetsDir(app), "presets.txt");
        // Once the effects exist, the presets file exists too and starts with the Manual line at
        // level zero on every band.
        assertTrue(new String(Files.readAllBytes(presets.toPath())).startsWith("0,0,0,0,0,0,Manual,true,false"));

        binder.enableEffects();
        binder.setVirtualizerStrength(300);
        assertEquals(300, playbackService.virtualizer.getRoundedStrength());
        binder.setReverbPreset(PresetReverb.PRESET_LARGEHALL);
        assertEquals(PresetReverb.PRESET_LARGEHALL, playbackService.reverb.getPreset());

        // a preset saved by the equalizer screen is applied after the reload
        Files.write(presets.toPath(), "0,0,0,0,0,0,Manual,true,false\n1,300,0,-300,0,900,Mine,true,true\n".getBytes());
        binder.reloadEqualizerPresets();
        binder.useEqualizerPreset(1);
        assertEquals(900, playbackService.equalizer.getBandLevel((short) 4));

        binder.disableEffects();
        assertFalse(playbackService.equalizer.isEnabled());
    }

    @Test
    public void equalizerScreenDrivesTheEffectsAndSavesManualBands() throws Exception {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        idle();
        ((SwitchCompat) activity.findViewById(R.id.sw_onoffeq)).setChecked(true);
        assertTrue(playbackService.equalizer.isEnabled());
        ((SeekBar) activity.findViewById(R.id.bassbar)).setProgress(400);
        assertEquals(400, playbackService.bassBoost.getBassBoost().getRoundedStrength());
        ((SeekBar) activity.findViewById(R.id.virtualizer)).setProgress(300);
        assertEquals(300, playbackService.virtualizer.getRoundedStrength());

        SeekBar band = activity.findViewById(R.id.vsb_910hz);
        band.setProgress(2100);
        // setProgress does not end a touch, so the stop-tracking callback, after which the Manual
        // line is written, is called by hand.
        shadowOf(band).getOnSeekBarChangeListener().onStopTrackingTouch(band);
        assertEquals(600, playbackService.equalizer.getBandLevel((short) 2));
        File presets = new File(PreferenceUtils.getPresetsDir(app), "presets.txt");
        // The Manual line now carries 600 for band 2, which is progress 2100 minus the 1500
        // offset.
        assertTrue(new String(Files.readAllBytes(presets.toPath())).startsWith("0,0,0,600,0,0,Manual,"));
    }

    @Test
    public void widgetShowsThePlayingSongAndItsButtonDrivesTheService() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(AppWidgetProvider4x2.class, R.layout.appwidget_4x2);
        // Starting playback pushes new views to the widget right away, so the title is read with
        // no idle.
        MusicUtils.playAll(app, songs, 0);
        assertEquals("Alpha", widgetTitle(widgetId));

        // The widget's next button launches an activity, not a service, so the test reads that
        // launch and runs the activity itself.
        widgets.getViewFor(widgetId).findViewById(R.id.next).performClick();
        Intent command = shadowOf(app).getNextStartedActivity();
        assertEquals(AppwidgetControlsActivity.class.getName(), command.getComponent().getClassName());
        // Creating the controls activity with the widget's intent carries out the command, and
        // idling lets the track change reach the service and the widget.
        Robolectric.buildActivity(AppwidgetControlsActivity.class, command).create();
        idle();
        assertEquals(songs[1], binder.getAudioId());
        assertEquals("Beta", widgetTitle(widgetId));
    }

    @Test
    public void configScreenPreviewsTheSongAndKeepsTheWidget() throws Exception {
        MusicUtils.playAll(app, songs, 0);
        // 7 is any widget id; the screen must return the same id in its result.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        AppWidgetProvider4x2Config activity = Robolectric.buildActivity(AppWidgetProvider4x2Config.class, intent).setup().get();
        idle();
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.save).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // A fresh screen for the same widget, this time left with back instead of save.
        activity = Robolectric.buildActivity(AppWidgetProvider4x2Config.class, intent).setup().get();
        activity.getOnBackPressedDispatcher().onBackPressed(); // leaving with back keeps the widget too
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void playingASongRecordsItInRecentlyPlayed() throws Exception {
        // Starting at index 2 has played only that song so far, so only it is recorded in the
        // recently played list.
        MusicUtils.playAll(app, songs, 2);
        assertTrue(SongRepository.containsSong(app, 1L, songs[2], "RECENT_PLAYED"));
        assertFalse(SongRepository.containsSong(app, 1L, songs[0], "RECENT_PLAYED"));
    }

    @Test
    public void shortcutStartsPlayback() throws Exception {
        // The play extra set to true makes the shortcut activity start playback even though no
        // song is named.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("play", true);
        Robolectric.buildActivity(ShortcutHandleActivity.class, intent).create();
        idle();
        assertTrue(binder.isPlaying());
    }

    @Test
    public void bootRestoresTheWidgetFromTheSavedState() throws Exception {
        // Beta at index 1, paused, is the state the boot path has to bring back.
        MusicUtils.playAll(app, songs, 1);
        binder.pause();
        // Clearing the widget state makes a widget created now show the empty-playlist text until
        // the restore runs.
        WidgetStateSaver.reset();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidgetProvider4x2.class, R.layout.appwidget_4x2);
        assertEquals(app.getString(R.string.emptyplaylist), widgetTitle(widgetId));

        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Polls for the restored title up to 500 times, sleeping 20 ms and idling the looper on
        // each pass, about 10 s in all.
        for (int i = 0; i < 500 && !"Beta".equals(widgetTitle(widgetId)); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Beta", widgetTitle(widgetId));
        // 2/3 is position two of the three-song queue.
        assertEquals("2/3", ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
                .findViewById(R.id.tracknum)).getText().toString());
    }
}
