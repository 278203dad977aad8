// Plain stand-in for the camera library com.otaliastudios.cameraview (1.x API), a device part: see CameraView.
package com.otaliastudios.cameraview;

import android.graphics.PointF;

/** Camera events, called on the main thread; each does nothing unless overridden. */
public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onCameraError(CameraException exception) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onOrientationChanged(int orientation) {
    }

    public void onFocusStart(PointF point) {
    }

    public void onFocusEnd(boolean successful, PointF point) {
    }
}
