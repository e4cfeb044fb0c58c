/*
 * Widget provider for the 4x1 layout that hands both updates and deletions to WidgetStateSaver
 * under the "widget_4x1_" key prefix. That prefix matches the one the 4x1 configuration activity
 * returns, which keeps the stored entries for the same widgets aligned.
 */
package com.evnelio.app.mp3cscp.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget.WidgetStateSaver;

import com.evnelio.app.mp3cscp.R;

public class AppWidgetProvider4x1 extends AppWidgetProvider {
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetStateSaver.deleteWidgets(context, "widget_4x1_", appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // super.onUpdate is not called, so all drawing for the given ids comes from
        // WidgetStateSaver with the 4x1 layout.
        WidgetStateSaver.updateWidgets(context, "widget_4x1_", R.layout.appwidget_4x1, appWidgetIds);
    }
}
