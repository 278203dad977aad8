package com.nornenix.common.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片：读取、尺寸、旋转、对比度和亮度、保存
 */
public class RxImageTool {

    public static Bitmap getBitmap(String path) {
        // This decodes at full size. It is null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * {width, height} read from the file's header, without decoding the pixels.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves both values at -1.
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The top-left width x height of src turned clockwise by degrees, as a new bitmap.
     */
    public static Bitmap rotate(Bitmap src, int degrees, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // width and height must fit inside src, or this throws IllegalArgumentException. At 90
        // degrees, 100x50 becomes 50x100.
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * A copy with its contrast (around mid grey) and brightness scaled by the two factors, as the
     * edit screen's contrast and brightness sliders set them; 1.0 leaves a channel as it is.
     */
    public static Bitmap getColorImage(Bitmap src, float contrast, float brightness) {
        // The offset keeps 128 fixed. With contrast 1.5 the offset is -64, so 128 stays 128 and
        // 200 becomes 236, clamped to 255.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, 128 * (1 - contrast),
                0, contrast, 0, 0, 128 * (1 - contrast),
                0, 0, contrast, 0, 128 * (1 - contrast),
                0, 0, 0, 1, 0});
        ColorMatrix light = new ColorMatrix();
        light.setScale(brightness, brightness, brightness, 1);
        // postConcat applies brightness after contrast. Alpha passes through unchanged.
        matrix.postConcat(light);
        // The output is always ARGB_8888, whatever src's config.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /**
     * Writes the bitmap at full quality, creating the parent directories; false for a null
     * bitmap or a failed write.
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
