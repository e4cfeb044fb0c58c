/*
 * A preference row that lets the user pick a player skin from a grid of buttons. buildSkinButtons
 * creates one button per skin value, tints its text with that skin theme's accent color and marks
 * the currently saved skin. onBindViewHolder then places those same views into the btnHolder
 * GridLayout in equal-width cells. Clicking a different skin saves it, broadcasts the restart
 * action and recreates the activity.
 */
package com.evnelio.app.mp3cscp.mypreference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import java.util.ArrayList;

public class MainColorSelectorPreference extends Preference {

    private final Context context;
    /**
     * Button views made by buildSkinButtons, kept so each bind can reattach the same ones; null
     * until that method runs.
     */
    private ArrayList skinButtons;
    private GridLayout buttonHolder;

    public MainColorSelectorPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * Buttons appear only on a bind after this call, since onBindViewHolder returns early while
     * the list is null.
     */
    public void buildSkinButtons(final Activity activity){
        skinButtons = new ArrayList();

        final String skinValues[] = context.getResources().getStringArray(R.array.skin_values);

        final int count = skinValues.length;
        int color;
        // Style of the skin currently saved, with an empty default when none is stored; each
        // button's style is compared against it.
        final int skinStyleRes = BaseAppCompatActivity.getSkinStyleRes(PreferenceUtils.getString(context,context.getString(R.string.player_skin_key), ""));

        for(int i = 0; i < count; i++){

            TypedValue typedValue2 = new TypedValue();

            final int skinStyleRes2 = BaseAppCompatActivity.getSkinStyleRes(skinValues[i]);
            final int n = skinStyleRes2;

            // Resolve the accent color of each skin's theme to tint its button text
            (new ContextThemeWrapper(context, skinStyleRes2)).getTheme().resolveAttribute(R.attr.colorAccent, typedValue2, true);
            color = typedValue2.data ;

            LayoutInflater inflater = activity.getLayoutInflater();
            // buttonHolder is only a parent for inflation here and is null before the first bind;
            // onBindViewHolder gives each button its own grid params anyway.
            View btnView = inflater.inflate(R.layout.view_preference_skin_btn,buttonHolder,false);
            Button btn = btnView.findViewById(R.id.btn);
            btn.setTextColor(color);

            // Matching is by style resource, so any skin value resolving to the current style gets
            // the selected background.
            if(skinStyleRes == n){
                btn.setBackground(AppCompatResources.getDrawable(context,R.drawable.drw_btn_selected_selector));
            }

            // Copied into a final local so the click listener captures this iteration's index.
            final int index = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oldSkinValue = PreferenceUtils.getString(activity,activity.getString(R.string.player_skin_key),"");
                    // Clicking the skin already saved does nothing; otherwise the new value is
                    // stored before the restart broadcast and the recreate.
                    if(!oldSkinValue.equals(skinValues[index])){
                        PreferenceUtils.putString(activity,activity.getString(R.string.player_skin_key),skinValues[index]);
                        activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.restart"));
                        activity.recreate();
                    }
                }
             });

            skinButtons.add(btnView);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        buttonHolder = (GridLayout) holder.findViewById(R.id.btnHolder);

        if(skinButtons == null){
            return;
        }

        for(View view : (ArrayList<View>) skinButtons){
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Width 0 with column weight 1 makes every button share the row width equally.
            layoutParams.width = 0;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
            layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
            // A rebound row gets the same buttons, so they leave their old holder first.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            buttonHolder.addView(view,layoutParams);
        }

    }
}
