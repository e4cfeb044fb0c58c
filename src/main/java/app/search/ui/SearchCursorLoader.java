package app.search.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.evnelio.app.mp3cscp.R;

/**
 * The Smart search result rows: the artists, albums and songs whose names contain the query, each
 * group led by a header row (type 0). Item types are 101 artist, 102 album and 103 song. An empty
 * query matches everything.
 */
class SearchCursorLoader extends MatrixCursor {
    static final String TYPE = "type";
    static final String[] COLUMNS = {MediaStore.Audio.Media._ID, TYPE, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};

    SearchCursorLoader(Context context, String query) {
        super(COLUMNS);
        ContentResolver resolver = context.getContentResolver();
        String[] args = {"%" + (query == null ? "" : query.toLowerCase()) + "%"};

        Cursor artists = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                "LOWER(" + MediaStore.Audio.Artists.ARTIST + ") LIKE ?", args,
                MediaStore.Audio.Artists.ARTIST);
        addGroup(context.getString(R.string.artist), artists, 101, 1, 1, 0, -1, -1);

        Cursor albums = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST},
                "LOWER(" + MediaStore.Audio.Albums.ALBUM + ") LIKE ?", args,
                MediaStore.Audio.Albums.ALBUM);
        addGroup(context.getString(R.string.album), albums, 102, 1, 2, -1, 1, 0);

        Cursor songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.TITLE + " != '' AND LOWER(" + MediaStore.Audio.Media.TITLE
                        + ") LIKE ?", args, MediaStore.Audio.Media.TITLE);
        addGroup(context.getString(R.string.songs), songs, 103, 1, 2, 3, 4, 5);
    }

    /**
     * Adds a header and one row per source row. The column arguments give the source index of the
     * title, artist, artist id, album and album id (-1: none; 0 is the row's own id).
     */
    private void addGroup(String header, Cursor c, int type, int title, int artist, int artistId,
                          int album, int albumId) {
        if (c == null) {
            return;
        }
        if (c.getCount() > 0) {
            addRow(new Object[]{-1, 0, header, null, -1, null, -1});
        }
        while (c.moveToNext()) {
            long id = c.getLong(0);
            addRow(new Object[]{id, type, c.getString(title),
                    artist < 0 ? null : c.getString(artist),
                    artistId < 0 ? -1 : c.getLong(artistId),
                    album < 0 ? null : c.getString(album),
                    albumId < 0 ? -1 : c.getLong(albumId)});
        }
        c.close();
    }
}
