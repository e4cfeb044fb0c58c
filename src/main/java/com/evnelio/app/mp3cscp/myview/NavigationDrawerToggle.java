/*
 * Drives a drawer-arrow indicator from drawer callbacks and turns navigation-button taps into
 * opening or closing the start drawer. The constructor picks one delegate: a wrapper around the
 * toolbar, the delegate the activity provides, or a wrapper around the platform action bar. Every
 * icon and description change goes through that delegate. Slide callbacks move the arrow's
 * progress, while the open and close callbacks snap it to 1 or 0 and swap the content description.
 * syncState lines the arrow and icon up with the drawer's current state, and indicatorEnabled
 * switches between the arrow and the stored hamburgerIcon.
 */
package com.evnelio.app.mp3cscp.myview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

public abstract class NavigationDrawerToggle implements DrawerLayout.DrawerListener {
    /**
     * Assigned once in the constructor. The arrow's themed context, the fallback icon, warnings
     * and all description and icon updates read from it.
     */
    private final ActionBarDrawerToggle.Delegate indicatorDelegate;
    private final DrawerLayout drawerLayout;
    private final int openDescriptionRes;
    private final int closeDescriptionRes;
    /**
     * Consulted only by the toolbar click handler, and only while the drawer indicator is
     * disabled.
     */
    View.OnClickListener navigationClickListener;
    /**
     * Whether drawer indicator arrow is spinnable.
     */
    private boolean progressEnabled = true;
    boolean indicatorEnabled = true;
    /**
     * Set after the first visibility warning, so the log line appears at most once for this
     * instance.
     */
    private boolean warningShown = false;
    private DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Icon shown while the indicator is disabled. It starts as the delegate's theme up indicator;
     * for a toolbar, that is the toolbar's icon captured at construction.
     */
    private Drawable hamburgerIcon;

    public NavigationDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                  Toolbar toolbar, int openDrawerContentDescRes,
                                  int closeDrawerContentDescRes) {
        // Passes a null slider so a fresh DrawerArrowDrawable is built. The toolbar and drawer
        // arguments swap places in this call.
        this(activity, toolbar, drawerLayout, null, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /**
     * A toolbar takes priority over the activity's own delegate provider. The platform action bar
     * wrapper is the last resort.
     */
    NavigationDrawerToggle(Activity activity, Toolbar toolbar, DrawerLayout drawerLayout,
                           DrawerArrowDrawable slider, int openDrawerContentDescRes,
                           int closeDrawerContentDescRes) {
        if (toolbar != null) {
            indicatorDelegate = new ToolbarDelegate(toolbar);
            // Only the toolbar path installs a tap handler here. A tap toggles the drawer while
            // the indicator is on; otherwise it goes to navigationClickListener, and a tap with no
            // listener does nothing.
            toolbar.setNavigationOnClickListener(view -> {
                if (indicatorEnabled) {
                    toggle();
                } else if (navigationClickListener != null) {
                    navigationClickListener.onClick(view);
                }
            });
        } else if (activity instanceof ActionBarDrawerToggle.DelegateProvider) {
            ActionBarDrawerToggle.DelegateProvider appcompatActivity = (ActionBarDrawerToggle.DelegateProvider) activity;
            indicatorDelegate = appcompatActivity.getDrawerToggleDelegate();
        } else {
            indicatorDelegate = new ActionBarDelegate(activity);
        }

        this.drawerLayout = drawerLayout;
        this.openDescriptionRes = openDrawerContentDescRes;
        this.closeDescriptionRes = closeDrawerContentDescRes;

        if (slider == null) {
            // This must come after the delegate is chosen, because the arrow is themed from the
            // delegate's context.
            drawerArrowDrawable = new DrawerArrowDrawable(indicatorDelegate.getActionBarThemedContext());
        } else {
            drawerArrowDrawable = slider;
        }

        // This reads the icon currently on the toolbar or theme, before this class replaces it
        // with the arrow.
        hamburgerIcon = getThemeUpIndicator();
    }

    private void setPosition(float position) {
        // Only the exact endpoints 0 and 1 call setVerticalMirror. Intermediate offsets only
        // update progress.
        if (position == 1f) {
            drawerArrowDrawable.setVerticalMirror(true);
        } else if (position == 0f) {
            drawerArrowDrawable.setVerticalMirror(false);
        }
        drawerArrowDrawable.setProgress(position);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (progressEnabled) {
            // Clamps the offset into 0..1, so -0.2 becomes 0, 1.3 becomes 1 and 0.4 stays 0.4.
            // With progressEnabled false the arrow stays at 0 throughout the slide.
            setPosition(Math.min(1f, Math.max(0, slideOffset)));
        } else {
            setPosition(0);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1);
        if (indicatorEnabled) {
            // Once the drawer is open, the next tap closes it, so the close description is
            // announced.
            setActionBarDescription(closeDescriptionRes);
        }

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0);
        if (indicatorEnabled) {
            setActionBarDescription(openDescriptionRes);
        }
    }

    public DrawerArrowDrawable getDrawerArrowDrawable() {
        return drawerArrowDrawable;
    }

    Drawable getThemeUpIndicator() {
        return indicatorDelegate.getThemeUpIndicator();
    }

    public boolean isDrawerIndicatorEnabled() {
        return indicatorEnabled;
    }

    void setActionBarDescription(int contentDescriptionRes) {
        indicatorDelegate.setActionBarDescription(contentDescriptionRes);
    }

    void setActionBarUpIndicator(Drawable upDrawable, int contentDescriptionRes) {
        // Warns at most once per instance. ToolbarDelegate never triggers it because its
        // isNavigationVisible() always returns true.
        if (!warningShown && !indicatorDelegate.isNavigationVisible()) {
            Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because"
                    + " NavigationIcon is not visible. You may need to call"
                    + " actionbar.setDisplayHomeAsUpEnabled(true);");
            warningShown = true;
        }
        indicatorDelegate.setActionBarUpIndicator(upDrawable, contentDescriptionRes);
    }

    public void setDrawerArrowDrawable(DrawerArrowDrawable d) {
        // syncState afterwards gives the new drawable the drawer's current position and installs
        // it if the indicator is enabled.
        drawerArrowDrawable = d;
        syncState();
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        // Calls that don't change the state do nothing. The flag is updated only after the new
        // icon has been pushed through the delegate.
        if (enable != indicatorEnabled) {
            if (enable) {
                setActionBarUpIndicator(drawerArrowDrawable,
                        drawerLayout.isDrawerOpen(Gravity.START)
                                ? closeDescriptionRes : openDescriptionRes);
            } else {
                // Description 0 means no drawer text; the toolbar delegate turns it into the
                // toolbar's original description.
                setActionBarUpIndicator(hamburgerIcon, 0);
            }
            indicatorEnabled = enable;
        }
    }

    /**
     * Sets the icon shown while the drawer indicator is disabled.
     */
    public void setHomeAsUpIndicator(Drawable indicator) {
        hamburgerIcon = indicator;
        // While the indicator is enabled, the icon is only stored and appears later when the
        // indicator is switched off.
        if (!indicatorEnabled) {
            setActionBarUpIndicator(hamburgerIcon, 0);
        }
    }

    public void setToolbarNavigationClickListener(View.OnClickListener onToolbarNavigationClickListener) {
        navigationClickListener = onToolbarNavigationClickListener;
    }

    public void syncState() {
        // Sets the arrow position even when the indicator is disabled, so re-enabling it later
        // shows the right shape.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            setPosition(1);
        } else {
            setPosition(0);
        }

        if (indicatorEnabled) {
            setActionBarUpIndicator(drawerArrowDrawable,
                    drawerLayout.isDrawerOpen(Gravity.START)
                            ? closeDescriptionRes : openDescriptionRes);
        }

    }

    void toggle() {
        // When the drawer layout forbids drag-opening, taps neither open nor close.
        if (!drawerLayout.isAllowDragOpenDrawer()) return;
        final int drawerLockMode = drawerLayout.getDrawerLockMode(Gravity.START);
        // lock mode 2: locked open, 1: locked closed
        if (drawerLayout.isDrawerVisible(Gravity.START) && drawerLockMode != 2) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLockMode != 1) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Used when there is no toolbar and the activity is not a DelegateProvider. Every method
     * tolerates a missing action bar: it does nothing, returns false, or falls back to the
     * activity context.
     */
    private static class ActionBarDelegate implements ActionBarDrawerToggle.Delegate {
        private final Activity activity;

        ActionBarDelegate(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(upDrawable);
                actionBar.setHomeActionContentDescription(contentDescRes);
            }
        }

        @Override
        public boolean isNavigationVisible() {
            ActionBar actionBar = activity.getActionBar();
            return actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        }

        @Override
        public Drawable getThemeUpIndicator() {
            // Reads homeAsUpIndicator through the action bar style of the themed context. The
            // array is recycled after the drawable is taken from it.
            TypedArray btnShown = getActionBarThemedContext().obtainStyledAttributes(null,
                    new int[]{android.R.attr.homeAsUpIndicator}, android.R.attr.actionBarStyle, 0);
            Drawable result = btnShown.getDrawable(0);
            btnShown.recycle();
            return result;
        }

        @Override
        public void setActionBarDescription(int contentDescRes) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setHomeActionContentDescription(contentDescRes);
            }
        }

        @Override
        public Context getActionBarThemedContext() {
            ActionBar actionBar = activity.getActionBar();
            // Without an action bar, the plain activity context themes the arrow.
            return actionBar != null ? actionBar.getThemedContext() : activity;
        }
    }

    /**
     * Captures the toolbar's icon and description at construction. getThemeUpIndicator() returns
     * that original icon, and description 0 restores the original text.
     */
    static class ToolbarDelegate implements ActionBarDrawerToggle.Delegate {
        final Toolbar toolbar;
        final Drawable navigationIcon;
        final CharSequence navigationDescription;

        ToolbarDelegate(Toolbar toolbar) {
            this.toolbar = toolbar;
            // Captured before anything changes the toolbar, so getThemeUpIndicator hands back the
            // toolbar's pre-existing icon, which may be null.
            navigationIcon = toolbar.getNavigationIcon();
            navigationDescription = toolbar.getNavigationContentDescription();
        }

        @Override
        public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
            toolbar.setNavigationIcon(upDrawable);
            setActionBarDescription(contentDescRes);
        }

        @Override
        public boolean isNavigationVisible() {
            return true;
        }

        @Override
        public Drawable getThemeUpIndicator() {
            return navigationIcon;
        }

        @Override
        public void setActionBarDescription(int contentDescRes) {
            if (contentDescRes == 0) {
                toolbar.setNavigationContentDescription(navigationDescription);
            } else {
                toolbar.setNavigationContentDescription(contentDescRes);
            }
        }

        @Override
        public Context getActionBarThemedContext() {
            return toolbar.getContext();
        }
    }
}
