/*
 * Looks up songs, albums, artists, genres, playlists and folders in Android's external audio
 * MediaStore through ContentResolver queries, translating between song IDs, file paths and related
 * IDs or names. Most lookups open a cursor, read one column, close the cursor and report failure
 * by returning -1, 0 or null instead of throwing, so callers must check those values. Several
 * methods produce long[] song-ID arrays, and a few write to the store by deleting or renaming
 * playlists, deleting genres or removing album art. The rest load typefaces from assets, trigger
 * media scans or forward broadcasts. Every member is static, and no mutable state is shared
 * between the methods.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.evnelio.app.mp3cscp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class MusicUtilities {

	public static String ACTION_EDIT = "edit";
	public static String ACTION_SHARE = "share";
	public static String ACTION_DELETE = "delete";

	/**
	 * Resolves a file path to its MediaStore audio _ID by an exact match on the DATA column. Only
	 * a single matching row counts, so zero or several matches, a missing column or any exception
	 * all give -1.
	 */
	public static long getIDfromPath(Context c, String path) {
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Media._ID };
			String selection = MediaStore.Audio.Media.DATA + "=?";
			// The path is bound as a selection argument instead of being concatenated, so quotes
			// or other SQL characters in file names need no escaping.
			String[] selectionarge = { path };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						long song_id = cursor
								.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						cursor.close();
						return song_id;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}
		return -1;
	}

	/**
	 * Returns the distinct song IDs whose ARTIST_ID is in the given set. For {3, 7} the selection
	 * becomes artist_id IN('3','7'). A null array returns null without querying, and no matching
	 * rows, a missing column or any exception also give null.
	 */
	public static long[] getIDsfromArtistKeys(Context mContext,
			long[] artistids) {
		long[] song_ids = null;
		if (artistids != null) {
			try {
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// The "distinct " prefix sits inside the projection, so it lands right after
				// SELECT in the provider's query and removes duplicate rows.
				String[] projection = { "distinct " + MediaStore.Audio.Media._ID };
				String selection = MediaStore.Audio.Media.ARTIST_ID;
				String temp = " IN(";
				for (int i = 0; i < artistids.length; i++) {
					// Each ID is quoted and followed by a comma, except after the last element, so
					// the list stays well formed for any array length of one or more.
					temp = temp + "'" + artistids[i] + "'";
					if (i != (artistids.length - 1)) {
						temp = temp + ",";
					}
				}

				temp = temp + ")";
				selection = selection + temp;
				Cursor cursor = mContext.getContentResolver().query(uri,
						projection, selection, null, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						// The array is sized from the row count and filled in cursor order. If the
						// ID column is missing, the partly filled array is dropped and null is
						// returned.
						song_ids = new long[cursor.getCount()];
						int count = 0;
						try {
							do {
								song_ids[count] = cursor
										.getLong(cursor
												.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
								count++;
							} while (cursor.moveToNext());
							cursor.close();
						} catch (IllegalArgumentException ex) {
							Log.e("IllegalArgumentException", ex.toString());
							cursor.close();
							song_ids = null;
						}
					} else {
						cursor.close();
					}

				}
			} catch (Exception ex) {
				song_ids = null;
			}
		}
		return song_ids;
	}

	/**
	 * Lists the song IDs of one genre by querying that genre's Members URI on the "external"
	 * volume with no selection, so every member row is returned. An empty genre, a missing column
	 * or any exception gives null.
	 */
	public static long[] getIDsfromGenre(Context c, long genereid) {
		try {
			String[] projection = new String[] { MediaStore.Audio.Media._ID };
			Cursor cursor = c
					.getContentResolver()
					.query(MediaStore.Audio.Genres.Members.getContentUri(
							"external", genereid), projection, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					long[] song_ids = new long[cursor.getCount()];
					int count = 0;
					try {
						do {
							song_ids[count] = cursor
									.getLong(cursor
											.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
							count++;
						} while (cursor.moveToNext());
						cursor.close();
						return song_ids;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}

				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Concatenates the members of several genres in the order of genreid. distinct applies only
	 * inside each single-genre query, so a song in two listed genres appears twice: genres with
	 * members {1,2} and {2,5} give {1,2,2,5}. An empty genreid array gives an empty array, and a
	 * null one gives null through the outer catch.
	 */
	public static long[] getIDsfromGenreIDs(Context mContext, long[] genreid) {
		long[] song_ids = null;
		try {
			String[] projection = new String[] { "distinct "
					+ MediaStore.Audio.Media._ID, };
			ArrayList<Long> ids = new ArrayList<Long>();
			for (int i = 0; i < genreid.length; i++) {
				Cursor cursor = mContext
						.getContentResolver()
						.query(MediaStore.Audio.Genres.Members.getContentUri(
								"external", genreid[i]), projection, null,
								null, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						try {
							do {
								ids.add(cursor
										.getLong(cursor
												.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
							} while (cursor.moveToNext());
							cursor.close();
						} catch (IllegalArgumentException ex) {
							Log.e("IllegalArgumentException", ex.toString());
							cursor.close();
							// A missing column in any one genre aborts the whole call with null,
							// discarding members already collected from earlier genres.
							return null;
						}

					} else {
						cursor.close();
					}

				}
			}
			song_ids = new long[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				song_ids[i] = ids.get(i);
			}
			return song_ids;
		} catch (Exception ex) {
			song_ids = null;
		}
		return song_ids;
	}

	/**
	 * Returns the songs of a playlist in PLAY_ORDER. It reads AUDIO_ID, which is the song's media
	 * ID, rather than the membership row's own _ID. Seven columns are projected, but only AUDIO_ID
	 * is read.
	 */
	public static long[] getIDsfromPlaylistID(Context mContext, long playlistid) {
		try {
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
					"external", playlistid);
			String[] projection = { MediaStore.Audio.Playlists.Members._ID,
					MediaStore.Audio.Playlists.Members.ALBUM_ID,
					MediaStore.Audio.Playlists.Members.TITLE,
					MediaStore.Audio.Playlists.Members.ARTIST,
					MediaStore.Audio.Playlists.Members.DURATION,
					MediaStore.Audio.Playlists.Members.PLAY_ORDER,
					MediaStore.Audio.Playlists.Members.AUDIO_ID, };
			String mSortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
			Cursor cursor = mContext.getContentResolver().query(uri,
					projection, null, null, mSortOrder);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					long[] tracks = new long[cursor.getCount()];
					cursor.moveToFirst();
					try {
						do {
							// getPosition() serves as the array index. The loop starts at the
							// first row and advances one row at a time, so it runs from 0 to
							// count-1.
							tracks[cursor.getPosition()] = cursor
									.getLong(cursor
											.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
						} while (cursor.moveToNext());
						cursor.close();
						return tracks;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
						return null;
					}

				} else {
					cursor.close();
				}
			}
		} catch (Exception ex) {
		}
		return null;

	}

	/**
	 * The reverse of getIDfromPath. A negative ID skips the query and returns null, and only a
	 * single matching row yields a path.
	 */
	public static String getPathfromID(Context c, long id) {
		if (id > -1) {
			try {
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				String[] projection = { MediaStore.Audio.Media.DATA };
				String selection = MediaStore.Audio.Media._ID + "=?";
				String[] selectionarge = { String.valueOf(id) };
				Cursor cursor = c.getContentResolver().query(uri, projection,
						selection, selectionarge, null);
				if (cursor != null) {
					if (cursor.getCount() == 1) {
						try {
							cursor.moveToFirst();
							String path = cursor
									.getString(cursor
											.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
							cursor.close();
							return path;
						} catch (IllegalArgumentException ex) {
							Log.e("IllegalArgumentException", ex.toString());
							cursor.close();
							return null;
						}

					} else {
						cursor.close();
						return null;
					}

				}
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * Builds an unquoted list such as _id IN(4,9,12) and returns the distinct DATA paths in
	 * provider order, not input order. IDs with no row have no entry, so the result can be shorter
	 * than id. A null id array gives null through the outer catch.
	 */
	public static String[] getPathsfromID(Context c, long[] id) {
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { "distinct " + MediaStore.Audio.Media.DATA };
			String selection = MediaStore.Audio.Media._ID;
			String temp = " IN(";
			for (int i = 0; i < id.length; i++) {
				temp = temp + id[i];
				if (i != (id.length - 1)) {
					temp = temp + ",";
				}
			}
			temp = temp + ")";
			selection = selection + temp;
			Cursor mCursor = c.getContentResolver().query(uri, projection,
					selection, null, null);
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					try {
						mCursor.moveToFirst();
						String[] paths = new String[mCursor.getCount()];
						int i = 0;
						do {
							String path = mCursor
									.getString(mCursor
											.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
							paths[i] = path;
							i++;
						} while (mCursor.moveToNext());
						mCursor.close();
						return paths;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						mCursor.close();
						return null;
					}

				} else {
					mCursor.close();
				}

			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Reads ALBUM_ID from the song's own Media row. A missing song, duplicate rows or any failure
	 * gives -1.
	 */
	public static long getAlbumIDfromID(Context c, long ID) {
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Media.ALBUM_ID };
			String selection = MediaStore.Audio.Media._ID + "=?";
			String[] selectionarge = { String.valueOf(ID) };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						long id = cursor
								.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
						cursor.close();
						return id;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}

		return -1;
	}

	/**
	 * Takes the album title from the song's row in the Media table, keyed by song ID.
	 * getAlbumNamefromAlbumID instead reads the Albums table by album ID.
	 */
	public static String getAlbumfromID(Context c, long ID) {
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.AlbumColumns.ALBUM };
			String selection = MediaStore.Audio.Media._ID + "=?";
			String[] selectionarge = { String.valueOf(ID) };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						String name = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM));
						cursor.close();
						return name;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * Album title keyed by album ID in the Albums table. It returns null unless exactly one row
	 * matches.
	 */
	public static String getAlbumNamefromAlbumID(Context c, long albumID) {
		try {
			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.AlbumColumns.ALBUM };
			String selection = MediaStore.Audio.Albums._ID + "=?";
			String[] selectionarge = { String.valueOf(albumID) };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						String name = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM));
						cursor.close();
						return name;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * Reads NUMBER_OF_ALBUMS from the Artists table. It returns -1 unless exactly one artist row
	 * matches.
	 */
	public static int getArtistnoAlbumsfromID(Context c, long ID) {
		try {
			Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Artists.NUMBER_OF_ALBUMS };
			String selection = MediaStore.Audio.Artists._ID + "=?";
			String[] selectionarge = { String.valueOf(ID) };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						int album_counts = cursor
								.getInt(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
						cursor.close();
						return album_counts;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}

		return -1;
	}

	/**
	 * Artist ID taken from the song's Media row. It returns -1 when the song is not found or the
	 * lookup fails.
	 */
	public static long getArtistIDfromID(Context c, long ID) {
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Media.ARTIST_ID };
			String selection = MediaStore.Audio.Media._ID + "=?";
			String[] selectionarge = { String.valueOf(ID) };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						long id = cursor
								.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
						cursor.close();
						return id;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}

		return -1;
	}

	/**
	 * Artist name stored on the song's own row, or null when it is not found.
	 */
	public static String getArtistfromID(Context c, long ID) {
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Media.ARTIST };
			String selection = MediaStore.Audio.Media._ID + "=?";
			String[] selectionarge = { String.valueOf(ID) };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {

						cursor.moveToFirst();
						String artistName = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						cursor.close();
						return artistName;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Artist name from the Artists table, keyed by artist ID rather than song ID.
	 */
	public static String getArtistNamefromArtistID(Context c, long artistID) {
		try {
			Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Artists.ARTIST };
			String selection = MediaStore.Audio.Artists._ID + "=?";
			String[] selectionarge = { String.valueOf(artistID) };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						String name = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
						cursor.close();
						return name;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}
			}

		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Like getArtistnoAlbumsfromID, but it accepts any positive row count, reads the first row and
	 * returns 0 on failure. A caller therefore cannot tell "no albums" apart from "lookup failed".
	 */
	public static int getNumberOfAlbumsfromArtistID(Context c, long ArtistID) {

		try {
			Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Artists.NUMBER_OF_ALBUMS };
			String selection = MediaStore.Audio.Artists._ID + "=?";
			String[] selectionarge = { String.valueOf(ArtistID) };
			Cursor cursor = c.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					try {
						int albums_count = cursor
								.getInt(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
						cursor.close();
						return albums_count;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * Returns playlist names sorted by NAME. getPlayListID runs the same query with the same sort,
	 * so an index into this array is a valid position for it, as long as no playlist is added,
	 * removed or renamed between the two calls.
	 */
	public static String[] getALLPlayList(Context context) {
		String[] Playlist = null;
		try {
			String[] projection = { MediaStore.Audio.PlaylistsColumns.NAME };
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					projection, null, null,
					MediaStore.Audio.PlaylistsColumns.NAME);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					Playlist = new String[cursor.getCount()];
					int count = 0;
					do {
						Playlist[count] = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME));
						count++;
					} while (cursor.moveToNext());
					cursor.close();
				} else {
					cursor.close();
				}
			}
		} catch (Exception ex) {
		}
		return Playlist;
	}

	/**
	 * Maps a list position to a playlist _ID by repeating the NAME-sorted query and moving to that
	 * position. A position outside the row range makes moveToPosition fail, so -1 is kept.
	 */
	public static long getPlayListID(Context context, int position) {
		long PlaylistID = -1;
		try {
			String[] projection = { MediaStore.Audio.Playlists._ID };
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					projection, null, null,
					MediaStore.Audio.PlaylistsColumns.NAME);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToPosition(position))
					PlaylistID = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Audio.Playlists._ID));
				}
				cursor.close();
			}
		} catch (Exception ex) {
		}
		return PlaylistID;
	}

	/**
	 * Deletes the playlist row with this ID. It returns false only if the delete throws; the
	 * deleted-row count is ignored, so a missing playlist still returns true.
	 */
	public static boolean deletePlaylist(Context context, long plid) {
		try {
			Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			String selection = MediaStore.Audio.Playlists._ID + "=?";
			String[] selectionargs = new String[] { String.valueOf(plid) };
			context.getContentResolver().delete(uri, selection, selectionargs);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Deletes the genre row with this ID. Any exception is swallowed, and the caller gets no
	 * result.
	 */
	public static void deleteGener(Context context, long glid) {
		try {
			Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
			String selection = MediaStore.Audio.Genres._ID + "=?";
			String[] selectionargs = new String[] { String.valueOf(glid) };
			context.getContentResolver().delete(uri, selection, selectionargs);
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets the NAME column of the playlist with this ID. The ContentValues capacity of 1 matches
	 * the single column written.
	 */
	public static void renamePlaylist(Context context, String newName, long plid) {
		try {
			Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

			String selection = MediaStore.Audio.Playlists._ID + "=?";
			String[] selectionargs = new String[] { String.valueOf(plid) };
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Audio.PlaylistsColumns.NAME, newName);
			context.getContentResolver().update(uri, values, selection,
					selectionargs);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns IDs of songs added within the last weeks weeks, sorted by TITLE_KEY, or null when
	 * there are none.
	 */
	public static long[] getSongListForRecentlyAdded(Context mContext, int weeks) {
		long[] recentlists = null;
		try {
			// One week is 604800 seconds. DATE_ADDED is stored in seconds since the epoch, so the
			// current time is divided by 1000 to match. For weeks = 2, the cutoff is now minus
			// 1209600 seconds.
			int _weeks = weeks * (60 * 60 * 24 * 7);
			String selection = MediaStore.Audio.Media.DATE_ADDED + ">"
					+ (System.currentTimeMillis() / 1000 - _weeks);
			String[] projection = new String[] { MediaStore.Audio.Media._ID, };
			final String sortOrder = MediaStore.Audio.AudioColumns.TITLE_KEY;
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					selection, null, sortOrder);
			if (cursor != null && cursor.getCount() > 0) {
				int idx = cursor
						.getColumnIndex(MediaStore.Audio.Media._ID);

				cursor.moveToFirst();
				recentlists = new long[cursor.getCount()];

				int count = 0;
				do {
					recentlists[count] = cursor.getLong(idx);
					count++;
				} while (cursor.moveToNext());
			} else {
				// An empty or null result is only logged, and recentlists stays null.
				Log.e("Yes", "null");
			}
			cursor.close();

		} catch (Exception ex) {
		}

		return recentlists;
	}

	/**
	 * Collects the distinct parent folders of audio files, sorted alphabetically, or returns null
	 * when there are none. A file such as /sdcard/Music/a.mp3 contributes /sdcard/Music. Each hide
	 * preference that reads true adds a clause excluding rows flagged as that kind of sound.
	 */
	public static ArrayList<String> getSongFolders(Context mContext) {
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { "distinct "
					+ MediaStore.Audio.AudioColumns.DATA };
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Media.DATA + "!=''");
			if (UserSavedData.getBooleanPrefs(mContext,
					mContext.getString(R.string.hide_alarm_key), false)) {
				where.append(" AND " + MediaStore.Audio.Media.IS_ALARM + "!=1");
			}
			if (UserSavedData.getBooleanPrefs(mContext,
					mContext.getString(R.string.hide_music_key), false)) {
				where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "!=1");
			}
			if (UserSavedData.getBooleanPrefs(mContext,
					mContext.getString(R.string.hide_notification_key), false)) {
				where.append(" AND "
						+ MediaStore.Audio.Media.IS_NOTIFICATION + "!=1");
			}
			if (UserSavedData.getBooleanPrefs(mContext,
					mContext.getString(R.string.hide_ringone_key), false)) {
				where.append(" AND " + MediaStore.Audio.Media.IS_RINGTONE
						+ "!=1");
			}
			Cursor mCursor = mContext.getContentResolver().query(uri,
					projection, where.toString(), null,
					MediaStore.Audio.Media.DATA);
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					try {
						mCursor.moveToFirst();
						// The HashMap is used only for its keys, to deduplicate folders; the
						// stored 0 values carry no meaning.
						HashMap<String, Integer> path = new HashMap<String, Integer>();
						do {
							String temp = mCursor
									.getString(mCursor
											.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
							// A DATA value with no "/" gives index -1, which makes substring
							// throw. The outer catch then makes the whole method return null.
							int index = temp.lastIndexOf("/");
							temp = temp.substring(0, index);
							if (path.get(temp) == null) {
								path.put(temp, 0);
							}
						} while (mCursor.moveToNext());

						Set<String> p = path.keySet();
						ArrayList<String> list = new ArrayList<String>(p);
						// Sorting uses natural String order, so upper-case folder names sort
						// before lower-case ones.
						Collections.sort(list);
						mCursor.close();
						return list;

					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						mCursor.close();
					}
				} else {
					mCursor.close();
				}

			}
		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Reads the ALBUM_ART file path from the Albums table. It returns null when the album is
	 * missing, has no art or the query fails.
	 */
	public static String getAlbumartOfAlbumid(Context context, long album_id) {

		try {

			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Albums.ALBUM_ART };
			String selection = MediaStore.Audio.Albums._ID + "=?";
			String[] selectionarge = { String.valueOf(album_id) };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						String albumart = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
						cursor.close();
						return albumart;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * A negative album ID returns -1 without touching the store. Otherwise it returns the number
	 * of albumart rows deleted, and 0 if an exception occurs.
	 */
	public static int deleteAlbumArtOfAlbum(Context mContext, long album_id) {
		int row = 0;
		if (album_id < 0)
			return -1;
		try {
			final Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");
			// The art path is read before the row is deleted, so the file removal below uses the
			// value as it was before the delete.
			String artPath = getAlbumartOfAlbumid(mContext, album_id);
			row = mContext.getContentResolver().delete(
					ContentUris.withAppendedId(sArtworkUri, album_id), null,
					null);
			if (artPath != null) {
				File f = new File(artPath);
				f.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Returns IDs of songs that sit directly in the folder path, sorted by DATA, or null when
	 * there are none. Characters such as % or _ inside path also act as LIKE wildcards.
	 */
	public static long[] getSongsIDSofPath(Context mContext, String path) {

		try {
			ArrayList<Long> IDS = new ArrayList<Long>();
			final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			final String selection = "_data LIKE ?";
			final String[] selectionargs = { path + File.separator + "%" };
			String temp = path + File.separator;
			// The LIKE pattern also matches subfolders, so files are filtered by the position of
			// their last separator. For /sdcard/Music, index is 13: /sdcard/Music/a.mp3 has its
			// last "/" at 13 and is kept, while /sdcard/Music/Live/b.mp3 has it at 18 and is
			// skipped.
			int index = temp.lastIndexOf(File.separator);
			final Cursor mCursor = mContext.getContentResolver().query(uri,
					new String[] { MediaStore.Audio.Media._ID,
							MediaStore.Audio.AudioColumns.DATA }, selection,
					selectionargs, MediaStore.Audio.AudioColumns.DATA);

			if (mCursor != null) {
				try {
					if (mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						do {
							String data = mCursor.getString(mCursor
									.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
							// only files directly inside the folder, not in subfolders
							if (data.lastIndexOf(File.separator) == index) {
								IDS.add(mCursor.getLong(mCursor
										.getColumnIndex(MediaStore.Audio.Media._ID)));
							}
						} while (mCursor.moveToNext());
					}
				} finally {
					// The finally block closes the cursor even if reading a row throws.
					mCursor.close();
				}
			}
			// An empty match list falls through to null instead of returning an empty array.
			if (IDS.size() > 0) {

				long[] ids = new long[IDS.size()];
				for (int i = 0; i < IDS.size(); i++) {
					ids[i] = IDS.get(i);
				}

				if (ids.length > 0) {
					return ids;
				}
			}

		} catch (Exception e) {
		}
		return null;
	}

	public static void handlecommonmenu(Activity mActivity, int id) {

	}

	/**
	 * Returns IDs of songs that match both the album ID and the artist ID and have a non-empty
	 * ALBUM, sorted by album name. It returns null when nothing matches. SQLite accepts == as
	 * equality, and both IDs are numbers appended directly into the selection.
	 */
	public static long[] getIDsfromArtistidalbumid(Context context,
			long artistid, long albumid) {
		long[] ret = null;
		String[] cols = new String[] { MediaStore.Audio.Media._ID };
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String extra = " AND " + MediaStore.Audio.Media.ALBUM_ID + " ==" + 
				  albumid;
		String artist_extra = " AND "+MediaStore.Audio.Media.ARTIST_ID+" =="+artistid;
		Cursor cursor = MusicUtils.query(context, uri, cols,
				MediaStore.Audio.AudioColumns.ALBUM + " !=''" + extra+artist_extra,
				null, MediaStore.Audio.Albums.ALBUM);

		if (cursor != null && cursor.getCount() > 0) {
			int size = cursor.getCount();
			long[] list = new long[size];
			int idsx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			// Each row is reached with moveToPosition(j), so list[j] holds the j-th row in album
			// order.
			for (int j = 0; j < size; j++) {
				cursor.moveToPosition(j);
				list[j] = cursor.getLong(idsx);
			}
			ret = list;
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

	/**
	 * Asks the media scanner to scan the given paths, but only when isAllowedScan is true. Null
	 * MIME types let the scanner infer types from file extensions. The completion callback is
	 * empty, so the caller is never told when scanning ends.
	 */
	public static void sendBroadcast(Context context, String[] path,
			boolean isAllowedScan) {
		if (isAllowedScan) {
			try {
				MediaScannerConnection
						.scanFile(context, path, null,
								new MediaScannerConnection.OnScanCompletedListener() {

									@Override
									public void onScanCompleted(String path,
											Uri uri) {

									}
								});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Loads the text typeface from the app's assets. If loading throws, it returns null, so
	 * callers must handle a null Typeface.
	 */
	public static Typeface getTextTypeface(Context context) {
		Typeface temp = null;
		try {
			temp = Typeface.createFromAsset(context.getAssets(),
					"fonts/Ubuntu-R.ttf");
		} catch (Exception ex) {

		}
		return temp;
	}

	/**
	 * Same pattern for the menu typeface, with the same null result on failure.
	 */
	public static Typeface getMenuTypeface(Context context) {
		Typeface temp = null;
		try {
			temp = Typeface.createFromAsset(context.getAssets(),
					"fonts/chops.ttf");
		} catch (Exception ex) {

		}
		return temp;
	}

	public static void sendBroadcast(Context context, Intent intent) {
		context.sendBroadcast(intent);
	}

	/**
	 * Reads DURATION, which MediaStore stores in milliseconds, for the song with this ID. It
	 * returns -1 unless exactly one row matches.
	 */
	public static long getDurationFormID(Context context, long id) {
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Audio.Media.DURATION };
			String selection = MediaStore.Audio.Media._ID + "=?";
			String[] selectionarge = { String.valueOf(id) };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					selection, selectionarge, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					try {
						cursor.moveToFirst();
						long duration = cursor
								.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
						cursor.close();
						return duration;
					} catch (IllegalArgumentException ex) {
						Log.e("IllegalArgumentException", ex.toString());
						cursor.close();
					}
				} else {
					cursor.close();
				}

			}
		} catch (Exception ex) {
		}

		return -1;
	}

}
