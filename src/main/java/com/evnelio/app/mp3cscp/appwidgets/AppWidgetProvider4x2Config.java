/*
 * Configuration screen for 4x2 widgets, which gives the shared config base the "widget_4x2_" key
 * prefix and the 4x2 settings resource.
 */
package com.evnelio.app.mp3cscp.appwidgets;

import android.os.Bundle;

import app.widget.PlayerWidgetConfigActivity;

import com.evnelio.app.mp3cscp.R;

public class AppWidgetProvider4x2Config extends PlayerWidgetConfigActivity {
    @Override
    public String getPrefKeyPrefix() {
        return "widget_4x2_";
    }

    @Override
    public int getWidgetType() {
        return R.xml.aapwidget_settings_4x2;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is set after super.onCreate, so the base class runs its own setup first.
        setContentView(R.layout.appwidget_4x2_config);
    }
}
