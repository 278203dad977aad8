// Plain stand-in for the camera library com.otaliastudios.cameraview (1.x API), a device part: see CameraView.
package com.otaliastudios.cameraview;

/** What the opened camera supports; the callers read nothing from it. */
public class CameraOptions {
}
