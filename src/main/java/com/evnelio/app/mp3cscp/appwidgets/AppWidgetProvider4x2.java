/*
 * Widget provider for the 4x2 layout that hands both updates and deletions to WidgetStateSaver
 * under the "widget_4x2_" key prefix. That prefix matches the one the 4x2 configuration activity
 * returns.
 */
package com.evnelio.app.mp3cscp.appwidgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget.WidgetStateSaver;

import com.evnelio.app.mp3cscp.R;

/**
 * This suppresses lint's warning about calls newer than the minimum API level, for the whole
 * class.
 */
@SuppressLint({"NewApi"})
public class AppWidgetProvider4x2 extends AppWidgetProvider {
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetStateSaver.deleteWidgets(context, "widget_4x2_", appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // super.onUpdate is not called, so all drawing for the given ids comes from
        // WidgetStateSaver with the 4x2 layout.
        WidgetStateSaver.updateWidgets(context, "widget_4x2_", R.layout.appwidget_4x2, appWidgetIds);
    }
}
