/*
 * Drives the shared widgets on one Robolectric activity. It checks CropImageView's points,
 * full-image toggle and clamped dragging, and PinchImageView's double-tap zoom and reset. It also
 * checks that a cancelable LoadingDialog closes on back and that DatePickerDialog returns its
 * start date but caps a later one at today. Touches are given in view pixels, while crop points
 * are in bitmap pixels.
 */
package com.nornenix.common.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nornenix.common.R;
import com.nornenix.common.tools.LoadingDialog;
import com.nornenix.common.views.picker.DatePickerDialog;
import com.nornenix.common.views.picker.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void cropFrameKeepsTheScreensPointsAndStaysOnTheBitmap() {
        CropImageView view = new CropImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Fitted at scale 2: the bitmap fills view y 100 to 300.
        view.layout(0, 0, 400, 400);
        view.setDragLimit(true);
        // These are bitmap coordinates. At scale 2 with the bitmap starting at view y 100, bitmap
        // (x, y) sits at view (2x, 2y + 100).
        Point[] detected = {new Point(10, 10), new Point(190, 10), new Point(190, 90), new Point(10, 90)};
        view.setCropPoints(detected);
        view.setEdgeMidPoints();

        // The clip screen's full-image toggle: keep the frame, show the whole bitmap, go back.
        Point[] kept = view.getCropPoints();
        view.setFullImgCrop();
        assertArrayEquals(new Point[]{new Point(0, 0), new Point(200, 0), new Point(200, 100), new Point(0, 100)},
                view.getCropPoints());
        view.setCropPoints(kept);
        assertArrayEquals(detected, view.getCropPoints());

        // The left-top corner dragged off the image stops at its edge.
        drag(view, 20, 120, -50, 50);
        assertEquals(new Point(0, 0), view.getCropPoints()[0]);
        // The top edge's middle handle, now at bitmap (95, 5), moves both of its corners.
        drag(view, 190, 110, 190, 130);
        assertEquals(new Point(0, 10), view.getCropPoints()[0]);
        assertEquals(new Point(190, 20), view.getCropPoints()[1]);
    }

    /**
     * One move event carries the whole displacement, with the down, move and up events 10 ms
     * apart.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void doubleTapZoomsToMaxScaleAroundThePointAndResetFitsAgain() {
        PinchImageView view = new PinchImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 200, 200);
        view.setMaxScale(1.5f);

        // The bitmap is fitted at scale 2, so max scale 1.5 gives 2 × 1.5 = 3 on the matrix.
        view.doubleTap(50, 50);
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        assertEquals(3f, v[Matrix.MSCALE_X], 0.001f);
        // (50, 50) stays where it was.
        assertEquals(-25f, v[Matrix.MTRANS_X], 0.001f);
        assertEquals(-25f, v[Matrix.MTRANS_Y], 0.001f);

        // Reset returns to the fitted scale 2 with no offset, since a 100-pixel square at scale 2
        // fills the 200-pixel view exactly.
        view.reset();
        view.getImageMatrix().getValues(v);
        assertEquals(2f, v[Matrix.MSCALE_X], 0.001f);
        assertEquals(0f, v[Matrix.MTRANS_X], 0.001f);
    }

    @Test
    public void cancelableLoadingDialogClosesOnBack() {
        // The last argument makes the dialog cancelable, which is what lets back close it.
        LoadingDialog dialog = new LoadingDialog(activity, R.style.loading_dialog, "loading", true);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle(); // attaches its window
        // Android's Dialog cancels on the back key's up event after tracking its down event, so
        // both are sent.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void datePickerStartsAtTheGivenDateAndGoesNoLaterThanToday() {
        List<int[]> picked = new ArrayList<>();
        List<Integer> today = DateUtil.getDateForString(DateUtil.getToday());
        // As the OCR adapters set it: positions (value less 1), capped at today.
        Dialog dialog = picker(picked, 2019, 6, 1, today).create();
        dialog.show();
        dialog.findViewById(R.id.siit_picker_ok).performClick();
        // The listener receives the calendar values, not the zero-based positions the builder was
        // given.
        assertArrayEquals(new int[]{2019, 6, 1}, picked.get(0));

        // December 31 of this year is later than today on every day but the last one, so the
        // picker lands on today's date.
        dialog = picker(picked, today.get(0), 12, 31, today).create();
        dialog.show();
        dialog.findViewById(R.id.siit_picker_ok).performClick();
        assertArrayEquals(new int[]{today.get(0), today.get(1), today.get(2)}, picked.get(1));
    }

    private DatePickerDialog.Builder picker(List<int[]> picked, int year, int month, int day, List<Integer> max) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(activity);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Each OK click appends one date, so index 0 and index 1 follow the order of the
                // two dialogs.
                picked.add(date);
            }

            @Override
            public void onCancel() {
            }
        }).setSelectYear(year - 1).setSelectMonth(month - 1).setSelectDay(day - 1);
        // The maximum is set as calendar values, while the start date above is set as positions.
        builder.setMaxYear(max.get(0));
        builder.setMaxMonth(max.get(1));
        builder.setMaxDay(max.get(2));
        return builder;
    }
}
