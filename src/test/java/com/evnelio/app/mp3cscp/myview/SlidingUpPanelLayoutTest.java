/*
 * Builds a SlidingUpPanelLayout in code, with a main view and a panel whose child is a 50 px tall
 * drag handle. It lays the layout out at 480x800 and drives it with touches at x=100. The listener
 * records only expansion and collapse, so the final string checks both their order and that each
 * fires once.
 */
package com.evnelio.app.mp3cscp.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's queue panel: dragging its handle up opens it over the player, a tap on the handle
 * closes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingUpPanelLayoutTest {

    private static void touch(View v, int action, float y) {
        // Every touch uses x=100, inside the panel's full width; only y changes.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void draggingTheHandleUpExpandsAndATapCollapses() {
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(RuntimeEnvironment.getApplication());
        // The first child is the main content; the second, added below, is the sliding panel.
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        LinearLayout panel = new LinearLayout(RuntimeEnvironment.getApplication());
        View handle = new View(RuntimeEnvironment.getApplication());
        // -1 is MATCH_PARENT; the 50 px height is what stays visible while the panel is collapsed.
        panel.addView(handle, new LinearLayout.LayoutParams(-1, 50));
        layout.addView(panel);
        layout.setDragView(handle);
        StringBuilder events = new StringBuilder();
        layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override public void onPanelSlide(View p, float offset) { }
            @Override public void onPanelCollapsed(View p) { events.append("collapsed "); }
            @Override public void onPanelExpanded(View p) { events.append("expanded "); }
            @Override public void onPanelAnchored(View p) { }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        // Collapsed, the panel's top sits at 800 - 50 = 750, leaving only the handle on screen.
        assertEquals(750, panel.getTop());

        // y=770 falls inside the handle, which spans 750 to 800.
        touch(layout, MotionEvent.ACTION_DOWN, 770);
        touch(layout, MotionEvent.ACTION_MOVE, 300);
        touch(layout, MotionEvent.ACTION_UP, 300);
        assertTrue(layout.isPanelExpanded());
        // Expanded, the panel's top is at 0, covering the whole layout.
        assertEquals(0, panel.getTop());

        // With the panel at the top the handle spans 0 to 50, so y=20 with no move is a tap on it.
        touch(layout, MotionEvent.ACTION_DOWN, 20);
        touch(layout, MotionEvent.ACTION_UP, 20);
        assertFalse(layout.isPanelExpanded());
        assertEquals("expanded collapsed ", events.toString());
    }
}
