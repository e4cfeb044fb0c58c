/*
 * Reacts to screen on and off broadcasts. When the screen turns on, it launches LockScreen as a
 * new task. When the screen turns off, it sends the lock screen close action as a broadcast.
 */
package com.evnelio.app.mp3cscp.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenOnIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent playerIntent) {
        String action = playerIntent.getAction();

        // Broadcasts without an action are ignored, so the equals checks below never see null.
        if(action == null){
            return;
        }

        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Log.d("ScreenOnIntentReceiver", "Screen turned on");
            Intent intent = new Intent(context, LockScreen.class);
            // A receiver's context is not an activity, so starting one from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d("ScreenOnIntentReceiver", "Screen turned off");
                Intent intent = new Intent("com.evnelio.app.mp3cscp.player.lockscreen.close");
                context.sendBroadcast(intent);
            }
        }
    }

}
