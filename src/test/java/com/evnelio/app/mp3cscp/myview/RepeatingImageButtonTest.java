/*
 * Holds a RepeatingImageButton down while the main looper clock advances, then releases it. Every
 * repeat count the listener reports is recorded, and clicks are counted. The listener is
 * registered with a 260 ms interval, and the wait below is built from that same number.
 */
package com.evnelio.app.mp3cscp.myview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Holding the player's next/previous button scrubs: counts 0, 1, 2, ... while held, -1 on release,
 * and no click (no track change).
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatingImageButtonTest {

    @Test
    public void holdingReportsEachIntervalAndReleaseWithoutClicking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RepeatingImageButton button = new RepeatingImageButton(activity);
        activity.setContentView(button);
        List<Integer> counts = new ArrayList<>();
        // A one-element array, because the lambda can only capture an effectively final local.
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        button.setRepeatListener((v, howlong, repcount) -> counts.add(repcount), 260);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the clock past the long-press timeout by 200 ms plus two 260 ms intervals; the
        // expected counts 0, 1, 2 mean one report early in the hold and one more for each interval
        // after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200 + 2 * 260));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs whatever the release posted, so the closing -1 report is captured before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(0, 1, 2, -1), counts);
        assertEquals(0, clicks[0]);
    }
}
