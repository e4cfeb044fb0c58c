/*
 * Shows the settings screen for one home-screen widget instance, inflated from the XML resource in
 * widgetType. After inflation, the hide-repeat and tap-artwork keys are renamed to prefix + key +
 * appWidgetId, so each widget stores its own values. Clicks on the three colour preferences pass
 * the currently stored colour to the host activity's pickColor. A shared-preference listener,
 * registered in onActivityCreated and removed in onDestroy, asks the activity to update repeat
 * visibility when a hide-repeat key changes.
 */
package app.widget;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.mypreference.ColorSelectorPreference;

public class BaseWidgetSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private final String tag = "BaseWidgetConfigureSettings";
    private PlayerWidgetConfigActivity activity;
    public int widgetType = -1;

    private ColorSelectorPreference titleColorPref;
    private ColorSelectorPreference artistColorPref;
    private ColorSelectorPreference albumColorPref;

    /**
     * prefKeyPrefix and appWidgetId must be set before onCreatePreferences and onActivityCreated,
     * which build per-widget keys from them.
     */
    public String prefKeyPrefix = "";

    public int appWidgetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final RecyclerView rv = view.findViewById(R.id.recycler_view);
        if (rv != null) {
            // Turns off nested scrolling and over-scroll on the preference list when the layout
            // has this view.
            rv.setNestedScrollingEnabled(false);
            rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a PlayerWidgetConfigActivity. The click and change
        // handlers use this field, so they rely on this step having run.
        activity = (PlayerWidgetConfigActivity)getActivity();

        // Registered here and unregistered in onDestroy, so both paths must stay paired.
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
        // Finds the tap-artwork preference by the per-widget key that onCreatePreferences
        // assigned, so it depends on that call having run first.
        CheckBoxPreference p = findPreference(prefKeyPrefix
                + getString(R.string.tap_artwork_) + appWidgetId);
        if (p != null) {
            p.setEnabled(true);
            p.setVisible(true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // widgetType is the XML resource id. The default of -1 must be replaced before
        // preferences are created.
        setPreferencesFromResource(widgetType, rootKey);
        // Renaming after inflation makes each widget read and write its own hide-repeat and
        // tap-artwork values.
        Preference p = findPreference(getString(R.string.hide_repeat_));
        if (p != null) p.setKey(prefKeyPrefix + getString(R.string.hide_repeat_) + appWidgetId);
        p = (CheckBoxPreference) findPreference(getString(R.string.tap_artwork_));
        if (p != null) p.setKey(prefKeyPrefix + getString(R.string.tap_artwork_) + appWidgetId);

        // These keep their XML keys. The colour itself is stored under prefix + "title_color_" +
        // appWidgetId, and so on, through pickColor.
        titleColorPref = findPreference(getString(R.string.widget_title_color_key));
        artistColorPref = findPreference(getString(R.string.widget_artist_color_key));
        albumColorPref = findPreference(getString(R.string.widget_album_color_key));
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String key = preference.getKey();

        // Each colour click passes a key fragment, the stored colour (white if unset) and the
        // matching preference to the activity.
        if (key.equals(getString(R.string.widget_title_color_key))) {
            activity.pickColor("title_color_", PreferenceUtils.getInt(activity,
                    prefKeyPrefix + "title_color_" + appWidgetId,  Color.WHITE), titleColorPref);
        } else if (key.equals(getString(R.string.widget_artist_color_key))) {
            activity.pickColor("artist_color_", PreferenceUtils.getInt(activity,
                    prefKeyPrefix + "artist_color_" + appWidgetId, Color.WHITE), artistColorPref);
        } else if (key.equals(getString(R.string.widget_album_color_key))) {
            activity.pickColor("album_color_", PreferenceUtils.getInt(activity,
                    prefKeyPrefix + "album_color_" + appWidgetId, Color.WHITE), albumColorPref);
        }

        // Returning true marks every click as handled, including clicks on other preferences.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) {
            return;
        }

        // Uses contains rather than equals, because the stored key wraps the resource name in the
        // prefix and widget id.
        if (key.contains(getString(R.string.hide_repeat_))) {
            activity.updateRepeatVisibility();
        }
    }
}
