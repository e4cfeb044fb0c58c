/*
 * Builds an in-memory cursor for a folder browser from a MediaStore audio cursor, doing all the
 * work in the constructor. When currentpath is set, it keeps the tracks whose parent directory
 * equals that path, copying either id and title or twelve columns headed by a ".." row. When
 * currentpath is null, it groups tracks by parent directory, leaves out folders on the
 * BrowserHideListDB hide list, and emits one row per folder with its total duration and track
 * count, sorted by path. If every folder was hidden, it emits a single marker row instead.
 */
package com.evnelio.app.mp3cscp.browser;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;

import com.evnelio.app.mp3cscp.databases.BrowserHideListDB;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class BrowserCursor extends MatrixCursor {

	public BrowserCursor(Context c, Cursor cursor, String currentpath, String[] projection) {

		super(projection);

		if (currentpath != null) {

			if (cursor != null && cursor.getCount() > 0) {

				// The projection length picks the row shape: exactly 2 means id and title; any
				// other length must have at least 12 columns in the order written below.
				if (projection.length == 2) {
					int count = cursor.getCount();
					int itemIndex = cursor.getColumnIndex(Media._ID);
					int titleIndex = cursor.getColumnIndex(Media.TITLE);
					int pathIndex = cursor.getColumnIndex(Audio.AudioColumns.DATA);
					for (int i = 0; i < count; i++) {
						cursor.moveToPosition(i);
						String path = cursor.getString(pathIndex);
						// Parent directory of the track, e.g. "/sdcard/Music/a.mp3" gives
						// "/sdcard/Music", compared as an exact string with currentpath.
						String browsePath = path.substring(0, path.lastIndexOf(File.separator));
						if (browsePath.equals(currentpath)) {
							Object[] row = new Object[projection.length];
							row[0] = cursor.getLong(itemIndex);
							row[1] = cursor.getString(titleIndex);
							addRow(row);
						}
					}
				} else {
					int count = cursor.getCount();
					int itemIndex = cursor.getColumnIndex(Media._ID);
					int titleIndex = cursor.getColumnIndex(Media.TITLE);
					int pathIndex = cursor.getColumnIndex(Audio.AudioColumns.DATA);
					int albumidIndex = cursor.getColumnIndex(Media.ALBUM_ID);
					int albumIndex = cursor.getColumnIndex(Media.ALBUM);
					int artistidIndex = cursor.getColumnIndex(Media.ARTIST_ID);
					int artistIndex = cursor.getColumnIndex(Media.ARTIST);
					int durationIndex = cursor.getColumnIndex(Media.DURATION);
					int isMusic = cursor.getColumnIndex(Media.IS_MUSIC);
					int isAlarm = cursor.getColumnIndex(Media.IS_ALARM);
					int isRingtone = cursor.getColumnIndex(Media.IS_RINGTONE);
					int isNotification = cursor.getColumnIndex(Media.IS_NOTIFICATION);
					boolean isFirstrowAdded = false;

					for (int i = 0; i < count; i++) {
						cursor.moveToPosition(i);
						String path = cursor.getString(pathIndex);
						String browsePath = path.substring(0, path.lastIndexOf(File.separator));

						if (browsePath.equals(currentpath)) {

							// Leading ".." row for navigating up
							if(!isFirstrowAdded){
								// Added once, just before the first matching track, so a folder
								// with no matching tracks gets no ".." row either; the -1 and ""
								// placeholders mark it as not being a track.
								isFirstrowAdded = true;
								Object[] row = new Object[projection.length];
								row[0] = -1;
								row[1] = "..";
								row[2] = "";
								row[3] = -1;
								row[4] = "";
								row[5] = "";
								row[6] = "";
								row[7] = -1;
								row[8] = -1;
								row[9] = -1;
								row[10] = -1;
								row[11] = -1;

								addRow(row);
							}

							Object[] row = new Object[projection.length];
							row[0] = cursor.getLong(itemIndex);
							row[1] = cursor.getString(titleIndex);
							row[2] = cursor.getString(pathIndex);
							row[3] = cursor.getLong(albumidIndex);
							row[4] = cursor.getString(albumIndex);
							row[5] = cursor.getLong(artistidIndex);
							row[6] = cursor.getString(artistIndex);
							row[7] = cursor.getLong(durationIndex);
							row[8] = cursor.getInt(isMusic);
							row[9] = cursor.getInt(isAlarm);
							row[10] = cursor.getInt(isRingtone);
							row[11] = cursor.getInt(isNotification);

							addRow(row);
						}
					}
				}
			}



		} else {

			if (cursor != null && cursor.getCount() > 0) {

				// The TreeMap keeps folders sorted by their full path string, which fixes both the
				// row order and the index stored in row[0]; tracks counts songs per key in
				// parallel.
				TreeMap<String, Long> tm = new TreeMap<String, Long>();
				HashMap<String, Integer> tracks = new HashMap<String, Integer>();

				int total = cursor.getCount();

				int pathIndex = cursor.getColumnIndex(Media.DATA);
				int durationIndex = cursor.getColumnIndex(Media.DURATION);

				// The hide list is read once and the database closed before the loop.
				BrowserHideListDB bro = new BrowserHideListDB(c);
				bro.opendatabase();
				ArrayList<String> hidepaths = bro.getPathsToHide();
				bro.closedatabase();

				// Sum durations and track counts per folder, skipping hidden folders
				for (int i = 0; i < total; i++) {
					cursor.moveToPosition(i);
					String fullPath = cursor.getString(pathIndex);
					int lastIndex = fullPath.lastIndexOf(File.separator);
					if (lastIndex != -1) {
						String path = fullPath.substring(0, lastIndex);
						// Exact path match, so a subfolder of a hidden folder is still listed.
						if(!hidepaths.contains(path)){
							long duration = 0;
							// Example: two tracks in "/m/x" lasting 1000 and 2500 ms leave tm at
							// 3500 and tracks at 2 for that key.
							if (tm.containsKey(path)) {
								duration = tm.get(path);
								duration = duration + cursor.getLong(durationIndex);
								tm.put(path, duration);
								int noftracks = tracks.get(path);
								noftracks++;
								tracks.put(path, noftracks);
							} else {
								tm.put(path, cursor.getLong(durationIndex));
								tracks.put(path, 1);
							}
						}
					}

				}

				ArrayList<String> keylist = new ArrayList<String>(tm.keySet());
				for (int j = 0; j < keylist.size(); j++) {
					String path = keylist.get(j);
					Object[] row = new Object[projection.length];
					// A position in the sorted folder list, not a MediaStore id.
					row[0] = j;
					// Folder name is whatever follows the last separator, e.g. "/m/x" gives "x".
					row[1] = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
					row[2] = path;
					row[3] = null;
					row[4] = -1;
					row[5] = null;
					row[6] = -1;
					row[7] = tm.get(path);
					row[8] = tracks.get(path);
					// Flag value 0 marks a normal folder row; the marker row below uses 1.
					row[9] = 0;

					addRow(row);
				}
				
				// Marker row when every folder is hidden
				if(keylist.size() == 0 && hidepaths.size() > 0){
					Object[] row = new Object[projection.length];
					row[0] = 0;
					row[1] = null;
					row[2] = null;
					row[3] = null;
					row[4] = -1;
					row[5] = null;
					row[6] = -1;
					row[7] = null;
					row[8] = null;
					row[9] = 1;

					addRow(row);
				}
			}
		}
	}

	/**
	 * Public column-name strings; nothing in this class reads them, since the constructor
	 * addresses columns only by position.
	 */
	public static String IS_ALL_HIDDEN = "IS_ALL_HIDDEN";
	public static String NUMBER_OF_SONGS = "NUMBER_OF_SONGS";
	public static String ITEM_NAME = "ITEM_NAME";
}
