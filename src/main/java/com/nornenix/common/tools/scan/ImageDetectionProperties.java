package com.nornenix.common.tools.scan;

import android.graphics.Point;

/**
 * 文档边框检测结果与预览画面的比较，决定拍照提示（靠近、远离、保持不动）。
 * The preview sizes are in the portrait view's orientation: previewWidth is the frame's height and
 * previewHeight the frame's width; the corners are in the landscape frame's coordinates, so a
 * corner's x runs along previewHeight and its y along previewWidth.
 */
public class ImageDetectionProperties {
    /** Corners closer than this many pixels to the frame's border touch it. */
    private static final int EDGE_MARGIN = 10;

    private final double previewWidth;
    private final double previewHeight;
    private final double resultWidth;
    private final double resultHeight;
    private final double previewArea;
    private final double resultArea;
    private final Point[] corners;

    public ImageDetectionProperties(double previewWidth, double previewHeight, double resultWidth, double resultHeight,
                                    double previewArea, double resultArea,
                                    Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.resultWidth = resultWidth;
        this.resultHeight = resultHeight;
        this.previewArea = previewArea;
        this.resultArea = resultArea;
        this.corners = new Point[]{topLeft, topRight, bottomRight, bottomLeft};
    }

    /** Nearly the whole frame or a speck: no document is taken as found. */
    public boolean isDetectedAreaBeyondLimits() {
        // Example: a preview area of 1000 leaves 50 to 950 as the range where a document counts as
        // found.
        return resultArea > previewArea * 0.95 || resultArea < previewArea * 0.05;
    }

    /** Under a quarter of the frame: the document is too far. */
    public boolean isDetectedAreaBelowLimits() {
        return resultArea < previewArea * 0.25;
    }

    /**
     * More than 85% of the frame; with isDetectedAreaBelowLimits this leaves 25% to 85% as the
     * band between the two hints.
     */
    public boolean isDetectedAreaAboveLimit() {
        return resultArea > previewArea * 0.85;
    }

    /**
     * previewWidth is the frame's height (see the class note), so this is the frame's long side in
     * portrait.
     */
    public boolean isDetectedWidthAboveLimit() {
        return resultWidth > previewWidth * 0.95;
    }

    public boolean isDetectedHeightAboveLimit() {
        return resultHeight > previewHeight * 0.95;
    }

    /** A corner on the frame's border: the document goes beyond the picture. */
    public boolean isEdgeTouching() {
        for (Point p : corners) {
            // x is held against previewHeight and y against previewWidth because the corners are
            // in the landscape frame's coordinates; a corner exactly 10 px in counts as touching.
            if (p.x <= EDGE_MARGIN || p.x >= previewHeight - EDGE_MARGIN
                    || p.y <= EDGE_MARGIN || p.y >= previewWidth - EDGE_MARGIN) {
                return true;
            }
        }
        return false;
    }
}
