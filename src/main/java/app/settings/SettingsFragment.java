/*
 * Root settings screen loaded from an XML preference resource. A click on a row is matched against
 * key strings from resources. Most keys become a tag string that navigateTo maps to a new
 * sub-settings fragment shown by the host activity, while the rate-app key opens the store listing
 * instead. Title and logo are set on the activity both when the activity is created and whenever
 * applyTitle is called.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import app.settingsui.LookAndFeelSettingsFragment;
import app.settingsui.LockScreenSettingsFragment;
import app.settingsui.MiscSettingsFragment;
import app.settingsui.MusicBrowserSettingsFragment;
import app.settingsui.PermissionSettingsFragment;
import app.settingsui.VersionHistoryFragment;

public class SettingsFragment extends BaseSettingsFragment {
    private final String tag = "SettingsFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is passed through, so the screen can be rooted at a nested preference screen
        // with that key.
        setPreferencesFromResource(R.xml.eplayer_settings, rootKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is assigned in BaseSettingsFragment.onViewCreated, so it may still be null here.
        if (activity != null) {
            activity.setTitle(R.string.setting);
            activity.setLogoImage(R.drawable.vd_setting);
        }
    }

    /**
     * Returns true for every click, including rows with no key or an unmatched key, so the click
     * is always treated as handled.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        if (key == null)
            return true;

        // Keys are compared with equals against getString results, so each row key in the XML must
        // match its string resource exactly.
        if (key.equals(getString(R.string.settings_look_and_feel_row_key))) {
            navigateTo("lookAndFeelSettingsFragment");
        } else if (key.equals(getString(R.string.settings_permission_row_key))) {
            navigateTo("permissionSettingsFragment");
        } else if (key.equals(getString(R.string.settings_music_folder_row_key))) {
            navigateTo("musicFolderSettingsFragment");
        } else if (key.equals(getString(R.string.settings_lockscreen_row_key))) {
            navigateTo("lockScreenSettingsFragment");
        } else if (key.equals(getString(R.string.rate_app_key))) {
            try {
                String packageName = activity.getPackageName();
                try {
                    // The market: scheme opens the store app. When no app handles it,
                    // ActivityNotFoundException switches to the web listing over https.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            } catch (Exception ex) {
                DebugLog.logException(ex);
            }
        } else if (key.equals(getString(R.string.help_key))) {
            try {
                navigateTo("versionHistoryFragment");
            } catch (Exception ex) {
                DebugLog.logException(ex);
            }
        } else if (key.equals(getString(R.string.misc_key))) {
            navigateTo("miscellaneousFragment");
        }
        return true;
    }

    /**
     * Each tag is passed unchanged to showFragment along with a new fragment instance. A tag not
     * listed here does nothing.
     */
    private void navigateTo(String fragmentKey) {
        switch (fragmentKey) {
            case "permissionSettingsFragment":
                activity.showFragment(new PermissionSettingsFragment(), fragmentKey);
                break;
            case "musicFolderSettingsFragment":
                activity.showFragment(new MusicBrowserSettingsFragment(), fragmentKey);
                break;
            case "lockScreenSettingsFragment":
                activity.showFragment(new LockScreenSettingsFragment(), fragmentKey);
                break;
            case "miscellaneousFragment":
                activity.showFragment(new MiscSettingsFragment(), fragmentKey);
                break;
            case "versionHistoryFragment":
                activity.showFragment(new VersionHistoryFragment(), fragmentKey);
                break;
            case "lookAndFeelSettingsFragment":
                activity.showFragment(new LookAndFeelSettingsFragment(), fragmentKey);
                break;
            default:
                break;
        }

    }

    /**
     * Repeats the title and logo set in onActivityCreated.
     */
    @Override
    public void applyTitle() {
        if (activity != null) {
            activity.setTitle(R.string.setting);
            activity.setLogoImage(R.drawable.vd_setting);
        }

    }
}
