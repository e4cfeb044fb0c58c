package com.evnelio.app.mp3cscp.myview;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The equalizer's volume knob turns the way the finger turns from where it touched down.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundedKnobTest {

    /** A touch at the given angle around the centre of the unmeasured 150x150 knob. */
    private static MotionEvent touch(int action, double degrees) {
        float x = (float) (75 + 50 * Math.cos(Math.toRadians(degrees)));
        float y = (float) (75 + 50 * Math.sin(Math.toRadians(degrees)));
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void turningBackFromTouchDownLowersTheVolume() {
        RoundedKnob knob = new RoundedKnob(RuntimeEnvironment.getApplication());
        knob.setMax(10);
        knob.setProgress(5);
        int[] reported = {-1};
        knob.setOnProgressChangedListener(progress -> reported[0] = progress);

        knob.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 190));

        assertEquals(4, reported[0]);

        reported[0] = -1;
        knob.setProgress(5);
        knob.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 350)); // back across 0 degrees
        assertEquals(4, reported[0]);
    }
}
