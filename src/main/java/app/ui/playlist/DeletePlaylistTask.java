/*
 * Deletes the adapter's selected playlists on a worker thread: ids of 100 or more are deleted, and
 * smaller ids only set hasInternalPlaylist. Both flags are then read by a DeleteResultRunnable
 * posted to the UI thread.
 */
package app.ui.playlist;

import app.playlist.PlaylistRepository;

class DeletePlaylistTask implements Runnable {
    final PlaylistFragment fragment;
    boolean hasInternalPlaylist = false;
    boolean removedAny = false;

    DeletePlaylistTask(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    @Override
    public void run() {
        for (long id : fragment.adapter.getSelectedIds()) {
            if (id >= 100) {
                PlaylistRepository.deletePlaylist(fragment.activity, id);
                removedAny = true;
            } else {
                hasInternalPlaylist = true;
            }
        }

        fragment.activity.runOnUiThread(new DeleteResultRunnable(this));
    }

}
