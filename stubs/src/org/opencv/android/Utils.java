// Replacement for Utils of the OpenCV Android SDK (org.opencv.android), which no registry serves.
// Converts between Bitmap and Mat through the Bitmap's pixels; a Mat from a Bitmap is CV_8UC4 in RGBA order.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        // getPixels gives unpremultiplied colours, whereas OpenCV copies ARGB_8888 pixels
        // unconverted, so translucent pixels differ.
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** The Mat is CV_8UC1 (grey), CV_8UC3 (RGB) or CV_8UC4 (RGBA), of the Bitmap's size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (mat.cols() != w || mat.rows() != h) {
            throw new CvException("matToBitmap: Mat " + mat.cols() + "x" + mat.rows() + " and Bitmap " + w + "x" + h + " differ");
        }
        Mat rgbaMat = new Mat();
        if (mat.type() == CvType.CV_8UC4) {
            mat.copyTo(rgbaMat);
        } else if (mat.type() == CvType.CV_8UC3) {
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() == CvType.CV_8UC1) {
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        } else {
            throw new CvException("matToBitmap: Mat type " + CvType.typeToString(mat.type()) + " is not CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        byte[] rgba = new byte[w * h * 4];
        rgbaMat.get(0, 0, rgba);
        rgbaMat.release();
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16
                    | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
        }
        // setPixels premultiplies by alpha, whereas OpenCV stores the RGBA bytes unchanged.
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
