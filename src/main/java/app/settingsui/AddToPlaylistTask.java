/*
 * Runs the Add to import on a worker thread. It passes the activity and the adapter's selected
 * playlist ids to PlaylistRepository.importFromMediaStore with false as the last argument, then
 * reports the returned count through the fragment.
 */
package app.settingsui;

import app.playlist.PlaylistRepository;

// Background task for adding to playlist
class AddToPlaylistTask implements Runnable {
    final AddToPlaylistClickListener clickListener;

    AddToPlaylistTask(AddToPlaylistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // OverwritePlaylistTask makes the same call with true, and that flag is the only
        // difference between the two tasks.
        int count = PlaylistRepository.importFromMediaStore(
                clickListener.importTask.fragment.activity,
                clickListener.adapter.getSelectedIds(),
                false
        );
        clickListener.importTask.fragment.showImportResult(count);
    }
}
