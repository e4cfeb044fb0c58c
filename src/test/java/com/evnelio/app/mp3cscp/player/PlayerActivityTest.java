/*
 * Binds the PlaybackService the same way before every test. A stub media library is registered,
 * the service's binder is handed to the shadow application, and MusicUtils binds to it. playAll
 * queries the stub library sorted by title and queues every song from the first. The tests then
 * build PlayerActivity and check its title and track views, its queue list, the row popup, two
 * menu items and a view intent against the service's state. Teardown unbinds and closes the
 * database through MainScreenDriver.
 */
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
import android.view.View;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackWiringTest;
import com.evnelio.app.mp3cscp.services.FavoritesHandlerService;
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
import app.MainScreenDriver;

/**
 * The now-playing screen: its controls and queue panel act on the playback service, and a file
 * opened from outside plays on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicUtils.ServiceBinding binding;
    /**
     * Kept so a test can point at a real file inside the stub library.
     */
    private File library;

    @Before
    public void bind() throws Exception {
        library = TestAudioFiles.makeLibrary();
        MediaStoreStubs.register(library);
        PlaybackService playback = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), playback.onBind(null));
        binding = MusicUtils.bindToService(app, null);
        // Delivers the connection, so MusicUtils.service is set before any test runs.
        idle();
    }

    @After
    public void unbind() throws Exception {
        MusicUtils.unbindFromService(binding);
        MainScreenDriver.closeDatabase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private long[] playAll() {
        long[] ids;
        // Sorted by title, ids[0], ids[1] and ids[2] are Alpha, Beta and Gamma.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "title")) {
            ids = MusicUtils.getSongListForCursor(c);
        }
        MusicUtils.playAll(app, ids, 0);
        return ids;
    }

    @Test
    public void controlsAndQueuePanelActOnTheService() throws Exception {
        long[] ids = playAll();
        MediaPlaybackService service = MusicUtils.service;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Lets the activity take in the service's current track before its views are read.
        idle();
        assertEquals("Alpha", text(player, R.id.title));
        assertEquals("1/3", text(player, R.id.tracknum));

        // Playback already runs after playAll, so this click pauses.
        player.findViewById(R.id.play_all).performClick();
        assertFalse(service.isPlaying());
        player.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Beta", text(player, R.id.title));

        DragSortListView queue = player.findViewById(android.R.id.list);
        assertEquals(3, queue.getCount());
        // Clicking row 2 jumps to Gamma, and the service must be playing again even though it was
        // paused.
        queue.performItemClick(null, 2, ids[2]);
        idle();
        assertEquals("Gamma", text(player, R.id.title));
        assertTrue(service.isPlaying());
        // drag the playing row to the top
        queue.moveItem(2, 0);
        // Gamma was current at index 2; after the move it is at the top and the queue position
        // follows it to 0.
        assertEquals(ids[2], service.getTrackIdAt(0));
        assertEquals(0, service.getQueuePosition());
        // The queue is now Gamma, Alpha, Beta; removing row 1 drops Alpha, leaving Beta at index
        // 1, which is ids[1].
        queue.removeItem(1);
        idle();
        assertEquals(2, service.getQueueLength());
        assertEquals(ids[1], service.getTrackIdAt(1));
        // Gamma is still current at index 0, so the display reads position 1 of 2.
        assertEquals("1/2", text(player, R.id.tracknum));
    }

    @Test
    public void rowPopupAndOptionsMenuActOnTheQueue() throws Exception {
        long[] ids = playAll();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        idle();
        DragSortListView queue = player.findViewById(android.R.id.list);
        // The list has to be measured and laid out before getChildAt returns row views.
        queue.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        queue.layout(0, 0, 480, 800);
        // Row 1 is Beta, so the favourites intent must carry ids[1].
        queue.getChildAt(1).findViewById(R.id.item_options).performClick();
        // Polls at most 500 times, 20 ms apart (about 10 seconds), idling the looper each time,
        // until the popup exists and is showing.
        for (int i = 0; i < 500 && (player.popupWindow == null || !player.popupWindow.isShowing()); i++) {
            Thread.sleep(20);
            idle();
        }
        // the second entry is "add to favourites", for the row's song
        shadowOf(player.popupWindow.getListView()).performItemClick(1);
        // Other services may have been started first, so this skips ahead to the intent for
        // FavoritesHandlerService.
        Intent favorites = shadowOf(app).getNextStartedService();
        while (!FavoritesHandlerService.class.getName().equals(favorites.getComponent().getClassName())) {
            favorites = shadowOf(app).getNextStartedService();
        }
        assertEquals(ids[1], favorites.getLongArrayExtra("ids")[0]);
        // The default is true, so the test passes only if the extra is present and false.
        assertFalse(favorites.getBooleanExtra("removeFromFavorite", true));

        shadowOf(player).clickMenuItem(12);
        assertEquals(2, MusicUtils.getPartyShuffleMode());
        shadowOf(player).clickMenuItem(22);
        idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playsAFileOpenedFromOutside() throws Exception {
        File file = new File(library, "b1.mp3");
        // A plain file URI for a song in the stub library, the kind an outside app would send.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, view).setup().get();
        idle();
        // The service plays the file by its path as a one-song queue.
        assertEquals(file.getPath(), MusicUtils.service.getDataPath());
        assertEquals(1, MusicUtils.service.getQueueLength());
        assertTrue(MusicUtils.service.isPlaying());
        assertFalse(player.isFinishing());
    }
}
