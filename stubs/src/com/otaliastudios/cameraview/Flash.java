// Plain stand-in for the camera library com.otaliastudios.cameraview (1.x API), a device part: see CameraView.
package com.otaliastudios.cameraview;

public enum Flash {
    OFF, AUTO, TORCH
}
