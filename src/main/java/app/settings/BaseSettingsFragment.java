package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.h_2;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.settings.SettingsActivity;

public abstract class BaseSettingsFragment extends h_2 {

    public SettingsActivity activity;

    @Override
    public void w0(@NonNull Context context) {
        super.w0(context);
        context.setTheme(R.style.CustomPreferenceTheme);
    }

    @Override
    public void Y0(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Throws ClassCastException unless q() returns a SettingsActivity; activity stays null
        // until this line runs.
        activity = (SettingsActivity) q();
        view.setBackgroundColor(U().getColor(R.color.colorSurfaceContainer, activity.getTheme()));
        super.Y0(view, savedInstanceState);
    }

    /**
     * No-op hook; subclasses override it to restore their own title.
     */
    public void applyTitle() {
    }
}
