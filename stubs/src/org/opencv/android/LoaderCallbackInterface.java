// Replacement for LoaderCallbackInterface of the OpenCV Android SDK (org.opencv.android), which no registry serves.
package org.opencv.android;

/**
 * Unlike OpenCV's interface, this one lacks onPackageInstall.
 */
public interface LoaderCallbackInterface {
    /** OpenCV is loaded. */
    int SUCCESS = 0;
    /** The native library could not be loaded. */
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
