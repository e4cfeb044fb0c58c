/*
 * Entry activity that picks one of three paths and then hands over to EPlayerMainActivity. While
 * the "first_launch" preference reads true, it requests storage permissions, and the result of
 * that request stores the flag as false and starts playlist setup on a background thread. Later
 * launches either open the main screen directly, or first show a dialog asking for read access
 * when it is missing. Every path ends in openMainScreen, which finishes this activity.
 */
package com.evnelio.app.mp3cscp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.playlist.PlaylistRepository;

import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

public class MainClass extends BaseAppCompatActivity {
    /**
     * The request codes tell the permission results apart. Only storageRequestCode changes the
     * flag, and a readAccessRequestCode result just opens the main screen.
     */
    final int storageRequestCode = 1002;
    final int readAccessRequestCode = 1003;

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, FileAccess.getStoragePermissions(), storageRequestCode);
    }

    private void showReadAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EPlayer_AlertDialog);
        builder.setMessage(R.string.read_access);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(MainClass.this, FileAccess.getReadPermissions(), readAccessRequestCode);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainClass.this.openMainScreen();
            }
        });
        builder.show();
    }

    /**
     * finish() only marks this activity to close, so startActivity still runs and the main
     * activity replaces this one.
     */
    private void openMainScreen() {
        finish();
        startActivity(new Intent(this, EPlayerMainActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugLog.initDirectory(this);
        // A launcher MAIN intent that arrives while this activity is not the task root means the
        // app already has a running task, so this extra copy closes instead of restarting the
        // flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory("android.intent.category.LAUNCHER") && action != null && action.equals("android.intent.action.MAIN")) {
                finish();
                return;
            }
        }
        if (!PreferenceUtils.getBoolean(this, "first_launch")) {
            // Both dialog buttons end at the main screen: Cancel directly, and Confirm after the
            // permission result comes back.
            if (!FileAccess.hasReadAccess(this)) {
                showReadAccessDialog();
                return;
            } else {
                openMainScreen();
                return;
            }
        }
        requestStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage result clears the flag whatever the user granted, and the playlists are
        // created and imported off the main thread.
        if (requestCode == storageRequestCode) {
            PreferenceUtils.putBoolean(this, "first_launch", false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlaylistRepository.createDefaultPlaylists(MainClass.this);
                    PlaylistRepository.importM3uPlaylists(MainClass.this);
                }
            }).start();
        }
        // The main screen opens for every request code, whether permission was granted or denied.
        openMainScreen();
    }
}
