// Plain stand-in for the camera library com.otaliastudios.cameraview (1.x API), a device part: see CameraView.
package com.otaliastudios.cameraview;

import java.util.List;

/** Picks, from the sizes the camera offers, the ones to use; the first one wins. */
public interface SizeSelector {
    List<Size> select(List<Size> source);
}
