/*
 * Started service that takes song ids and an add-or-remove flag from the start intent and hands
 * them to FavoriteUpdateTask on a new thread. songIds, removeFromFavorite and startId are fields
 * shared with that task and with FavoriteResultNotifier, which read them back from the service.
 * The worker thread stops the service once the update ends.
 */
package com.evnelio.app.mp3cscp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

public class FavoritesHandlerService extends Service {
    private final IBinder binder = new FavoritesBinder();
    private NotificationManager notificationManager;
    public String lastStatus = "";

    /**
     * Read by the worker thread and by the notifier. A later start command overwrites them.
     */
    long[] songIds;
    boolean removeFromFavorite;
    public int startId;
    public static String CHANNEL_ID = "com.example.app.mp3cscp.services.FavoriteService";

    private void runFavoriteUpdate(){
        // The no-argument Handler binds to the calling thread's Looper, here the main thread
        // running onStartCommand, so the notifier's toasts run there.
        Handler handler = new Handler();
        new Thread(new FavoriteUpdateTask(this,handler)).start();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, "E-Player-Service-favorites", NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    // Reads the song ids and whether to remove them from favorites,
    // keeping startId to stop the service when the task is finished
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        // The intent can be null when START_STICKY restarts the service without a pending intent.
        // In that case the bundle check below stops the service.
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            songIds = bundle.getLongArray("ids");
            removeFromFavorite = bundle.getBoolean("removeFromFavorite");
            runFavoriteUpdate();
        } else {
            // nothing to do, stop it now
            stopSelf(startId);
        }
        return START_STICKY;
    }


    /**
     * Has no methods, so a bound client gets no reference to the service.
     */
    public class FavoritesBinder extends Binder {
    }

}
