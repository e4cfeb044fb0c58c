package com.evnelio.app.mp3cscp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.DeleteSongsActivity;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.lang.ref.WeakReference;

/**
 * Started and bound service that deletes the selected songs one at a time in the background,
 * showing progress in a foreground notification and reporting it to a bound listener.
 */
public class EPlayerService extends Service {
    private final IBinder binder = new LocalBinder();
    /**
     * May be null, for example when no activity is bound, so every call on it is null-checked
     * first.
     */
    public EPlayerService.DeleteListener listener;
    /**
     * True from the task's onPreExecute until its onPostExecute, so a second deleteSongs call in
     * between does nothing.
     */
    public boolean isDeleting = false;
    public String currentTitle = "";
    public int startId;
    public static int NOTIFICATION_ID = 201;
    public static String CHANNEL_ID = "com.example.app.mp3cscp.services.EPlayerService";
    private NotificationManager notificationManager;
    public int totalSongs;
    /**
     * Set by clients to stop the loop before the next song; songs already deleted stay deleted.
     */
    public boolean cancelRequested = false;
    private long[] songIds;

    /**
     * Must be called before deleteSongs; a null array makes deleteSongs stop the service instead.
     */
    public void setSongIds(long[] songIds) {
        this.songIds = songIds;
    }

    public void setListener(EPlayerService.DeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a selection from songIds, queries their id, title and path, and starts DeleteTask;
     * does nothing while a deletion is running.
     */
    public void deleteSongs(){

        // nothing to do if the service is already deleting songs
        if (!isDeleting) {//just to make sure service is not already initiated the task
            cancelRequested =false;//to make sure cancel was never requested for this session
            if (songIds != null) { //check anything is selected or not

                // get selected songs
                StringBuilder where = new StringBuilder();
                where.append("_id IN (");
                // The ids are longs, so they are written straight into the clause without
                // selection arguments; for example {3, 7, 9} gives "_id IN (3,7,9)".
                for (int i = 0; i < songIds.length; i++) {
                    where.append(songIds[i]);
                    if (i < songIds.length - 1) {
                        where.append(",");
                    }
                }
                where.append(")");

                // retrieve above result from media database
                Cursor cursor = this.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, // external content uri
                        new String[]{ // required columns
                                "_id",
                                "title",
                                "_data"},
                        where.toString(), // where clause for selected songs
                        null, // no selection arguments
                        null);

                // task to delete songs in background and report progress
                // to both notification and context activity
                new DeleteTask(this, cursor, startId, notificationManager)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0);
                 
            }
            else{//if nothing selected prob manual service fired by other means stop it immediately
                // Stops only if no newer start request has arrived since startId was stored.
                stopSelf(startId);
            }
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // return IBinder deligate to call upon service methods
        return binder;
    }

    // on service creating setting notification and channel
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before startForeground posts a notification built with
        // CHANNEL_ID.
        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, "E-Player-delete-Service", NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
    }


    // returning START_STICKY so the system restarts the service if it is killed
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept so later stopSelf calls only stop the service if no newer start request has
        // arrived.
        this.startId=startId;
        // A restarted service is a new instance whose songIds is null until a client sets it
        // again.
        return START_STICKY;
    }


    /**
     * Every callback is made on the UI thread from the task's pre, progress and post steps.
     */
    public interface DeleteListener {
        void onDeleteStart();
        /**
         * songsChecked is 1-based; the lists hold at most ten numbered titles plus a "more" line.
         */
        void reportProgress(int percent, int songsChecked, int succeedNum, int failedNum, String title);
        void reportSummary(int succeedTotal, int failedTotal, int total, String succeedList, String failedList);
        void onDeleteEnd();
    }

    public class LocalBinder extends Binder {
        public EPlayerService getService() {

            // return this instance of LocalService so clients can call public methods
            return EPlayerService.this;
        }
    }


    /**
     * Holds the service through a weak reference and runs on the thread pool, so other AsyncTasks
     * are not queued behind it.
     */
    private static class DeleteTask extends AsyncTask<Integer, Integer, Integer> {
        
        private final Cursor cursor;
        private final int startId;
        private final NotificationManager notificationManager;
        private final WeakReference serviceRef;
        private int deletedCount;
        private int failedCount;
        private int idIndex;
        private int titleIndex;
        private int dataIndex;
        private StringBuilder failedList;
        private StringBuilder deletedList;
        private String failedLabel;
        private String deletedLabel;
        private String outOfLabel;
        private int songCount;
        private int totalCount;
        private NotificationCompat.Builder notificationBuilder;
        private String[] titles;

        DeleteTask(EPlayerService deleteService, Cursor cursor, int startId, NotificationManager notificationManager) {
            this.serviceRef = new WeakReference(deleteService);
            this.cursor = cursor;
            this.startId = startId;
            this.notificationManager = notificationManager;
        }

        @Override
        protected void onPreExecute() {

            EPlayerService service = (EPlayerService) serviceRef.get();
            try {

                //variable initiation
                service.isDeleting = true;
                PlayerUtils.isDeleting = true;
                deletedCount = 0;
                failedCount = 0;
                totalCount = 0;
                failedList = new StringBuilder();
                deletedList = new StringBuilder();

                // cursor column indexes
                titleIndex = cursor.getColumnIndex("title");
                idIndex = cursor.getColumnIndex("_id");
                dataIndex = cursor.getColumnIndex("_data");

                // type of stings to be used in notification
                deletedLabel = service.getString(R.string.deleted);
                failedLabel = service.getString(R.string.failed);
                outOfLabel = service.getString(R.string.out_of);
                // service.totalSongs is readable by bound clients
                service.totalSongs = songCount = cursor.getCount();

                // initial notification values
                notificationBuilder = new NotificationCompat.Builder(service, CHANNEL_ID);
                // The first title is needed for the initial notification; on an empty cursor
                // getString throws, and the catch below skips startForeground.
                cursor.moveToFirst();
                Intent backToDelActivity = new Intent(service, DeleteSongsActivity.class);
                // Newer Android versions require an explicit mutability flag on every
                // PendingIntent.
                PendingIntent pi = PendingIntent.getActivity(service, 0,
                        backToDelActivity, PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);
                String deleteSummary = "0 " + deletedLabel + ", 0 " + failedLabel + ", " + outOfLabel + " " + songCount;
                notificationBuilder
                        .setOngoing(true)
                        .setContentTitle(cursor.getString(titleIndex)) // first song title
                        .setContentText(deleteSummary) // summary
                        .setShowWhen(false)
                        .setSmallIcon(R.drawable.ic_stat_notify_eplayer)
                        .setSubText("0/" + songCount) // songs checked
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pi); // opens DeleteSongsActivity

                if (service.listener != null) {
                    service.listener.onDeleteStart();//set showing activity state

                }

                // Keeps the service running as a foreground service for the whole deletion.
                service.startForeground(NOTIFICATION_ID, notificationBuilder.build());

            } catch (Exception e) {
                DebugLog.logException(e);
            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {// THIS RUNS IN BACKGROUND and not UI thread

            try {

                EPlayerService service = (EPlayerService) serviceRef.get();

                // deleting single song at a time
                totalCount = cursor.getCount();
                titles = new String[totalCount];
                // cancelRequested is checked once per song, so a cancel takes effect after the
                // current file.
                for (
                        int i = 0; i < totalCount && !service.cancelRequested; i++) {

                    cursor.moveToPosition(i);
                    String title = cursor.getString(titleIndex);
                    titles[i] = title;
                    try {

                        if (FileAccess.deleteFile(service,
                                cursor.getLong(idIndex),
                                cursor.getString(dataIndex))) {// in file access it return true if deleted
                            // Counting goes on past ten, but only the first ten titles are kept;
                            // onPostExecute adds a line for the rest.
                            if (++deletedCount < 11) {
                                deletedList
                                        .append(deletedCount).append(". ")
                                        .append(title)
                                        .append("\n");
                            }
                        } else {
                            if (++failedCount < 11) {//else add name to failed list
                                failedList
                                        .append(failedCount).append(". ")
                                        .append(title)
                                        .append("\n");
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                        if (++failedCount < 11) {
                            failedList
                                    .append(failedCount).append(". ")
                                    .append(title)
                                    .append("\n");
                        }
                    }

                    // trying to give response on UI thread
                    // progress!!
                    float perc = totalCount > 1 ? ((float) i / (float) (totalCount - 1)) * 100 : 100;
                    // The percentage is i/(totalCount-1)*100, so the last song reports 100; for 5
                    // songs, i = 2 gives 50.
                    publishProgress((int) perc, i + 1, deletedCount, failedCount);

                    // Wait a little so progress bar animation becomes visible.
                    try {
                        // 88 ms per song; 100 songs add about 8.8 seconds.
                        Thread.sleep(88);
                    } catch (InterruptedException e) {
                        DebugLog.logException(e);
                    }
                }
                // onPostExecute compares this with totalCount to choose between the summary and
                // the toast.
                return deletedCount;
            } catch (Exception e){
                DebugLog.logException(e);
            }

            // Reached only after an exception outside the per-song try, so any deletions made
            // before it are not in the result.
            return 0;
        }



        @Override
        protected void onProgressUpdate(Integer... params) {//RUNS ON UI THREAD

            // update activity and notification with progress result
            showProgress(params);

        }

        /**
         * Runs on the UI thread and updates both the listener and the ongoing notification.
         */
        protected void showProgress(Integer... params) {

            try {
                EPlayerService service = (EPlayerService) serviceRef.get();
                String title = titles[params[1] - 1];
                service.currentTitle = title;
                notificationBuilder.setContentTitle(title);//update title
                
                if (service.listener != null) {// if activity is active draw
                    //on activity
                    service.listener.reportProgress(params[0], params[1], params[2], params[3], title);
                }

                //update notification
                // (1) notification content
                String deleteSummary = params[2] + " " + deletedLabel + ", " + params[3] + " " + failedLabel + ", " + outOfLabel + " " + songCount;
                notificationBuilder.setContentText(deleteSummary);
                // (2) notification songs checked notification
                String songsChecked = String.valueOf(params[1] + "/" + songCount);
                notificationBuilder.setSubText(songsChecked);
                // (3) notify
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } catch (Exception e) {
                DebugLog.logException(e);
            }


        }

        /**
         * Closes the cursor, clears the busy flags, reports the outcome, ends foreground mode and
         * stops this start request.
         */
        @Override
        protected void onPostExecute(Integer result) {

            EPlayerService service = (EPlayerService) serviceRef.get();
            cursor.close();
            service.isDeleting = false;
            PlayerUtils.isDeleting = false;

            // toast for success
            if (result != totalCount) {
                // create Bundle
                Bundle bundle = new Bundle();

                // get 10 top songs
                if (deletedCount > 10) {//if songs more than 10 add final one
                    // For example, 14 deletions give the ten titles plus "++4" and the more_items
                    // text.
                    deletedList.append("+").append("+").append(deletedCount - 10)
                            .append(" ").append(service.getString(R.string.more_items)).append("\n");
                }
                if (failedCount > 10) {
                    failedList.append("+").append("+").append(failedCount - 10)
                            .append(" ").append(service.getString(R.string.more_items)).append("\n");
                }

                // A bound listener gets the summary directly; otherwise it goes out as a broadcast
                // with the same data as extras.
                if (service.listener != null) {
                    //update activity with final results
                    service.listener.reportSummary(deletedCount, failedCount, totalCount, deletedList.toString(), failedList.toString());

                } else {
                    //encode this data into intent to be used in returning
                    bundle.putInt("deleteSuccess", deletedCount);
                    bundle.putInt("deleteFailed", failedCount);
                    bundle.putInt("deleteTotal", totalCount);
                    bundle.putString("deletedList", deletedList.toString());
                    bundle.putString("failedList", failedList.toString());
                    // Receivers must register this exact action string to get the summary.
                    Intent deleteNotifyIntent = new Intent("com.evnelio.app.mp3cscp.delete.failed");
                    deleteNotifyIntent.putExtras(bundle);
                    service.sendBroadcast(deleteNotifyIntent);
                }
            } else {
                // Shown only when every song was deleted.
                Toast.makeText(service, result + " " + service.getString(R.string.delete_n_song), Toast.LENGTH_LONG).show();
            }

            if (service.listener != null) {
                service.listener.onDeleteEnd();
            }

            //final notification
            service.stopForeground(true);//stoping foregroun mode
            // Tells listeners to reload, since the media list has changed.
            service.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));//pass signal to reload

            try {
                // stopForeground(true) has removed the notification, so it is posted again under
                // the same id to leave the final state visible.
                notificationBuilder.setOngoing(false);
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            
            // Stops only if no newer start request has arrived; otherwise the service keeps
            // running for it.
            service.stopSelf(startId);//stop for this start request


        }

    }

}
