/*
 * A list preference that shows its stored text in the dropDownItem view and, on click, opens a
 * popup listing its entries. The row must be bound before a click, because the popup anchors to
 * the bound view. Picking a row saves that entry's label under the preference key through
 * PreferenceUtils and updates the shown text.
 */
package com.evnelio.app.mp3cscp.mypreference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import app.adapter.AlertListAdapter;
import table.ColumnTable;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

public class DropDownPreference extends ListPreference {

    private final Context context;
    private TextView valueView;
    /**
     * Fallback shown when nothing is stored under the key; onSetInitialValue replaces it with the
     * declared default.
     */
    private String value = "";
    private ListPopupWindow popupWindow;
    private final CharSequence entries[];

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Read once here; the popup rows and the click handler both index into this same array.
        entries = getEntries();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        valueView = (TextView) holder.findViewById(R.id.dropDownItem);
        String finalValue = PreferenceUtils.getString(context, getKey(),value);
        valueView.setText(finalValue);
    }

    @Override
    protected void onClick() {

        if(entries == null || entries.length == 0){
            return;
        }

        popupWindow = new ListPopupWindow(context);
        ColumnTable alert = new ColumnTable();

        for(int i = 0, n = entries.length; i < n; i++){
            alert.add(String.valueOf(entries[i]), -1, i);
        }

        // valueView is set only in onBindViewHolder, so this anchor needs the row to have been
        // bound first.
        popupWindow.setAnchorView(valueView);
        AlertListAdapter adapter = new AlertListAdapter(context, alert, 2);
        popupWindow.setAdapter(adapter);
        // The popup width follows the widest measured row instead of the anchor's width.
        int contentWidth = PlayerUtils.measureMaxItemWidth(context, adapter);
        popupWindow.setContentWidth(contentWidth);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows were added in entries order, so popup position i is entries[i]; the label
                // text itself is saved, not a separate entry value.
                PreferenceUtils.putString(context, getKey(), String.valueOf(entries[i]));
                valueView.setText(String.valueOf(entries[i]));
                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);
        // A null default becomes the text "null" here, because String.valueOf turns a null Object
        // into that string.
        value = String.valueOf(defaultValue);
    }

}
