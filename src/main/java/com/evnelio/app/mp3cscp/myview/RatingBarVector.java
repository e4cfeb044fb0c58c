/*
 * A rating bar that accepts any progress drawable, including vectors, and redraws each star as a
 * rounded tile. At construction, tintProgress runs the drawable tree through wrapDrawable, which
 * recursively rebuilds layers and rasterizes non-bitmap drawables. It fills each leaf with a
 * horizontally repeating bitmap shader and clips the progress layers. The first bitmap found is
 * kept so onMeasure can size the bar as one star width per star.
 */
package com.evnelio.app.mp3cscp.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.graphics.drawable.WrappedDrawable;
import androidx.core.view.ViewCompat;

import com.evnelio.app.mp3cscp.R;

public class RatingBarVector extends AppCompatRatingBar {

    /**
     * First bitmap met while wrapping; onMeasure uses its width as one star's width, and it stays
     * null until wrapDrawable reaches a bitmap.
     */
    private Bitmap bitmap;

    public RatingBarVector(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ratingBarStyle);
    }

    public RatingBarVector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tintProgress();
    }

    /**
     * Rasterizes a drawable at its intrinsic size so it can feed a BitmapShader; a drawable with
     * no intrinsic size (-1) would make createBitmap throw.
     */
    private BitmapDrawable toBitmapDrawable(Drawable drawable) {
        final Bitmap bitmap = Bitmap
                .createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas bitCanvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitCanvas.getWidth(), bitCanvas.getHeight());
        drawable.draw(bitCanvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    private void tintProgress() {
        // The cast holds only when the original progress drawable is a LayerDrawable, since that
        // branch is the only one returning a new LayerDrawable; false leaves the top level
        // unclipped.
        LayerDrawable drawable = (LayerDrawable) wrapDrawable(this.getProgressDrawable(), false);

        // The progress drawable must contain layers with these ids. Background gets a neutral
        // tint and progress the primary color, so the clipped progress stays visible.
        drawable.findDrawableByLayerId(android.R.id.background)
                .setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);
        drawable.findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        this.setProgressDrawable(drawable);
    }

    // Rebuilds the drawable tree so that bitmap layers are tiled per star and progress layers are clipped
    private Drawable wrapDrawable(final Drawable drawable, final boolean isProgress) {
        // Wrappers are kept and only their inner drawable is replaced, with the same isProgress
        // flag passed down.
        if (drawable instanceof WrappedDrawable) {
            WrappedDrawable wrapped = (WrappedDrawable) drawable;

            Drawable inner = wrapped.getWrappedDrawable();
            if (inner != null) {
                wrapped.setWrappedDrawable(wrapDrawable(inner, isProgress));
            }
            return drawable;
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;

            final int numberOfLayers = layerDrawable.getNumberOfLayers();
            Drawable[] wrappedLayers = new Drawable[numberOfLayers];

            for (int i = 0; i < numberOfLayers; i++) {
                int id = layerDrawable.getId(i);

                // Only progress and secondaryProgress layers are clipped, so the background layer
                // always shows every star.
                wrappedLayers[i] = wrapDrawable(layerDrawable.getDrawable(i),
                        id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }

            LayerDrawable newLayerDrawable = new LayerDrawable(wrappedLayers);

            // Ids are copied so findDrawableByLayerId in tintProgress still finds the background
            // and progress layers.
            for (int i = 0; i < numberOfLayers; i++) {
                newLayerDrawable.setId(i, layerDrawable.getId(i));
            }
            return newLayerDrawable;
        } else if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            final Bitmap bitmap = bitmapDrawable.getBitmap();

            // Later bitmaps don't replace the first one.
            if (this.bitmap == null) {
                this.bitmap = bitmap;
            }

            final Drawable shapeDrawable = new ShapeDrawable(getDrawableShape());

            // REPEAT tiles the star across the width once per star; for example, a 48px star fills
            // 240px as five copies, while CLAMP stretches edge pixels vertically.
            final BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            ((ShapeDrawable) shapeDrawable).getPaint().setShader(bitmapShader);
            ((ShapeDrawable) shapeDrawable).getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());

            // A ClipDrawable reveals its content from the left in proportion to its level, which
            // lets progress layers show partial stars.
            return isProgress ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;

        } else {
            // Anything else, such as a vector, is rasterized first and then goes through the
            // bitmap branch.
            return wrapDrawable(toBitmapDrawable(drawable), isProgress);
        }
    }

    private Shape getDrawableShape() {
        // Eight radii, an x and y pair for each corner, all 5px, round the outline of each star
        // tile.
        final float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        return new RoundRectShape(roundedCorners, null, null);
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bitmap != null) {
            // Width is one bitmap width per star, e.g. a 48px star times 5 stars asks for 240px,
            // resolved against the parent's spec; height stays as the superclass measured it.
            int w = bitmap.getWidth() * getNumStars();
            int h = getMeasuredHeight();
            setMeasuredDimension(ViewCompat.resolveSizeAndState(w, widthMeasureSpec, 0), h);
        }
    }

}
