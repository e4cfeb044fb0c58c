/*
 * Drives the repeat reports through one Runnable posted on the view's message queue.
 * performLongClick resets startTime and repeatCount and posts it, and each run reports once and
 * posts itself again while the button stays pressed. A touch up or cancel, or a key up of DPAD
 * center or Enter, removes the pending run and sends the final report. startTime doubles as the
 * marker that a repeat is running.
 */
package com.evnelio.app.mp3cscp.myview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * An ImageButton that, once long-pressed, reports the hold to its RepeatListener every interval:
 * repcount 0 at the start, then 1, 2, ... while held, and -1 on release. A short tap stays a click.
 */
public class RepeatingImageButton extends ImageButton {

    private RepeatListener listener;
    /**
     * Used until setRepeatListener supplies another interval; it is read on each run, so a new
     * value applies from the next report.
     */
    private long interval = 500;
    private long startTime;
    private int repeatCount;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            doRepeat(false);
            if (isPressed()) {
                // Rescheduling stops by itself once the button is no longer pressed.
                postDelayed(this, interval);
            }
        }
    };

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatListener l, long intervalMs) {
        listener = l;
        interval = intervalMs;
    }

    @Override
    public boolean performLongClick() {
        // A nonzero startTime marks a running repeat for finishRepeat, and every howlong is
        // measured from it.
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        // Posted rather than run, so the first report, with repcount 0, comes on the next turn of
        // the message loop.
        post(repeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The repeat is ended before the event reaches super.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finishRepeat();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            finishRepeat();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void finishRepeat() {
        removeCallbacks(repeater);
        // A tap that never became a long press leaves startTime at 0, so it sends no -1 report.
        if (startTime != 0) {
            doRepeat(true);
            startTime = 0;
        }
    }

    private void doRepeat(boolean last) {
        if (listener != null) {
            // Post-increment numbers the runs 0, 1, 2, and so on; e.g. with 500 ms, releasing
            // about 1200 ms in gives reports 0, 1 and 2, then -1 with howlong about 1200.
            listener.onRepeat(this, SystemClock.elapsedRealtime() - startTime, last ? -1 : repeatCount++);
        }
    }

    public interface RepeatListener {
        void onRepeat(View v, long howlong, int repcount);
    }
}
