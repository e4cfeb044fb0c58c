package com.evnelio.app.mp3cscp.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

/**
 * Opens the write-settings page for this app and, once the grant is given, sets the song whose id
 * came as the intent action as the ringtone.
 */
public class RingtoneChangeActivity extends Activity {

    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_SETTINGS && Settings.System.canWrite(this)) {
            PlayerUtils.applyRingtone(this, Long.parseLong(getIntent().getAction()));
        }
        finish();
    }
}
