/*
 * Checks, under Robolectric with the application context, that two storage classes read back what
 * was written. hideListKeepsEachPathOnce adds one path twice and another once, expects each listed
 * once in the order added, then expects only the second after removing the first.
 * oldRatingsAreRead opens the ratings class, writes a row with text values straight into its
 * SQLite file "songdb", and expects the class to return that id and rating as numbers.
 */
package p3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The hidden-folder list and the old ratings database read back what was written.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyDatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hideListKeepsEachPathOnce() {
        HideListDatabase hideList = new HideListDatabase(context);
        hideList.open();
        hideList.addPath("/music/a");
        hideList.addPath("/music/a");
        hideList.addPath("/music/b");
        assertEquals(new ArrayList<>(Arrays.asList("/music/a", "/music/b")), hideList.getHiddenPaths());
        hideList.removePath("/music/a");
        assertEquals(new ArrayList<>(Arrays.asList("/music/b")), hideList.getHiddenPaths());
        hideList.close();
    }

    @Test
    public void oldRatingsAreRead() {
        SongRatingDatabase ratings = new SongRatingDatabase(context);
        ratings.open();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("songdb").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("song_id", "42");
        values.put("song_rating", "3.5");
        db.insert("songs_rating_table", null, values);
        db.close();
        assertArrayEquals(new long[]{42L}, ratings.getRatedSongIds());
        // A delta of 0 asks for exact equality; 3.5 is exactly representable as a float, so the
        // stored text "3.5" has to come back as exactly 3.5f.
        assertEquals(3.5f, ratings.getRating(42L), 0f);
        ratings.close();
    }
}
