// Stand-in for Android's MediaStore media provider (authority "media") for runs under Robolectric,
// which has none: it indexes the audio files of one folder and answers MediaStore's audio URIs.
package mediastub;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small media provider: the audio files under a folder (tags and duration read with
 * jaudiotagger) are kept in SQLite tables and views whose columns carry MediaStore's column
 * names, so the caller's projection, selection, arguments and sort order apply as they are.
 * Answers Audio.Media (and /id, /id/genres), Albums, Artists, Artists.Albums, Genres, Genres.Members,
 * Playlists and Playlists.Members on any volume name; media, genres, playlists and playlist
 * members take inserts, updates and deletes (selections there name columns of the written table).
 */
public class MediaStoreProvider extends ContentProvider {

    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    // Per URI kind: table read, table written (null: read-only), then the columns matched by the
    // ids in the path (path segments 3 and 5).
    private static final String[][] TABLES = {
            {"audio", "audio_meta"},
            {"audio", "audio_meta", "_id"},
            {"genre_of_audio", null, "audio_id"},
            {"album_info", null},
            {"album_info", null, "_id"},
            {"artist_info", null},
            {"artist_info", null, "_id"},
            {"artist_albums", null, "track_artist_id"},
            {"genre_info", "audio_genres"},
            {"genre_info", "audio_genres", "_id"},
            {"genre_members", null, "genre_id"},
            {"audio_playlists", "audio_playlists"},
            {"audio_playlists", "audio_playlists", "_id"},
            {"playlist_members", "audio_playlists_map", "playlist_id"},
            {"playlist_members", "audio_playlists_map", "playlist_id", "_id"},
    };

    static {
        String[] paths = {"media", "media/#", "media/#/genres", "albums", "albums/#", "artists",
                "artists/#", "artists/#/albums", "genres", "genres/#", "genres/#/members",
                "playlists", "playlists/#", "playlists/#/members", "playlists/#/members/#"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("media", "*/audio/" + paths[i], i);
        }
        TAGGER_LOG.setLevel(Level.SEVERE);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, folder TEXT,"
                    + " artist_id INTEGER)",
            "CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
                    + " date_modified INTEGER, title TEXT, title_key TEXT, artist_id INTEGER,"
                    + " album_id INTEGER, genre_id INTEGER, album_artist TEXT, composer TEXT,"
                    + " duration INTEGER, track INTEGER, year INTEGER, is_music INTEGER,"
                    + " is_podcast INTEGER, is_ringtone INTEGER, is_alarm INTEGER,"
                    + " is_notification INTEGER, is_recording INTEGER, is_audiobook INTEGER DEFAULT 0)",
            "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                    + " date_added INTEGER DEFAULT (strftime('%s','now')),"
                    + " date_modified INTEGER DEFAULT (strftime('%s','now')))",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                    + " playlist_id INTEGER, play_order INTEGER)",
            "CREATE TRIGGER audio_meta_cleanup DELETE ON audio_meta BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER audio_genres_cleanup DELETE ON audio_genres BEGIN"
                    + " UPDATE audio_meta SET genre_id = NULL WHERE genre_id = old._id; END",
            "CREATE TRIGGER audio_playlists_cleanup DELETE ON audio_playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
            "CREATE VIEW audio AS SELECT audio_meta.*, artist, artist_key, album, album_key,"
                    + " name AS genre FROM audio_meta"
                    + " LEFT JOIN artists ON artists._id = audio_meta.artist_id"
                    + " LEFT JOIN albums ON albums._id = audio_meta.album_id"
                    + " LEFT JOIN audio_genres ON audio_genres._id = audio_meta.genre_id",
            "CREATE VIEW album_info AS SELECT albums._id AS _id, albums._id AS album_id, album,"
                    + " album_key, artist, albums.artist_id AS artist_id, artist_key,"
                    + " MIN(year) AS minyear, MAX(year) AS maxyear, COUNT(*) AS numsongs,"
                    + " NULL AS album_art FROM albums"
                    + " JOIN audio_meta ON audio_meta.album_id = albums._id"
                    + " LEFT JOIN artists ON artists._id = albums.artist_id GROUP BY albums._id",
            "CREATE VIEW artist_albums AS SELECT album_info.*,"
                    + " audio_meta.artist_id AS track_artist_id, COUNT(*) AS numsongs_by_artist"
                    + " FROM album_info JOIN audio_meta ON audio_meta.album_id = album_info._id"
                    + " GROUP BY album_info._id, audio_meta.artist_id",
            "CREATE VIEW artist_info AS SELECT artists._id AS _id, artist, artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM artists JOIN audio_meta ON audio_meta.artist_id = artists._id"
                    + " GROUP BY artists._id",
            "CREATE VIEW genre_info AS SELECT _id, name FROM audio_genres"
                    + " WHERE _id IN (SELECT genre_id FROM audio_meta)",
            "CREATE VIEW genre_of_audio AS SELECT audio_genres._id AS _id, name,"
                    + " audio_meta._id AS audio_id FROM audio_genres"
                    + " JOIN audio_meta ON audio_meta.genre_id = audio_genres._id",
            "CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM audio",
            "CREATE VIEW playlist_members AS SELECT audio_playlists_map._id AS _id, audio_id,"
                    + " playlist_id, play_order, audio.* FROM audio_playlists_map"
                    + " JOIN audio ON audio._id = audio_playlists_map.audio_id",
    };

    // One index at a time: a new provider closes the database of the one before it
    private static SQLiteDatabase previous;

    private final File folder;
    private SQLiteDatabase db;

    /** A provider that indexes the audio files under folder when it is created. */
    public MediaStoreProvider(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        // Each provider builds its index in memory and closes the database of the provider made
        // before it, so the earlier instance can no longer be queried; MediaStore keeps one
        // lasting database for the device's storage.
        if (previous != null) {
            previous.close();
        }
        db = previous = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        if (folder != null) {
            index(folder);
        }
        return true;
    }

    /**
     * Adds an audio file, or every audio file under a folder, to the index; a file already there
     * is read again. Returns the file's row id, or -1 for a folder or a file that is no audio.
     */
    public long index(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File child : files) {
                    index(child);
                }
            }
            return -1;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = mimeType(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mime == null) {
            return -1;
        }
        String title = dot > 0 ? name.substring(0, dot) : name;
        String artist = null, album = null, albumArtist = null, genre = null, composer = null;
        int duration = 0, year = 0, track = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            duration = (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = tagValue(tag, FieldKey.TITLE, title);
                artist = tagValue(tag, FieldKey.ARTIST, null);
                album = tagValue(tag, FieldKey.ALBUM, null);
                albumArtist = tagValue(tag, FieldKey.ALBUM_ARTIST, null);
                genre = tagValue(tag, FieldKey.GENRE, null);
                composer = tagValue(tag, FieldKey.COMPOSER, null);
                year = leadingNumber(tagValue(tag, FieldKey.YEAR, null));
                track = leadingNumber(tagValue(tag, FieldKey.DISC_NO, null)) * 1000
                        + leadingNumber(tagValue(tag, FieldKey.TRACK, null));
            }
        } catch (Exception unreadable) {
            // indexed with the file name as title, like the platform scanner does
        }
        artist = artist == null ? "<unknown>" : artist;
        album = album == null ? "<unknown>" : album;
        String path = file.getPath().toLowerCase(Locale.ROOT);
        long modified = file.lastModified() / 1000;

        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", mime);
        // date_added is taken from the file's modification time here, whereas MediaStore records
        // when the file entered its index.
        values.put("date_added", modified);
        values.put("date_modified", modified);
        values.put("title", title);
        values.put("title_key", key(title));
        values.put("artist_id", rowId("artists", "artist", artist, "artist_key", key(artist)));
        long albumId = rowId("albums", "album", album, "album_key", key(album),
                "folder", file.getParent());
        long albumArtistId = rowId("artists", "artist", albumArtist == null ? artist : albumArtist,
                "artist_key", key(albumArtist == null ? artist : albumArtist));
        ContentValues albumArtistValue = new ContentValues();
        albumArtistValue.put("artist_id", albumArtistId);
        db.update("albums", albumArtistValue, "_id=? AND artist_id IS NULL",
                new String[]{String.valueOf(albumId)});
        values.put("album_id", albumId);
        values.put("genre_id", genre == null ? null : rowId("audio_genres", "name", genre));
        values.put("album_artist", albumArtist);
        values.put("composer", composer);
        values.put("duration", duration);
        values.put("track", track);
        values.put("year", year == 0 ? null : year);
        boolean podcast = path.contains("/podcasts/"), ringtone = path.contains("/ringtones/"),
                alarm = path.contains("/alarms/"), notification = path.contains("/notifications/"),
                recording = path.contains("/recordings/");
        values.put("is_music", !(podcast || ringtone || alarm || notification || recording));
        values.put("is_podcast", podcast);
        values.put("is_ringtone", ringtone);
        values.put("is_alarm", alarm);
        values.put("is_notification", notification);
        values.put("is_recording", recording);

        String[] pathArg = {file.getPath()};
        if (db.update("audio_meta", values, "_data=?", pathArg) == 0) {
            return db.insert("audio_meta", null, values);
        }
        try (Cursor cursor = db.query("audio_meta", new String[]{"_id"}, "_data=?", pathArg,
                null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] table = table(uri);
        List<String> args = new ArrayList<>();
        Cursor cursor = db.query(table[0], projection, where(table, uri, selection, selectionArgs,
                args), args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI in this stub, whereas MediaStore returns types such as
        // vnd.android.cursor.dir/audio for its audio collections.
        return null;
    }

    /** A media insert indexes the file named by _data; other inserts add the row as given. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] table = writable(uri);
        long id;
        if (table[1].equals("audio_meta")) {
            // Only _data is read from the values: a given title or other column is dropped and the
            // file's own tags are used, whereas MediaStore stores the values passed to insert.
            id = index(new File(values.getAsString("_data")));
        } else {
            ContentValues row = new ContentValues(values);
            for (int i = 2; i < table.length; i++) {
                row.put(table[i], uri.getPathSegments().get(2 * i - 1));
            }
            id = db.insert(table[1], null, row);
        }
        if (id < 0) {
            return null;
        }
        notifyChange(uri, table);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] table = writable(uri);
        List<String> args = new ArrayList<>();
        int count = db.update(table[1], values, where(table, uri, selection, selectionArgs, args),
                args.toArray(new String[0]));
        if (count > 0) {
            notifyChange(uri, table);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] table = writable(uri);
        List<String> args = new ArrayList<>();
        int count = db.delete(table[1], where(table, uri, selection, selectionArgs, args),
                args.toArray(new String[0]));
        if (count > 0) {
            notifyChange(uri, table);
        }
        return count;
    }

    private static String[] table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
        }
        return TABLES[match];
    }

    private static String[] writable(Uri uri) {
        String[] table = table(uri);
        if (table[1] == null) {
            throw new UnsupportedOperationException("Read-only URL: " + uri);
        }
        return table;
    }

    /** The path's ids as "column=?" terms, then the caller's selection; args gets the values. */
    private static String where(String[] table, Uri uri, String selection, String[] selectionArgs,
                                List<String> args) {
        StringBuilder where = new StringBuilder();
        for (int i = 2; i < table.length; i++) {
            where.append(where.length() > 0 ? " AND " : "").append(table[i]).append("=?");
            args.add(uri.getPathSegments().get(2 * i - 1));
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(where.length() > 0 ? " AND (" : "(").append(selection).append(')');
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where.length() > 0 ? where.toString() : null;
    }

    /** Tells observers of the URI and of its collection; a media change also touches the groups. */
    private void notifyChange(Uri uri, String[] table) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        List<String> segments = uri.getPathSegments();
        String[] kinds = table[1].equals("audio_meta")
                ? new String[]{"media", "albums", "artists", "genres", "playlists"}
                : new String[]{segments.get(2)};
        for (String kind : kinds) {
            Uri collection = Uri.parse("content://media/" + segments.get(0) + "/audio/" + kind);
            if (!collection.equals(uri)) {
                resolver.notifyChange(collection, null);
            }
        }
    }

    /** The id of the row holding these column/value pairs, inserted when missing. */
    private long rowId(String table, String... columnsAndValues) {
        StringBuilder where = new StringBuilder("1");
        String[] args = new String[columnsAndValues.length / 2];
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            where.append(" AND ").append(columnsAndValues[i]).append("=?");
            args[i / 2] = columnsAndValues[i + 1];
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        try (Cursor cursor = db.query(table, new String[]{"_id"}, where.toString(), args,
                null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return db.insert(table, null, values);
    }

    private static String tagValue(Tag tag, FieldKey key, String fallback) {
        try {
            String value = tag.getFirst(key);
            return TextUtils.isEmpty(value) ? fallback : value.trim();
        } catch (RuntimeException unsupported) {
            return fallback;
        }
    }

    /** 2001 for "2001-05-02", 3 for "3/12", 0 when there is no number. */
    private static int leadingNumber(String text) {
        int end = 0;
        while (text != null && end < text.length() && end < 9
                && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
    }

    /**
     * Keys are just the lower-cased name here, whereas MediaStore.Audio.keyFor also drops leading
     * articles and punctuation and encodes a collation key, so sorting by a *_key column can
     * differ.
     */
    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static String mimeType(String extension) {
        switch (extension) {
            case "mp3": return "audio/mpeg";
            case "m4a": case "m4b": case "m4p": case "mp4": return "audio/mp4";
            case "aac": return "audio/aac";
            case "ogg": case "oga": case "opus": return "audio/ogg";
            case "flac": return "audio/flac";
            case "wav": return "audio/x-wav";
            case "wma": return "audio/x-ms-wma";
            case "aif": case "aiff": case "aifc": return "audio/x-aiff";
            case "amr": return "audio/amr";
            case "mid": case "midi": return "audio/midi";
            default: return null;
        }
    }
}
