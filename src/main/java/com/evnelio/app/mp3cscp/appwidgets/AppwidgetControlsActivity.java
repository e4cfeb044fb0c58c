/*
 * Short-lived activity that turns the action of its launch intent into a broadcast with that same
 * action. If MusicUtils.service is already set, it broadcasts and finishes at once. Otherwise it
 * binds to the music service first and broadcasts once the connection arrives.
 */
package com.evnelio.app.mp3cscp.appwidgets;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelio.app.mp3cscp.helperclass.MusicUtils;

public class AppwidgetControlsActivity extends AppCompatActivity implements ServiceConnection {
    /**
     * Holds the action until the service connection arrives.
     */
    String pendingAction = "";
    private MusicUtils.ServiceBinding serviceBinding;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String action = intent.getAction();
        this.pendingAction = action;
        // An intent without an action has nothing to broadcast, so the activity just closes.
        if (action == null || action.isEmpty()) {
            finish();
            return;
        }
        if (MusicUtils.service != null) {
            sendBroadcast(new Intent(this.pendingAction));
            finish();
        } else {
            serviceBinding = MusicUtils.bindToService(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // serviceBinding stays null when the broadcast went out directly, so only the bind path
        // unbinds.
        if (serviceBinding != null) {
            MusicUtils.unbindFromService(serviceBinding);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The broadcast waits until here so that the service is running when the action is sent.
        sendBroadcast(new Intent(this.pendingAction));
        finish();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
