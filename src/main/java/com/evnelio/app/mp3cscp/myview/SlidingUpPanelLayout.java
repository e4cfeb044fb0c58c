/*
 * Lays out two children and moves the second one, the panel, over the first by a slide offset
 * between 0 and 1. onMeasure works out collapsedHeight from the drag view. onLayout, panelTop and
 * the touch code all read that value, so the drag view has to be set and measured before dragging
 * behaves. A touch that starts on the drag view becomes a drag once it moves vertically past the
 * touch slop. Each move then sets the offset from its value at touch down, and release settles at
 * the nearer end. Listeners hear every offset change, and each settle also reports expanded or
 * collapsed.
 */
package com.evnelio.app.mp3cscp.myview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the main content, and a panel that slides up over it. Collapsed, the panel shows
 * only its drag view at the bottom; expanded, it fills the layout. Dragging the drag view moves the
 * panel, and a tap on it toggles the two states.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private View dragView;
    /**
     * When true, a touch down on the drag view is not intercepted, so the drag view's children can
     * take taps; the layout takes the touch over only once it moves past the slop.
     */
    private boolean dragViewTouchEvents;
    private boolean slidingEnabled = true;
    private PanelSlideListener listener;
    /** 0 collapsed, 1 expanded. */
    private float slideOffset;
    private int collapsedHeight;
    /**
     * Vertical travel in pixels a touch must exceed before it counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Each move adds its finger travel to this starting offset rather than to the running offset,
     * so rounding does not build up over many move events.
     */
    private float downOffset;
    private boolean downOnDragView;
    /**
     * Decides what release means: after a drag the panel settles at the nearer end, and without
     * one the touch counts as a tap that toggles the panel.
     */
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setDragView(View view) {
        dragView = view;
        // collapsedHeight comes from the drag view's measured height, so a new drag view needs a
        // fresh measure and layout.
        requestLayout();
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener l) {
        listener = l;
    }

    public boolean isPanelExpanded() {
        // Exact comparison: after a touch is released the offset is always exactly 0 or 1, but
        // during a drag it passes through the values in between, which count as not expanded.
        return slideOffset == 1f;
    }

    public void expandPanel() {
        settle(1f);
    }

    public void collapsePanel() {
        settle(0f);
    }

    private View panel() {
        // The panel is the second child; with fewer children it is null and the panel-moving code
        // does nothing.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void settle(float offset) {
        // The listener hears onPanelSlide from setOffset first, then expanded or collapsed; any
        // target other than exactly 1 is reported as collapsed.
        setOffset(offset);
        if (listener != null && panel() != null) {
            if (offset == 1f) {
                listener.onPanelExpanded(panel());
            } else {
                listener.onPanelCollapsed(panel());
            }
        }
    }

    private void setOffset(float offset) {
        // A drag past either end is held at 0 or 1.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        View panel = panel();
        // Before the first layout the height is 0, so only the offset is stored and onLayout
        // places the panel from it later.
        if (panel != null && getHeight() > 0) {
            // Moves the panel by the difference between its wanted and current top, without
            // another layout pass.
            panel.offsetTopAndBottom(panelTop(getHeight()) - panel.getTop());
            invalidate();
        }
        if (listener != null && panel != null) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        View panel = panel();
        collapsedHeight = 0;
        if (panel != null) {
            // The panel is measured at the full height so that, when expanded, it covers the whole
            // layout.
            panel.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Read after the panel is measured, so a drag view inside the panel already has its
            // height here.
            collapsedHeight = dragView != null ? dragView.getMeasuredHeight() : 0;
        }
        if (getChildCount() > 0) {
            // The content's height leaves out the collapsed strip so the drag view never sits over
            // it; the max keeps the size from going negative when the drag view is taller than the
            // layout.
            getChildAt(0).measure(exactWidth,
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - collapsedHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height - collapsedHeight);
        }
        View panel = panel();
        if (panel != null) {
            int top = panelTop(height);
            // The panel keeps its full height and only its top moves; whatever does not fit lies
            // below the layout's bottom edge.
            panel.layout(0, top, width, top + height);
        }
    }

    private int panelTop(int height) {
        int range = height - collapsedHeight;
        // Offset 0 gives range, leaving only the drag strip in view; offset 1 gives 0. For a
        // height of 1000 and a strip of 100, offset 0.25 gives 900 - 225 = 675.
        return (int) (range - slideOffset * range);
    }

    private boolean isOverDragView(float x, float y) {
        // With no drag view, a hidden one or no panel, no touch ever counts as over the drag view,
        // so no drag can start.
        if (dragView == null || dragView.getVisibility() != VISIBLE || panel() == null) {
            return false;
        }
        Rect rect = new Rect();
        dragView.getDrawingRect(rect);
        // Converts the drag view's own rectangle into this layout's coordinates so it can be
        // compared with the event's x and y.
        offsetDescendantRectToMyCoords(dragView, rect);
        return rect.contains((int) x, (int) y);
    }

    /** Notes where a touch went down and whether it landed on the drag view. */
    private void recordDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = slideOffset;
        dragging = false;
        downOnDragView = isOverDragView(downX, downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(ev);
                // Without drag-view touch events the drag view's children never see the touch.
                return downOnDragView && !dragViewTouchEvents;
            case MotionEvent.ACTION_MOVE:
                // Only vertical travel counts; a sideways swipe is left to the children.
                if (downOnDragView && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Setting dragging here lets the first move that reaches onTouchEvent move the
                    // panel at once.
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        // The panel's travel in pixels between the two ends.
        int range = getHeight() - collapsedHeight;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(ev);
                // Returning false for a touch down elsewhere leaves the rest of that gesture to
                // other views.
                return downOnDragView;
            case MotionEvent.ACTION_MOVE:
                if (!downOnDragView || range <= 0) {
                    return false;
                }
                if (dragging || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Moving the finger up by range pixels adds 1. With range 900, a touch down at
                    // y 800 on offset 0 and the finger now at 350, the offset is 450 / 900 = 0.5.
                    setOffset(downOffset + (downY - ev.getY()) / range);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!downOnDragView) {
                    return false;
                }
                if (dragging) {
                    // Past halfway the panel expands, otherwise it collapses.
                    settle(slideOffset > 0.5f ? 1f : 0f);
                } else {
                    // No drag happened, so the touch is a tap: it plays the click sound and flips
                    // the state.
                    playSoundEffect(SoundEffectConstants.CLICK);
                    settle(isPanelExpanded() ? 0f : 1f);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still settles at the nearer end; a cancelled tap changes
                // nothing.
                if (dragging) {
                    settle(slideOffset > 0.5f ? 1f : 0f);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }
}
