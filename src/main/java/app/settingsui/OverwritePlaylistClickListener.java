/*
 * Handles the import dialog's Overwrite button. It starts an OverwritePlaylistTask on a new
 * thread, so the MediaStore import runs off the UI thread. It holds the import task and the
 * adapter for that worker.
 */
package app.settingsui;

import android.content.DialogInterface;

import app.adapter.CheckableListAdapter;

// Click listener for "Overwrite" button
class OverwritePlaylistClickListener implements DialogInterface.OnClickListener {
    final PlaylistImportTask importTask;
    final CheckableListAdapter adapter;

    OverwritePlaylistClickListener(PlaylistImportTask task, CheckableListAdapter adapter) {
        this.importTask = task;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new Thread(new OverwritePlaylistTask(this)).start();
    }
}
