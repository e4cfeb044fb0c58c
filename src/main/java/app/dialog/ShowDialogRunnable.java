/*
 * Runs on the UI thread to finish the delete prompt: it attaches the prepared view, creates the
 * AlertDialog, wires the adapter to it and shows it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.adapter.AlertListAdapter;

class ShowDialogRunnable implements Runnable {

    final DeleteItemsDialog owner;
    final AlertDialog.Builder builder;
    final View view;
    final AlertListAdapter adapter;
    final TextView summaryView;

    ShowDialogRunnable(DeleteItemsDialog owner, AlertDialog.Builder builder, View view, AlertListAdapter adapter,
                       TextView summaryView) {
        this.owner = owner;
        this.builder = builder;
        this.view = view;
        this.adapter = adapter;
        this.summaryView = summaryView;
    }

    @Override
    public void run() {
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The listener needs the created dialog to reach its positive button, so it is attached
        // after create and before show.
        adapter.setListener(new ItemRemovedListener(this, dialog));
        adapter.setDialog(dialog);
        dialog.show();
    }
}
