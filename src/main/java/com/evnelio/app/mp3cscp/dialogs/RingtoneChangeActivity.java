package com.evnelio.app.mp3cscp.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

/**
 * Sets the song whose id is the intent action as the default ringtone, first sending the user to
 * the write-settings page when that permission is missing.
 */
public class RingtoneChangeActivity extends Activity {
    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Settings.System.canWrite(this)) {
            setRingtone();
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())), REQUEST_WRITE_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Settings.System.canWrite(this)) {
            setRingtone();
        } else {
            finish();
        }
    }

    private void setRingtone() {
        PlayerUtils.applyRingtone(this, Long.parseLong(getIntent().getAction()));
        finish();
    }
}
