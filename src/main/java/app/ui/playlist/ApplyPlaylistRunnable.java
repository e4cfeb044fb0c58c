/*
 * Runs on the UI thread: stores the observed playlist list as the fragment's liveItems, then
 * starts the cursor build.
 */
package app.ui.playlist;

class ApplyPlaylistRunnable implements Runnable {
    final LoadPlaylistRunnable loader;
    ApplyPlaylistRunnable(LoadPlaylistRunnable runnable) {
        loader = runnable;
    }
    @Override
    public void run() {
        loader.observer.fragment.liveItems = loader.list;
        loader.observer.fragment.loadCursorAsync();
    }
}
