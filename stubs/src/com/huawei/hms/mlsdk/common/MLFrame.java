// Plain stand-in for Huawei ML Kit's document-skew analyzer (com.huawei.hms.mlsdk, com.huawei.hmf.tasks), an engine
// no registry serves: detection answers the whole image's corners.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

/** An image handed to an analyzer. */
public class MLFrame {
    private final Bitmap bitmap;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }

    public Bitmap readBitmap() {
        return bitmap;
    }
}
