/*
 * Shows a network error alert whose message depends on the artwork wifi-only preference, and can
 * finish the hosting activity when OK is pressed. setCloseActivity sets the close flag,
 * onSaveInstanceState saves it and onCreate restores it, so the choice survives recreation.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.helperclass.ThemeUtils;

public class NetworkErrorDialog extends BaseDialog {

    /**
     * Defaults to false, so OK only dismisses the alert.
     */
    private boolean closeActivity = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("closeActivity", closeActivity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
        builder.setTitle(R.string.network_error_title);
        builder.setIcon(ThemeUtils.getVectorDrawable(activity, R.drawable.vd_alert));

        // An unset preference counts as false.
        boolean wifiOnly = PreferenceUtils.getBoolean(activity,
                activity.getString(R.string.artwork_download_wifi_only_key), false);
        // The wifi message appears only when wifi-only is on and no wifi network is present. Every
        // other case gets the general message.
        if (wifiOnly && !PlayerUtils.hasWifiNetwork(activity)) {
            builder.setMessage(R.string.network_error_wifi);
        } else {
            builder.setMessage(R.string.network_error);
        }

        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // closeActivity is restored in onCreate from the saved state, so the choice survives
                // recreation.
                if (closeActivity) {
                    activity.finish();
                }
            }
        });
        return builder.create();
    }

    public void setCloseActivity(boolean close) {
        this.closeActivity = close;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved value replaces whatever setCloseActivity set on the new instance.
            closeActivity = savedInstanceState.getBoolean("closeActivity");
        }
    }
}
