// Plain stand-in for the native OCR engine com.nornenix_cn.ocr.Utils (a native library that no registry
// serves): it finds no object corners, classifies no image type and recognises nothing, in the forms its
// callers parse (null corners, type -1, a short failure text).
package com.nornenix_cn.ocr;

public class Utils {
    private int[] cutImageData = new int[0];
    private int cutImageDataWidth;
    private int cutImageDataHeight;

    /** The stand-in has no resources to load. */
    public void LoadRes(String resPath) {
    }

    /** Corners of the object in the image (x,y of left top, right top, left bottom, right bottom), null when none. */
    public int[] FindObjectCorner(int[] pixels, int width, int height) {
        return null;
    }

    /** 0 train ticket, other types an invoice, -1 not a known type. */
    public int ClassifyImageType(int[] pixels, int width, int height) {
        return -1;
    }

    /** The recognised text; a text of 20 characters or fewer is the failure message. The cut image is the image given. */
    public String Recog(int[] pixels, int width, int height, int type) {
        cutImageData = pixels;
        cutImageDataWidth = width;
        cutImageDataHeight = height;
        return "未识别到内容";
    }

    public int[] getCutImageData() {
        return cutImageData;
    }

    public int getCutImageDataWidth() {
        return cutImageDataWidth;
    }

    public int getCutImageDataHeight() {
        return cutImageDataHeight;
    }
}
