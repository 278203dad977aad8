package com.nornenix.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with a four-corner crop frame on it. The corners are in the
 * bitmap's own pixels, in the order left-top, right-top, right-bottom, left-bottom; the user drags
 * a corner, or an edge's middle handle to move that edge.
 * The screen finds the corners itself and hands them in with setCropPoints, so the view scans
 * nothing and shows no magnifier: setAutoScanEnable and setShowMagnifier take the screen's "off".
 * It draws no guide lines and no shade outside the frame: setShowGuideLine and setMaskAlpha keep
 * what the screen gives, which is off.
 */
public class CropImageView extends ImageView {

    /**
     * Four corners in bitmap pixels, or null until set; drawing and touch do nothing without them.
     */
    private Point[] cropPoints;
    /**
     * Null until setEdgeMidPoints is called; from then on they are rebuilt on each frame change.
     */
    private Point[] edgeMidPoints;
    private int bmpW, bmpH;
    private boolean showGuideLine = true;
    private boolean dragLimit = true;
    private int maskAlpha = 86;
    private final float handleRadius;
    // Index of the dragged handle: 0-3 a corner, 4-7 the middle of the edge that starts there.
    private int dragging = -1;
    private float lastX, lastY;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 10 * density;
        linePaint.setColor(Color.rgb(0, 200, 255));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.rgb(0, 200, 255));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A new bitmap of the same size (the brightness preview) keeps the frame where it is.
        super.setImageBitmap(bm);
        // A null bitmap makes the size 0, which stops drawing and dragging; the corners are kept.
        bmpW = bm == null ? 0 : bm.getWidth();
        bmpH = bm == null ? 0 : bm.getHeight();
    }

    public void setShowGuideLine(boolean showGuideLine) {
        this.showGuideLine = showGuideLine;
    }

    /**
     * true keeps dragged points inside the bitmap.
     */
    public void setDragLimit(boolean dragLimit) {
        this.dragLimit = dragLimit;
    }

    public void setAutoScanEnable(boolean enable) {
    }

    public void setShowMagnifier(boolean showMagnifier) {
    }

    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
    }

    /**
     * A copy, so the screen can keep it while the frame changes.
     */
    public Point[] getCropPoints() {
        // Null when no frame has been set.
        return copy(cropPoints);
    }

    public void setCropPoints(Point[] points) {
        // Copied so dragging never changes the caller's Points; drawing reads four of them.
        cropPoints = copy(points);
        invalidate();
    }

    /**
     * The frame becomes the whole bitmap.
     */
    public void setFullImgCrop() {
        // Corners sit on bmpW and bmpH, one past the last pixel, the same bounds moveTo clamps to.
        cropPoints = new Point[]{new Point(0, 0), new Point(bmpW, 0), new Point(bmpW, bmpH), new Point(0, bmpH)};
        if (edgeMidPoints != null) {
            setEdgeMidPoints();
        }
        invalidate();
    }

    /**
     * Puts a handle in the middle of each edge of the current frame.
     */
    public void setEdgeMidPoints() {
        if (cropPoints == null) {
            return;
        }
        edgeMidPoints = new Point[4];
        for (int i = 0; i < 4; i++) {
            Point a = cropPoints[i];
            Point b = cropPoints[(i + 1) % 4];
            // Integer halves: corners at x 0 and 5 give a handle at 2.
            edgeMidPoints[i] = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
        }
        invalidate();
    }

    private static Point[] copy(Point[] points) {
        if (points == null) {
            return null;
        }
        Point[] out = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            out[i] = new Point(points[i]);
        }
        return out;
    }

    // Bitmap-to-view mapping of FIT_CENTER: one scale, the bitmap centred.
    private float scale() {
        // Example: a 1000x500 bitmap in a 500x500 view gives 0.5, drawn 500x250 from y 125.
        // Callers check the size first, so this never divides by zero.
        return Math.min((float) getWidth() / bmpW, (float) getHeight() / bmpH);
    }

    private float viewX(float x) {
        return (getWidth() - bmpW * scale()) / 2 + x * scale();
    }

    private float viewY(float y) {
        return (getHeight() - bmpH * scale()) / 2 + y * scale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before corners and a bitmap are set.
        if (cropPoints == null || bmpW == 0 || bmpH == 0) {
            return;
        }
        Path frame = new Path();
        frame.moveTo(viewX(cropPoints[0].x), viewY(cropPoints[0].y));
        for (int i = 1; i < 4; i++) {
            frame.lineTo(viewX(cropPoints[i].x), viewY(cropPoints[i].y));
        }
        frame.close();
        canvas.drawPath(frame, linePaint);
        for (Point p : cropPoints) {
            canvas.drawCircle(viewX(p.x), viewY(p.y), handleRadius, handlePaint);
        }
        if (edgeMidPoints != null) {
            for (Point p : edgeMidPoints) {
                canvas.drawCircle(viewX(p.x), viewY(p.y), handleRadius / 2, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropPoints == null || bmpW == 0 || bmpH == 0) {
            return super.onTouchEvent(event);
        }
        // Touches in bitmap pixels.
        float x = (event.getX() - viewX(0)) / scale();
        float y = (event.getY() - viewY(0)) / scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are found in view pixels, so the grab distance is the same whatever the
                // scale.
                dragging = nearestHandle(event.getX(), event.getY());
                lastX = x;
                lastY = y;
                // A miss returns false, so the touch goes to the views behind and the rest of that
                // gesture does not come here.
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) {
                    return false;
                }
                if (dragging < 4) {
                    moveTo(cropPoints[dragging], x, y);
                } else {
                    int i = dragging - 4;
                    Point a = cropPoints[i];
                    Point b = cropPoints[(i + 1) % 4];
                    // An edge moves by the finger's step, both corners alike; with dragLimit a
                    // corner held at the border stops while the other goes on, so the edge can
                    // tilt.
                    moveTo(a, a.x + x - lastX, a.y + y - lastY);
                    moveTo(b, b.x + x - lastX, b.y + y - lastY);
                }
                // The unclamped finger position, so the next step is measured from the finger.
                lastX = x;
                lastY = y;
                if (edgeMidPoints != null) {
                    setEdgeMidPoints();
                }
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragging = -1;
                return true;
        }
    }

    private void moveTo(Point p, float x, float y) {
        if (dragLimit) {
            // Bounds are inclusive: 0 to bmpW and 0 to bmpH.
            x = Math.max(0, Math.min(bmpW, x));
            y = Math.max(0, Math.min(bmpH, y));
        }
        p.set(Math.round(x), Math.round(y));
    }

    private int nearestHandle(float vx, float vy) {
        int found = -1;
        // Only handles within three radii of the touch count; the nearest wins, and on a tie the
        // lower index, a corner before a mid-point.
        float best = handleRadius * 3;
        for (int i = 0; i < 8; i++) {
            Point p = i < 4 ? cropPoints[i] : edgeMidPoints == null ? null : edgeMidPoints[i - 4];
            if (p == null) {
                continue;
            }
            float d = (float) Math.hypot(viewX(p.x) - vx, viewY(p.y) - vy);
            if (d < best) {
                best = d;
                found = i;
            }
        }
        return found;
    }
}
