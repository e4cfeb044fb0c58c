package app.browser2;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import p3.HideListDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Builds an in-memory copy of a MediaStore audio cursor in one of two shapes. With a folder, it
 * holds one row per song lying directly inside that folder, led by a ".." row. Without a folder,
 * it holds one row per folder that has songs, with summed duration, song count and comma-separated
 * song ids.
 */
public class FolderSongCursor extends MatrixCursor {
   /**
    * The root listing sets this column to 1 only on a lone flag row, written when no folder is
    * left and the hide list isn't empty. Normal folder rows carry 0.
    */
   static String ALL_HIDDEN_COLUMN = "IS_ALL_HIDDEN";

    /**
     * Every row array below must line up with columns: the song projection in folder mode, the
     * folder projection in root mode. sortOrder and reverse are read only in root mode. There
     * sortOrder must not be null, since a switch on a null String throws NullPointerException.
     */
    FolderSongCursor(Context mContext, Cursor cursor, String folder, String[] columns, String sortOrder, boolean reverse, String searchQuery) {
        super(columns);
        //if search query isn't empty, converting it to lowercase
        // sortOrder could be: duration, NUMBER_OF_SONGS, ITEM_NAME, anything else keeps the default order
        if (!TextUtils.isEmpty(searchQuery))
            searchQuery = searchQuery.toLowerCase(Locale.getDefault());
        if (folder != null) {
            if (cursor != null && cursor.getCount() > 0) {
                //current folder is not empty, adding the songs lying directly inside it

                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int folderIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int isMusic = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);
                int isAlarm = cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM);
                int isRingtone = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);
                int isNotification = cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);

                // The ".." row is added once, just before the first matching song. A non-empty
                // cursor with no direct child therefore yields no rows at all.
                boolean parentDirAdded = false;

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String s = cursor.getString(folderIndex);
                    // This is the file's parent directory, e.g. "/music/rock/a.mp3" gives
                    // "/music/rock".
                    String folderName = s.substring(0, s.lastIndexOf(File.separator));
                    // Only an exact match counts, so songs in subfolders are left out even though
                    // the LIKE query returns them.
                    if (folderName.equals(folder)) {
                        //adding .. parent dir
                        if (!parentDirAdded) {
                           addRow(new Object[]{0, "..", "", -1, "", "", "", -1, -1, -1, -1, -1});
                            parentDirAdded = true;
                        }
                        addRow(new Object[]{
                                cursor.getLong(idIndex),
                                cursor.getString(titleIndex),
                                cursor.getString(folderIndex),
                                cursor.getLong(albumIndex),
                                cursor.getString(album),
                                cursor.getLong(artistIndex),
                                cursor.getString(artist),
                                cursor.getLong(duration),
                                cursor.getInt(isMusic),
                                cursor.getInt(isAlarm),
                                cursor.getInt(isRingtone),
                                cursor.getInt(isNotification)
                        });
                    }
                }
            } else {
                //current folder is empty, adding only the parent folder row to
                // ease back navigation
                if (!TextUtils.isEmpty(searchQuery)) {
                    //possibly a directory not matching the search hint is being shown, so showing
                    // back button
                   addRow(new Object[]{0, "..", "", -1, "", "", "", -1, -1, -1, -1, -1});
                }
            }

        } else {
            //current folder is null, user at root folder, showing folder inside music library
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                return;
            }
            // All four maps are keyed by folder path and receive a key at the same moment, so for
            // a key already seen the null checks below never fail.
            HashMap<String, Long> folderMap = new HashMap<>();
            HashMap<String, String> folderNameMap = new HashMap<>();
            HashMap<String, Integer> folderSongCountMap = new HashMap<>();
            HashMap<String, String> folderSongMap = new HashMap<>();

            int length = cursor.getCount();
            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int folderIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

            // Hidden paths are read once per build, not once per row.
            HideListDatabase d = new HideListDatabase(mContext);
            d.open();
            ArrayList<String> hiddenList = d.getHiddenPaths();
            d.close();

            //adding all folder with their duration
            for (int i = 0; i < length; i++) {
                cursor.moveToPosition(i);
                String completePath = cursor.getString(folderIndex);
                int endIndex = completePath.lastIndexOf(File.separator);
                // A path with no separator has no folder, so its row is skipped.
                if (endIndex == -1)
                    continue;
                String title = cursor.getString(titleIndex);
                String key = completePath.substring(0, endIndex);

                // Only exact folder paths are hidden. A subfolder of a hidden folder still shows
                // unless its own path is listed.
                if (hiddenList.contains(key))
                    continue;

                // This is the last path segment, e.g. "/music/rock" gives "rock". With a query, a
                // folder gathers only the songs that pass it: if the folder name matches, all its
                // songs count; otherwise only songs with matching titles do.
                String folderName = key.substring(key.lastIndexOf(File.separator) + 1);
                //if search query isn't empty, checking folder name and song title for the search query
                if (TextUtils.isEmpty(searchQuery) || folderName.toLowerCase().contains(searchQuery) || title.toLowerCase().contains(searchQuery)) {
                    //folder passes the search, adding it to the list
                    if (folderMap.containsKey(key)) {
                        //folder already exist in list, just adding the duration
                        Long valueDuration = folderMap.get(key);
                        if (valueDuration != null) {
                            //key has a valid duration value, adding the duration of current song
                            //if duration is null, i.e key doesn't hold any value, which shouldn't be the case

                            valueDuration += cursor.getLong(duration);
                            folderMap.put(key, valueDuration);
                        }

                        Integer songCount = folderSongCountMap.get(key);
                        if (songCount != null)
                            folderSongCountMap.put(key, songCount + 1);
                        long songId = cursor.getLong(idIndex);
                        String prevSongs = folderSongMap.get(key);
                        // Ids build up comma-separated, e.g. "12", then "12,45", then "12,45,78".
                        // BrowserFragment splits them back on commas.
                        prevSongs += "," + songId;
                        folderSongMap.put(key, prevSongs);

                    } else {
                        //new folder, adding it to all 4 maps
                        folderMap.put(key, cursor.getLong(duration));
                        folderNameMap.put(key, folderName);
                        folderSongCountMap.put(key, 1);
                        folderSongMap.put(key, String.valueOf(cursor.getLong(idIndex)));
                    }
                }
            }

            //all folder added in folderMap, ordering them as per given sort order, if any other
            //value is passed, will use the key order of folderMap
            List<String> keyList;
            // Any other value keeps the HashMap iteration order, which is unspecified.
            switch (sortOrder) {
                case "ITEM_NAME":
                    //rows will be entered in the order of the folder names
                    keyList = new ArrayList<>(PlayerUtils.sortByStringValue(folderNameMap, reverse).keySet());
                    break;
                case "NUMBER_OF_SONGS":
                    keyList = new ArrayList<>(PlayerUtils.sortByIntegerValue(folderSongCountMap, reverse).keySet());
                    break;
                case "duration":
                    keyList = new ArrayList<>(PlayerUtils.sortByLongValue(folderMap, reverse).keySet());
                    break;
                default:
                    keyList = new ArrayList<>(folderMap.keySet());
                    break;
            }
            //adding hashmap to cursor
            for (int i = 0; i < keyList.size(); i++) {
                String currentFolder = keyList.get(i);
               // The row id is the position in the sorted list, not a MediaStore id. Values follow
               // folderProjection: id, name, path, artist, artist id, album, album id, duration,
               // song count, all-hidden flag, song ids, title.
               addRow(new Object[]{i,
                       currentFolder.substring(currentFolder.lastIndexOf(File.separator) + 1),//folder name
                       currentFolder,//path
                       null,//artist
                       -1,//artist id
                       null,//album
                       -1,//album id
                       folderMap.get(currentFolder),//duration
                       folderSongCountMap.get(currentFolder),
                       0,
                       folderSongMap.get(currentFolder),
                       null
               });
            }
            //no folder is left but some folders are hidden, adding a row flagging
            // that all folders are hidden
            if(keyList.isEmpty()){
                // The flag row puts 1 in its tenth value, IS_ALL_HIDDEN. An empty result with
                // nothing hidden leaves the cursor empty.
                if(!hiddenList.isEmpty()){
                    addRow(new Object[]{0, "", "", "",
                            -1, "", -1, 0, 0, 1, null, ""});
                }
            }
        }
        // The rows have already been copied into this cursor, so the source is closed once reading
        // ends.
        if (cursor != null)
            cursor.close();
    }
}
