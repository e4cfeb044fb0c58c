/*
 * Builds a SlidingTab in code, gives its left handle drawables, and lays it out at 480x64 pixels.
 * It then feeds two drags that start at x=10 on the middle line y=32. The listener writes every
 * grab-state change and trigger into one string, so their order and count are checked together.
 * The first drag stops at x=100 and may only grab and release. The second reaches x=450, near the
 * right end, and must also report trigger for handle 1.
 */
package com.evnelio.app.mp3cscp.lockscreen;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.evnelio.app.mp3cscp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sliding the lock screen's left handle across the bar unlocks (handle 1); a short slide does not.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingTabTest {

    @Test
    public void onlyAFullSlideOfTheLeftHandleTriggersIt() {
        SlidingTab tab = new SlidingTab(RuntimeEnvironment.getApplication(), null);
        tab.setLeftTabResources(R.drawable.ic_lockscreen_unlock, R.drawable.ic_lockscreen_target_green,
                R.drawable.drw_lock_leftslider_back, R.drawable.drw_lock_leftslider_front);
        StringBuilder events = new StringBuilder();
        tab.setOnTriggerListener(new SlidingTab.OnTriggerListener() {
            @Override public void onTrigger(View v, int whichHandle) { events.append("trigger").append(whichHandle).append(' '); }
            @Override public void onGrabbedStateChange(View v, int state) { events.append("grab").append(state).append(' '); }
        });
        tab.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        // Layout fixes the handle positions before any touch is dispatched.
        tab.layout(0, 0, 480, 64);

        for (float end : new float[]{100, 450}) {
            tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 32, 0));
            tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, end, 32, 0));
            tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, end, 32, 0));
        }

        // In the second drag the grab ends (grab0) before trigger1 is reported, and the short
        // first drag reports no trigger at all.
        assertEquals("grab1 grab0 grab1 grab0 trigger1 ", events.toString());
    }
}
