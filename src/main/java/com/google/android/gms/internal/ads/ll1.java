/*
 * Keeps a window-managed view aligned with an anchor view while the screen scrolls. On each scroll
 * it reads the anchor's visible global rectangle, sets the stored layout params' y from the
 * anchor's top or bottom edge minus the offset, and pushes the params back to the window manager.
 */
package com.google.android.gms.internal.ads;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public final class ll1 implements ViewTreeObserver.OnScrollChangedListener {

    public final View d;

    public final tn0 e;

    public final String f;

    public final WindowManager.LayoutParams g;

    public final int h;

    public final WindowManager i;

    public ll1(View view, tn0 container, String position, WindowManager.LayoutParams layoutParams, int offset, WindowManager windowManager) {
        this.d = view;
        this.e = container;
        this.f = position;
        this.g = layoutParams;
        this.h = offset;
        this.i = windowManager;
    }

    @Override
    public final void onScrollChanged() {
        Rect rect = new Rect();
        // Skipped when the anchor is entirely off-screen or the positioned view has no window
        // token, that is, it is not attached to a window.
        if (this.d.getGlobalVisibleRect(rect) && this.e.H().getWindowToken() != null) {
            WindowManager.LayoutParams layoutParams = this.g;
            String position = this.f;
            // Positions "1" and "2" follow the anchor's bottom edge, all others its top edge.
            if ("1".equals(position) || "2".equals(position)) {
                // Example: with rect.bottom 500 and offset 20, y becomes 480.
                layoutParams.y = rect.bottom - this.h;
            } else {
                layoutParams.y = rect.top - this.h;
            }
            // The same params object is changed in place and sent again on every scroll.
            this.i.updateViewLayout(this.e.H(), this.g);
        }
    }
}
