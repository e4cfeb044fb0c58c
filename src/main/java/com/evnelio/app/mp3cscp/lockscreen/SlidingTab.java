/*
 * Draws two sliding handles inside one FrameLayout and turns raw touches into grab, drag and
 * trigger callbacks. The constructor reads the orientation and builds one Slider per handle, each
 * adding a full-size hint, a target opposite the tab, and the tab itself as children. onTouchEvent
 * picks the grabbed Slider on down and records the down position. On move it translates that tab
 * by the distance from the down position, and on up or cancel it resets the Slider and informs the
 * OnTriggerListener. The grabbed and downPos fields carry one gesture's state across events.
 */
package com.evnelio.app.mp3cscp.lockscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lock-screen slider with a left handle (1) and a right handle (2). Grabbing a handle shows its
 * hint and target; dragging it past two thirds of the bar triggers it.
 */
public class SlidingTab extends FrameLayout {

    /**
     * Fixed at construction; along(), the Slider gravities and the trigger length all depend on
     * it.
     */
    private final boolean horizontal;
    private final Slider left;
    private final Slider right;
    private OnTriggerListener listener;
    private Slider grabbed;
    private float downPos;

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        // With no orientation attribute the bar is horizontal; a vertical bar puts handle 1 at the
        // bottom and handle 2 at the top.
        horizontal = a.getInt(0, LinearLayout.HORIZONTAL) == LinearLayout.HORIZONTAL;
        a.recycle();
        // The handle numbers 1 and 2 are what the listener receives, while 0 is reported when
        // nothing is grabbed.
        left = new Slider(horizontal ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1);
        right = new Slider(horizontal ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.TOP | Gravity.CENTER_HORIZONTAL, 2);
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setOnTriggerListener(OnTriggerListener l) {
        listener = l;
    }

    public void setLeftHintText(int resId) {
        left.hint.setText(resId);
    }

    public void setRightHintText(int resId) {
        right.hint.setText(resId);
    }

    public void setLeftTabResources(int iconId, int targetId, int barId, int tabId) {
        left.setResources(iconId, targetId, barId, tabId);
    }

    public void setRightTabResources(int iconId, int targetId, int barId, int tabId) {
        right.setResources(iconId, targetId, barId, tabId);
    }

    private float along(MotionEvent ev) {
        return horizontal ? ev.getX() : ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event keeps the tab ImageViews from consuming touches, so the whole gesture
        // reaches onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Left is tested first, so it wins where both tabs overlap, and a hidden tab
                // cannot be hit.
                grabbed = left.isHit(ev) ? left : right.isHit(ev) ? right : null;
                if (grabbed == null) {
                    // Returning false on a miss means the rest of this gesture is not delivered
                    // here.
                    return false;
                }
                downPos = along(ev);
                grabbed.setGrabbed(true);
                if (listener != null) {
                    listener.onGrabbedStateChange(this, grabbed.handle);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (grabbed != null) {
                    // The offset is the whole distance from downPos, not a step, so the tab
                    // follows the finger in either direction along the bar.
                    grabbed.moveBy(along(ev) - downPos);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (grabbed == null) {
                    return true;
                }
                Slider released = grabbed;
                // The local keeps the Slider after grabbed is cleared for the next gesture.
                grabbed = null;
                float length = horizontal ? getWidth() : getHeight();
                // Math.abs lets a drag in either direction count, and a cancel never triggers.
                // E.g. width 900 gives a threshold of 600: down at x=60 and up at x=700 gives 640,
                // which triggers, while up at x=600 gives 540, which does not.
                boolean triggered = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(along(ev) - downPos) > length * 2 / 3;
                // The views are back at rest before the listener hears state 0 or the trigger.
                released.setGrabbed(false);
                if (listener != null) {
                    listener.onGrabbedStateChange(this, 0);
                    if (triggered) {
                        listener.onTrigger(this, released.handle);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** One handle: the tab, its hint bar and the target it is dragged to. */
    private class Slider {
        final int handle;
        final ImageView tab;
        final TextView hint;
        final ImageView target;

        Slider(int gravity, int handle) {
            this.handle = handle;
            Context context = getContext();
            hint = new TextView(context);
            hint.setGravity(Gravity.CENTER);
            hint.setVisibility(INVISIBLE);
            // Children are added hint, target, tab, and later children draw above, so each tab
            // sits over its own hint bar.
            addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // the target sits at the far end, where the tab has to be dragged
            target = new ImageView(context);
            target.setVisibility(INVISIBLE);
            addView(target, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    opposite(gravity)));
            tab = new ImageView(context);
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        }

        /**
         * Swaps start with end and top with bottom, centring on the cross axis; e.g.
         * BOTTOM|CENTER_HORIZONTAL gives TOP|CENTER_HORIZONTAL.
         */
        private int opposite(int gravity) {
            if ((gravity & Gravity.START) == Gravity.START) {
                return Gravity.END | Gravity.CENTER_VERTICAL;
            }
            if ((gravity & Gravity.END) == Gravity.END) {
                return Gravity.START | Gravity.CENTER_VERTICAL;
            }
            return (gravity & Gravity.TOP) == Gravity.TOP
                    ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }

        void setResources(int iconId, int targetId, int barId, int tabId) {
            tab.setImageResource(iconId);
            tab.setBackgroundResource(tabId);
            hint.setBackgroundResource(barId);
            target.setImageResource(targetId);
        }

        boolean isHit(MotionEvent ev) {
            // Coordinates are in this view, compared with the tab's layout bounds, which ignore
            // translation; at a down event the tab is at rest because a release resets it.
            return tab.getVisibility() == VISIBLE
                    && ev.getX() >= tab.getLeft() && ev.getX() < tab.getRight()
                    && ev.getY() >= tab.getTop() && ev.getY() < tab.getBottom();
        }

        void setGrabbed(boolean on) {
            hint.setVisibility(on ? VISIBLE : INVISIBLE);
            target.setVisibility(on ? VISIBLE : INVISIBLE);
            // Hiding the other tab also makes its isHit false until this tab is released.
            Slider other = this == left ? right : left;
            other.tab.setVisibility(on ? INVISIBLE : VISIBLE);
            if (!on) {
                tab.setTranslationX(0);
                tab.setTranslationY(0);
            }
        }

        void moveBy(float distance) {
            if (horizontal) {
                // Only the coordinate along the bar moves; the other axis stays put.
                tab.setTranslationX(distance);
            } else {
                tab.setTranslationY(distance);
            }
        }
    }

    public interface OnTriggerListener {
        void onTrigger(View v, int whichHandle);

        void onGrabbedStateChange(View v, int grabbedState);
    }
}
