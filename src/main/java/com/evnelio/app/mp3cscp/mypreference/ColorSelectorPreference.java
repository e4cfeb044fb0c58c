/*
 * A preference row that shows a color swatch in its iv_color ImageView. The color lives in
 * previewColor, so setPreviewColor works before or after binding: it always stores the value and
 * repaints the swatch only once a bind has supplied the view.
 */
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
    private int previewColor;

    public ColorSelectorPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
        previewColor = context.getResources().getColor(android.R.color.white);
    }

    /**
     * The color is kept, so a row bound later shows it too.
     */
    public void setPreviewColor(int color){
        previewColor = color;
        // colorView stays null until the first onBindViewHolder, so an earlier call only stores
        // the color.
        if (colorView != null)
            colorView.setBackgroundColor(color);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The preview starts white until a color is set.
        colorView = (ImageView) holder.findViewById(R.id.iv_color);
        colorView.setBackgroundColor(previewColor);

    }
}
