package com.evnelio.app.mp3cscp.helperclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnelio.app.mp3cscp.EPlayerMainActivity;

/**
 * Target of the delete notification: brings the main screen, which shows the delete progress, to
 * the front and closes.
 */
public class DeleteSongsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, EPlayerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
