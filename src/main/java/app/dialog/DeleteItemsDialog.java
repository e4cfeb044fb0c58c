/*
 * Builds and shows the delete confirmation for a set of audio ids. onCreate stores the activity in
 * a static field and restores the ids after recreation. onCreateDialog then starts a worker thread
 * that queries MediaStore for those ids and splits the rows into writable and non-writable tables.
 * The worker then posts either a no-access message or the finished AlertDialog back to the UI
 * thread. The listeners and runnables in this package read the static activity and change
 * selectedIds. setIds must be called before the dialog is created unless the ids come from saved
 * state.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.adapter.AlertListAdapter;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;

import java.io.File;

import table.ColumnTable;

public class DeleteItemsDialog extends BaseDialog {

    /**
     * Static so the helper classes can reach it without holding a reference. It is set in onCreate
     * before the worker thread reads it.
     */
    static FragmentActivity activity;

    /**
     * Ids of the media rows to delete. ItemRemovedListener replaces this array with a shorter one
     * as rows are removed from the list.
     */
    long[] selectedIds;

    /**
     * Empty means populateDialog fills in a default count-based text.
     */
    private CharSequence summary = "";

    private void showDeleteDialog() {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent. The worker fills in its views, and ShowDialogRunnable later
        // sets it as the AlertDialog's content.
        final View parent = inflater.inflate(R.layout.custom_listview_delete_items, null);
        // The media query and file checks run off the UI thread
        new Thread(() -> populateDialog(parent)).start();
    }

    private void populateDialog(View parent) {
        // For example, three ids give delete_items formatted with 3, while a single id gives
        // delete_item.
        if(TextUtils.isEmpty(summary)) {
            summary = selectedIds.length > 1 ? activity.getString(R.string.delete_items,
                    selectedIds.length) : activity.getString(R.string.delete_item);
        }
        final ColumnTable table = new ColumnTable();
        final ColumnTable table2 = new ColumnTable();
        final ColumnTable results = new ColumnTable();

        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String[] columns = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        String selection;
        {
            // Builds a selection such as _id IN (5,9,12). Each id gets a trailing comma, and the
            // last comma is then removed, so at least one id is expected.
            final StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append(MediaStore.Audio.Media._ID).append(" IN (");
            for (long selectedId : selectedIds) {
                selectionBuilder.append(selectedId).append(",");
            }
            selectionBuilder.deleteCharAt(selectionBuilder.lastIndexOf(","));
            selection = selectionBuilder.append(")").toString();
        }
        // Sorted by title, so both tables keep title order within themselves.
        final Cursor cursor = activity.getContentResolver().query(uri, columns, selection, null, MediaStore.Audio.Media.TITLE);

        // Counts rows the app can write, either directly through the file or through FileAccess.
        int hasWriteAccessCount = 0;
        if (cursor != null && cursor.getCount() > 0) {
            int count = cursor.getCount();
            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                final String path = cursor.getString(dataIndex);
                final File file = new File(path);
                if (file.canWrite() || FileAccess.hasWriteAccess(activity, path)) {
                    hasWriteAccessCount++;
                    // Both tables get the same row shape with the cursor position as index. Only
                    // the last flag differs: true here, false for rows without access.
                    table.addRow(cursor.getString(titleIndex), -1, i, true, false, cursor.getLong(idIndex), path, true);
                } else {
                    table2.addRow(cursor.getString(titleIndex), -1, i, true, false, cursor.getLong(idIndex), path, false);
                }
            }
            cursor.close();
            // Writable items come first, followed by the ones without access
            results.addAll(table);
            results.addAll(table2);
        } else if (cursor != null) {
            cursor.close();
        }

        // Also true when the query returns a null cursor or no rows, so a selection that matches
        // nothing ends in the no-access message.
        if (hasWriteAccessCount == 0) {
            final MessageDialog fragment = new MessageDialog();
            fragment.setMessageResId(R.string.not_have_write_access);
            fragment.setPositiveButtonRes(R.string.done);
            activity.runOnUiThread(new NoAccessRunnable(this, fragment));
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
            builder.setOnDismissListener(new DismissListener(this));

            final ImageView icon = parent.findViewById(R.id.icon);
            final TextView title = parent.findViewById(R.id.title);
            final TextView summaryTextView = parent.findViewById(R.id.message);
            final ListView listView = parent.findViewById(R.id.list);

            icon.setImageResource(R.drawable.vd_delete);
            // Some ids lack access or were not found. For example, 5 selected with 3 writable
            // formats the title with 3, 2 and the highlight colour.
            if (hasWriteAccessCount != selectedIds.length) {
                int hasNoWriteAccessCount = selectedIds.length - hasWriteAccessCount;
                // Masks off the alpha byte so the colour prints as six hex digits, for example
                // 0xFF33AA00 becomes #33AA00.
                String hex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(activity, R.color.colorHighlighted)));
                title.setText(Html.fromHtml(activity.getString(R.string.delete_items_some_do_not_have_access,
                        hasWriteAccessCount, hasNoWriteAccessCount, hex),
                        Html.FROM_HTML_MODE_LEGACY));
            } else {
                // A single item shows the summary as a message and hides the list.
                if (selectedIds.length > 1) {
                    title.setText(summary);
                } else {
                    title.setText(R.string.delete);
                    summaryTextView.setText(summary);
                    listView.setVisibility(View.GONE);
                    summaryTextView.setVisibility(View.VISIBLE);
                }
            }

            // Created even for one item, because ConfirmListener reads the selection from this
            // adapter's model.
            final AlertListAdapter adapter = new AlertListAdapter(activity, results, 2);
            if (selectedIds.length > 1) {
                adapter.setRemovable(true);
                listView.setAdapter(adapter);
            }
            builder.setPositiveButton(R.string.confirm, new ConfirmListener(this, adapter));
            builder.setNegativeButton(R.string.cancel, null);

            // The AlertDialog is created and shown on the UI thread. Its dismissal also dismisses
            // this fragment through DismissListener.
            activity.runOnUiThread(new ShowDialogRunnable(this, builder, parent, adapter, summaryTextView));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore the ids after recreation. summary is not saved, so it falls back
        // to the default strings.
        outState.putLongArray("ids", selectedIds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The returned dialog only gets a transparent background. The visible prompt is a separate
        // AlertDialog posted later by the worker thread.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showDeleteDialog();
        return dialog;
    }

    public void setIds(long[] ids) {
        this.selectedIds = ids;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateDialog starts the worker, which reads this static field.
        activity = getActivity();
        if (savedInstanceState != null) {
            selectedIds = savedInstanceState.getLongArray("ids");
        }
    }
}
