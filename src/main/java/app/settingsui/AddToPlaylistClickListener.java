/*
 * Handles the playlist import dialog's Add to button. It starts an AddToPlaylistTask on a new
 * thread, so the MediaStore import runs off the UI thread. It holds the import task and the
 * adapter that the worker reads.
 */
package app.settingsui;

import android.content.DialogInterface;

import app.adapter.CheckableListAdapter;

// Click listener for "Add to" button
class AddToPlaylistClickListener implements DialogInterface.OnClickListener {
    final PlaylistImportTask importTask;
    final CheckableListAdapter adapter;

    AddToPlaylistClickListener(PlaylistImportTask task, CheckableListAdapter adapter) {
        this.importTask = task;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new Thread(new AddToPlaylistTask(this)).start();
    }
}
