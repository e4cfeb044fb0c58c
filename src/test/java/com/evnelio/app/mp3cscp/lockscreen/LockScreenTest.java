/*
 * Drives the lock screen against a PlaybackService bound through Robolectric. Setup registers a
 * stub media library and hands the service's binder to the shadow application, so
 * MusicUtils.bindToService connects to that instance. It then idles the main looper so the
 * connection callback runs. screenOn sends a screen-on broadcast to the receiver, checks that
 * LockScreen was started, and builds that activity from the started intent. The tests then check
 * the shown track, the buttons' effect on the service, and that screen off, or an idle service,
 * finishes the activity.
 */
package com.evnelio.app.mp3cscp.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;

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

/**
 * Screen on opens the lock screen, which stays only while music plays; its buttons drive the
 * playback service, and screen off closes it. Kept under src/test/pending until LockScreen enters
 * the build with the main-screen cycle (BaseAppCompatActivity, DebugLog, PlayerUtils, AlbumArtCache).
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicUtils.ServiceBinding binding;

    @Before
    public void bind() throws Exception {
        // The stub library is registered before the service exists, so every later media query
        // sees it.
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());
        PlaybackService playback = Robolectric.buildService(PlaybackService.class).create().get();
        // Robolectric does not create services on bind; mapping the component to this binder makes
        // bindService connect to the service built on the line above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), playback.onBind(null));
        binding = MusicUtils.bindToService(app, null);
        // Service connections are delivered on the main looper; without this idle
        // MusicUtils.service would not yet be set when the tests start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unbind() {
        MusicUtils.unbindFromService(binding);
    }

    private LockScreen screenOn() {
        new ScreenOnIntentReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // getNextStartedActivity returns null when nothing was started, so the assertion below
        // would fail on the null component.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
        // The activity is built from the very intent the receiver started, so it sees whatever the
        // receiver put in it.
        LockScreen lockScreen = Robolectric.buildActivity(LockScreen.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return lockScreen;
    }

    @Test
    public void buttonsDriveThePlayingServiceAndScreenOffCloses() throws Exception {
        long[] ids;
        // Sorting by title orders the stub songs Alpha, Beta, Gamma, which is why the screen must
        // show "Alpha" and "1/3".
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "title")) {
            ids = MusicUtils.getSongListForCursor(c);
        }
        // Position 0 makes Alpha the current song, and playback starts before the screen is
        // opened.
        MusicUtils.playAll(app, ids, 0);
        MediaPlaybackService service = MusicUtils.service;

        LockScreen lockScreen = screenOn();
        assertFalse(lockScreen.isFinishing());
        assertEquals("Alpha", ((TextView) lockScreen.findViewById(R.id.title)).getText().toString());
        assertEquals("1/3", ((TextView) lockScreen.findViewById(R.id.tracknum)).getText().toString());

        // play_all toggles: playback is already running, so the first click pauses and the second
        // resumes.
        lockScreen.findViewById(R.id.play_all).performClick();
        assertFalse(service.isPlaying());
        lockScreen.findViewById(R.id.play_all).performClick();
        assertTrue(service.isPlaying());
        lockScreen.findViewById(R.id.next).performClick();
        // The track change reaches the title view only after the looper runs the posted update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", ((TextView) lockScreen.findViewById(R.id.title)).getText().toString());

        // Screen off is delivered with the lock screen as the context.
        new ScreenOnIntentReceiver().onReceive(lockScreen, new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void closesAtOnceWhenNothingPlays() {
        // No playAll here, so nothing is playing and the screen must finish during setup.
        assertTrue(screenOn().isFinishing());
    }
}
