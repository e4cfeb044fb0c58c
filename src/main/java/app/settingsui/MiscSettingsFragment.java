/*
 * Shows the miscellaneous settings and turns four preference clicks into actions: the licenses
 * screen opens in the host activity, and the other three build send intents addressed to the fixed
 * support recipient. The error report attaches the debug log file through a FileProvider URI when
 * that file exists, and shows a toast otherwise. Title and logo are set once the activity is
 * created.
 */
package app.settingsui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.preference.Preference;

import app.settings.BaseSettingsFragment;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.io.File;

public class MiscSettingsFragment extends BaseSettingsFragment {
    /**
     * The one recipient used by the contact, feature-request and error-report intents.
     */
    private final String supportEmail="support@mail.example";

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        applyTitle();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.settings_misc, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // A preference with no key matches no action and is still reported as handled.
        if(key == null)
            return true;

        if(key.equals(getString(R.string.licenses_key)))
        {
            app.licenses.LicensesFragment fragment = new app.licenses.LicensesFragment();
            // The licenses screen is shown by the host activity under this fixed tag.
            activity.showFragment(fragment,"licensesViewFragment");
        }
        else if(key.equals(getString(R.string.debug_key)))
        {
            sendErrorReport();
        }
        else if(key.equals(getString(R.string.contactus_key)))
        {
            // Contact sends only a recipient, with no subject, and leaves the message to the
            // chosen mail app.
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL,new String[]{supportEmail});
            intent.setType("plain/text");
            startActivity(intent);
        }
        else if(key.equals(getString(R.string.request_feature_key)))
        {
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL,new String[]{supportEmail});
            intent.putExtra(Intent.EXTRA_SUBJECT,"Request: New feature required");
            intent.setType("plain/text");
            startActivity(intent);
        }
        return true;
    }

    /**
     * Sends the debug log only if the file exists. Otherwise the user gets a toast on the UI
     * thread.
     */
    private void sendErrorReport()
    {
        File log = DebugLog.getLogFile();
        if (log.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
            // The authority is the package name plus ".provider", which has to match a
            // FileProvider declared for this app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName()+".provider", log);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Divides the current milliseconds by 1000 so that the date formatter gets epoch
            // seconds.
            intent.putExtra(Intent.EXTRA_SUBJECT, "Error report - " + PlayerUtils.formatDate(System.currentTimeMillis()/1000));
            intent.setType("application/txt");
            startActivity(intent);
        } else
            PlayerUtils.toastOnUiThread(activity, activity.getString(R.string.no_error_report));
    }

    @Override
    public void applyTitle()
    {
        // Skipped while the fragment has no activity, so it does nothing when called before the
        // activity is attached.
        if (activity != null) {
            activity.setTitle(R.string.settings_misc);
            activity.setLogoImage(R.drawable.vd_setting);
        }
    }
}
