// Plain stand-in for the camera library com.otaliastudios.cameraview (1.x API), a device part: see CameraView.
package com.otaliastudios.cameraview;

/** A picture or preview size; sizes compare by area. */
public class Size implements Comparable<Size> {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(Size other) {
        return Long.compare((long) width * height, (long) other.width * other.height);
    }
}
