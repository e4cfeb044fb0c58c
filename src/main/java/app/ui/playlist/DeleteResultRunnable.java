/*
 * Reports the outcome of a DeletePlaylistTask on the UI thread, using only its two flags. Only
 * when something was removed does it leave select mode and reload the list, and its toast then
 * says whether ids below 100 were also selected. When nothing was removed, it tells apart a
 * selection of only small ids from an empty selection.
 */
package app.ui.playlist;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

class DeleteResultRunnable implements Runnable {
    final DeletePlaylistTask task;

    DeleteResultRunnable(DeletePlaylistTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.removedAny) {
            task.fragment.setSelectMode(false);
            task.fragment.reloadData();
            if (task.hasInternalPlaylist) {
                PlayerUtils.toastOnUiThread(task.fragment.activity, task.fragment.getString(R.string.internal_and_user_playlist_delete));
            } else {
                PlayerUtils.toastOnUiThread(task.fragment.activity, task.fragment.getString(R.string.playlist_removed));
            }
        } else if (task.hasInternalPlaylist) {
            PlayerUtils.toastOnUiThread(task.fragment.activity, task.fragment.getString(R.string.internal_playlist_delete));
        } else {
            PlayerUtils.toastOnUiThread(task.fragment.activity, task.fragment.getString(R.string.select_one_item));
        }
    }

}
