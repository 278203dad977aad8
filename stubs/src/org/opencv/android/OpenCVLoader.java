// Replacement for OpenCVLoader of the OpenCV Android SDK (org.opencv.android), which no registry serves.
// It loads the native library of the served desktop build org.openpnp:opencv instead of the APK's libopencv_java.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {

    /** Loads the bundled native library; true when it is loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (LinkageError | RuntimeException e) {
            return false;
        }
    }

    /** There is no OpenCV Manager to bind: loads the bundled library and reports to the callback. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean loaded = initDebug();
        // The callback runs before this returns, whereas OpenCV reports asynchronously.
        callback.onManagerConnected(loaded ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return loaded;
    }
}
