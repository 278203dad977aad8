package com.nornenix.common.tools.scan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDetectionPropertiesTest {

    /** As SiitActivityCamera builds it from a 1920x1080 frame and the detected corners. */
    private static ImageDetectionProperties detect(int left, int top, int right, int bottom) {
        double width = right - left;
        double height = bottom - top;
        return new ImageDetectionProperties(1080, 1920, height, width, 1920.0 * 1080,
                (float) (width * height), new Point(left, top), new Point(right, top),
                new Point(right, bottom), new Point(left, bottom));
    }

    @Test
    public void cameraHintsFollowTheDocumentsSizeAndPlace() {
        ImageDetectionProperties good = detect(300, 150, 1600, 950);
        assertFalse(good.isDetectedAreaBeyondLimits());
        assertFalse(good.isDetectedAreaBelowLimits());
        assertFalse(good.isDetectedAreaAboveLimit());
        assertFalse(good.isDetectedWidthAboveLimit());
        assertFalse(good.isDetectedHeightAboveLimit());
        assertFalse(good.isEdgeTouching());

        assertTrue(detect(900, 500, 1100, 600).isDetectedAreaBeyondLimits());
        ImageDetectionProperties far = detect(700, 300, 1300, 700);
        assertFalse(far.isDetectedAreaBeyondLimits());
        assertTrue(far.isDetectedAreaBelowLimits());
        assertTrue(detect(0, 300, 800, 900).isEdgeTouching());
        assertTrue(detect(20, 20, 1900, 1000).isDetectedHeightAboveLimit());
    }
}
