/*
 * Runs the Overwrite import on a worker thread. It passes the activity and the adapter's selected
 * playlist ids to PlaylistRepository.importFromMediaStore with true as the last argument, then
 * reports the returned count through the fragment.
 */
package app.settingsui;

import app.playlist.PlaylistRepository;

// Background task for overwriting playlist
class OverwritePlaylistTask implements Runnable {
    final OverwritePlaylistClickListener clickListener;

    OverwritePlaylistTask(OverwritePlaylistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // The only difference from AddToPlaylistTask is the true flag; selection and result
        // reporting are the same.
        int count = PlaylistRepository.importFromMediaStore(
                clickListener.importTask.fragment.activity,
                clickListener.adapter.getSelectedIds(),
                true
        );
        clickListener.importTask.fragment.showImportResult(count);
    }
}
