/*
 * Shows a dialog asking for the permission needed to set a ringtone. Its grant button starts
 * RingtoneChangeActivity for the song given by setSongId. The song id is saved in the instance
 * state and restored in onCreate, so it survives recreation between show and the button press.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.dialogs.RingtoneChangeActivity;

public class RingtonePermissionDialog extends BaseDialog {

    /**
     * Stays 0 when setSongId is never called.
     */
    private long songId;

    private AlertDialog createPermissionDialog() {
        final FragmentActivity host = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(host, R.style.EPlayer_AlertDialog);
        // Without a host the dialog is created with no content or buttons.
        if (host == null) {
            return builder.create();
        }
        builder.setTitle(R.string.settings_permission_ringtone);
        builder.setIcon(ResourcesCompat.getDrawable(host.getResources(), R.drawable.vd_use_as_ringtone, host.getTheme()));
        StringBuilder message = new StringBuilder(host.getString(R.string.write_settings_permission));
        builder.setMessage(message);

        builder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(host, RingtoneChangeActivity.class);
                // The id travels as the intent action string: song 42 becomes action "42", so the
                // receiving activity must parse it from there.
                intent.setAction(String.valueOf(songId));
                host.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("songId", songId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createPermissionDialog();
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            songId = savedInstanceState.getLong("songId");
        }
    }
}
