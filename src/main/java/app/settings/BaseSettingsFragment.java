/*
 * Base for preference screens: applies a custom preference theme when attached. Once the view
 * exists, it caches the host activity and paints the view background from that activity's theme.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.settings.SettingsActivity;

public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {

    public SettingsActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set in onAttach so the theme is in place before onCreate builds the preference views.
        context.setTheme(R.style.CustomPreferenceTheme);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Throws ClassCastException unless getActivity() returns a SettingsActivity; activity stays null
        // until this line runs.
        activity = (SettingsActivity) getActivity();
        view.setBackgroundColor(getResources().getColor(R.color.colorSurfaceContainer, activity.getTheme()));
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Empty hook that subclasses override to set the activity title and logo.
     */
    public void applyTitle() {
    }
}
