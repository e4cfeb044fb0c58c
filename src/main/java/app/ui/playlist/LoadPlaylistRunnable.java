/*
 * Worker step between ListObserver and ApplyPlaylistRunnable: it runs searchPlaylists with the
 * fragment's current searchText into cachedItems, then passes the emitted list on to the UI
 * thread.
 */
package app.ui.playlist;

import app.playlist.PlaylistRepository;

import java.util.List;

class LoadPlaylistRunnable implements Runnable {
    final ListObserver observer;
    final List list;

    LoadPlaylistRunnable(ListObserver obj, List list2) {
        observer = obj;
        list = list2;
    }

    @Override
    public void run() {
        observer.fragment.cachedItems = PlaylistRepository.searchPlaylists(observer.fragment.activity, observer.fragment.searchText);
        observer.fragment.activity.runOnUiThread(new ApplyPlaylistRunnable(this));
    }

}
