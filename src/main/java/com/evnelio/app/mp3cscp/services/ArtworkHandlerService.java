/*
 * Builds cached artwork files for every MediaStore album and artist, working on the thread-pool
 * executor while showing a foreground progress notification. For each item it reuses an existing
 * file or copies a placeholder file. Otherwise it tries embedded album art (albums only), then
 * downloads the first DiscogsSearch result, and falls back to a bundled default bitmap.
 * onStartCommand must build notificationManager and notificationBuilder before a pass starts,
 * because both passes use them. The combined action runs the album pass first, and its result
 * chains into the artist pass while the static downloadingArtwork flag is set. The finishing pass
 * removes the notification, leaves the foreground, broadcasts a reload intent, stops the service
 * and notifies the bound client's listener.
 */
package com.evnelio.app.mp3cscp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.ArtistColumns;

import androidx.core.app.NotificationCompat;

import com.evnelio.app.mp3cscp.ArtWorkProgress;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import app.settings.ArtworkServiceConnection;
import app.discogs.DiscogsSearch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class ArtworkHandlerService extends Service {

    public static String channelId = "com.evnelio.app.mp3cscp.services.EPlayerArtworkService";
    public static String albumArtistDownloadAction = "com.evnelio.app.mp3cscp.services.album.artist.art.download";
    public static String albumArtDownloadAction = "com.evnelio.app.mp3cscp.services.album.art.download";
    public static String artistArtDownloadAction = "com.evnelio.app.mp3cscp.services.artist.art.download";
    public static int notificationId = 201;
    /**
     * Static, so it is shared by every instance. While true, the album pass hands over to the
     * artist pass instead of finishing, and the artist pass clears the downloaded preference when
     * it ends.
     */
    public static boolean downloadingArtwork = false;
    private final String tag = ArtworkHandlerService.class.getSimpleName();
    /**
     * Guards against overlapping passes. It stays true between the chained album and artist
     * passes, because the artist pass sets it again before the album pass could finish.
     */
    public boolean downloading = false;
    public boolean showMessage = false;
    private NotificationManager notificationManager;
    /**
     * Reset on each accepted start. Both loops check it before every item, so a cancel takes
     * effect only after the current item is done.
     */
    private boolean cancelled = false;
    private Handler mainHandler;
    private NotificationCompat.Builder notificationBuilder;
    private ArtworkServiceConnection.ConnectionListener completionListener;
    /**
     * stopSelf(int) stops the service only when the id matches the most recent start, so finishing
     * with this value leaves newer starts running.
     */
    private int latestStartId;

    private void downloadAlbumArt(final int startId) {
        new PlayerUtils.CallbackTask(new PlayerUtils.TaskCallback2() {
            @Override
            public void onBegin() {
                downloading = true;
                startForeground(notificationId, notificationBuilder.build());
            }

            @Override
            public void onResult(Object result) {
                // In the combined mode the album pass does none of its own cleanup. The artist
                // pass's onResult performs all of it once both lists are done.
                if (downloadingArtwork) downloadArtistArt(startId);
                else {
                    downloading = false;
                    if (showMessage) PlayerUtils.makeToast(ArtworkHandlerService.this,
                            getString(R.string.downloaded));
                    notificationManager.cancel(notificationId);
                    stopForeground(true);
                    sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
                    stopSelf(latestStartId);
                    if (completionListener != null) completionListener.onComplete();
                }
            }

            @Override
            public Object runInBackground(Object... params) {
                Cursor cursor = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // The unknown-album bitmap is decoded once per pass. It is written for unknown
                    // albums and after any failed lookup.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_unknown_album, options);

                    Uri ext = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

                    String[] projection = new String[]{
                            BaseColumns._ID,
                            AlbumColumns.ALBUM,
                            MediaStore.Audio.Media.ARTIST
                    };
                    // Skips rows with an empty album name and sorts them by album_key. An empty or
                    // failed query returns before the loop, so the placeholder file is left in
                    // place.
                    cursor = getContentResolver().query(ext,
                            projection, "album!=''", null, "album_key");
                    if (cursor == null || cursor.getCount() <= 0) return null;
                    int albumIndex = cursor.getColumnIndex(AlbumColumns.ALBUM);
                    int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int idIndex = cursor.getColumnIndex(BaseColumns._ID);
                    int count = cursor.getCount();
                    File placeholder = AlbumArtCache.getAlbumPlaceholderFile(ArtworkHandlerService.this);

                    for (int i = 0; i < count && !cancelled; i++) {
                        cursor.moveToPosition(i);
                        String album = cursor.getString(albumIndex);
                        // The title reads like "(3/120) Name", counting from 1 so the last item
                        // shows count/count.
                        notificationBuilder.setContentTitle("(" + (i + 1) + "/" + count + ") " + album);
                        notificationManager.notify(notificationId, notificationBuilder.build());

                        long albumId = cursor.getLong(idIndex);
                        File albumFile = AlbumArtCache.getAlbumFile(ArtworkHandlerService.this,
                                albumId);
                        try {
                            // Albums named as unknown never trigger a search. They get the default
                            // bitmap only when they have no cached file yet.
                            if (album.equals(MediaStore.UNKNOWN_STRING)) {
                                if (!albumFile.exists())
                                    AlbumArtCache.saveBitmap(albumFile, bitmap);
                            } else if (!albumFile.exists()) {
                                // While a placeholder file exists, it is copied into every missing
                                // album file, and no embedded art or search is tried for the rest
                                // of the pass.
                                if (placeholder.exists())
                                    AlbumArtCache.copyFile(placeholder, albumFile);
                                else {
                                    Bitmap albumArt = loadAlbumArt(ArtworkHandlerService.this,
                                            albumId);
                                    if (albumArt != null)
                                        AlbumArtCache.saveBitmap(albumFile, albumArt, false);
                                    else {
                                        String searchString;
                                        String artistName = cursor.getString(artistIndex);
                                        // For an unknown artist the query is the album name plus a
                                        // trailing space. Otherwise it is "album artist", for
                                        // example "Abbey Road The Beatles".
                                        if (artistName.equals(MediaStore.UNKNOWN_STRING))
                                            searchString = album + " ";
                                        else searchString = album + " " + artistName;
                                        // Asks for one result; only the first URL returned is
                                        // tried.
                                        List<String> images = DiscogsSearch.search(ArtworkHandlerService.this, searchString, "album", 1);
                                        if (images.isEmpty())
                                            AlbumArtCache.saveBitmap(albumFile, bitmap);
                                        else {
                                            String imageUrl = images.get(0);
                                            if (AlbumArtCache.downloadImage(ArtworkHandlerService.this,
                                                    imageUrl, albumFile.getAbsolutePath())) {
                                            } else AlbumArtCache.saveBitmap(albumFile, bitmap);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failing item still ends up with a file holding the default bitmap,
                            // and the loop moves on to the next album.
                            DebugLog.logException(e);
                            AlbumArtCache.saveBitmap(albumFile, bitmap);
                        }
                    }
                    cursor.close();
                    // The placeholder is deleted after the loop even when the loop stopped early
                    // through a cancel.
                    placeholder.delete();
                } catch (Exception e) {
                    DebugLog.logException(e);
                } finally {
                    if (cursor != null) cursor.close();
                }
                return null;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    private void downloadArtistArt(final int startId) {
        new PlayerUtils.CallbackTask(new PlayerUtils.TaskCallback2() {
            @Override
            public void onBegin() {
                downloading = true;
                // The sub text changes to the artist label, while the title is replaced by each
                // artist name in the loop below.
                notificationBuilder.setSubText(getString(R.string.building_artwork_for_artist));
                startForeground(notificationId, notificationBuilder.build());
            }

            @Override
            public void onResult(Object result) {
                downloading = false;
                notificationManager.cancel(notificationId);
                // In the combined mode, this writes false to the same key that onStartCommand
                // checks with isFlagSet before running the combined pass.
                if (downloadingArtwork)
                    PreferenceUtils.putBoolean(ArtworkHandlerService.this,
                            getString(R.string.artwork_downloaded_key), false);
                downloadingArtwork = false;
                if (showMessage) PlayerUtils.makeToast(ArtworkHandlerService.this,
                        getString(R.string.downloaded));
                stopForeground(true);
                sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
                stopSelf(latestStartId);
                if (completionListener != null) completionListener.onComplete();
            }

            @Override
            public Object runInBackground(Object... params) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_unknown_artist, options);
                    Uri ext = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

                    String[] projection = new String[]{
                            BaseColumns._ID,
                            ArtistColumns.ARTIST
                    };
                    // Skips rows with an empty artist name and sorts by artist. When the query is
                    // empty, the cursor is closed and nothing is written.
                    Cursor cursor = getContentResolver().query(ext, projection, "artist!=''",
                            null, "artist");
                    File placeholder = AlbumArtCache.getArtistPlaceholderFile(ArtworkHandlerService.this);
                    if (cursor != null && cursor.getCount() > 0) {
                        int artistIndex = cursor.getColumnIndex(ArtistColumns.ARTIST);
                        int idIndex = cursor.getColumnIndex(BaseColumns._ID);
                        int count = cursor.getCount();
                        for (int i = 0; i < count && !cancelled; i++) {
                            cursor.moveToPosition(i);
                            long artistId = cursor.getLong(idIndex);
                            File artistFile = AlbumArtCache.getArtistFile(ArtworkHandlerService.this, artistId);
                            try {
                                String artistName = cursor.getString(artistIndex);
                                notificationBuilder.setContentTitle(artistName);
                                // Each artist's name is pushed by calling startForeground again
                                // with the rebuilt notification, rather than through
                                // notificationManager.
                                startForeground(notificationId, notificationBuilder.build());
                                if (artistName.equals(MediaStore.UNKNOWN_STRING)) {
                                    if (!artistFile.exists())
                                        AlbumArtCache.saveBitmap(artistFile, bitmap);
                                } else if (!artistFile.exists()) {
                                    if (placeholder.exists())
                                        AlbumArtCache.copyFile(placeholder, artistFile);
                                    else {
                                        List<String> images = DiscogsSearch.search(ArtworkHandlerService.this, artistName, "artist", 1);
                                        if (images.isEmpty())
                                            AlbumArtCache.saveBitmap(artistFile, bitmap);
                                        else {
                                            String imageUrl = images.get(0);
                                            // An empty first URL is treated like no result and
                                            // gets the default artist bitmap.
                                            if (imageUrl.isEmpty())
                                                AlbumArtCache.saveBitmap(artistFile, bitmap);
                                            else {
                                                if (AlbumArtCache.downloadImage(ArtworkHandlerService.this, imageUrl,
                                                        artistFile.getAbsolutePath())) {
                                                } else {
                                                    AlbumArtCache.saveBitmap(artistFile, bitmap);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception error) {
                                DebugLog.logException(error);
                                // Any error on one artist, including a failed download, leaves
                                // that artist with the default bitmap.
                                AlbumArtCache.saveBitmap(artistFile, bitmap);
                            }
                        }
                        cursor.close();
                        placeholder.delete();
                    } else if (cursor != null) cursor.close();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                return null;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    public Bitmap loadAlbumArt(Context context, long albumId) {
        // Negative ids return null without touching the resolver.
        if (albumId < 0) return null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Opens the media store album-art entry for the id and decodes it as RGB_565. A
            // missing entry or any other failure returns null, and the album pass then falls
            // through to the search.
            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = false;
            try (InputStream in = context.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(albumArtUri, albumId))) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException ignored) {

            }
        } catch (Exception ignored) {
        }
        return null;
    }


    public void setCompletionListener(ArtworkServiceConnection.ConnectionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * The running loop stops before its next item; the notification is removed right away, even
     * though the pass is still finishing.
     */
    public void cancelDownload() {
        cancelled = true;
        try {
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Returns a binder that gives bound clients access to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ArtworkHandlerService.LocalBinder();
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.  The
     * service should clean up any resources it holds (threads, registered
     * receivers, etc) at this point.  Upon return, there will be no more calls
     * in to this Service object and it is effectively dead.  Do not call this method directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binder class
     */
    public class LocalBinder extends Binder {
        /**
         * Bound clients use this to reach the running instance and call setCompletionListener or
         * cancelDownload.
         */
        public ArtworkHandlerService getService() {
            return ArtworkHandlerService.this;
        }
    }

    /**
     * Called by the system every time a client explicitly starts the Service by calling
     * {@link Context#startService}, providing the arguments it supplied and a
     * unique integer token representing the start request.  Do not call this method directly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        latestStartId = startId;
        // With START_STICKY the system may restart the service with a null intent. That case just
        // stops and tells the listener the work is over, without touching the notification fields.
        if (intent == null) {
            downloading = false;
            stopForeground(true);
            stopSelf(startId);
            if (completionListener != null) completionListener.onComplete();
            return Service.START_STICKY;
        }

        String action = intent.getAction();
        // A start without an action does no work and does not stop the service.
        if (action == null) return Service.START_STICKY;

        mainHandler = new Handler(getMainLooper());
        boolean storageAvailable = android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        // A start arriving while storage is unmounted or a pass is running is refused. When storage
        // is unmounted the listener is still told the work is done; a running pass reports itself.
        if (!storageAvailable || downloading) {
            // A pass already running keeps its own start id and ends with latestStartId, which
            // this call has just moved to the newest start.
            if (downloading) return Service.START_STICKY;
            stopSelf(startId);
            if (completionListener != null) completionListener.onComplete();
            return Service.START_STICKY;
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // IMPORTANCE_NONE keeps the progress notification silent. The channel is created again on
        // every accepted start under the same id.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "E-Player-Album-art-Service", NotificationManager.IMPORTANCE_NONE);

        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);

        notificationBuilder = new NotificationCompat.Builder(
                ArtworkHandlerService.this, channelId);
        notificationBuilder
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_notify_eplayer)
                .setContentTitle(getString(R.string.bulding_artwork))
                .setSubText(getString(R.string.building_artwork_for_album))
                .setShowWhen(false)
                .setContentIntent(PendingIntent.getActivity(
                        ArtworkHandlerService.this,
                        0,
                        new Intent(ArtworkHandlerService.this,
                                ArtWorkProgress.class),
                        MusicUtils.getPendingIntentFlags()))
                .setCategory("service");
        try {
            // The isShowMessage extra decides whether a toast announces the end of the pass.
            showMessage = intent.getBooleanExtra("isShowMessage", false);
            cancelled = false;
            // An action matching none of the three starts no pass.
            if (action.equals(albumArtDownloadAction))
                downloadAlbumArt(startId);
            else if (action.equals(artistArtDownloadAction))
                downloadArtistArt(startId);
            else if (action.equals(albumArtistDownloadAction)) {
                // The wifi-only preference decides whether Wi-Fi alone or any network counts as
                // connected for the combined pass.
                boolean wifiOnly = PreferenceUtils.getBoolean(ArtworkHandlerService.this,
                        getString(R.string.artwork_download_wifi_only_key),
                        false);
                boolean shouldDownload;
                if (wifiOnly)
                    shouldDownload = PlayerUtils.isWifiConnected(ArtworkHandlerService.this);
                else
                    shouldDownload = PlayerUtils.isNetworkAvailable(ArtworkHandlerService.this);

                // Runs only when the connection check passes and the downloaded flag is set.
                // Otherwise it finishes right away and still broadcasts a reload.
                if (shouldDownload && PreferenceUtils.isFlagSet(ArtworkHandlerService.this,
                        getString(R.string.artwork_downloaded_key))) {
                    downloadingArtwork = true;
                    downloadAlbumArt(startId);
                } else {
                    downloading = false;
                    notificationManager.cancel(notificationId);
                    stopForeground(true);
                    sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
                    stopSelf(startId);
                    if (completionListener != null) completionListener.onComplete();
                }
            }
        } catch (Exception ignored) {
        }
        // tell the system it can try to recreate this service if it is killed in low system resources
        return Service.START_STICKY;
    }


}
