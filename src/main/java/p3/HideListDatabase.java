/*
 * Keeps a list of hidden file paths in a one-table SQLite database. open creates the helper and
 * the writable handle that every other method uses. Without open, that handle stays null and the
 * other calls fail silently. addPath inserts a row unless exists finds the path, removePath and
 * clearInvalidEntries delete rows, and getHiddenPaths reads the paths back. Every method swallows
 * its exceptions, so a failure shows up only as an unchanged table, an empty list or false.
 */
package p3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class HideListDatabase implements BaseColumns {
    private Context context;
    private HideListDbHelper dbHelper;
    private SQLiteDatabase database;

    public HideListDatabase(Context context) {
        this.context = context;
    }

    // A path counts as present only when exactly one row matches it.
    private boolean exists(String path) {
        boolean found = true;
        Cursor cursor;
        try {
            String[] columns = new String[]{"song_path"};
            String[] selectionArgs = new String[]{path};
            cursor = this.database.query("browser_hide_list_table", columns, "song_path=?", selectionArgs, null, null, null);
            // A null cursor gives false here, and closing it below then throws and is ignored.
            if (cursor == null) {
                found = false;
            } else if (cursor.getCount() != 1) {
                found = false;
            }
        } catch (Exception unused) {
            // A failed query, including one on an unopened database, reports the path as absent.
            return false;
        }
        try {
            cursor.close();
        } catch (Exception unused2) {
        }
        return found;
    }

    public void close() {
        try {
            this.dbHelper.close();
        } catch (Exception unused) {
        }
    }

    public void clearInvalidEntries() {
        try {
            this.database.delete("browser_hide_list_table", "song_id<0", null);
        } catch (Exception unused) {
        }
    }

    public void removePath(String path) {
        try {
            // String.valueOf turns a null path into the text "null", so a null argument deletes
            // rows holding that literal text instead of failing.
            String[] selectionArgs = new String[]{String.valueOf(path)};
            String selection = "song_path=?";
            this.database.delete("browser_hide_list_table", selection, selectionArgs);
        } catch (Exception unused) {
        }
    }

    public ArrayList getHiddenPaths() {
        ArrayList paths = new ArrayList();
        Cursor cursor;
        int columnIndex;
        try {
            String[] columns = new String[]{"song_path"};
            cursor = this.database.query("browser_hide_list_table", columns, null, null, null, null, null);
            // An empty table skips the loop and returns an empty list.
            if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    columnIndex = cursor.getColumnIndex("song_path");
                    do {
                        String string = cursor.getString(columnIndex);
                        // Rows whose path is the text "-1" are left out, and the NOT NULL column
                        // keeps string from being null.
                        if (!string.equals("-1")) {
                                paths.add(string);
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception unused2) {
        }
        // An exception partway through returns the paths gathered up to that point.
        return paths;
    }

    public void open() {
        try {
            this.dbHelper = new HideListDbHelper(this.context);
            // The first call on a new database file runs onCreate and builds the table.
            this.database = this.dbHelper.getWritableDatabase();
        } catch (Exception unused) {
        }
    }

    public void addPath(String path) {
        try {
            // The insert is skipped only when exactly one row already holds the path.
            if (!exists(path)) {
                ContentValues contentValues = new ContentValues();
                // Every row this class inserts gets song_id -1; the TEXT column stores the value
                // with text affinity.
                contentValues.put("song_id", Integer.valueOf(-1));
                contentValues.put("song_path", path);
                this.database.insert("browser_hide_list_table", null, contentValues);
            }
        } catch (Exception unused) {
        }
    }

    private static class HideListDbHelper extends SQLiteOpenHelper {
        public HideListDbHelper(Context context) {
            // Database name browserhldb at version 1; a higher version here would run onUpgrade on
            // existing files.
            super(context, "browserhldb", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS browser_hide_list_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id TEXT NOT NULL, song_path TEXT NOT NULL);");
            } catch (Exception unused) {
            }
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Upgrading drops the table and all of its hidden paths before recreating it
                // empty.
                db.execSQL("DROP TABLE IF EXISTS browser_hide_list_table");
                onCreate(db);
            } catch (Exception unused) {
            }
        }
    }
}
