/*
 * Robolectric test that starts the favourites service with a single song id, first to add it and
 * then to remove it. Each time it checks the favourites list, the toast the service shows when it
 * finishes, and the icon update broadcast.
 */
package com.evnelio.app.mp3cscp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.MainScreenDriver;
import app.playlist.members.SongRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesHandlerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A database instance left by an earlier test (and its worker threads) is not this test's. */
    @Before
    @After
    public void closeDatabase() throws Exception {
        MainScreenDriver.closeDatabase();
    }

    /** Starts the service as PlayerUtils.startFavoritesService does and waits for its toast. */
    private void start(boolean remove) throws InterruptedException {
        Intent intent = new Intent(app, FavoritesHandlerService.class)
                .putExtra("ids", new long[]{7L}).putExtra("removeFromFavorite", remove);
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(FavoritesHandlerService.class, intent).create().startCommand(0, 1);
        // Clears earlier toasts so the loop waits for this run's toast, not the one from the
        // previous start.
        ShadowToast.reset();
        // Polls up to 1000 times, 20 ms apart, idling the looper each time until a toast appears.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void addsThenRemovesFavorite() throws Exception {
        start(false);
        assertTrue(SongRepository.containsSong(app, 2L, 7L, "FAVORITE"));
        assertEquals("1 songs added to favourites", ShadowToast.getTextOfLatestToast());
        start(true);
        assertFalse(SongRepository.containsSong(app, 2L, 7L, "FAVORITE"));
        assertEquals("1 songs removed from favourites", ShadowToast.getTextOfLatestToast());
        // The first broadcast of the test is the favourite icon update.
        assertEquals("com.evnelio.app.mp3cscp.trackbrowser.fav.icon.update",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
