/*
 * Static helpers that read the MediaStore external audio table. appendHiddenFilter turns the
 * user's hide preferences into an SQL fragment for a caller's selection. The single-ID getters
 * each query one column with "_id=?" and return a value only when exactly one row matches, and
 * otherwise return -1 or null. getFilePaths fetches paths for many IDs in a single IN query.
 * scanMediaFiles passes paths to the media scanner.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.evnelio.app.mp3cscp.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MediaLookup {

    /**
     * For filtering out hidden files from mediastore query
     * based on users preference and sdk levels.
     *
     * @param context for fetching sharedPreference keys.
     * @param builder StringBuilder which has to be updated.
     */
    public static void appendHiddenFilter(Context context,
                                          StringBuilder builder) {

        // Each flag being true means that category is hidden; the first three categories are
        // hidden unless the user turns that off.
        boolean hideNotification = PreferenceUtils.getBoolean(context,
                context.getString(R.string.hide_notification_key),
                true);
        boolean hideRingtone = PreferenceUtils.getBoolean(context,
                context.getString(R.string.hide_ringone_key),
                true);
        boolean hideAlarm = PreferenceUtils.getBoolean(context,
                context.getString(R.string.hide_alarm_key),
                true);
        // Recordings are hidden by default only on Android S (API 31) and above; below S the
        // IS_RECORDING column is never added to the filter (see the SDK check below).
        boolean hideRecording = PreferenceUtils.getBoolean(context,
                context.getString(R.string.hide_recordings_key),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);


        // These lists run in parallel: conditions.get(i) is true when the category in
        // columns.get(i) should be shown.
        ArrayList<Boolean> conditions = new ArrayList<>();
        ArrayList<String> columns = new ArrayList<>();

        columns.add(MediaStore.Audio.Media.IS_NOTIFICATION);
        columns.add(MediaStore.Audio.Media.IS_RINGTONE);
        columns.add(MediaStore.Audio.Media.IS_ALARM);
        conditions.add(!hideNotification);
        conditions.add(!hideRingtone);
        conditions.add(!hideAlarm);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            conditions.add(!hideRecording);
            columns.add(MediaStore.Audio.Media.IS_RECORDING);

        }
        // The fragment starts with " AND ", so the caller's builder must already hold a selection
        // for it to extend.
        StringBuilder builder2 = new StringBuilder();

        builder2.append(" AND ((");

        // flag records whether the current group already has a term, so a separator is needed
        // before the next one; trueFound records that the "= 1" group is non-empty, so ") OR (" is
        // written once before the "!= 1" group.
        boolean flag = false, trueFound = false;

        int count = 0, size = conditions.size();
        // For example, before S with notifications shown and ringtones and alarms hidden, this
        // loop writes "is_notification = 1 ". The next loop adds ") OR (is_ringtone != 1  AND
        // is_alarm != 1  )) ".
        for (int i = 0; i < size; i++) {

            if (conditions.get(i).booleanValue()) {

                if (flag)
                    builder2.append(" OR ");
                builder2.append(columns.get(i)).append(
                        " = 1 ");
                flag = true;
                count++;
                trueFound = true;
            }
        }

        // When every category is shown, no filter is needed and nothing is appended to the
        // builder.
        if (count == conditions.size())
            return;

        // The "!= 1" terms are joined separately from the "= 1" terms
        flag = false;
        // If nothing is shown, no ") OR (" is written, and the result is only the "!= 1" terms
        // joined by AND inside the double parentheses.
        for (int i = 0; i < size; i++) {

            if (!conditions.get(i).booleanValue()) {

                // trueFound is cleared so that the group switch is written only before the first
                // "!= 1" term.
                if (trueFound) {
                    builder2.append(") OR (");
                    trueFound = false;
                }

                if (flag)
                    builder2.append(" AND ");
                builder2.append(columns.get(i)).append(
                        " != 1 ");
                flag = true;
            }
        }

        builder2.append(" )) ");

        // The fragment is added to the caller's builder only here, so an early return leaves the
        // builder unchanged.
        builder.append(builder2);
    }

    /**
     * Delegates to appendHiddenFilter and adds nothing of its own.
     */
    public static void appendSelectionFilter(Context context, StringBuilder builder) {
        appendHiddenFilter(context, builder);
    }

    /**
     * Get the album ID using the file ID.
     *
     * @param context Context to resolve query.
     * @param songID  Song ID to get songAlbumId.
     */
    public static long getAlbumId(Context context, long songID) {
        try {

            // The ID is passed as a selection argument for the "_id=?" placeholder, not
            // concatenated into the SQL.
            Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {AudioColumns.ALBUM_ID};
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(songID)};
            String sortOrder = null;
            Cursor query = context.getContentResolver().query(audioContentUri, projection, selection, selectionArgs, sortOrder);

            if (query != null) {

                try {
                    int count = query.getCount();

                    // Only a single match counts; zero rows, or more than one, give the -1
                    // sentinel.
                    if (count == 1) {
                        query.moveToFirst();
                        long l = query.getLong(query.getColumnIndexOrThrow(AudioColumns.ALBUM_ID));
                        // The cursor is closed by hand on each branch before leaving, since no
                        // finally block does it.
                        query.close();
                        return l;
                    } else {
                        query.close();
                    }

                } catch (IllegalArgumentException e) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                    // absent; the cursor is closed and the method falls through to -1.
                    query.close();
                }
            }

        } catch (Exception ignored) {
        }

        // Also returned for a null cursor, or when an exception is raised and ignored by the outer
        // catch.
        return -1L;
    }

    /**
     * Get the album name using the file ID.
     *
     * @param context Context to resolve query.
     * @param songID  Song ID to get album_name.
     */
    public static String getAlbumName(Context context, long songID) {
        try {

            // Same pattern as getAlbumId, but reads the album name as a string and returns null on
            // any miss.
            Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {AudioColumns.ALBUM};
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(songID)};
            String sortOrder = null;
            Cursor query = context.getContentResolver().query(audioContentUri, projection, selection, selectionArgs, sortOrder);

            if (query != null) {

                try {
                    int count = query.getCount();

                    if (count == 1) {
                        query.moveToFirst();
                        String string = query.getString(query.getColumnIndexOrThrow(AudioColumns.ALBUM));
                        query.close();
                        return string;
                    } else {
                        query.close();
                    }

                } catch (IllegalArgumentException e) {
                    query.close();
                }
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Get the artist ID using the file ID.
     *
     * @param context Context to resolve query.
     * @param songID  Song ID to get artist_id.
     */
    public static long getArtistId(Context context, long songID) {
        try {

            // Same lookup pattern, reading the artist ID; -1 means no single match or a failure.
            Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {AudioColumns.ARTIST_ID};
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(songID)};
            String sortOrder = null;
            Cursor query = context.getContentResolver().query(audioContentUri, projection, selection, selectionArgs, sortOrder);

            if (query != null) {

                try {
                    int count = query.getCount();

                    if (count == 1) {
                        query.moveToFirst();
                        long l = query.getLong(query.getColumnIndexOrThrow(AudioColumns.ARTIST_ID));
                        query.close();
                        return l;
                    } else {
                        query.close();
                    }

                } catch (IllegalArgumentException e) {
                    query.close();
                }
            }

        } catch (Exception ignored) {
        }

        return -1L;
    }

    /**
     * Get the artist name using the file ID.
     *
     * @param context Context to resolve query.
     * @param songID  Song ID to get artist_name.
     */
    public static String getArtistName(Context context, long songID) {
        try {

            // Same lookup pattern, reading the artist name; null means no single match or a
            // failure.
            Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {AudioColumns.ARTIST};
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(songID)};
            String sortOrder = null;
            Cursor query = context.getContentResolver().query(audioContentUri, projection, selection, selectionArgs, sortOrder);

            if (query != null) {

                try {
                    int count = query.getCount();

                    if (count == 1) {
                        query.moveToFirst();
                        String string = query.getString(query.getColumnIndexOrThrow(AudioColumns.ARTIST));
                        query.close();
                        return string;
                    } else {
                        query.close();
                    }

                } catch (IllegalArgumentException e) {
                    query.close();
                }
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Get the duration of a song using it's file ID.
     *
     * @param context Context to resolve query.
     * @param songID  Song ID to get duration.
     */
    public static long getDuration(Context context, long songID) {
        try {

            // Same lookup pattern as the others, except that exceptions from the outer try are
            // written to DebugLog instead of being dropped.
            Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {AudioColumns.DURATION};
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(songID)};
            String sortOrder = null;
            Cursor query = context.getContentResolver().query(audioContentUri, projection, selection, selectionArgs, sortOrder);

            if (query != null) {

                try {
                    int count = query.getCount();

                    if (count == 1) {
                        query.moveToFirst();
                        long l = query.getLong(query.getColumnIndexOrThrow(AudioColumns.DURATION));
                        query.close();
                        return l;
                    } else {
                        query.close();
                    }

                } catch (IllegalArgumentException e) {
                    query.close();
                }
            }

        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return -1L;
    }

    /**
     * Get the file absolute path using their ID.
     * @param context Context to resolve query.
     * @param songID Song ID to get filepath.
     */
    public static String getFilePath(Context context, long songID) {
        try {
            // Negative IDs skip the query entirely and return null.
            if (songID > -1) {

                Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {AudioColumns.DATA};
                String selection = "_id=?";
                String[] selectionArgs = {String.valueOf(songID)};
                String sortOrder = null;
                Cursor query = context.getContentResolver().query(externalContentUri, projection, selection, selectionArgs, sortOrder);

                if (query != null) {

                    try {
                        int count = query.getCount();

                        if (count == 1) {
                            query.moveToFirst();
                            String string = query.getString(query.getColumnIndexOrThrow(AudioColumns.DATA));
                            query.close();
                            return string;
                        } else {
                            query.close();
                        }

                    } catch (IllegalArgumentException e) {
                        query.close();
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Get the file path using the file ID.
     *
     * @param context Context to resolve query.
     * @param songIds Song IDs to get filepath.
     */
    public static String[] getFilePaths(Context context, long[] songIds)
    {
        try
        {
            Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {AudioColumns.DATA};
            // The IDs are concatenated straight into the SQL since they are longs; for example,
            // {5, 9} gives the selection "_id IN(5,9)", with no selection arguments.
            StringBuilder idList = new StringBuilder(" IN(");
            for (int i = 0; i < songIds.length; i++)
            {
                idList.append(songIds[i]);
                if (i != songIds.length - 1)
                    idList.append(",");
            }
            String selection = "_id" + idList.append(")").toString();
            String[] args = null;
            String sortOrder = null;
            Cursor query = context.getContentResolver().query(externalContentUri, projection, selection, args, sortOrder);

            if (query != null)
            {
                try
                {
                    int count = query.getCount();

                    if (count > 0)
                    {
                        query.moveToFirst();
                        // Keying the map by path removes duplicate paths, and the returned order
                        // follows the HashMap's iteration order, not the ID or cursor order.
                        HashMap<String,String> tempMap=new HashMap<>();
                        do
                        {
                            String string = query.getString(query.getColumnIndexOrThrow(AudioColumns.DATA));
                            tempMap.put(string,string);
                        } while (query.moveToNext());

                        query.close();

                        Object[] array1 = tempMap.keySet().toArray();
                        String[] array2 = new String[array1.length];
                        for(int j=0;j<array2.length;j++)
                        {   array2[j]=array1[j].toString();   }

                        // The array holds one entry per distinct path found, which can be fewer
                        // than the number of IDs passed in.
                        return array2;
                    }
                    else
                    {
                        // When no rows match, the method returns null, not an empty array.
                        query.close();
                    }
                } catch (IllegalArgumentException e)
                {
                    query.close();
                }
            }
        }
        catch (Exception e)
        {   DebugLog.logException(e);    }

        return null;
    }

    /**
     * Get the name of the file using their ID.
     * @param context Context to resolve query.
     * @param songID Song ID to get title.
     */
    public static String getTitle(Context context, long songID) {
        try {
            // Negative IDs skip the query and return null, as in getFilePath.
            if (songID > -1) {

                Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {AudioColumns.TITLE};
                String selection = "_id=?";
                String[] selectionArgs = {String.valueOf(songID)};
                String sortOrder = null;
                Cursor query = context.getContentResolver().query(externalContentUri, projection, selection, selectionArgs, sortOrder);

                if (query != null) {

                    try {
                        int count = query.getCount();

                        if (count == 1) {
                            query.moveToFirst();
                            String string = query.getString(query.getColumnIndexOrThrow(AudioColumns.TITLE));
                            query.close();
                            return string;
                        } else {
                            query.close();
                        }

                    } catch (IllegalArgumentException e) {
                        query.close();
                    }
                }
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Scan moved Media files to proper media_store
     * table for showing in albums and all songs tab etc.
     *
     * @param context   Context.
     * @param filePaths file paths to scan.
     * @param hide      true to scan the files,
     *                  false does nothing.
     */
    public static void scanMediaFiles(final Context context, final String[] filePaths, boolean hide) {
        try {
            // Passing false makes the method do nothing at all.
            if (hide) {
                // With null MIME types the scanner works from each file's extension. The scan runs
                // asynchronously and the completion callback does nothing, so this method returns
                // before the scan finishes.
                MediaScannerConnection.scanFile(context, filePaths,
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(
                                    String file,
                                    Uri uri) {
                            }
                        });
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the scan reach this handler and get logged.
            DebugLog.logException(e);
        }
    }

}
