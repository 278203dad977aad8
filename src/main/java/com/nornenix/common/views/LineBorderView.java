/*
 * Draws a four-point outline, a white stroke over a translucent white fill, on top of an image
 * shown rotated by 90 degrees. setPoint stores eight ints as (x, y) pairs in bitmap coordinates
 * together with the bitmap size and redraws; onDraw maps them onto the canvas.
 */
package com.nornenix.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.common.tools.PLog;

public class LineBorderView extends View {

    private int[] IPRet;
    private float[] FPRet = new float[8];
    private float scale = 0;
    private int bmwidth = 0;
    private int bmheight = 0;

    public LineBorderView(Context context) {
        this(context, null);
    }

    public LineBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (IPRet == null || IPRet.length != 8) {
            return;
        }
        Paint p = new Paint();
        p.setColor(Color.WHITE);// 设置白色
        p.setStyle(Style.STROKE);
        p.setStrokeWidth(6);

        Path path = new Path();
        PLog.i(canvas.getWidth() + " canvas  " + canvas.getHeight());
        PLog.i(bmwidth + " bitmapwh  " + bmheight);
        // Width and height swap because of the 90° rotation: canvas width lines up with bitmap
        // height.
        final float sx = (float) canvas.getWidth() / bmheight;
        final float sy = (float) canvas.getHeight() / bmwidth;
        int h = canvas.getHeight();
        int w = canvas.getWidth();

        // Scales x of points 0 and 4 by sy and shifts 2 and 6 by the same distance: with sy 0.5,
        // an x of 100 becomes 50 and its paired x of 300 becomes 350.
        if (canvas.getHeight() < bmwidth) {
            FPRet[0] = IPRet[0] * sy;
            FPRet[2] = IPRet[2] + ((IPRet[0] - IPRet[0] * sy));

            FPRet[4] = IPRet[4] * sy;
            FPRet[6] = IPRet[6] + ((IPRet[4] - IPRet[4] * sy));
        }

        // Likewise divides y of points 1 and 3 by sy and offsets 7 and 5 by how far those moved.
        if (sy > sx) {
            FPRet[1] = IPRet[1] / sy;
            FPRet[7] = IPRet[7] + ((IPRet[1] - IPRet[1] / sy));

            FPRet[3] = IPRet[3] / sy;
            FPRet[5] = IPRet[5] + ((IPRet[3] - IPRet[3] / sy));
        }

        // Visits the stored points in the order first, second, fourth, third.
        path.moveTo((int) FPRet[0], (int) FPRet[1]);
        path.lineTo((int) FPRet[2], (int) FPRet[3]);
        path.lineTo((int) FPRet[6], (int) FPRet[7]);
        path.lineTo((int) FPRet[4], (int) FPRet[5]);
        path.lineTo((int) FPRet[0], (int) FPRet[1]);
        path.close();
        Paint p1 = new Paint();
        p1.setColor(Color.parseColor("#2fffffff"));
        p1.setStyle(Style.FILL);
        // Combined effect: bitmap point (x, y) lands at canvas (width − y·sx, x·sy).
        canvas.translate(canvas.getWidth(), 0);
        canvas.scale(sx, sy);
        canvas.rotate(90);
        canvas.drawPath(path, p);
        canvas.drawPath(path, p1);
    }

    public void turnLine() {
        this.invalidate();
    }

    /**
     * points must hold at least eight values; the array is kept by reference, and FPRet is reset
     * from it so earlier adjustments are dropped.
     */
    public void setPoint(int[] points, int width, int height, float scale) {
        this.IPRet = points;
        this.bmheight = height;
        this.bmwidth = width;
        this.scale = scale;
        FPRet[1] = IPRet[1];
        FPRet[3] = IPRet[3];
        FPRet[5] = IPRet[5];
        FPRet[7] = IPRet[7];
        FPRet[0] = IPRet[0];
        FPRet[2] = IPRet[2];
        FPRet[6] = IPRet[6];
        FPRet[4] = IPRet[4];
        invalidate();
    }

}
