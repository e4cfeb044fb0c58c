package com.evnelio.app.mp3cscp.helperclass;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evnelio.app.mp3cscp.R;

/**
 * Basic theme helper class.
 */

public abstract class ThemeUtils {
    /**
     * Gets default accent color (attr:colorAccent) based
     * on themes dark mode from activity theme.
     *
     * @param activity for getTheme context.
     * @return default accent color.
     */
    public static int getAccentColor(Activity activity) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = activity.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        // Falls back to R.color.colorAccent when the theme has no colorAccent.
        int color = a.getColor(0, activity.getResources().getColor(R.color.colorAccent));
        // The TypedArray must be recycled once read.
        a.recycle();
        return color;
    }
    /**
     * Gets default primary color (attr:colorPrimary) based
     * on themes dark mode from activity theme.
     *
     * @param activity for getTheme context.
     * @return default primary color.
     */
    public static int getPrimaryColor(Activity activity) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = activity.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});
        // The fallback here is R.color.colorHighlighted, not a primary color resource.
        int color = a.getColor(0, activity.getResources().getColor(R.color.colorHighlighted));
        a.recycle();
        return color;
    }

    public static VectorDrawableCompat getVectorDrawable(Activity activity, int resource) {
        // -1 stands for no resource. A null activity or -1 gives null, which callers such as
        // setIcon receive as is.
        if (activity == null || resource == -1)
            return null;
        else
            return VectorDrawableCompat.create(activity.getResources(), resource, activity.getTheme());
    }

}
