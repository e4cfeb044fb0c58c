/*
 * Shows the activity's current row popup; showRowPopupMenu posts it with runOnUiThread so the show
 * happens on the main thread.
 */
package com.evnelio.app.mp3cscp.player;

class ShowPopupRunnable implements Runnable {

    final PlayerActivity activity;

    ShowPopupRunnable(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.popupWindow.show();
    }
}
