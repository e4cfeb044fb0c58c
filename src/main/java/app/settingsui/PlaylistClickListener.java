/*
 * Toggles a playlist row's checked state in the CheckableListAdapter when the row is tapped. The
 * Add to and Overwrite tasks later read the checked rows through the adapter's getSelectedIds.
 */
package app.settingsui;

import android.view.View;
import android.widget.AdapterView;

import app.adapter.CheckableListAdapter;

// Simple click listener for playlist import
class PlaylistClickListener implements AdapterView.OnItemClickListener {
    final PlaylistImportTask importTask;
    final CheckableListAdapter adapter;

    PlaylistClickListener(PlaylistImportTask task, CheckableListAdapter adapter) {
        this.importTask = task;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        adapter.toggleSelection(position);
    }
}
