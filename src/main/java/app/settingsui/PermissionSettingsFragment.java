package app.settingsui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import app.settings.BaseSettingsFragment;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

public class PermissionSettingsFragment extends BaseSettingsFragment {

    private final String logTag = PermissionSettingsFragment.class.getSimpleName();
    d.c_2 permissionLauncher;

    @Override
    public void Z0(Bundle savedInstanceState) {
        super.Z0(savedInstanceState);
        if(activity != null) {
            activity.setTitle(R.string.settings_permission);
            activity.setLogoImage(R.drawable.vd_lock);
        }
    }

    @Override
    public void c2(Bundle savedInstanceState, String rootKey) {
        k2(R.xml.settings_permissions, rootKey);

        // The launcher is registered in c2. Only RESULT_OK results reach onSdCardAccessResult,
        // together with the launcher itself; any other result is dropped.
        permissionLauncher = z1(new e.d_2(),
                new d.b_2() {
                    @Override
                    public void a(Object o) {
                        handleResult((d.a_2) o);
                    }

                    public void handleResult(d.a_2 result) {
                        if (result.e() == Activity.RESULT_OK) {
                            FileAccess.onSdCardAccessResult(activity, result, permissionLauncher);
                        }
                    }
                });
    }

    /**
     * Always returns true, including for a null key and for keys with no branch.
     */
    @Override
    public boolean f(Preference preference) {
        String key = preference.o();
        if (key == null) return true;

        if (key.equals(a0(R.string.grant_sdcard_write_key))) {
            FileAccess.requestSdCardAccess(activity, permissionLauncher);
        }
        else if (key.equals(a0(R.string.grant_permission_key))) {
            showPermissionDialog();
        }
        return true;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
        // Android 13 (TIRAMISU) and later get their own message text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setMessage(R.string.eplayer_permissions_access_TIRAMISU);
        } else {
            builder.setMessage(R.string.eplayer_permissions_access);
        }

        String[] permissions = FileAccess.getRequiredPermissions();
        boolean allGranted = true;
        // The Grant button is added as soon as one permission is missing. It then requests the
        // whole array again, including permissions already granted.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                builder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 5002 is the request code the activity gets back with the permission
                        // result.
                        ActivityCompat.requestPermissions(activity, permissions, 5002);
                    }
                });
                allGranted = false;
                break;
            }
        }

        // Even when everything is granted the dialog still shows, with Cancel as its positive
        // button, next to the toast.
        if (allGranted) {
            builder.setPositiveButton(R.string.cancel, null);
            PlayerUtils.toastOnUiThread(activity, a0(R.string.permission_granted));
        }
        builder.show();
    }

}
