/*
 * Draws a scanning viewfinder: everything outside a frame rectangle is covered in the mask colour,
 * and green L-shaped brackets mark the frame's corners. The constructor reads density, status bar
 * height, a 100dp bottom margin and the display size once, then calls setFrame(0), so nothing is
 * drawn until a caller picks a layout with setFrame. The chosen rectangle is kept in frame and
 * read by both onDraw and getFrame.
 */
package com.nornenix.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.nornenix.common.R;
import com.nornenix.common.tools.DisplayUtil;
import com.nornenix.common.tools.QMUIStatusBarHelper;

public final class FindFrameView extends View {

    private static final String TAG = "FindFrameView";
    /**
     * Thickness in raw pixels of each corner bracket bar; unlike ScreenRate it is not scaled by
     * density.
     */
    private static final int CORNER_WIDTH = 7;
    private Rect frame;
    private Paint paint;
    private int ScreenRate;
    /**
     * botm lifts the frame's bottom edge and toph pushes its top below the status bar, in layouts
     * 1 and 2 only.
     */
    private int botm = 0, toph = 0;
    /**
     * Static, so each new instance overwrites the value every instance draws with.
     */
    private static float density;

    private final int maskColor;

    public Rect getFrame() {
        return frame;
    }

    private Point screenResolution;

    public Point getScreenResolution() {
        return screenResolution;
    }

    public FindFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        //将20dp转换成像素
        ScreenRate = (int) (20 * density);
        botm = DisplayUtil.dip2px(context, 100);
        toph = QMUIStatusBarHelper.getStatusbarHeight(context);
        paint = new Paint();

        maskColor = getResources().getColor(R.color.viewfinder_mask);

        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        Display display = manager.getDefaultDisplay();
        screenResolution = new Point(display.getWidth(), display.getHeight());

        setFrame(0);
    }

    /**
     * Picks a preset layout: 0 clears the frame, 1 to 3 size it from the display; any other value
     * keeps the current frame but still redraws.
     */
    public void setFrame(int i) {
        switch (i) {
            case 0:
                frame = null;
                break;
            case 1:
                int height = screenResolution.y;
                int width = screenResolution.x;
                int leftOffset = (screenResolution.x - width) / 2;
                int topOffset = (screenResolution.y - height) / 6;
                // On a 1080×1920 display: width 1040, height (int)(1040×1.7) = 1768, topOffset
                // (1920−1768)/2 = 76, so the frame runs from x 20 to 1060 and from y 76+toph to
                // 1844−botm.
                width = width - 40;
                height = (int) (width * 1.7);
                topOffset = (screenResolution.y - height) / 2;
                frame = new Rect(20, topOffset + toph, width + 20, topOffset + height - botm);
                break;
            case 2:
                height = screenResolution.y;
                // The left edge is 100 and the right edge is display width minus 100, so the frame
                // is width − 200 wide, while the height is derived from the right-edge value.
                width = screenResolution.x - 100;
                height = (int) (width * 1.6);
                topOffset = (screenResolution.y - height) / 2;
                frame = new Rect(100, topOffset + toph, width, topOffset + height - botm);
                break;
            case 3:
                height = 3 * screenResolution.y / 4;
                // Integer division comes first: a 1440-high frame gives 1440/17 = 84, then 840
                // wide, a 10:17 ratio rounded down.
                width = height / 17 * 10;
                leftOffset = (screenResolution.x - width) / 2;
                topOffset = (screenResolution.y - height) / 4;
                frame = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
                break;

        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a frame the view draws nothing.
        if (frame == null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(16 * density);
            int length = getResources().getString(R.string.scan_text).length();
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * density);
        int length = getResources().getString(R.string.scan_text).length();

        // Four mask bands sit above, left of, right of and below the frame; the +1 offsets leave
        // the frame's right and bottom pixel lines unmasked.
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // Two bars per corner form each L, ScreenRate long and CORNER_WIDTH thick, lying inside
        // the frame.
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame.left, frame.top, frame.left + ScreenRate, frame.top + CORNER_WIDTH, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + ScreenRate, paint);
        canvas.drawRect(frame.right - ScreenRate, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + ScreenRate, paint);
        canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + ScreenRate, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - ScreenRate, frame.left + CORNER_WIDTH, frame.bottom, paint);
        canvas.drawRect(frame.right - ScreenRate, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - ScreenRate, frame.right, frame.bottom, paint);
    }

}
