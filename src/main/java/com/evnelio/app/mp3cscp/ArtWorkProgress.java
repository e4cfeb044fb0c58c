/*
 * Activity whose own window is shrunk to nothing, so that only its dialog shows. It binds to
 * ArtworkHandlerService each time it resumes and asks the service whether a download is running.
 * If one is, it shows a progress dialog with Stop and Cancel buttons. If not, it calls
 * cancelDownload() and finishes at once. isBound and progressDialog are shared between the
 * lifecycle callbacks: onResume binds, and onPause unbinds and dismisses the dialog, so a later
 * resume connects again and builds a new dialog.
 */
package com.evnelio.app.mp3cscp;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;

import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;

public class ArtWorkProgress extends BaseAppCompatActivity implements ServiceConnection {
    /**
     * Set from bindService's result and from the connection callbacks; onPause only unbinds while
     * this is true.
     */
    private boolean isBound = false;
    /**
     * Kept so that onPause can dismiss the dialog that onServiceConnected built.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A size of 0 × 0 keeps the activity's own window from covering the screen.
        getWindow().setLayout(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbind only while the binding made in onResume is held.
        if (this.isBound) {
            unbindService(this);
            this.isBound = false;
        }
        // The dialog is dismissed on pause, and the field is cleared so the next connection starts
        // fresh.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on every resume and is paired with the unbind in onPause.
        this.isBound = bindService(new Intent(this, ArtworkHandlerService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.isBound = true;
        // The cast only works when the service hands back its LocalBinder, which means a bind
        // within the same process.
        final ArtworkHandlerService artworkHandlerService = ((ArtworkHandlerService.LocalBinder) iBinder).getService();
        // The downloading flag is read once at connection, and the dialog does not change
        // afterwards.
        if (artworkHandlerService.downloading) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getString(R.string.artwork_downloading));
            dialog.setView(LayoutInflater.from(this).inflate(R.layout.artwork_download_progress, null));
            // Stop asks the service to cancel. An exception from the cancel is logged, so the
            // dialog still closes and the activity still finishes.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.stop), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        artworkHandlerService.cancelDownload();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    dialogInterface.cancel();
                    ArtWorkProgress.this.finish();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Other keys are not consumed here.
                    if (i != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    dialogInterface.cancel();
                    ArtWorkProgress.this.finish();
                    return true;
                }
            });
            // Cancel only closes the dialog and the activity, and leaves the download running,
            // unlike Stop.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    ArtWorkProgress.this.finish();
                }
            });
            this.progressDialog = dialog;
            dialog.show();
            return;
        }
        // With no download running, cancelDownload() is still called before finishing, and any
        // exception it throws is logged.
        try {
            artworkHandlerService.cancelDownload();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        finish();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clearing the flag here makes onPause skip unbindService.
        this.isBound = false;
    }
}
