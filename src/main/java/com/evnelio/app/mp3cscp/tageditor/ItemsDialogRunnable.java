/*
 * Creates and shows the selected-items dialog on the UI thread, using a builder, view and adapter
 * that showEditItemsDialog prepared on a worker thread.
 */
package com.evnelio.app.mp3cscp.tageditor;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.adapter.AlertListAdapter;

class ItemsDialogRunnable implements Runnable {

    final TagEditorActivity activity;
    final AlertDialog.Builder builder;
    final View view;
    final AlertListAdapter adapter;
    final TagEditorActivity context;
    final TextView titleView;

    ItemsDialogRunnable(TagEditorActivity activity, AlertDialog.Builder builder, View view, AlertListAdapter adapter, TagEditorActivity context, TextView titleView) {
        this.activity = activity;
        this.builder = builder;
        this.view = view;
        this.adapter = adapter;
        this.context = context;
        this.titleView = titleView;
    }

    @Override
    public void run() {
        builder.setView(view);
        // The dialog is created before the listener because ItemRemovedListener keeps it in order
        // to disable the positive button later.
        AlertDialog dialog = builder.create();

        adapter.setListener(
                new ItemRemovedListener(this, dialog));
        adapter.setDialog(dialog);

        dialog.show();
    }
}
