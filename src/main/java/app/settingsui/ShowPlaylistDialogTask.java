/*
 * Creates and shows PlaylistImportTask's prepared dialog; it is posted with runOnUiThread because
 * dialogs must be shown on the UI thread.
 */
package app.settingsui;

// Show dialog on UI thread
class ShowPlaylistDialogTask implements Runnable {
    final PlaylistImportTask importTask;

    ShowPlaylistDialogTask(PlaylistImportTask task) {
        this.importTask = task;
    }

    @Override
    public void run() {
        importTask.builder.create().show();
    }
}
