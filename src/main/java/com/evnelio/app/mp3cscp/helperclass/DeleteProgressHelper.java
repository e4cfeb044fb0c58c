/*
 * Runs a song deletion that EPlayerService carries out, and shows its progress and result in
 * dialogs. startDelete registers a receiver for the service's failure broadcast and binds to the
 * service. Once bound, it passes the song IDs, installs a DeleteListener and starts the deletion.
 * The listener's onDeleteStart builds a progress dialog, reportProgress updates it, reportSummary
 * and the receiver both open a summary dialog through showDeleteResult, and onDeleteEnd closes the
 * dialog and calls release. All state is held in static fields, so each startDelete replaces the
 * previous run's activity, receiver and connection.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.services.EPlayerService;

/**
 * Binds DeleteListener to show deletion progress,
 * does not handle actual delete operation which
 * is handled by EPlayerService.
 */

public abstract class DeleteProgressHelper {
    /**
     * showDeleteResult has no activity parameter and reads this field, so it must be set (by
     * startDelete) before any result can be shown.
     */
    private static FragmentActivity activity;
    /**
     * Null whenever no receiver is registered; both the Stop button and release set it back to
     * null after unregistering, so neither unregisters it a second time.
     */
    private static BroadcastReceiver deleteReceiver;
    /**
     * Kept so that release can unbind the same connection that startDelete bound.
     */
    private static ServiceConnection connection;
    private static boolean serviceConnected;
    private static boolean serviceNotConnected = true;

    /**
     * These views are looked up in onDeleteStart; reportProgress writes to them and so depends on
     * onDeleteStart having run first.
     */
    private static TextView currentItemText;
    private static ProgressBar progressBar;
    private static TextView percentageText;
    private static TextView currentMaxText;
    private static TextView successText;
    private static TextView failedText;

    /**
     * Created in onDeleteStart and dismissed either by the Stop button or by onDeleteEnd.
     */
    private static AlertDialog progressDialog;

    public static void startDelete(FragmentActivity activity,
                                   long[] songIds) {

        DeleteProgressHelper.activity = activity;

        // getDeleteReceiver hands back the current receiver while one is held, and otherwise
        // builds a new one.
        deleteReceiver = getDeleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnelio.app.mp3cscp.delete.failed");
        // From API 33 (TIRAMISU) the overload that takes a flag is used, and RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(deleteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(deleteReceiver, filter);
        }

        // Deletion starts here rather than in startDelete. The IDs and the listener must both be
        // in place before deleteSongs runs, or onDeleteStart and the progress reports would have
        // nowhere to go.
        connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className,
                                                   IBinder mediaService) {
                        serviceConnected = true;
                        serviceNotConnected = false;
                        // The cast to LocalBinder only succeeds when the binder comes from
                        // EPlayerService in the same process.
                        EPlayerService player = ((EPlayerService.LocalBinder) mediaService)
                                .getService();
                        player.setSongIds(songIds);
                        bindProgressCallback(activity, player);
                        player.deleteSongs();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };
        // BIND_AUTO_CREATE starts the service if it isn't running; the rest of the work happens in
        // onServiceConnected.
        activity.bindService(new Intent(activity, EPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Ends one run: the receiver goes (unless Stop already removed it) and the service is unbound.
     */
    private static void release(FragmentActivity activity) {
        // When Stop has already removed the receiver this is skipped. Unregistering a receiver
        // that is no longer registered would throw IllegalArgumentException.
        if (deleteReceiver != null) {
            activity.unregisterReceiver(deleteReceiver);
            deleteReceiver = null;
        }
        activity.unbindService(connection);
    }

    /**
     * The returned receiver turns a broadcast's extras into the summary dialog.
     */
    public static BroadcastReceiver getDeleteReceiver() {

        if (deleteReceiver != null)
            return deleteReceiver;

        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without extras shows nothing; any missing key falls back to 0 or an
                // empty string.
                BaseBundle bundle = intent.getExtras();
                if (bundle == null)
                    return;
                showDeleteResult(bundle.getInt("deleteSuccess", 0),
                        bundle.getInt("deleteFailed", 0),
                        bundle.getInt("deleteTotal", 0),
                        bundle.getString("deletedList", ""),
                        bundle.getString("failedList", ""));
            }
        };
    }

    private static void bindProgressCallback(FragmentActivity activity,
                                             EPlayerService service) {

        // The service calls back into this listener in the order: start, any number of progress
        // reports, an optional summary, then end.
        service.setListener(new EPlayerService.DeleteListener() {
            @Override
            public void reportSummary(int successCount, int failedCount, int total, String deletedList, String failedList) {
                showDeleteResult(successCount, failedCount, total, deletedList, failedList);
            }

            @Override
            public void onDeleteStart() {
                @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.view_progress_delete, null);
                currentItemText = view.findViewById(R.id.dialog_current_item_text);
                progressBar = view.findViewById(R.id.progress);
                percentageText = view.findViewById(R.id.dialog_progress_percentage);
                currentMaxText = view.findViewById(R.id.dialog_progress_current_max);
                successText = view.findViewById(R.id.dialog_delete_success);
                failedText = view.findViewById(R.id.dialog_delete_failed);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
                // The bar runs from 0 to 100 because reportProgress passes a percentage, not a
                // song count.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                percentageText.setText("0%");
                // This starts at "0/N", where N is service.totalSongs, for example "0/12".
                currentMaxText.setText(String.valueOf(0 + "/" + service.totalSongs));
                currentItemText.setText(service.currentTitle);
                successText.setText(String.valueOf(0));
                failedText.setText(String.valueOf(0));
                builder.setTitle(R.string.deleting);
                builder.setIcon(ThemeUtils.getVectorDrawable(activity, R.drawable.vd_delete));
                builder.setView(view);
                // Back presses and outside touches don't close the dialog, so only Stop or
                // onDeleteEnd can close it.
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getString(R.string.stop), new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        // Stop closes the dialog, unregisters the receiver and nulls it so that
                        // release skips it, and sets cancelRequested on the service. The binding
                        // stays in place until onDeleteEnd calls release.
                        progressDialog.dismiss();
                        activity.unregisterReceiver(deleteReceiver);
                        deleteReceiver = null;
                        service.cancelRequested = true;
                    }

                });
                progressDialog = builder.create();
                progressDialog.show();
            }

            @Override
            public void reportProgress(int percentage, int current, int successCount, int failedCount, String newTitle) {
                // For example, percentage 40 and current 4 with 10 total songs show "40%" and
                // "4/10".
                progressBar.setProgress(percentage);
                percentageText.setText(String.valueOf(percentage + "%"));
                currentMaxText.setText(String.valueOf(current + "/" + service.totalSongs));
                currentItemText.setText(newTitle);
                successText.setText(String.valueOf(successCount));
                failedText.setText(String.valueOf(failedCount));
            }

            @Override
            public void onDeleteEnd() {
                // The null check covers an end that arrives without a start; isShowing covers a
                // dialog that Stop has already closed.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Unbinds the service and drops the receiver if it is still registered.
                release(activity);
            }

        });
    }

    /**
     * Builds a summary of the counts and the deleted and failed lists, then shows it in a dialog
     * on the static activity.
     */
    private static void showDeleteResult(int successCount, int failedCount, int total, String deletedList, String failedList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
        builder.setTitle(R.string.delete_failed_1);
        StringBuilder message = new StringBuilder();


        // The first line reads: success count, the "deleted" label, the failed count, the "failed"
        // label, the "out of" label, then the total, joined by spaces and commas.
        message.append(successCount).append(" ").
                append(activity.getString(R.string.deleted))
                .append(", ").append(failedCount).
                append(" ").
                append(activity.getString(R.string.failed)).
                append(", ").append(activity.getString(R.string.out_of)).
                append(" ").append(total).append(" ");

        // Each list section appears only when its list is non-empty; the blank-line separator goes
        // between the two sections only when both are present.
        if (!TextUtils.isEmpty(deletedList)) {

            message.append("\n\n");

            message.append(activity.getString(R.string.delete_success));
            message.append("\n\n");

            message.append(deletedList);
            message.append("\n");
        }

        if (!TextUtils.isEmpty(failedList)) {

            if (!TextUtils.isEmpty(deletedList))
                message.append("\n\n");

            message.append(activity.getString(R.string.delete_failed_text));
            message.append("\n\n");

            message.append(failedList);
            message.append("\n");
        }

        builder.setMessage(message.toString());
        builder.setIcon(ThemeUtils.getVectorDrawable(activity, R.drawable.vd_alert));
        // With a null listener, the button only closes the dialog.
        builder.setPositiveButton(R.string.dismiss, null);
        builder.create().show();
    }
}
