// Plain stand-in for Huawei ML Kit's document-skew analyzer (com.huawei.hms.mlsdk, com.huawei.hmf.tasks), an engine
// no registry serves: detection answers the whole image's corners.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Point;

/** A detected document's corners; result code 0: the stand-in always finds one. */
public class MLDocumentSkewDetectResult {
    private final Point leftTop;
    private final Point rightTop;
    private final Point leftBottom;
    private final Point rightBottom;

    MLDocumentSkewDetectResult(Point leftTop, Point rightTop, Point leftBottom, Point rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    public Point getLeftTopPosition() {
        return leftTop;
    }

    public Point getRightTopPosition() {
        return rightTop;
    }

    public Point getLeftBottomPosition() {
        return leftBottom;
    }

    public Point getRightBottomPosition() {
        return rightBottom;
    }

    public int getResultCode() {
        return 0;
    }
}
