/*
 * Handles the delete dialog's confirm button: it reads the ids still selected in the list
 * adapter's table and hands them to the delete helper with the dialog's shared activity.
 */
package app.dialog;

import android.content.DialogInterface;

import app.adapter.AlertListAdapter;

import com.evnelio.app.mp3cscp.helperclass.DeleteProgressHelper;

import table.ColumnTable;

class ConfirmListener implements DialogInterface.OnClickListener {
    final DeleteItemsDialog owner;
    final AlertListAdapter adapter;

    ConfirmListener(DeleteItemsDialog owner, AlertListAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ColumnTable model = adapter.getModel();
        final long[] ids = model.selectedLongValues();
        // With nothing selected, the click does nothing, so no empty delete is started.
        if (ids.length > 0) {
            DeleteProgressHelper.startDelete(DeleteItemsDialog.activity, ids);
        }
    }
}
