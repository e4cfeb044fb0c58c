/*
 * Loads the device's playlists on a worker thread and prepares the import dialog. It reads
 * playlist ids and names from MediaStore and binds them to a CheckableListAdapter. It then sets up
 * the Add to, Cancel and Overwrite buttons, whose listeners share this task and the adapter. The
 * dialog is shown on the UI thread through ShowPlaylistDialogTask. When nothing is found, the
 * fragment's showImportResult reports zero instead.
 */
package app.settingsui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.evnelio.app.mp3cscp.R;

import app.adapter.CheckableListAdapter;

import java.util.ArrayList;

// Async task for loading playlists from MediaStore
class PlaylistImportTask implements Runnable {
    /**
     * The fragment supplies the activity for queries and receives results. The other three fields
     * are the dialog parts built in importPlaylists.
     */
    final MusicBrowserSettingsFragment fragment;
    final ListView listView;
    final AlertDialog.Builder builder;
    final View content;

    PlaylistImportTask(MusicBrowserSettingsFragment fragment, ListView listView,
                       AlertDialog.Builder builder, View content) {
        this.fragment = fragment;
        this.listView = listView;
        this.builder = builder;
        this.content = content;
    }

    @Override
    public void run() {
        final String[] projection = {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };

        // Rows with an empty name are excluded, and the query below sorts the rest by name.
        final String selection = MediaStore.Audio.Playlists.NAME + "!=''";
        ContentResolver resolver = fragment.activity.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection, selection, null, MediaStore.Audio.Playlists.NAME);

        if (cursor != null && cursor.getCount() > 0) {
            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            final ArrayList<String> names = new ArrayList<>();
            final ArrayList<Long> ids = new ArrayList<>();

            int count = 0;
            // Reads each row in order, so names and ids stay index-aligned for the adapter; count
            // ends equal to the row count.
            for (int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);
                long id = cursor.getLong(idIndex);
                names.add(cursor.getString(nameIndex));
                ids.add(id);
                count++;
            }
            // The cursor is closed in both branches before any UI work is handed off.
            cursor.close();

            if (count == 0) {
                fragment.showImportResult(0);
                return;
            }

            final CheckableListAdapter adapter = new CheckableListAdapter(fragment.activity, ids, names);
            listView.setAdapter(adapter);
            listView.setSelector(R.drawable.drw_list_selector);
            listView.setOnItemClickListener(new PlaylistClickListener(this, adapter));

            builder.setView(content);
            // Add to and Overwrite run the same import with a different flag. Cancel has no
            // listener and only closes the dialog.
            builder.setPositiveButton(R.string.add_to, new AddToPlaylistClickListener(this, adapter));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setNeutralButton(R.string.overwrite, new OverwritePlaylistClickListener(this, adapter));

            // Only the finished builder is handed over. Creating and showing the dialog happens on
            // the UI thread.
            fragment.activity.runOnUiThread(new ShowPlaylistDialogTask(this));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            fragment.showImportResult(0);
        }
    }
}
