/*
 * Handles a click in a queue row's popup. The clicked row's action id comes from the adapter, the
 * target song is the activity's contextMenuPosition, and PlayerActivity.performSongAction does the
 * work before the popup is dismissed. For delete only, it first builds a confirmation label that
 * shows the song title in a highlight color.
 */
package com.evnelio.app.mp3cscp.player;

import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.evnelio.app.mp3cscp.R;

import app.adapter.AlertListAdapter;

class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final PlayerActivity activity;
    final AlertListAdapter adapter;

    PopupItemClickListener(PlayerActivity activity, AlertListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long id) {
        // The popup adapter maps the clicked position to the action id that was stored with that
        // row.
        int menuId = adapter.getModelId(i);
        // Title of the queue row whose popup was opened, read from the list adapter.
        String title = activity.playlistAdapter.getTitle(activity.contextMenuPosition);
        Spanned deleteTitle = null;
        if (menuId == 57) {
            TypedValue typedValue = new TypedValue();

            TypedArray arr = activity.obtainStyledAttributes(typedValue.data,
                    new int[]{R.attr.colorHighlightedString});
            // The highlight color comes from the theme, and the color resource value is used when
            // the attribute is empty.
            String color = arr.getString(0);
            if (TextUtils.isEmpty(color))
                color = String.valueOf(activity.getColor(R.color.colorHighlighted));
            arr.recycle();
            // the title is escaped so markup in it is shown as text
            deleteTitle = Html.fromHtml(" ''<font color=" + color + ">"
                    + (title == null ? null : TextUtils.htmlEncode(title)) + "</font>'', "
                    + activity.getString(R.string.single_song_delete));
        }
        // deleteTitle stays null for every id other than 57.
        activity.performSongAction(menuId, activity.contextMenuPosition, deleteTitle);
        activity.popupWindow.dismiss();
    }
}
