/*
 * Checks that the ringtone activity sets a song as the default ringtone and then finishes. The
 * song is named by the numeric action of the intent that starts the activity. Write-settings
 * access is set through the AppOpsManager shadow. When access is denied, the activity must first
 * send the user to the system write-settings screen for this package, and then set the ringtone
 * once that screen returns. Both tests launch the activity the same way and finish with the same
 * assertion.
 */
package com.evnelio.app.mp3cscp.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RingtoneChangeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the write-settings app-op for this app's own uid and package in Robolectric's
     * AppOpsManager shadow; mode is one of the AppOpsManager MODE_ constants.
     */
    private void allowWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private ActivityController<RingtoneChangeActivity> start() {
        // The action "42" is the audio id the activity is expected to use, which is why
        // assertRingtoneSet compares against the external audio URI with 42 appended.
        return Robolectric.buildActivity(RingtoneChangeActivity.class,
                new Intent(app, RingtoneChangeActivity.class).setAction("42")).setup();
    }

    private void assertRingtoneSet(RingtoneChangeActivity activity) {
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 42),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // Finishing is asserted too, so a ringtone written while the activity stays open still
        // fails.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setsRingtoneWhenWriteSettingsIsGranted() {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        assertRingtoneSet(start().get());
    }

    @Test
    public void asksForWriteSettingsThenSetsRingtoneOnReturn() {
        // MODE_IGNORED makes the permission look denied, which sends the activity down the request
        // path.
        allowWriteSettings(AppOpsManager.MODE_IGNORED);
        RingtoneChangeActivity activity = start().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        // Nothing may be written before the user comes back from the settings screen.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // Access is granted before the result is delivered, so the activity's check on return
        // finds it allowed.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Passing the recorded request intent lets the shadow match the pending request; result
        // code 0 with no data.
        shadowOf(activity).receiveResult(request.intent, 0, null);
        assertRingtoneSet(activity);
    }
}
