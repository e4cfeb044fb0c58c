/*
 * Keeps the delete dialog in step when a row is removed from its list. It shrinks the owner's
 * selectedIds, updates the summary count and disables the confirm button once nothing is selected.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.core.content.res.ResourcesCompat;

import com.evnelio.app.mp3cscp.R;

import listener.OnItemRemovedListener;

class ItemRemovedListener implements OnItemRemovedListener {

    final ShowDialogRunnable owner;
    final AlertDialog dialog;

    ItemRemovedListener(ShowDialogRunnable owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemRemoved(long id) {
        // Drop the removed id from the selection
        long[] selectedIds = new long[owner.owner.selectedIds.length - 1];
        // Copies every other id in order, so removing 9 from [5,9,12] gives [5,12].
        int index = 0;
        for (long selectedId : owner.owner.selectedIds) {
            if (selectedId != id) {
                selectedIds[index] = selectedId;
                index++;
            }
        }
        owner.owner.selectedIds = selectedIds;
        // The summary uses the adapter's current row count, not the length of the id array.
        int count = owner.adapter.getCount();
        owner.summaryView.setText(count > 1 ? DeleteItemsDialog.activity.getString(R.string.delete_items, count) :
                DeleteItemsDialog.activity.getString(R.string.delete_item));

        if (!owner.adapter.hasSelected()) {
            // A greyed, unclickable positive button stops a confirm with an empty selection.
            int color = ResourcesCompat.getColor(DeleteItemsDialog.activity.getResources(), R.color.colorDisable,
                    DeleteItemsDialog.activity.getTheme());
            dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(Dialog.BUTTON_POSITIVE).setClickable(false);
        }
    }
}
