package app.ui.playlist;

import android.content.Context;
import android.database.MatrixCursor;

import app.playlist.PlaylistEntry;

import java.util.List;

/**
 * Rows for the playlist list: the built-in playlists first, then the user playlists. Each row
 * holds _id, title, type, num_tracks and duration; the columns must name them in that order.
 */
public class PlaylistCursor extends MatrixCursor {

    public PlaylistCursor(Context context, String[] columns, List<PlaylistEntry> builtIns, List<PlaylistEntry> userLists) {
        super(columns);
        addEntries(builtIns);
        addEntries(userLists);
    }

    private void addEntries(List<PlaylistEntry> entries) {
        if (entries == null) return;
        for (PlaylistEntry entry : entries) {
            addRow(new Object[]{entry.getId(), entry.getName(), entry.getType(), entry.numTracks, entry.duration});
        }
    }
}
