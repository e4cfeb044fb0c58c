/*
 * Ends batch loading on the UI thread: it cross-fades from the loading bar to the form and
 * re-enables the save, cancel and list buttons that onCreate disabled.
 */
package com.evnelio.app.mp3cscp.tageditor;

import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

class LoadCompleteRunnable implements Runnable {

    final TagLoader loader;

    LoadCompleteRunnable(TagLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        PlayerUtils.crossFadeViews(
                loader.activity,
                loader.activity.contentScroll,
                loader.activity.loadingBar
        );

        loader.activity.saveButton.setEnabled(true);
        loader.activity.cancelButton.setEnabled(true);
        loader.activity.showListButton.setEnabled(true);
    }

}
