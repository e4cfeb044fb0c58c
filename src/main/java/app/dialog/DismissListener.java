package app.dialog;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final DeleteItemsDialog owner;

    DismissListener(DeleteItemsDialog owner) {
        this.owner = owner;
    }

    /**
     * Calls Y1 on the owner only when j0 reports true.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.j0()) {
            owner.Y1();
        }
    }
}
