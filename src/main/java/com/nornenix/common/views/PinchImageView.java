package com.nornenix.common.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that the user can pinch, drag and double-tap to zoom. Zoom counts
 * from the fitted size (1) up to MAX_SCALE; the image never leaves a gap it can cover.
 */
public class PinchImageView extends ImageView {

    /**
     * Largest zoom, 1 being the fitted image. Screens set it directly or through setMaxScale.
     */
    public float MAX_SCALE = 4f;

    // The user's zoom and pan, applied after the fit.
    private Matrix outer;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outer = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float s = currentScale();
                // Holds the zoom between 1 and MAX_SCALE; the min and max pairs keep the bounds in
                // order even when MAX_SCALE is below 1.
                float target = Math.max(Math.min(1f, MAX_SCALE), Math.min(s * detector.getScaleFactor(), Math.max(1f, MAX_SCALE)));
                // Scaling by target / s around the fingers' focus keeps that point under them.
                outer.postScale(target / s, target / s, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                outer.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTap(e.getX(), e.getY());
                return true;
            }
        });
        apply();
    }

    public void setMaxScale(float maxScale) {
        MAX_SCALE = maxScale;
    }

    /**
     * Back to the fitted image.
     */
    public void reset() {
        outer.reset();
        apply();
    }

    /**
     * Zooms to MAX_SCALE around the view point (x, y), or back to the fitted size when already
     * there.
     */
    public void doubleTap(float x, float y) {
        float s = currentScale();
        // The 0.01 slack treats float drift as already at MAX_SCALE, so the next double tap goes
        // back to 1.
        float target = s < MAX_SCALE - 0.01f ? MAX_SCALE : 1f;
        outer.postScale(target / s, target / s, x, y);
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call this before outer is made.
        if (outer != null) {
            reset();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        reset();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A zoomed image keeps the drag from the pager around it.
        if (getParent() != null) {
            // Above 1.01 the parent may not take the drag; at the fitted size it may page.
            getParent().requestDisallowInterceptTouchEvent(currentScale() > 1.01f);
        }
        // Always consumed, so the detectors see the whole gesture.
        return true;
    }

    private float currentScale() {
        float[] v = new float[9];
        outer.getValues(v);
        // outer only scales evenly and translates, so its x scale is the zoom.
        return v[Matrix.MSCALE_X];
    }

    /**
     * Fit times zoom as the image matrix, with the pan held so that the image covers the view
     * where it is big enough, and is centred where it is not.
     */
    private void apply() {
        Drawable d = getDrawable();
        // Nothing to fit before layout or for a drawable without a size, such as a plain colour.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        Matrix m = new Matrix(fit);
        m.postConcat(outer);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);
        float dx = shift(r.left, r.right, getWidth());
        float dy = shift(r.top, r.bottom, getHeight());
        // The correction goes into outer too, so the next gesture starts from the held position.
        outer.postTranslate(dx, dy);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // Narrower than the view: centred. Example: 300 wide at left 50 in a 500 view shifts
            // by 50, to 100..400.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // Wider than the view: a gap at the start is closed first, then one at the end.
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
