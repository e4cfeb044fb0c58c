package com.evnelio.app.mp3cscp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;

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
 * The now-playing screen: its controls and queue panel act on the playback service, and a file
 * opened from outside plays on its own. Kept under src/test/pending until PlayerActivity enters the
 * build with the main-screen cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicUtils.ServiceBinding binding;
    private File library;

    @Before
    public void bind() throws Exception {
        library = TestAudioFiles.makeLibrary();
        MediaStoreStubs.register(library);
        PlaybackService playback = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), playback.onBind(null));
        binding = MusicUtils.bindToService(app, null);
        idle();
    }

    @After
    public void unbind() {
        MusicUtils.unbindFromService(binding);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void controlsAndQueuePanelActOnTheService() throws Exception {
        long[] ids;
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "title")) {
            ids = new long[c.getCount()];
            while (c.moveToNext()) {
                ids[c.getPosition()] = c.getLong(0);
            }
        }
        MusicUtils.playAll(app, ids, 0);
        MediaPlaybackService service = MusicUtils.service;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        idle();
        assertEquals("Alpha", text(player, R.id.title));
        assertEquals("1/3", text(player, R.id.tracknum));

        player.findViewById(R.id.play_all).performClick();
        assertFalse(service.isShuffling());
        player.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Beta", text(player, R.id.title));

        DragSortListView queue = player.findViewById(android.R.id.list);
        assertEquals(3, queue.getCount());
        queue.performItemClick(null, 2, ids[2]);
        idle();
        assertEquals("Gamma", text(player, R.id.title));
        assertTrue(service.isShuffling());
        queue.removeItem(0);
        idle();
        assertEquals(2, service.getQueuePosition());
        assertEquals("2/2", text(player, R.id.tracknum));
    }

    @Test
    public void playsAFileOpenedFromOutside() throws Exception {
        File file = new File(library, "b1.mp3");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, view).setup().get();
        idle();
        assertEquals(file.getPath(), MusicUtils.service.getDataPath());
        assertTrue(MusicUtils.service.isShuffling());
        assertFalse(player.isFinishing());
    }
}
