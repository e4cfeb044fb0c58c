/*
 * Shows the stored list of hidden folders in a dialog where rows can be removed by drag-sort
 * removal. loadHiddenFolders reads paths from HideListDatabase on a background thread and keeps
 * only folders that still exist. Back on the UI thread, it either opens the dialog through
 * showHideDialog or shows a toast when nothing is left. Each database action opens and closes its
 * own HideListDatabase. Closing the dialog in any way broadcasts a reload intent.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.adapter.HiddenFolderAdapter;
import p3.HideListDatabase;
import com.evnelio.app.mp3cscp.R;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

public class HiddenFoldersDialog {
    private final Activity activity;
    private HiddenFolderAdapter hiddenAdapter;
    /**
     * Raised by one for each row removed and set to 1 by the clear button; it is never reset
     * inside this class.
     */
    public int changeCount = 0;

    public HiddenFoldersDialog(Activity activity) {
        this.activity = activity;
    }

    private String getStringRes(int id) {
        return activity.getString(id);
    }

    private void showHideDialog(final HiddenFolderAdapter adapter) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because AlertDialog supplies the container through setView.
        View alertView = inflater.inflate(R.layout.settings_browser_hidelist, null);
        final DragSortListView list = alertView.findViewById(android.R.id.list);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Sent on every dismissal, including Cancel, the clear button, and the automatic
                // dismiss after the last row is removed.
                Intent i = new Intent("com.evnelio.app.mp3cscp.reload");
                activity.sendBroadcast(i);
            }
        });
        builder.setTitle(getStringRes(R.string.settings_edit_hide_folder_list));
        builder.setView(alertView);
        builder.setNegativeButton(getStringRes(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getStringRes(R.string.clear_all), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                HideListDatabase db = new HideListDatabase(activity);
                db.open();
                db.clearInvalidEntries();
                db.close();
                dialog.dismiss();
                changeCount = 1;
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        // The adapter is attached after show(). The list lives in the view already passed to
        // setView.
        list.setAdapter(adapter);
        list.setRemoveListener(new DragSortListView.RemoveListener() {

            @Override
            public void remove(int position) {
                HideListDatabase db = new HideListDatabase(activity);
                db.open();
                // The path is read from the adapter before removeItem, because after removal this
                // position points at the next row.
                db.removePath(adapter.getPath(position));
                db.close();
                adapter.removeItem(position);
                changeCount++;
                // Removing the last row closes the dialog, which also sends the reload broadcast.
                if (adapter.getCount() == 0)
                    alert.dismiss();
            }
        });
    }

    public void loadHiddenFolders() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // names and shownPaths are filled together, so index i in one matches index i in
                // the other. For example, stored paths a, b, c with b missing give two rows whose
                // positions 0 and 1 map to a and c.
                final ArrayList<String> names = new ArrayList<>();
                final ArrayList<String> shownPaths = new ArrayList<>();
                HideListDatabase db = new HideListDatabase(activity);

                db.open();

                final ArrayList<String> paths = db.getHiddenPaths();

                for (int i = 0; i < paths.size(); i++) {
                    File path = new File(paths.get(i));
                    // Folders that no longer exist on disk are left out of the rows shown.
                    if (path.exists()) {
                        names.add(path.getName());
                        shownPaths.add(paths.get(i));
                    }
                }

                db.close();

                // Dialogs and toasts must be created on the UI thread, so the result is handed
                // over here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!names.isEmpty()) {
                            hiddenAdapter = new HiddenFolderAdapter(activity, names, shownPaths);
                            showHideDialog(hiddenAdapter);
                        } else
                            Toast.makeText(activity, getStringRes(R.string.hide_list_empty), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
