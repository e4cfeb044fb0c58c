/*
 * Settings screen for storage permissions. One entry requests SD card write access through an
 * activity-result launcher, and FileAccess handles the result. The other shows a dialog that
 * offers to request the runtime permissions FileAccess lists, or confirms that all of them are
 * already granted.
 */
package app.settingsui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import app.settings.BaseSettingsFragment;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

public class PermissionSettingsFragment extends BaseSettingsFragment {

    private final String logTag = PermissionSettingsFragment.class.getSimpleName();
    /**
     * Created in onCreatePreferences and passed to FileAccess both when access is requested and
     * when a result arrives.
     */
    ActivityResultLauncher<Intent> permissionLauncher;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(activity != null) {
            activity.setTitle(R.string.settings_permission);
            activity.setLogoImage(R.drawable.vd_lock);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // registerForActivityResult must be called before the fragment is started;
        // onCreatePreferences runs while the fragment is being created, which meets that rule.
        setPreferencesFromResource(R.xml.settings_permissions, rootKey);

        // The launcher is registered in onCreatePreferences. Only RESULT_OK results reach onSdCardAccessResult,
        // together with the launcher itself; any other result is dropped.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        handleResult(o);
                    }

                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            FileAccess.onSdCardAccessResult(activity, result, permissionLauncher);
                        }
                    }
                });
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // Every click is reported as handled, including clicks on preferences with no key.
        if (key == null) return true;

        if (key.equals(getString(R.string.grant_sdcard_write_key))) {
            FileAccess.requestSdCardAccess(activity, permissionLauncher);
        }
        else if (key.equals(getString(R.string.grant_permission_key))) {
            showPermissionDialog();
        }
        return true;
    }

    /**
     * The message depends on the Android version, with a separate text from Android 13 on. The
     * dialog is shown in every case; only its positive button changes.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setMessage(R.string.eplayer_permissions_access_TIRAMISU);
        } else {
            builder.setMessage(R.string.eplayer_permissions_access);
        }

        String[] permissions = FileAccess.getRequiredPermissions();
        boolean allGranted = true;
        // Stops at the first permission that is not granted. At that point the Grant button is set
        // to request the whole list, not just the missing one.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                builder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The full array is requested again with request code 5002, so permissions
                        // already granted are included.
                        ActivityCompat.requestPermissions(activity, permissions, 5002);
                    }
                });
                allGranted = false;
                break;
            }
        }

        // Also true when the list is empty. The positive button then only closes the dialog, and a
        // toast confirms the permissions.
        if (allGranted) {
            builder.setPositiveButton(R.string.cancel, null);
            PlayerUtils.toastOnUiThread(activity, getString(R.string.permission_granted));
        }
        builder.show();
    }

}
