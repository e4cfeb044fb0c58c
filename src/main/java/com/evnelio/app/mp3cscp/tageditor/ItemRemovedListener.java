/*
 * Handles removal of a row from the selected-items dialog. It rebuilds the activity's selectedIds
 * without the removed id and refreshes the dialog title from the new counts. Once the adapter has
 * nothing selected, it greys out and disables the dialog's positive button. Every value it changes
 * belongs to the activity and adapter, which it reaches through the ItemsDialogRunnable that
 * created the dialog.
 */
package com.evnelio.app.mp3cscp.tageditor;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.evnelio.app.mp3cscp.R;

import listener.OnItemRemovedListener;

class ItemRemovedListener implements OnItemRemovedListener {

    final ItemsDialogRunnable runnable;
    final AlertDialog dialog;

    ItemRemovedListener(ItemsDialogRunnable runnable,
                        AlertDialog dialog) {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onItemRemoved(long id) {
        // Sized one below the current length, so the removed id must occur in selectedIds exactly
        // once for the copy loop to fill the array.
        long[] ids =
                new long[runnable.activity.selectedIds.length - 1];

        int index = 0;

        for (long songId : runnable.activity.selectedIds) {
            if (songId != id) {
                ids[index++] = songId;
            }
        }

        runnable.activity.selectedIds = ids;
        int tempSize =
                runnable.activity.selectionHelper.selectedLongValues().length;

        // With one selected row left in the helper, removal is switched off and the list button
        // hidden, so the last song can't be taken out of the edit.
        if (runnable.activity.selectionHelper.selectedLongValues().length == 1) {
            runnable.adapter.setRemovable(false);
            runnable.activity.showListButton.setVisibility(View.GONE);
        }

        if (tempSize != runnable.activity.selectedIds.length) {

            // Example: 5 ids with 3 rows still selected in the helper put 3 editable and 2 without
            // access into the title.
            int size = runnable.activity.selectedIds.length - tempSize;

            runnable.titleView.setText(
                    Html.fromHtml(
                            runnable.context.getString(
                                    R.string.edit_items_some_do_not_have_access,
                                    tempSize,
                                    size,
                                    String.format("#%06X", (0xFFFFFF &
                                            ContextCompat.
                                                    getColor(runnable.context, R.color.colorHighlighted)
                                    ))), 0));
        } else {
            runnable.titleView.setText(
                    runnable.context.getString(R.string.edit_items,
                            runnable.activity.selectedIds.length));
        }

        if (!runnable.adapter.hasSelected()) {

            int disableColor = ResourcesCompat.getColor(
                    runnable.context.getResources(),
                    R.color.colorDisable,
                    runnable.context.getTheme());

            dialog.getButton(
                    AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(disableColor);

            dialog.getButton(
                    AlertDialog.BUTTON_POSITIVE)
                    .setClickable(false);
        }
    }

}
