package mediastub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The media-provider stand-in answers MediaStore's audio URIs over a folder of tagged files. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void answersMediaStoreQueriesAndWrites() throws Exception {
        MediaStoreStubs.register(TestAudioFiles.makeLibrary());

        assertEquals("[Beta|Ann|First Album|2001|2|Rock, Alpha|Ann|First Album|2001|1|Rock]",
                rows(Audio.Media.EXTERNAL_CONTENT_URI, "artist=?", new String[]{"Ann"}, "track DESC",
                        "title", "artist", "album", "year", "track", "genre"));
        assertEquals("[First Album|Ann|2, Second Album|Bob|1]", rows(Audio.Albums.EXTERNAL_CONTENT_URI,
                null, null, "album", "album", "artist", "numsongs"));
        assertEquals("[Bob|1|1, Ann|1|2]", rows(Audio.Artists.getContentUri("external_primary"),
                null, null, "artist DESC", "artist", "number_of_albums", "number_of_tracks"));
        assertEquals("[Jazz, Rock]", rows(Audio.Genres.EXTERNAL_CONTENT_URI, null, null, "name", "name"));
        long gamma = Long.parseLong(rows(Audio.Media.INTERNAL_CONTENT_URI, "title='Gamma'", null, null,
                "_id").replaceAll("\\D", ""));
        assertEquals("[Jazz]", rows(Audio.Genres.getContentUriForAudioId("external", (int) gamma),
                null, null, null, "name"));

        String[] durations = rows(Audio.Media.EXTERNAL_CONTENT_URI, null, null, "title", "_data",
                "duration").replaceAll("[\\[\\]]", "").split(", ");
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(durations[1].split("\\|")[0]);
        player.prepare();
        assertEquals(Integer.parseInt(durations[1].split("\\|")[1]), player.getDuration());
        assertTrue(player.getDuration() > 2900 && player.getDuration() < 3100);

        ContentValues playlist = new ContentValues();
        playlist.put("name", "Mine");
        long playlistId = ContentUris.parseId(resolver.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, playlist));
        ContentValues member = new ContentValues();
        member.put("audio_id", gamma);
        member.put("play_order", 1);
        Uri members = Audio.Playlists.Members.getContentUri("external", playlistId);
        resolver.insert(members, member);
        assertEquals("[Gamma|1|" + gamma + "]", rows(members, null, null, null, "title", "play_order", "audio_id"));

        List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(Audio.Media.EXTERNAL_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, gamma), null, null));
        assertEquals("[Alpha, Beta]", rows(Audio.Media.EXTERNAL_CONTENT_URI, null, null, "title", "title"));
        assertEquals("[]", rows(members, null, null, null, "title"));
        assertEquals("[Rock]", rows(Audio.Genres.EXTERNAL_CONTENT_URI, null, null, null, "name"));
        assertFalse(changes.isEmpty());
    }

    /** The rows as "[a|b, c|d]". */
    private String rows(Uri uri, String selection, String[] args, String sortOrder, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, columns, selection, args, sortOrder)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows.toString();
    }
}
