/*
 * Scores how far a quadrilateral's corners are from right angles: angle gives the cosine at one
 * corner, and getMaxCosine keeps the largest absolute value.
 */
package com.nornenix.common.tools.scan;

import android.graphics.Point;

import java.util.ArrayList;

public class ScanUtils {

    private Boolean compareFloats(Double x1, Double x2) {
        float EPSILON = (float) 0.00000001;
        return Math.abs(x1 - x2) < EPSILON;
    }

    /**
     * Checks only the corners at indexes 1 and 2, each between its two neighbours, so ux needs
     * four points; the starting maxCosine sets a floor on the result.
     */
    public static Double getMaxCosine(Double maxCosine, ArrayList<Point> ux) {
        // 获得最大的cos值
        for (int j = 2; j < 4; j++) {
            Double a = angle(ux.get(j % 4), ux.get(j - 2), ux.get(j - 1));
            a = Math.abs(a);
            maxCosine = Math.max(a, maxCosine);
        }
        return maxCosine;

    }

    private static Double angle(Point pt1, Point pt2, Point pt0) {
        Double dx1 = (double) (pt1.x - pt0.x);
        Double dy1 = (double) (pt1.y - pt0.y);
        Double dx2 = (double) (pt2.x - pt0.x);
        Double dy2 = (double) (pt2.y - pt0.y);

        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }
}
