package com.evnelio.app.mp3cscp.mypreference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evnelio.app.mp3cscp.R;

public class ColorSelectorPreference extends Preference {

    private final Context context;
    private ImageView colorView;

    public ColorSelectorPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * colorView is assigned only in onBindViewHolder, so this must be called after the row has
     * been bound.
     */
    public void setPreviewColor(int color){
        colorView.setBackgroundColor(color);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Every bind resets the preview to white, so a color set earlier is replaced whenever the
        // row is rebound.
        colorView = (ImageView) holder.findViewById(R.id.iv_color);
        colorView.setBackgroundColor(context.getResources().getColor(android.R.color.white));

    }
}
