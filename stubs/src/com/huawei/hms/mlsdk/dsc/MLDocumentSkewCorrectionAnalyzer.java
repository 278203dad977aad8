// Plain stand-in for Huawei ML Kit's document-skew analyzer (com.huawei.hms.mlsdk, com.huawei.hmf.tasks), an engine
// no registry serves: detection answers the whole image's corners.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLDocumentSkewCorrectionAnalyzer {

    MLDocumentSkewCorrectionAnalyzer() {
    }

    /** Finds the whole image as the document: its four corners, result code 0. */
    public Task<MLDocumentSkewDetectResult> asyncDocumentSkewDetect(MLFrame frame) {
        Bitmap bitmap = frame.readBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return new Task<>(new MLDocumentSkewDetectResult(new Point(0, 0), new Point(w, 0),
                new Point(0, h), new Point(w, h)));
    }
}
