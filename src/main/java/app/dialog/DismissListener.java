/*
 * Closes the owning DeleteItemsDialog fragment when its separate AlertDialog is dismissed, so both
 * go away together.
 */
package app.dialog;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final DeleteItemsDialog owner;

    DismissListener(DeleteItemsDialog owner) {
        this.owner = owner;
    }

    /**
     * Dismisses the owner only while it is added.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.isAdded()) {
            owner.dismiss();
        }
    }
}
