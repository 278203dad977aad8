// Plain stand-in for CameraView of the camera library com.otaliastudios.cameraview (1.x API): a camera is a
// device, so it is not rebuilt. Started, it "opens" (onCameraOpened), asks the picture SizeSelector, and sends
// a grey NV21 preview frame to each FrameProcessor every FRAME_INTERVAL ms on the main thread.
// capturePicture() hands the listeners a JPEG: the bytes of the image file that the system property
// "cameraview.picture" names, else a plain grey frame of the selected picture size.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraView extends FrameLayout {
    /** System property naming the image file (a JPEG) that capturePicture() hands on. */
    public static final String PICTURE_PROPERTY = "cameraview.picture";
    private static final long FRAME_INTERVAL = 100;
    private static final Size PREVIEW_SIZE = new Size(640, 360);

    private final List<CameraListener> listeners = new ArrayList<>();
    private final List<FrameProcessor> processors = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SizeSelector pictureSizeSelector;
    private Size pictureSize = new Size(1080, 1920);
    private boolean started;

    private final Runnable frameSender = new Runnable() {
        private final Frame grey = greyFrame();

        @Override
        public void run() {
            for (FrameProcessor processor : processors) {
                processor.process(grey);
            }
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (pictureSizeSelector != null) {
            List<Size> offered = new ArrayList<>(Arrays.asList(new Size(1080, 1920), new Size(720, 1280)));
            pictureSize = pictureSizeSelector.select(offered).get(0);
        }
        handler.post(() -> {
            for (CameraListener listener : listeners) {
                listener.onCameraOpened(new CameraOptions());
            }
        });
        handler.postDelayed(frameSender, FRAME_INTERVAL);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(frameSender);
    }

    public void destroy() {
        stop();
        listeners.clear();
        processors.clear();
    }

    /** Takes a picture when started; the listeners get it on the main thread. */
    public void capturePicture() {
        if (!started) {
            return;
        }
        String file = System.getProperty(PICTURE_PROPERTY);
        try {
            final byte[] jpeg = file != null ? Files.readAllBytes(Paths.get(file)) : greyJpeg();
            handler.post(() -> {
                for (CameraListener listener : listeners) {
                    listener.onPictureTaken(jpeg);
                }
            });
        } catch (IOException e) {
            final CameraException error = new CameraException(e);
            handler.post(() -> {
                for (CameraListener listener : listeners) {
                    listener.onCameraError(error);
                }
            });
        }
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void addFrameProcessor(FrameProcessor processor) {
        processors.add(processor);
    }

    public void clearFrameProcessors() {
        processors.clear();
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSizeSelector = selector;
    }

    /** The stand-in has no flash. */
    public void setFlash(Flash flash) {
    }

    /** The stand-in has no exposure to correct. */
    public void setExposureCorrection(float ev) {
    }

    private byte[] greyJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(pictureSize.getWidth(), pictureSize.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** NV21 of a grey image: mid luma, neutral chroma. */
    private static Frame greyFrame() {
        byte[] data = new byte[PREVIEW_SIZE.getWidth() * PREVIEW_SIZE.getHeight() * 3 / 2];
        Arrays.fill(data, (byte) 128);
        return new Frame(data, PREVIEW_SIZE);
    }
}
