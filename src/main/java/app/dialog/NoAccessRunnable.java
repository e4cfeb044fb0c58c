package app.dialog;

/**
 * Runs on the UI thread. It shows the no-access message, then dismisses the owner.
 */
class NoAccessRunnable implements Runnable {

    final DeleteItemsDialog owner;
    final MessageDialog messageDialog;

    NoAccessRunnable(DeleteItemsDialog owner, MessageDialog messageDialog) {
        this.owner = owner;
        this.messageDialog = messageDialog;
    }

    @Override
    public void run() {
        messageDialog.show(DeleteItemsDialog.activity.getSupportFragmentManager(), "Do not have access");
        owner.dismiss();
    }
}
