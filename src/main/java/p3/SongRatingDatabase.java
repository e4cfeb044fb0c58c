/*
 * Reads song ratings from a SQLite table whose song id and rating columns are both TEXT. open
 * builds the helper and writable handle that both readers use, and close releases it through the
 * helper. Without open, every query throws into its catch and the defaults are returned. No method
 * here inserts or updates rows.
 */
package p3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SongRatingDatabase implements BaseColumns {
    private Context context;
    private SongRatingDbHelper dbHelper;
    private SQLiteDatabase database;

    private class SongRatingDbHelper extends SQLiteOpenHelper {
        public SongRatingDbHelper(Context context) {
            // Database name songdb at version 1; a higher version here would run onUpgrade.
            super(context, "songdb", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS songs_rating_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id TEXT NOT NULL, song_rating TEXT NOT NULL);");
            } catch (Exception unused) {
            }
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // An upgrade discards every stored rating before recreating the empty table.
                db.execSQL("DROP TABLE IF EXISTS songs_rating_table");
                onCreate(db);
            } catch (Exception unused) {
            }
        }
    }

    public SongRatingDatabase(Context context) {
        this.context = context;
    }

    public void close() {
        try {
            this.dbHelper.close();
        } catch (Exception unused) {
        }
    }

    public long[] getRatedSongIds() {
        Cursor cursor;
        // Stays null when the table is empty or the query fails, so callers get null rather than
        // an empty array.
        long[] songIds = null;
        int i = 0;
        try {
            cursor = this.database.query("songs_rating_table", new String[]{"song_id"}, null, null, null, null, null);
            if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                if (cursor.getCount() > 0) {
                    // The array is sized from getCount, so every row has a slot.
                    songIds = new long[cursor.getCount()];
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex("song_id");
                    do {
                        // getLong converts the stored TEXT id to a number.
                        songIds[i] = cursor.getLong(columnIndex);
                        i++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception unused) {
        }
        // If an exception occurs after allocation, the partly filled array is returned, with zeros
        // in the unfilled slots.
        return songIds;
    }

    public float getRating(long songId) {
        // 0.0f is returned when no row matches, when the query fails, or when the stored text does
        // not parse as a float.
        float rating = 0.0f;
        Cursor cursor;
        try {
            String[] columns = new String[]{"song_rating"};
            String[] selectionArgs = new String[]{String.valueOf(songId)};
            cursor = this.database.query("songs_rating_table", columns, "song_id=?", selectionArgs, null, null, null);
            if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                if (cursor.getCount() > 0) {
                    // When several rows share the id, only the first row returned supplies the
                    // rating.
                    cursor.moveToFirst();
                    // Float.valueOf throws NumberFormatException on non-numeric text, which the
                    // catch turns into the 0.0f default.
                    rating = Float.valueOf(cursor.getString(cursor.getColumnIndex("song_rating")));
                }
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return rating;
    }

    public void open() {
        try {
            this.dbHelper = new SongRatingDbHelper(this.context);
            this.database = this.dbHelper.getWritableDatabase();
        } catch (Exception unused) {
        }
    }
}
