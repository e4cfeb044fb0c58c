/*
 * Turns a shortcut launch into a playback command by binding to the music service and acting once
 * the connection arrives, then finishing. The latest launch intent is kept so a new intent on a
 * running instance is handled after rebinding. The binding is released in onDestroy.
 */
package com.evnelio.app.mp3cscp.shortcuts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;

public class ShortcutHandleActivity extends AppCompatActivity implements ServiceConnection 
{
    private MusicUtils.ServiceBinding serviceBinding;
    private Intent launchIntent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        launchIntent = getIntent();
        serviceBinding = MusicUtils.bindService(this, this);
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        MusicUtils.unbindService(serviceBinding);
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        launchIntent = intent;
        // The old binding is released before rebinding, so only one is held at a time.
        MusicUtils.unbindService(serviceBinding);
        serviceBinding = MusicUtils.bindService(this, this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) 
    {
        // A null or non-VIEW intent returns without finishing, so the activity stays open.
        if(launchIntent == null || !Intent.ACTION_VIEW.equals(launchIntent.getAction()))
            return;
        Bundle data = launchIntent.getExtras();
        if(data == null)
        {
            finish();
            return;
        }
        // Only play=true starts playback (play()). The activity finishes whether it
        // succeeds or throws.
        if(data.getBoolean("play", false))
        {
            try
            {
                MusicUtils.service.play();
                finish();
            }
            catch(Exception e)
            {
                DebugLog.logException(e);
                finish();
            }
        }
        // Reached for play=false as well, and after the play branch, which has already called
        // finish.
        finish();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) 
    {
        // Losing the service ends the activity, since it has nothing left to do.
        finish();
    }
}
