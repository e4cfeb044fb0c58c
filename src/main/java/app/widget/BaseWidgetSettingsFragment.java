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

/**
 * Settings screen for one widget instance. Per-widget values are stored under prefix + base key +
 * widgetId, so several widgets keep separate settings.
 */
public class BaseWidgetSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private final String tag = "BaseWidgetConfigureSettings";
    private PlayerWidgetConfigActivity activity;
    public int appWidgetId = -1;

    private ColorSelectorPreference titleColorPref;
    private ColorSelectorPreference artistColorPref;
    private ColorSelectorPreference albumColorPref;

    public String prefix = "";

    public int widgetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The list may lack this id in some layouts, hence the null check.
        final RecyclerView rv = view.findViewById(R.id.recycler_view);
        if (rv != null) {
            rv.setNestedScrollingEnabled(false);
            rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }

        return view;
    }

    @Override
    public void G0() {
        super.G0();
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void Z0(Bundle savedInstanceState) {
        super.Z0(savedInstanceState);

        // The host must be a PlayerWidgetConfigActivity, or this cast throws. The click and change
        // handlers below rely on it.
        activity = (PlayerWidgetConfigActivity)q();

        // Registered here and unregistered in G0, so both paths must stay paired.
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
        // This looks the preference up by its per-widget key, so it only matches after
        // onCreatePreferences has rekeyed it.
        CheckBoxPreference p = findPreference(prefix
                + getString(R.string.tap_artwork_) + widgetId);
        if (p != null) {
            p.l0(true);
            p.G0(true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // appWidgetId is used as the XML resource id. The default of -1 must be replaced before
        // preferences are created.
        setPreferencesFromResource(appWidgetId, rootKey);
        Preference p = findPreference(getString(R.string.hide_repeat_));
        // Rekeys the preference per widget. deleteWidgetPrefs removes the literal prefix +
        // "hide_repeat_" + id, so this string resource must keep that exact text for cleanup to
        // match.
        if (p != null) p.q0(prefix + getString(R.string.hide_repeat_) + widgetId);
        p = (CheckBoxPreference) findPreference(getString(R.string.tap_artwork_));
        if (p != null) p.q0(prefix + getString(R.string.tap_artwork_) + widgetId);

        // These keep their XML keys. The colour itself is stored under prefix + "title_color_" +
        // widgetId, and so on, through pickColor.
        titleColorPref = findPreference(getString(R.string.widget_title_color_key));
        artistColorPref = findPreference(getString(R.string.widget_artist_color_key));
        albumColorPref = findPreference(getString(R.string.widget_album_color_key));
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String key = preference.o();

        if (key.equals(getString(R.string.widget_title_color_key))) {
            activity.pickColor("title_color_", PreferenceUtils.getInt(activity,
                    prefix + "title_color_" + widgetId,  Color.WHITE), titleColorPref);
        } else if (key.equals(getString(R.string.widget_artist_color_key))) {
            activity.pickColor("artist_color_", PreferenceUtils.getInt(activity,
                    prefix + "artist_color_" + widgetId, Color.WHITE), artistColorPref);
        } else if (key.equals(getString(R.string.widget_album_color_key))) {
            activity.pickColor("album_color_", PreferenceUtils.getInt(activity,
                    prefix + "album_color_" + widgetId, Color.WHITE), albumColorPref);
        }

        // Every click is reported as handled, including keys that none of the branches match.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // On newer Android versions a null key means the preferences were cleared.
        if (key == null) {
            return;
        }

        // Uses contains because the stored key wraps the base name in the prefix and widget id.
        if (key.contains(getString(R.string.hide_repeat_))) {
            activity.updateRepeatVisibility();
        }
    }
}
