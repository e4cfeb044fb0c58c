package com.evnelio.app.mp3cscp.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget.WidgetStateSaver;

import com.evnelio.app.mp3cscp.R;

/**
 * The 4x4 player widget, the same shape as the 4x2 one.
 */
public class AppWidgetProvider4x4 extends AppWidgetProvider {
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The prefix must match AppWidgetProvider4x4Config.getPrefKeyPrefix.
        WidgetStateSaver.deleteWidgets(context, "widget_4x4_", appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetStateSaver.updateWidgets(context, "widget_4x4_", R.layout.appwidget_4x4, appWidgetIds);
    }
}
