/*
 * Shows the lock-screen settings from XML. When the lock on/off checkbox is clicked, its new state
 * is passed to the playback service held in a static field. If that reference is null, the click
 * changes only the stored preference.
 */
package app.settingsui;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import media.playback.MediaPlaybackService;
import app.settings.BaseSettingsFragment;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;

public class LockScreenSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (null!=activity)
        {
            activity.setTitle(R.string.settings_lockscreen);
            activity.setLogoImage(R.drawable.vd_lockscreen);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.settings_lockscreen, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.lock_onoff_key))) {
            CheckBoxPreference temp = (CheckBoxPreference)preference;
            // The service is reached through a static field and may be null when no playback
            // service is bound.
            MediaPlaybackService service = com.evnelio.app.mp3cscp.helperclass.MusicUtils.service;
            if (null!=service) {
                // Failures in the service call, remote or otherwise, are logged and not rethrown,
                // so the settings screen stays open.
                try {
                    service.setLockScreenEnabled(temp.isChecked());
                } catch (RemoteException e) {
                    DebugLog.logException(e);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }
        // Returns true for every preference, so each click counts as handled here.
        return true;
    }
}
