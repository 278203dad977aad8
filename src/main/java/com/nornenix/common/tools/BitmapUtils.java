/*
 * Bitmap helpers built on Android's Bitmap and BitmapFactory and on OpenCV: encoding to JPEG or
 * PNG files, streams and byte arrays, decoding back, rotating, loading files with down-scaling,
 * erosion and brightness filtering, and perspective cropping from four corner points. The OpenCV
 * loaders read a file with Imgcodecs into a Mat in BGR order, resize or filter it in place, swap
 * to RGB and copy it into an ARGB_8888 Bitmap with Utils.matToBitmap. They check the path with
 * RxFileTool first and return null when it is missing or when the native OpenCV library cannot be
 * linked.
 */
package com.nornenix.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public final class BitmapUtils {
    public static int[] p;

    /*
     * 将bitmap按指定质量以JPEG格式写入文件
     */
    public static File bitmap2File(String file_path, int quantity, Bitmap bitmap) {

        // Returns the File for the path whether or not the write succeeded; write errors are only
        // printed.
        File myCaptureFile = new File(file_path);
        try {
            FileOutputStream bos = new FileOutputStream(myCaptureFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quantity, bos)) {
                bos.flush();
                bos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myCaptureFile;
    }


    /**
     * 从Drawable获取图片
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitamp(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Opaque drawables get RGB_565, two bytes per pixel with no alpha; translucent or
        // transparent ones keep an alpha channel with ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Drawables with no intrinsic size report -1 here, which createBitmap rejects with
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 注意，下面三行代码要用到，否在在View或者surfaceview里的canvas.drawBitmap会看不到图
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 图片旋转
     *
     * @param bmp
     * @param degree
     * @return
     */
    public static Bitmap rotate(Bitmap bmp, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        // The result is sized to the rotated bounds, so 90 degrees swaps width and height.
        return Bitmap.createBitmap(bmp, 0, 0,
                bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    // bitmap_convert_binary
    public static InputStream bitmap2Input(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and Bitmap.compress ignores the quality value for it, so this overload
        // produces the same bytes as the one without quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    // bitmap_convert_binary
    public static InputStream bitmap2Input(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * As with bitmap2Input, the quality argument has no effect on PNG output.
     */
    public static byte[] bitmap2ByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return baos.toByteArray();
    }

    public static byte[] bitmap2ByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static byte[] drawable2ByteArray(Drawable drawable) {
        // Only BitmapDrawable is handled; any other Drawable type throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap byteArray2Bitmap(byte[] bytes) {
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Loads an image file, scales large ones down, erodes it, raises every channel value slightly
     * and returns it as an RGB bitmap. A CvException falls back to RxImageTool.getBitmap, while a
     * missing native library or a missing file gives null.
     */
    public static Bitmap fushi(String path) {
        Bitmap bitmap = null;
        try {
            if (RxFileTool.isFileExists(path)) {
                Mat img0 = Imgcodecs.imread(path, Imgcodecs.IMREAD_UNCHANGED);
                // Example: a 10000x6000 image has 60,000,000 pixels, above 50,000,000, so it is
                // cut to 3000x1800; the recount gives 5,400,000, under 7,000,000, so no second
                // resize follows.
                long pixels = img0.rows() * img0.cols();
                if (pixels > 50000000)
                    Imgproc.resize(img0, img0, new Size(img0.cols() * 0.3, img0.rows() * 0.3), 0, 0, Imgproc.INTER_NEAREST);
                // Counted again, so an image resized above goes on with its new size.
                pixels = img0.rows() * img0.cols();
                // Example: 4000x3000 is 12,000,000 pixels and is scaled by 0.6 to 2400x1800;
                // between 7,000,000 and 10,000,000 pixels no branch matches and the size is kept.
                if (pixels >= 7000000) {
                    if (pixels > 25000000)
                        Imgproc.resize(img0, img0, new Size(img0.cols() * 0.3, img0.rows() * 0.3), 0, 0, Imgproc.INTER_NEAREST);
                    else if (pixels > 15000000)
                        Imgproc.resize(img0, img0, new Size(img0.cols() * 0.5, img0.rows() * 0.5), 0, 0, Imgproc.INTER_NEAREST);
                    else if (pixels > 10000000)
                        Imgproc.resize(img0, img0, new Size(img0.cols() * 0.6, img0.rows() * 0.6), 0, 0, Imgproc.INTER_NEAREST);
                }
                // A 2x2 elliptical kernel makes erosion take the minimum over each small
                // neighbourhood, which thickens dark strokes on a light background.
                Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(2, 2));
                Imgproc.erode(img0, img0, element);
                // Float type lets the next two steps compute v*1.1+1.1 without wrapping: 100
                // becomes 111.1 and rounds to 111, while 240 becomes 265.1 and saturates to 255
                // when converted back to 8 bits.
                img0.convertTo(img0, CvType.CV_32F);
                Mat mAlpha = new Mat(img0.size(), img0.type(), Scalar.all(1.1));
                Mat mBeta = new Mat(img0.size(), img0.type(), Scalar.all(1.1));
                Core.multiply(mAlpha, img0, img0);
                Core.add(mBeta, img0, img0);
                img0.convertTo(img0, CvType.CV_8U);
                // imread gives BGR order but matToBitmap treats three channels as RGB, so the
                // channels are swapped before copying.
                Imgproc.cvtColor(img0, img0, Imgproc.COLOR_BGR2RGB);           //BGR转为RGB

                bitmap = Bitmap.createBitmap(img0.cols(), img0.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(img0, bitmap); //将Mat转成可显示的图片
                mAlpha.release();
                element.release();
                mBeta.release();
                img0.release();
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (CvException e) {
            return RxImageTool.getBitmap(path);
        }
        return bitmap;
    }

    /**
     * Encodes through OpenCV rather than Bitmap.compress: bitmapToMat yields RGBA, the conversion
     * leaves BGR as imwrite expects, and the file format follows the path's extension, so the
     * quality setting only applies to JPEG paths. Returns false for a null bitmap or a failed
     * write.
     */
    public static boolean Savebm(Bitmap bitmap, String path, int quality) {
        boolean saved = false;
        if (bitmap != null) {
            Mat img = new Mat();
            Utils.bitmapToMat(bitmap, img);
            Imgproc.cvtColor(img, img, Imgproc.COLOR_RGB2BGR);
            saved = Imgcodecs.imwrite(path, img, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality));
            img.release();
        }
        return saved;
    }

    //计算使JPEG大小不超过700KB的压缩质量

    public static int compressQuality(Bitmap OriginBitmap) {
        // The first measurement is at quality 100, so a bitmap already at or under 700 KB returns
        // 100 with no further encoding. Sizes are whole kilobytes rounded down, so 700.9 KB counts
        // as 700 and ends the loop.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        OriginBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Lowers quality by 10, or by 5 once within 20 KB of the limit. Example: 760 KB goes to
        // 90, then 715 KB goes to 85. It stops below quality 10, so it never goes under 0.
        while (baos.toByteArray().length / 1024 > 700 && quality >= 10) {
            if (baos.toByteArray().length / 1024 - 700 < 20) {
                quality -= 5;
            } else {
                quality -= 10;
            }
            baos.reset();
            OriginBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            PLog.i((baos.toByteArray().length / 1024) + "    " + quality);
        }
        return quality;
    }

    /**
     * Scales to exactly w by h without keeping the aspect ratio, using nearest-neighbour sampling,
     * and converts grey or BGR input to RGB. A missing file or native library gives null, but a
     * CvException is not caught and reaches the caller.
     */
    public static Bitmap ResizeBmp(String path, int w, int h) {
        Bitmap bitmap = null;
        try {
            if (RxFileTool.isFileExists(path)) {
                Mat img = Imgcodecs.imread(path, Imgcodecs.IMREAD_UNCHANGED);
                Imgproc.resize(img, img, new Size(w, h), 0, 0, Imgproc.INTER_NEAREST);
                Imgproc.cvtColor(img, img, img.channels() == 1 ? Imgproc.COLOR_GRAY2RGB : Imgproc.COLOR_BGR2RGB);           //设置彩色图片
                bitmap = Bitmap.createBitmap(img.cols(), img.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(img, bitmap); //将Mat转成可显示的图片
                img.release();
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Re-encodes the file at JPEG quality 50, with the output format following outpath's
     * extension. Returns false when the input is missing, the write fails or OpenCV cannot be
     * linked.
     */
    public static boolean Compressor(String inpath, String outpath) {
        boolean saved = false;
        try {
            if (RxFileTool.isFileExists(inpath)) {
                Mat img = Imgcodecs.imread(inpath, Imgcodecs.IMREAD_UNCHANGED);
                saved = Imgcodecs.imwrite(outpath, img, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 50));
                img.release();
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return saved;
    }

    //按最长边不超过1800像素计算采样率读取图片


    public static Bitmap getSampleBitmap(String path) throws IOException {

        // The file is read twice: first only for the bounds, then reopened for the real decode,
        // since the first pass consumes the stream.
        InputStream fis = new FileInputStream(path);

        BitmapFactory.Options opt = new BitmapFactory.Options();

        opt.inJustDecodeBounds = true;//只获取宽高

        BitmapFactory.decodeStream(fis, null, opt);
        fis.close();

        int width = opt.outWidth;
        int height = opt.outHeight;
        int tagingW = 1;        //宽缩小倍数
        int tagingH = 1;        //高缩小倍数
        int taging = 1;
        // outWidth and outHeight stay -1 when the file cannot be decoded, and the method then
        // returns null.
        if (width != -1 && height != -1) {

            int longSide = 1800;//最长边不能超过的像素数

            if (width >= height && width > longSide) {

                // Rounded up: 3000/1800 gives 2, so any image over the limit is sampled down.
                tagingW = (width + longSide - 1) / longSide;

            } else if (width < height && height > longSide) {

                tagingW = (height + longSide - 1) / longSide;

            }
            // tagingH is never changed, so the factor is always tagingW.
            taging = Math.max(tagingW, tagingH);

        } else {
            return null;
        }
        BitmapFactory.Options optTagert = new BitmapFactory.Options();

        // BitmapFactory rounds inSampleSize down to a power of two: a 5000-pixel side gives 3,
        // which decodes like 2, so that side comes out at 2500 pixels.
        optTagert.inSampleSize = taging;//总的缩小比例，上头只是判断方式，这里才是真正的缩小比例。

        optTagert.inDither = true;

        optTagert.inPreferredConfig = Bitmap.Config.ARGB_8888;

        fis = new FileInputStream(path);
        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, optTagert);

        fis.close();

        return bitmap;

    }

    /**
     * Loads an image file as an RGB bitmap and shrinks it when the pixel count is large or the
     * file is over 2 MB. Resize steps run on the Mat in place, and OpenCV failures fall back to
     * RxImageTool.getBitmap.
     */
    public static Bitmap Getbm(String path) {
        Bitmap bitmap = null;
        try {
            if (RxFileTool.isFileExists(path)) {
                Mat img0 = Imgcodecs.imread(path, Imgcodecs.IMREAD_UNCHANGED);
                long pixels = img0.rows() * img0.cols();
                if (pixels > 50000000)
                    Imgproc.resize(img0, img0, new Size(img0.cols() * 0.3, img0.rows() * 0.3), 0, 0, Imgproc.INTER_NEAREST);
                Imgproc.cvtColor(img0, img0, Imgproc.COLOR_BGR2RGB);           //设置彩色图片
                String filesize = RxFileTool.getFileSize(path);
                float sizeMb = 0;
                // Only sizes reported in MB count; KB or GB strings leave sizeMb at 0.
                if (filesize.contains("MB")) {
                    sizeMb = Float.valueOf((filesize.replace("MB", "")));
                }
                // pixels still holds the count from before the first resize. Example: 10000x6000
                // is 60,000,000 pixels, scaled by 0.3 to 3000x1800, then scaled again by 0.3 here
                // to 900x540. A 3000x2000 file of 3.5 MB has 6,000,000 pixels but passes the size
                // test and takes the 0.8 step to 2400x1600.
                if (sizeMb > 2 || pixels >= 7000000) {
                    if (pixels > 25000000)
                        Imgproc.resize(img0, img0, new Size(img0.cols() * 0.3, img0.rows() * 0.3), 0, 0, Imgproc.INTER_NEAREST);
                    else if (pixels > 15000000)
                        Imgproc.resize(img0, img0, new Size(img0.cols() * 0.5, img0.rows() * 0.5), 0, 0, Imgproc.INTER_NEAREST);
                    else if (pixels > 10000000)
                        Imgproc.resize(img0, img0, new Size(img0.cols() * 0.6, img0.rows() * 0.6), 0, 0, Imgproc.INTER_NEAREST);
                    else if (pixels > 8000000)
                        Imgproc.resize(img0, img0, new Size(img0.cols() * 0.7, img0.rows() * 0.7), 0, 0, Imgproc.INTER_NEAREST);
                    else
                        Imgproc.resize(img0, img0, new Size(img0.cols() * 0.8, img0.rows() * 0.8), 0, 0, Imgproc.INTER_NEAREST);
                    bitmap = Bitmap.createBitmap(img0.cols(), img0.rows(), Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(img0.cols(), img0.rows(), Bitmap.Config.ARGB_8888);
                }
                Utils.matToBitmap(img0, bitmap); //将Mat转成可显示的图片
                img0.release();
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (CvException e) {
            e.printStackTrace();
            return RxImageTool.getBitmap(path);
        }
        return bitmap;
    }

    // 通过ContentResolver打开文件描述符读取Uri对应的图片，失败时返回null

    public static Bitmap getBitmapFromUri(Context context, Uri mUri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(mUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            PLog.i(mUri + "  " + fileDescriptor);
            parcelFileDescriptor.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static Bitmap crop(Bitmap bitmap, int[] point) {
        Mat src = new Mat();
        Utils.bitmapToMat(bitmap, src);
        // point holds top-left, top-right, bottom-left and bottom-right as x,y pairs; the source
        // corners are listed bottom-left, bottom-right, top-right, top-left, the same order as the
        // destination list, so each corner maps onto the matching corner of the output rectangle.
        List<Point> pList = new ArrayList<>();       //原始坐标
        Point TopLeft = new Point(point[0], point[1]);
        Point TopRight = new Point(point[2], point[3]);
        Point BottomRight = new Point(point[6], point[7]);
        Point BottomLeft = new Point(point[4], point[5]);
        //按左下 右下 右上 左上 顺序
        pList.add(BottomLeft);
        pList.add(BottomRight);
        pList.add(TopRight);
        pList.add(TopLeft);
        // The loop keeps the index of the largest x and the largest y, counting only values above
        // zero and keeping the first of equal ones. Width is that x minus the x two slots earlier
        // and height that y minus the y four slots earlier, so the largest x must sit at index 2
        // or 6 and the largest y at 5 or 7. Example: TL(10,20), TR(310,25), BL(12,420),
        // BR(305,430) give width 310-10=300 and height 430-25=405.
        int x = 0, xIndex = 0, yy = 0, yIndex = 0;
        for (int i = 0; i < point.length; i++) {
            if (i % 2 == 0) {
                if (point[i] > x) {
                    x = point[i];
                    xIndex = i;
                }
            } else {
                if (point[i] > yy) {
                    yy = point[i];
                    yIndex = i;
                }
            }
        }
        int width = point[xIndex] - point[xIndex - 2];
        int height = point[yIndex] - point[yIndex - 4];
        Mat orgMat = Converters.vector_Point2f_to_Mat(pList);
        Point Lt = new Point(0.0, 0.0);
        Point Lb = new Point(0.0, height);
        Point Rb = new Point(width, height);
        Point Rt = new Point(width, 0.);
        Mat dst = new Mat(height, width, CvType.CV_8UC4);
        List<Point> dList = new ArrayList<>();      //目标坐标
        dList.add(Lb);
        dList.add(Rb);
        dList.add(Rt);
        dList.add(Lt);

        Mat disMat = Converters.vector_Point2f_to_Mat(dList);
        // The transform from the four source corners to the axis-aligned width-by-height rectangle
        // straightens the quadrilateral, and bicubic interpolation fills the warped pixels.
        Mat M = Imgproc.getPerspectiveTransform(orgMat, disMat);
        Imgproc.warpPerspective(src, dst, M, new Size(width, height), Imgproc.INTER_CUBIC);

        Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, bitmap2);
        disMat.release();
        src.release();
        dst.release();
        return bitmap2;
    }

    /**
     * @param bitmap
     * @param point  顺序为Left_top_x, Left_top_y, Right_top_x, Right_top_y, Left_bottom_x, Left_bottom_y,Right_bottom_x, Right_bottom_y
     * @return
     */
    public static Bitmap croptest(Bitmap bitmap, int[] point) {
        List<Point> orgList = new ArrayList<>();
        Point Lt = new Point(point[0], point[1]);
        Point Rt = new Point(point[2], point[3]);
        Point Rb = new Point(point[6], point[7]);
        Point Lb = new Point(point[4], point[5]);
        orgList.add(Lt);
        orgList.add(Rt);
        orgList.add(Rb);
        orgList.add(Lb);

        Mat src = new Mat();
        Utils.bitmapToMat(bitmap, src);

        Mat dst = src.zeros(src.rows(), src.cols(), src.type());
        MatOfPoint2f rectangle = new MatOfPoint2f();

        return null;
    }

    public static Bitmap ShowImage(com.nornenix_cn.ocr.Utils cutImage, Bitmap oriImg) {
        // 获取裁剪后的图像数据和大小信息
        int[] imgData = cutImage.getCutImageData();
        int width = cutImage.getCutImageDataWidth();
        int height = cutImage.getCutImageDataHeight();
        // 根据图像数据和大小信息生成目标图像
        Bitmap cutBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stride equals width, so rows are packed end to end; imgData must hold at least
        // width×height ARGB colors or setPixels throws.
        cutBm.setPixels(imgData, 0, width, 0, 0, width, height);
        // 返回生成的图像
        return cutBm;
    }

}
