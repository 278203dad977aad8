// Replacement for BaseLoaderCallback of the OpenCV Android SDK (org.opencv.android), which no registry serves.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    /** A screen that needs OpenCV can't work without it: a failed load closes it. */
    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            // No dialog; the SDK shows one first.
            Log.e("OpenCVLoader", "OpenCV not loaded, status " + status);
            if (mAppContext instanceof Activity) {
                ((Activity) mAppContext).finish();
            }
        }
    }
}
