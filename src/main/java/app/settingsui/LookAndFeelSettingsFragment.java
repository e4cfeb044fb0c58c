package app.settingsui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.settings.BaseSettingsFragment;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.mypreference.MainColorSelectorPreference;

/**
 * Registered for preference changes in onActivityCreated and unregistered in onDestroyView. A skin change rebuilds
 * the activity.
 */
public class LookAndFeelSettingsFragment extends BaseSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        if (null!=preferences) {
            // Pairs with the registration in onActivityCreated, so a stopped fragment no longer reacts to
            // changes.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (activity!=null) {
            activity.setTitle(R.string.settings_lookandfeel);
            activity.setLogoImage(R.drawable.vd_paint);
        }
        MainColorSelectorPreference skinPreference = (MainColorSelectorPreference)findPreference(getString(R.string.player_skin_key));
        if (null!=skinPreference) {
            skinPreference.buildSkinButtons(activity);
        }
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        if (null!=preferences) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.setting_look_and_feel, rootKey);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // A null key names no single preference, so it triggers no restart; nor do keys other than
        // the skin (the player saves its state in the same preferences while music plays).
        if (key == null || !key.equals(getString(R.string.player_skin_key))) return;
        // The skin key broadcasts the restart action and recreates the activity so the new look
        // takes effect.
        Intent i = new Intent("com.evnelio.app.mp3cscp.restart");
        activity.sendBroadcast(i);
        activity.recreate();
    }
}
