/*
 * Observes the fragment's playlist LiveData: each emitted list starts a new LoadPlaylistRunnable
 * thread, so the search query runs off the UI thread.
 */
package app.ui.playlist;

import androidx.lifecycle.Observer;

import java.util.List;

class ListObserver implements Observer {
    final PlaylistFragment fragment;

    ListObserver(PlaylistFragment fragment5) {
        fragment = fragment5;
    }

    @Override
    public void onChanged(Object obj) {
        handleChange((List) obj);
    }

    public void handleChange(List list) {
        new Thread(new LoadPlaylistRunnable(this, list)).start();
    }
}
