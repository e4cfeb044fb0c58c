/*
 * A circular knob that turns over 0 to 270 degrees and maps that angle to a value from 0 to
 * maxValue. Touch drags become angle steps in onTouchEvent. notifyListener turns the angle into an
 * integer value and reports it only when it changes. onDraw paints a white wedge sized by the
 * angle, then the knob bitmap rotated by the same angle. setProgress goes the other way, from
 * value to angle. onMeasure rescales the bitmap to the measured size.
 */
package com.evnelio.app.mp3cscp.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnelio.app.mp3cscp.R;

public class RoundedKnob extends ImageView {

    public interface OnProgressChangedListener {
        public void onProgressChanged(int volume);
    }

    /**
     * Updated only by setProgress, or by a drag while a listener is set.
     */
    private int currentValue;
    private int maxValue;
    private OnProgressChangedListener listener;
    private float angle = 0;
    private float theta_old = 0;
    /**
     * Defaults used until onMeasure supplies the real size; getTheta and the rotation centre
     * depend on them.
     */
    private float width = 150, height = 150;
    private RectF bounds = new RectF();
    private Paint paint = new Paint();
    Matrix matrix = new Matrix();
    /**
     * Mirrors setClickable; while false, touches are consumed but ignored.
     */
    private boolean isClickAble = true;

    Bitmap bitmap;

    public RoundedKnob(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressChangedListener) {
        listener = progressChangedListener;

    }

    public RoundedKnob(Context context) {
        this(context, null, 0);
    }

    public RoundedKnob(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        isClickAble = clickable;
    }

    /**
     * Returns the touch angle around the view centre in degrees, from 0 to 360. With y growing
     * downward, a point right of centre gives 0 and a point below centre gives 90.
     */
    private float getTheta(float x, float y) {
        float cx = x - width / 2.0f;
        float cy = y - height / 2.0f;
        float length = (float) Math.sqrt(cx * cx + cy * cy);
        float nx = cx / length;
        float ny = cy / length;

        // atan2 of the unit vector gives the same angle as atan2(cy, cx).
        float theta = (float) Math.atan2(ny, nx);

        final float rad2deg = (float) (180.0 / Math.PI);
        float theta2 = theta * rad2deg;

        if (theta2 < 0) {
            theta2 += 360.0;
        }
        return theta2;
    }

    /**
     * Loads the knob image at the default 150x150 so it can be drawn before the first measure.
     */
    public void initialize() {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_eq_knob);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height,
                true);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickAble) {
            int action = event.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            if (actionCode == MotionEvent.ACTION_DOWN) {
                float curX = event.getX(0);
                float curY = event.getY(0);
                theta_old = getTheta(curX, curY);
            } else if (actionCode == 2) {
                invalidate();
                float curX = event.getX(0);
                float curY = event.getY(0);
                float theta_new = getTheta(curX, curY);
                float delta_theta = theta_new - theta_old;
                // Wraps the change into -180 to 180 so crossing 0 degrees counts as a small step.
                // Example: old 350, new 10 gives -340, then +20.
                if (delta_theta > 180) {
                    delta_theta -= 360;
                } else if (delta_theta < -180) {
                    delta_theta += 360;
                }
                theta_old = theta_new;

                // Only the direction is used, so each move event turns the knob by exactly 3
                // degrees, however fast the drag is.
                int direction = delta_theta > 0 ? 1 : (delta_theta < 0 ? -1 : 0);

                float temp = angle;
                angle += (float) (direction * 3);
                // keep the knob inside its 0..270 range
                if (!(angle >= 0 && angle <= 270))
                    angle = temp;
                if (angle > 360)
                    angle -= 360;
                if (angle < -360)
                    angle += 360;
                notifyListener(angle);

            }
        }
        // Always consumes the event so the gesture keeps arriving here.
        return true;
    }

    private void notifyListener(float currentAngle) {
        if (listener != null) {
            int temp = getCurrentVaule(currentAngle);

            // Repeated events that round to the same integer do not call the listener again.
            if (currentValue != temp) {
                currentValue = temp;
                listener.onProgressChanged(currentValue);
            }
        }

    }

    /**
     * Scales the angle linearly and truncates. Example with maxValue 100: 135 degrees gives 50,
     * and 269 degrees gives 99.
     */
    private int getCurrentVaule(float currentAngle) {
        float percentOnAngle = currentAngle / 270;
        float percentOnBar = maxValue * percentOnAngle;
        return (int) percentOnBar;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas c) {
        // The wedge is filled white inside bounds, with a sweep that grows with angle.
        c.drawArc(bounds, 131, angle + 4, true, paint);

        matrix.reset();
        // Rotates about the view centre so the bitmap turns in place.
        matrix.postRotate(angle, width / 2, height / 2);

        super.onDraw(c);

        c.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure spec sizes are used as given; bounds and the bitmap follow them so drawing
        // fills the view.
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);
        bounds.set(0, 0, width, height);
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_eq_knob);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height,
                true);
    }

    public int getMax() {
        return maxValue;
    }

    public void setMax(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getProgress() {
        return currentValue;
    }

    /**
     * Expects a positive maxValue from setMax first. Example: 50 of 100 gives a ratio of 0.5 and
     * an angle of 135.
     */
    public void setProgress(int currentValue) {
        this.currentValue = currentValue;
        float percentageOnBar = (float) currentValue / maxValue;
        // view rotate range is 270
        angle = 270 * percentageOnBar;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }
}
