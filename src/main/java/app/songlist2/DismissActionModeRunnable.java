/*
 * Shows the fragment's configured action popup when run; showActionMenu posts it to the UI thread.
 */
package app.songlist2;

class DismissActionModeRunnable implements Runnable {
    final MediaListFragment fragment;

    DismissActionModeRunnable(MediaListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.actionMode.show();
    }
}
