package com.evnelio.app.mp3cscp.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

/**
 * Drawer layout of the main screen. While dragging is not allowed, the start drawer cannot be
 * opened by a swipe or by the toggle.
 */
public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {
    private boolean allowDragOpenDrawer = true;
    private View mainContent;
    private NavigationView navigationView;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAllowDragOpenDrawer(boolean allow) {
        allowDragOpenDrawer = allow;
        setDrawerLockMode(allow ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED, Gravity.START);
    }

    public boolean isAllowDragOpenDrawer() {
        return allowDragOpenDrawer;
    }

    public void setMainContent(View view) {
        mainContent = view;
    }

    public void setNavigationView(NavigationView view) {
        navigationView = view;
    }
}
