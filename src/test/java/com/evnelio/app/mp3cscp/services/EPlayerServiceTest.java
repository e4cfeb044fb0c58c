/*
 * Robolectric tests for the service's song deletion. Setup stubs the three-song library, records
 * ids and file paths in title order, makes the third file impossible to delete, and routes binds
 * to one service instance. deleteAll binds, hands over the ids and starts the delete the way the
 * app's helper does, then waits until the service's deleting flag clears. It also checks that this
 * flag and the shared PlayerUtils flag go up together and come down together. One test reads the
 * outcome through a listener; the other reads it from the failure broadcast sent when no listener
 * is set.
 */
package com.evnelio.app.mp3cscp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPlayerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index-aligned with ids: paths.get(i) is the file of ids[i].
     */
    private final List<String> paths = new ArrayList<>();
    private long[] ids;
    private EPlayerService service;
    /**
     * Filled by the listener as done/failed/total|done list|failed list.
     */
    private String summary;

    @Before
    public void setUp() throws Exception {
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data"}, null, null, "title")) {
            ids = new long[cursor.getCount()];
            while (cursor.moveToNext()) {
                // getPosition gives the row index, which keeps ids and paths aligned.
                ids[cursor.getPosition()] = cursor.getLong(0);
                paths.add(cursor.getString(1));
            }
        }
        // "Gamma" cannot be deleted: its path is now a folder that is not empty
        File gamma = new File(paths.get(2));
        // File.delete fails on a folder that has content, so deleting this song must fail; the
        // assert checks that each setup step worked.
        assertTrue(gamma.delete() && gamma.mkdir() && new File(gamma, "x").createNewFile());
        service = Robolectric.buildService(EPlayerService.class).create().get();
        // Binds to EPlayerService receive this service's local binder, which deleteAll casts to
        // LocalBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EPlayerService.class), service.onBind(null));
    }

    /** Binds and starts the delete as DeleteProgressHelper does, then waits for the end. */
    private void deleteAll(boolean listen) throws InterruptedException {
        app.bindService(new Intent(app, EPlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                EPlayerService player = ((EPlayerService.LocalBinder) binder).getService();
                // The ids are handed over before deleteSongs is called, in the same order the
                // helper uses.
                player.setSongIds(ids);
                if (listen) {
                    player.setListener(new EPlayerService.DeleteListener() {
                        public void onDeleteStart() { }
                        public void reportProgress(int percent, int checked, int done, int failed, String title) { }
                        public void reportSummary(int done, int failed, int total, String doneList, String failedList) {
                            summary = done + "/" + failed + "/" + total + "|" + doneList + "|" + failedList;
                        }
                        public void onDeleteEnd() { }
                    });
                }
                player.deleteSongs();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling delivers onServiceConnected, which starts the delete, so both flags must be up
        // right after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isDeleting && PlayerUtils.isDeleting);
        // Polls up to 1000 times, 20 ms apart (about 20 s), until the service clears its flag.
        for (int i = 0; i < 1000 && service.isDeleting; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(service.isDeleting || PlayerUtils.isDeleting);
    }

    @Test
    public void deletesFilesAndRowsAndReportsSummary() throws Exception {
        deleteAll(true);
        // Two deleted, one failed, three in all; each list numbers its titles from 1 and ends
        // every entry with a newline.
        assertEquals("2/1/3|1. Alpha\n2. Beta\n|1. Gamma\n", summary);
        assertFalse(new File(paths.get(0)).exists() || new File(paths.get(1)).exists());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, null, null, null)) {
            // Only Gamma's row remains, since rows are removed only for songs whose file was
            // deleted.
            assertEquals(1, cursor.getCount());
        }
        // A reload broadcast is sent once the delete is done.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.evnelio.app.mp3cscp.reload".equals(intent.getAction())));
    }

    @Test
    public void withoutListenerSummaryIsBroadcast() throws Exception {
        deleteAll(false);
        Intent result = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.evnelio.app.mp3cscp.delete.failed".equals(intent.getAction()))
                .findFirst().get();
        // The failure broadcast carries the failed count and the failed list, here Gamma alone.
        assertEquals(1, result.getIntExtra("deleteFailed", 0));
        assertEquals("1. Gamma\n", result.getStringExtra("failedList"));
    }
}
