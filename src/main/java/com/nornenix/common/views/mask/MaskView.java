/*
 * Paints a translucent black shade over the whole view with a rectangular hole in it, then
 * outlines the hole in white. getMaskRect works out the hole on every draw from the requested size
 * and the current view size, so a resize or a setMaskSize call moves it with no other state to
 * update.
 */
package com.nornenix.common.views.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera preview outside a frame centred in the view. The frame is the whole view
 * until setMaskSize gives it a size. It draws no scan line: setShowScanLine keeps the screen's
 * "off".
 */
public class MaskView extends View {

    /**
     * Zero or less means unset: that side of the frame takes the view's full size.
     */
    private int maskWidth, maskHeight;
    private boolean showScanLine = true;
    private final Paint maskPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(150, 0, 0, 0));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setShowScanLine(boolean showScanLine) {
        this.showScanLine = showScanLine;
    }

    public void setMaskSize(int width, int height) {
        maskWidth = width;
        maskHeight = height;
        invalidate();
    }

    /**
     * The frame in this view's pixels.
     */
    public RectF getMaskRect() {
        // A size larger than the view is clamped: in a 1080-pixel-wide view, 1200 gives a width of
        // 1080 and left 0, while 800 gives left 140.
        int w = maskWidth > 0 ? Math.min(maskWidth, getWidth()) : getWidth();
        int h = maskHeight > 0 ? Math.min(maskHeight, getHeight()) : getHeight();
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getMaskRect();
        Path outside = new Path();
        // With EVEN_ODD the inner rectangle lies inside both shapes, so it is left unfilled and
        // the preview shows through.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(rect, Path.Direction.CW);
        canvas.drawPath(outside, maskPaint);
        canvas.drawRect(rect, linePaint);
    }
}
