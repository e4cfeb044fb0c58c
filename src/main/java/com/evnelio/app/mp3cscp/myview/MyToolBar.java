/*
 * A Toolbar subclass for use in layouts; its setLogo override passes the drawable straight
 * through, so it behaves like Toolbar.
 */
package com.evnelio.app.mp3cscp.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class MyToolBar extends Toolbar {

    public MyToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLogo(Drawable drawable) {
        super.setLogo(drawable);
    }

}
