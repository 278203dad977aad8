/*
 * Runs a document-capture camera screen. The preview comes from CameraView, and when auto-crop is
 * on, a FrameProcessor converts sampled preview frames and passes them to the document skew
 * analyzer. Detected corner sets are kept in pointList, a border is drawn on a ScanCanvasView, and
 * scanHint records whether capture is allowed. A button tap, a tap on the preview or a spoken wake
 * word triggers the capture. The photo is decoded with OpenCV, optionally cropped to the largest
 * detected quad or to the mask rectangle, saved as a UUID-named JPEG and recorded as a PhotoModel.
 * toClip then hands the collected list to the next screen or callback and finishes. Gallery
 * imports take the same route through a chained compress task.
 */
package com.nornenix.common.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.shapes.PathShape;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.Gson;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzer;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerFactory;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerSetting;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewDetectResult;
import com.inputstream.InFileStream;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Frame;
import com.otaliastudios.cameraview.FrameProcessor;
import com.otaliastudios.cameraview.Size;
import com.otaliastudios.cameraview.SizeSelector;
import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.activity.tp.SiitActivityTpOcr;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.PiontBean;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.BitmapUtils;
import com.nornenix.common.tools.DensityUtils;
import com.nornenix.common.tools.DisplayUtil;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.QMUIStatusBarHelper;
import com.nornenix.common.tools.ShowImgUtils;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.common.tools.scan.ImageDetectionProperties;
import com.nornenix.common.tools.scan.ScanHint;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;
import com.nornenix.common.views.ScanCanvasView;
import com.nornenix.common.views.mask.MaskView;
import com.siitImgSel.ISNav;
import com.siitImgSel.common.ImageLoader;
import com.siitImgSel.config.ISListConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * The class is its own listener for touch, sensor, radio-group, upload and speech events, so every
 * callback runs against the shared fields declared below.
 */
public class SiitActivityCamera extends SiitBaseActivity implements View.OnTouchListener, SensorEventListener, RadioGroup.OnCheckedChangeListener, SiitUpload.UploadListen, EventListener {

    /**
     * Root layout, padded at the top by the status-bar height so the preview sits below the status
     * bar.
     */
    private LinearLayout siit_cameraView_ly;
    private CameraView mCameraView;
    private ImageButton ib_light, ib_sure, ib_takecam;
    private Button btn_xc, btn_word;
    private TextView tv_tips;
    private RadioGroup rg_light;
    private RadioGroup rg_mode;
    private MaskView maskView;
    private ImageView iv_pic;
    private TextView tv_picnum;
    /**
     * Name of the most recently saved JPEG. Both the capture task and the import task overwrite
     * it.
     */
    private String imgname = "";
    /**
     * Last saved file. addPic reads it, so it must be assigned before addPic is called.
     */
    private File file;
    /**
     * Output directory for saved images, chosen in initView from the config's process value.
     */
    private String path = "";
    /**
     * Capture mode: 0 is plain, 1 routes to SiitActivityInvoice and 2 routes to SiitActivityTrain.
     * Modes 1 and 2 also crop to the mask rectangle.
     */
    private int modeIndex = 0;
    /**
     * Number of photos taken in this session. It is compared against configModel.getImgNum()
     * before each capture.
     */
    private int imgnum = 0;
    /**
     * JPEG quality for captured photos. It stays at 100 unless process "4" replaces it with a
     * computed value.
     */
    private int quality = 100;
    private Switch siitac_switch;
    /**
     * Index into pathList of the imported image that compressTask processes next.
     */
    private int compressIndex = 0;
    /**
     * Width and height of the last converted preview frame, used to scale detected corners to
     * picture pixels.
     */
    private int framw = 0, framh = 0;
    /**
     * Picture size chosen by setCamera's selector. Entry 0 is read when scaling the crop points.
     */
    private List<Size> sizeList = new ArrayList<Size>();
    private SiitConfigModel configModel = null;

    /**
     * 扫描提示
     */
    private LinearLayout captureHintLayout;
    private TextView captureHintText;

    private SensorManager sensorManager;
    private Sensor acc_sensor;
    private Sensor mag_sensor;
    private float pitch = 0.0f, roll = 0.0f;
    /**
     * Tilt limits in degrees. initView replaces them with plus and minus the configured angle.
     */
    private float pitch1 = 20.0f, pitch2 = -20.0f;
    private float roll1 = 20.0f, roll2 = -20.0f;
    /**
     * Latest accelerometer and magnetometer readings, the rotation matrix and the
     * azimuth/pitch/roll result that onSensorChanged derives from them.
     */
    float[] accValues = new float[3];
    float[] magValues = new float[3];
    float[] r = new float[9];
    float[] values = new float[3];

    /**
     * Preview frame dimensions swapped into portrait order. They serve as the coordinate space for
     * the drawn border.
     */
    private float previewWidth;
    private float previewHeight;

    private RadioButton rb_mode1, rb_mode2, rb_mode3;

    /**
     * Upload helper whose callbacks come back to this activity. Only finishUpload acts, by closing
     * the screen.
     */
    private SiitUpload siitUpload = new SiitUpload(this);

    /**
     * Photos collected so far. toClip hands them on and then clears them.
     */
    private ArrayList<PhotoModel> listbean = new ArrayList<PhotoModel>();
    /**
     * Preview analyzer built in doBusiness. It is attached or detached when auto-crop is toggled.
     */
    private FrameProcessor frameProcessor = null;
    /**
     * Overlay that draws the detected document border. It is created and added each time auto-crop
     * is switched on.
     */
    private ScanCanvasView scanCanvasView = null;
    /**
     * EXIF orientation of the last captured JPEG. A value of -1 means it has not been read yet.
     */
    int exifOrientation = -1;

    /**
     * Time of the last border redraw, used to limit redraws to one per 200 ms.
     */
    private long time = 0;
    /**
     * Time of the last analysed preview frame, used to analyse at most one frame per 600 ms.
     */
    private long frametime = 0;

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_camera_activity);
    }

    @Override
    public void initView() {
        siit_cameraView_ly = (LinearLayout) findById(R.id.siit_cameraView_ly);
        mCameraView = (CameraView) findById(R.id.siitac_camera);
        maskView = (MaskView) findById(R.id.siitac_maskView);
        ib_light = (ImageButton) findById(R.id.siitac_ib_light);
        tv_tips = (TextView) findById(R.id.siitac_take_tips);
        rg_light = (RadioGroup) findById(R.id.siitac_rg_light);
        rg_mode = (RadioGroup) findById(R.id.siitac_rg_mode);
        btn_xc = (Button) findById(R.id.siitac_btn_xc);
        btn_word = (Button) findById(R.id.siitac_btn_word);
        iv_pic = (ImageView) findById(R.id.siitac_iv_pic);
        tv_picnum = (TextView) findById(R.id.siitac_tv_picnum);
        siitac_switch = (Switch) findById(R.id.siitac_switch);
        ib_sure = (ImageButton) findById(R.id.siitac_ib_sure);
        ib_takecam = (ImageButton) findById(R.id.siitac_ib_takecam);
        rb_mode1 = (RadioButton) findById(R.id.siitac_rb_mode1);
        rb_mode2 = (RadioButton) findById(R.id.siitac_rb_mode2);
        rb_mode3 = (RadioButton) findById(R.id.siitac_rb_mode3);
        captureHintLayout = (LinearLayout) findViewById(R.id.capture_hint_layout);
        captureHintText = (TextView) findViewById(R.id.capture_hint_text);
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        acc_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mag_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // 初始化唤醒词识别模块
        wakeup = EventManagerFactory.create(this, "wp");
        // Wake-word events are delivered to onEvent, which can trigger a capture.
        wakeup.registerListener(this); //  EventListener 中 onEvent方法
        // The analyzer and the picture-size selector are set up before doBusiness registers the
        // frame processor that uses the analyzer.
        analyzer = createAnalyzer();
        setCamera();

        QMUIStatusBarHelper.setStatusBarDarkMode(this);// 状态栏颜色
        siit_cameraView_ly.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(this), 0, 0);// 沉浸布局

        mCameraView.setOnTouchListener(this);
        findById(R.id.siitac_back).setOnClickListener(this);
        ib_light.setOnClickListener(this);
        ib_sure.setOnClickListener(this);
        ib_takecam.setOnClickListener(this);
        btn_xc.setOnClickListener(this);
        btn_word.setOnClickListener(this);

        rg_light.setOnCheckedChangeListener(this);
        rg_mode.setOnCheckedChangeListener(this);
        siitUpload.setUpLoadListen(this);

        // 配置model
        configModel = (SiitConfigModel) getIntent().getSerializableExtra("configModel");
        // The config must be present in the intent under "configModel"; every later step reads it.
        // pitch2 works out to the negative of pitch1. For example, an angle of 15 gives limits of
        // 15 and -15 for both pitch and roll.
        pitch1 = configModel.getAngleNum();
        pitch2 = pitch1 - pitch1 * 2;
        roll1 = pitch1;
        roll2 = pitch2;
        // The save directory depends on the process value. "1" uses a subdirectory named by the
        // barcode, "2" and "3" use the batch number, "5" uses a fixed www/image directory, and "4"
        // or any other value keeps the config path. Processes "2" to "5" hide the mode selector,
        // which fixes the mode at 0.
        path = configModel.getPath();
        if (configModel.getProcess().equals("1")) {
            path = getExternalFilesDir(ToolsConf.BASE_PATH + configModel.getBarcode()).getPath();
        } else if (configModel.getProcess().equals("2")) {
            rg_mode.setVisibility(View.GONE);
            path = getExternalFilesDir(ToolsConf.BASE_PATH + configModel.getBatchnumber()).getPath();
        } else if (configModel.getProcess().equals("3")) {
            rg_mode.setVisibility(View.GONE);
            path = getExternalFilesDir(ToolsConf.BASE_PATH + configModel.getBatchnumber()).getPath();
        } else if (configModel.getProcess().equals("4")) {
            rg_mode.setVisibility(View.GONE);
        } else if (configModel.getProcess().equals("5")) {
            path = getExternalFilesDir("/www/image/").getPath();
            rg_mode.setVisibility(View.GONE);
        }
        PLog.i(path);
        if(configModel.getOcrtype().equals("2")){
            rg_mode.setVisibility(View.GONE);
        }

        maskView.setShowScanLine(false);
        // Builds compressTask now, so it already exists when the picker returns its result.
        compress();
    }

    @Override
    public void doBusiness(Context mContext) {

        // Camera callbacks: exposure is set once the camera opens, errors show a toast, and the
        // capture button is disabled while autofocus runs so a shot is not taken mid-focus.
        mCameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
                super.onCameraOpened(options);
                mCameraView.setExposureCorrection(0.8f);
            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                showToast("相机初始化异常，请退出后重新打开！", 2000);
            }

            @Override
            public void onPictureTaken(final byte[] jpeg) {
                super.onPictureTaken(jpeg);
                new Task<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws InterruptedException {
                        // Runs on a background Task. The JPEG is decoded to BGR and converted to
                        // RGB because matToBitmap expects RGB channel order.
                        Mat org = Imgcodecs.imdecode(new MatOfByte(jpeg), Imgcodecs.IMREAD_UNCHANGED);
                        Imgproc.cvtColor(org, org, Imgproc.COLOR_BGR2RGB);
                        ByteArrayInputStream bais = new ByteArrayInputStream(jpeg);
                        try {
                            ExifInterface exif = new ExifInterface(bais);
                            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        PLog.i("-----------area==" + org.cols() + "    " + org.rows());
                        // If the JPEG carries no orientation tag but is taller than wide,
                        // transpose plus a flip around the x axis rotates it 90 degrees
                        // counterclockwise into landscape. For example, 1080x1920 becomes
                        // 1920x1080.
                        if (exifOrientation == ExifInterface.ORIENTATION_UNDEFINED && org.cols() < org.rows()) {// 可能需要 横向image
                            Core.transpose(org, org);
                            Core.flip(org, org, 0);
                        }
                        PLog.i("-----------area==" + org.cols() + "    " + org.rows() + "    " + exifOrientation);
                        Bitmap bitmap = Bitmap.createBitmap(org.cols(), org.rows(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(org, bitmap);


                        // Scale factors from preview-frame pixels to picture pixels, pairing
                        // picture width with frame height because the two are rotated relative to
                        // each other. For example, a 1080x1920 picture with a 1280x720 frame gives
                        // bw = 1080/720 = 1.5 and bh = 1920/1280 = 1.5.
                        float bw = (float) sizeList.get(0).getWidth() / framh;
                        float bh = (float) sizeList.get(0).getHeight() / framw;

                        // pointList is sorted by area in descending order, so entry 0 is the
                        // largest accepted detection. Its eight values are left-top, right-top,
                        // left-bottom and right-bottom x/y pairs, each scaled before the
                        // perspective crop.
                        if (pointList.size() > 0) {
                            bitmap = BitmapUtils.crop(bitmap, new int[]{
                                    (int) (pointList.get(0).getPoint()[0] * bw),
                                    (int) (pointList.get(0).getPoint()[1] * bh),
                                    (int) (pointList.get(0).getPoint()[2] * bw),
                                    (int) (pointList.get(0).getPoint()[3] * bh),
                                    (int) (pointList.get(0).getPoint()[4] * bw),
                                    (int) (pointList.get(0).getPoint()[5] * bh),
                                    (int) (pointList.get(0).getPoint()[6] * bw),
                                    (int) (pointList.get(0).getPoint()[7] * bh),
                            });
                        }

                        // In mask modes the photo is cut to the on-screen mask rectangle, scaled
                        // from view pixels to bitmap pixels. For example, a 1920-pixel-wide bitmap
                        // under a 960-pixel-wide mask view doubles a rect.left of 50 to 100.
                        if (modeIndex == 1 || modeIndex == 2) {
                            RectF rc = maskView.getMaskRect();
                            int w = maskView.getWidth();
                            int h = maskView.getHeight();
                            float bw2 = (float) bitmap.getWidth() / w;
                            float bh2 = (float) bitmap.getHeight() / h;
                            bitmap = Bitmap.createBitmap(bitmap, (int) (rc.left * bw2), (int) (rc.top * bh2), (int) (rc.width() * bw2), (int) (rc.height() * bh2));
                        }
                        // A random UUID name keeps each saved file distinct within the directory.
                        imgname = UUID.randomUUID().toString() + ".jpg";

                        if (configModel.getProcess().equals("4")) {
                            quality = BitmapUtils.compressQuality(bitmap);
                        }
                        // The Boolean save result decides in onSuccess whether the photo is
                        // recorded or an error toast is shown.
                        boolean ret = BitmapUtils.Savebm(bitmap, path + "/" + imgname, quality);
                        file = new File(path + "/" + imgname);

                        PLog.i(file.getPath());

                        org.release();
                        return ret;
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        dismissDialog();
                        // A saved photo is added to the list. Mask modes and single-image configs
                        // go straight on to toClip, while plain multi-shot mode waits for the
                        // confirm button.
                        if (result) {
                            addPic(true);
                            if (modeIndex == 1 || modeIndex == 2 || configModel.getImgNum() == 1) {
                                toClip();
                            }
                        } else {
                            showToast(getStr(R.string.siit_str_imgsaveerr), 2000);
                        }
                    }
                }.run();
            }

            @Override
            public void onOrientationChanged(int orientation) {
                super.onOrientationChanged(orientation);
            }

            @Override
            public void onFocusStart(PointF point) {
                super.onFocusStart(point);
                ib_takecam.setEnabled(false);
            }

            @Override
            public void onFocusEnd(boolean successful, PointF point) {
                super.onFocusEnd(successful, point);
                ib_takecam.setEnabled(true);
            }
        });

        frameProcessor = new FrameProcessor() {
            @Override
            public void process(@NonNull final Frame frame) {
                // Frames arriving less than 600 ms after the last analysed one are dropped, which
                // throttles detection.
                if (frame != null && frame.getSize() != null && (System.currentTimeMillis() - frametime >= 600)) {
                    frametime = System.currentTimeMillis();
                    // When the device tilts past the pitch or roll limit, the overlay is cleared
                    // and the tilt hint is shown. Otherwise the layout is hidden on the UI thread.
                    if (pitch > pitch1 || pitch < pitch2 || roll > roll1 || roll < roll2) {
                        // The tilt check uses the sensor angles. Tilting too far clears the border
                        // and detections, so capture is refused until the device is level again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearAndInvalidateCanvas();
                                captureHintLayout.setVisibility(View.VISIBLE);
                                captureHintText.setText(getStr(R.string.siit_str_cameratips));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                captureHintLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                    // The preview data is NV21: a full-height Y plane followed by half-height
                    // interleaved VU rows. A 1280x720 frame therefore fills a 1080x1280
                    // single-channel Mat before it is converted to 720x1280 RGBA.
                    int width = frame.getSize().getWidth();
                    int height = frame.getSize().getHeight();
                    byte[] data = frame.getData();
                    Mat mat = new Mat(height + height / 2, width, CvType.CV_8UC1);
                    mat.put(0, 0, data);
                    Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
                    Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);

                    // The frame size is stored for the later crop scaling in onPictureTaken.
                    framw = bitmap.getWidth();
                    framh = bitmap.getHeight();

                    // Measured after the conversion, so a 1280x720 frame gives an area of 720*1280
                    // = 921600, the reference the detected area is compared with.
                    double area = (double) mat.rows() * (double) mat.cols();
                    Utils.matToBitmap(mat, bitmap);
                    mat.release();

                    // Detection is asynchronous, so its results land after this frame callback has
                    // returned.
                    reloadAndDetectImage(bitmap, frame.getSize(), area);
                }
            }
        };


        // Auto-crop starts enabled only when cameratype is "1". Only then are the overlay and the
        // frame processor attached from the start.
        if (configModel.getCameratype() != null && configModel.getCameratype().equals("1")) {// 自动裁剪
            scanCanvasView = new ScanCanvasView(this);
            mCameraView.addView(scanCanvasView);
            mCameraView.addFrameProcessor(frameProcessor);
            siitac_switch.setChecked(true);
            siitac_switch.setText("自动剪裁(开)");
        } else {
            siitac_switch.setText("自动剪裁(关)");
            siitac_switch.setChecked(false);
        }

        // Toggling on adds a fresh overlay and the processor. Toggling off detaches the processor,
        // clears the detections and removes the overlay, so no stale border remains.
        siitac_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scanCanvasView = new ScanCanvasView(SiitActivityCamera.this);
                    mCameraView.addView(scanCanvasView);
                    siitac_switch.setText("自动剪裁(开)");
                    mCameraView.addFrameProcessor(frameProcessor);
                } else {
                    siitac_switch.setText("自动剪裁(关)");
                    mCameraView.clearFrameProcessors();
                    clearAndInvalidateCanvas();
                    mCameraView.removeView(scanCanvasView);
                }
            }
        });


    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.siitac_ib_light) {
            rg_light.setVisibility(View.VISIBLE);
            ib_light.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.siitac_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.siitac_ib_takecam) {
            // Over-tilt only warns here, and only when auto-crop is not configured. The checks
            // below decide whether the capture goes ahead.
            if (pitch > pitch1 || pitch < pitch2 || roll > roll1 || roll < roll2) {
                if (!"1".equals(configModel.getCameratype())) {
                    showToast(getStr(R.string.siit_str_cameratips), 1500);
                }
            }
            if (mCameraView != null) {
                // Refuses to capture once the configured maximum number of images has been
                // reached.
                if (imgnum >= configModel.getImgNum()) {
                    showToast(String.format(getString(R.string.maxnum), configModel.getImgNum()), 1500);
                    return;
                }
                // With auto-crop on, capture is allowed only after detection has reached
                // CAPTURING_IMAGE. Otherwise pointList could be empty or stale.
                if (siitac_switch.isChecked() && (scanHint == null || !scanHint.equals(ScanHint.CAPTURING_IMAGE))) {
                    showToast("没找到可剪裁的文档，您可以关闭自动剪裁拍照。", 2000);
                    return;
                }
                // Hides the gallery button and tips once shooting starts, and shows a progress
                // dialog that onPictureTaken's task dismisses.
                btn_xc.setVisibility(View.GONE);
                tv_tips.setVisibility(View.GONE);

                showDialog(getStr(R.string.str_saveloading));
                mCameraView.capturePicture();
            }
        }
        if (v.getId() == R.id.siitac_ib_sure) {
            toClip();
        }
        if (v.getId() == R.id.siitac_btn_word) {
            startActivity(SiitActivityFileSelector.class);
        }

        if (v.getId() == R.id.siitac_btn_xc) {
            // The gallery picker is started with request code 1. onActivityResult matches that
            // code, and the selection is capped at the configured image count.
            ISNav.getInstance().init(new ImageLoader() {
                @Override
                public void displayImage(Context context, String path, ImageView imageView) {
                    ShowImgUtils.Imageloader(context, path, imageView);
                }
            });
            ISListConfig config = new ISListConfig.Builder()
                    .multiSelect(true)//多选
                    .rememberSelected(false)//是否启用调多选记忆功能
                    .btnBgColor(Color.TRANSPARENT)
                    .btnTextColor(Color.WHITE)
                    .statusBarColor(getResources().getColor(R.color.siitmain_org))
                    .backResId(R.mipmap.siitback)
                    .title(getStr(R.string.image))
                    .titleColor(Color.WHITE)
                    .titleBgColor(getResources().getColor(R.color.siitmain_org))
                    .needCrop(false)//裁剪功能
                    .needCamera(false)
                    .maxNum(configModel.getImgNum())
                    .build();
            ISNav.getInstance().toListActivity(this, config, 1);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview is started only when the camera permission is granted. Wake-word listening
        // starts whenever the audio permission is granted, with the camera or without it. Both
        // branches of the rationale check ask for the same permissions.
        if (ContextCompat.checkSelfPermission(SiitActivityCamera.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                mCameraView.start();
                frametime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Wake-word listening starts here and is stopped again in onPause.
            if (ContextCompat.checkSelfPermission(SiitActivityCamera.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                start();
            }

        } else if (ContextCompat.checkSelfPermission(SiitActivityCamera.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SiitActivityCamera.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(SiitActivityCamera.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 2);
            } else {
                ActivityCompat.requestPermissions(SiitActivityCamera.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 2);
            }
        }
        // Orientation sensors are registered only when the config enables angle checking.
        // Otherwise pitch and roll stay at 0 and always count as within range.
        if (configModel.getAngle()) {
            // Both sensors are needed because onSensorChanged builds the orientation from the
            // accelerometer and magnetometer together.
            sensorManager.registerListener(this, acc_sensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, mag_sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Records the current file as a PhotoModel. istake is true for camera shots, which also update
     * the counter, thumbnail and mode buttons; imports only add the model.
     */
    private void addPic(boolean istake) {
        PhotoModel photoModel = new PhotoModel();
        if (istake) {
            // In plain mode all mode buttons disappear after the first shot so the mode cannot
            // change mid-batch. Otherwise only the first button is made invisible while keeping
            // its layout space.
            if (modeIndex == 0) {
                rb_mode1.setVisibility(View.GONE);
                rb_mode2.setVisibility(View.GONE);
                rb_mode3.setVisibility(View.GONE);
            } else {
                rb_mode1.setVisibility(View.INVISIBLE);
            }
            imgnum++;
            ib_sure.setVisibility(View.VISIBLE);
            iv_pic.setVisibility(View.VISIBLE);
            tv_picnum.setVisibility(View.VISIBLE);
            tv_picnum.setText(imgnum + "");
            // The image key is the file name without its ".jpg" extension, which is the UUID.
            photoModel.setImgkey(file.getName().replace(".jpg", ""));
            ShowImgUtils.Imageloader(getAContext(), file.getPath(), iv_pic, System.currentTimeMillis() + "");
        } else {
            photoModel.setImgkey(file.getName().replace(".jpg", ""));
        }
        photoModel.setImgtype(modeIndex + "");
        photoModel.setImgpath(file.getPath());
        photoModel.setPath(path + "/");
        photoModel.setConfigModel(configModel);
        listbean.add(photoModel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera, wake-word engine and sensors are all released on pause and restarted in
        // onResume.
        mCameraView.stop();
        stop();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Final teardown of the camera and wake-word engine. The photo list is dropped.
        mCameraView.destroy();
        wakeup.send("wp.stop", "{}", null, 0, 0);
        sensorManager.unregisterListener(this);

        listbean.clear();
    }

    /**
     * Paths returned by the image picker, processed one by one by compressTask.
     */
    private ArrayList<String> pathList = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the image picker started by the gallery button.
        // Imported images are always tagged as plain mode.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The first image goes through a task with a 10-second timeout, and the handler
            // schedules the rest. The mode is reset to 0 so imports follow the plain route in
            // toClip.
            pathList = data.getStringArrayListExtra("result");
            if (pathList.size() > 0) {
                showDialog("图片处理中");
                TaskScheduler.executeTimeOutTask(10 * 1000, compressTask);
            }
            modeIndex = 0;
        }
    }

    /**
     * Dispatches the collected photos by process and mode, then clears the list, resets the
     * counter and closes this screen. It is reached from the confirm button, automatically after
     * mask-mode or single-image captures, and after the last import.
     */
    private void toClip() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("listbean", listbean);
        // Process "4" goes to SiitActivityTpOcr.
        if (configModel.getProcess().equals("4")) {
            startActivity(SiitActivityTpOcr.class, bundle);
        } else if (configModel.getProcess().equals("5")) {
            // Process "5" starts no screen. The list is serialized to JSON and passed to
            // PhotoSDkApi's collect callback.
            Gson gson = new Gson();
            String str = gson.toJson(listbean);
            PhotoSDkApi.init(getAContext()).setCollectCallBack(str);
        } else {
            if(configModel.getOcrtype().equals("2")){
                // When ocrtype is "2", SiitActivityClip is always used whatever the mode.
                startActivity(SiitActivityClip.class, bundle);
            }else{
                if (modeIndex == 0) {
                    startActivity(SiitActivityClip.class, bundle);
                } else if (modeIndex == 1) {
                    // Mask modes also pass the last photo separately under "PhotoModel".
                    bundle.putSerializable("PhotoModel", listbean.get(listbean.size() - 1));
                    startActivity(SiitActivityInvoice.class, bundle);
                } else if (modeIndex == 2) {
                    bundle.putSerializable("PhotoModel", listbean.get(listbean.size() - 1));
                    startActivity(SiitActivityTrain.class, bundle);
                }
            }
        }
        listbean.clear();
        imgnum = 0;
        finish();
    }


    /**
     * 选择16:9的拍照尺寸，选不到时使用1080x1920
     */
    private void setCamera() {
        // Registers a selector that CameraView consults when choosing the picture size; its result
        // fills sizeList.
        if (mCameraView != null) {
            mCameraView.setPictureSize(new SizeSelector() {
                @Override
                public List<Size> select(List<Size> sizes) {
                    // Candidates are tried largest first by Size's own ordering, and the first
                    // match ends the loop.
                    Collections.sort(sizes, Collections.reverseOrder());
                    for (int i = 0; i < sizes.size(); i++) {
                        // On API 21 and below only the exact portrait sizes 1152x2048 or 1080x1920
                        // are accepted.
                        if (Build.VERSION.SDK_INT <= 21) {
                            if (sizes.get(i).getWidth() == 1152 && sizes.get(i).getHeight() == 2048) {
                                sizeList.add(sizes.get(i));
                                break;
                            } else if (sizes.get(i).getWidth() == 1080 && sizes.get(i).getHeight() == 1920) {
                                sizeList.add(sizes.get(i));
                                break;
                            }
                        } else {
                            // On newer devices a size qualifies when it exceeds 1500x2000 and its
                            // height-to-width ratio is exactly 16:9 as a float. For example,
                            // 2160x3840 gives 3840/2160 = 1.7777778.
                            if (sizes.get(i).getWidth() > 1500 && sizes.get(i).getHeight() > 2000) {
                                if ((float) sizes.get(i).getHeight() / sizes.get(i).getWidth() == 1.7777778f) {
                                    PLog.i(sizes.get(i).getWidth() + "    " + sizes.get(i).getHeight());
                                    sizeList.add(sizes.get(i));
                                    break;
                                }
                            }
                        }
                    }
                    // If no size matched, a 1080x1920 size is added so that sizeList.get(0) always
                    // has an entry.
                    if (sizeList.size() == 0) {
                        sizeList.add(new Size(1080, 1920));
                    }
                    return sizeList;
                }
            });
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each sensor's values are cloned because the event array can be reused. The other
        // sensor's last reading is kept for the combined calculation.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magValues = event.values.clone();
        }
        // getOrientation returns azimuth, pitch and roll in radians. Indexes 1 and 2 are converted
        // to degrees and compared with the limits.
        SensorManager.getRotationMatrix(r, null, accValues, magValues);
        SensorManager.getOrientation(r, values);
        pitch = (float) Math.toDegrees(values[1]);
        roll = (float) Math.toDegrees(values[2]);
        if (pitch > pitch1 || pitch < pitch2 || roll > roll1 || roll < roll2) {
            // The tips text is rotated to match the roll direction: -90 when rolled past the
            // positive limit, 90 past the negative one.
            if (roll > roll1) {
                tv_tips.setRotation(-90);
            } else if (roll < roll2) {
                tv_tips.setRotation(90);
            } else {
                tv_tips.setRotation(0);
            }
            tv_tips.setVisibility(View.GONE);
        } else {
            tv_tips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the preview while a document is locked triggers a capture through the normal
        // button path and its checks.
        if (scanHint != null && scanHint.equals(ScanHint.CAPTURING_IMAGE)) {
            ib_takecam.performClick();
        }
        // Returning false lets CameraView still handle the touch itself, for example for focusing.
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Flash options: each sets the camera flash, updates the icon and collapses the option
        // group back to the single button.
        if (checkedId == R.id.siitac_rb_auto) {
            mCameraView.setFlash(Flash.AUTO);
            ib_light.setImageResource(R.mipmap.ic_camera_flash_auto);
            ib_light.setVisibility(View.VISIBLE);
            rg_light.setVisibility(View.GONE);
        }
        if (checkedId == R.id.siitac_rb_open) {
            mCameraView.setFlash(Flash.TORCH);
            ib_light.setImageResource(R.mipmap.ic_camera_flash_open);
            ib_light.setVisibility(View.VISIBLE);
            rg_light.setVisibility(View.GONE);
        }
        if (checkedId == R.id.siitac_rb_close) {
            mCameraView.setFlash(Flash.OFF);
            ib_light.setImageResource(R.mipmap.ic_camera_flash_close);
            ib_light.setVisibility(View.VISIBLE);
            rg_light.setVisibility(View.GONE);
        }
        // Mode 0 hides the mask. The padding shifts the mode group for each choice.
        if (checkedId == R.id.siitac_rb_mode1) {
            checkMode(0);
            maskView.setVisibility(View.GONE);
            rg_mode.setPadding(DensityUtils.dip2px(getAContext(), 130), 0, 0, 0);
        }
        // Mode 1 sizes the mask to the camera view minus 100 by 70 pixels.
        if (checkedId == R.id.siitac_rb_mode2) {
            checkMode(1);
            maskView.setVisibility(View.VISIBLE);
            int maskWidth = mCameraView.getWidth() - 100;
            int maskHeight = mCameraView.getHeight() - 70;
            maskView.setMaskSize(maskWidth, maskHeight);
            rg_mode.setPadding(DensityUtils.dip2px(getAContext(), 20), 0, 0, 0);
        }
        // Mode 2 sizes the mask to the camera view minus 100 dp by 80 dp, converted to pixels.
        if (checkedId == R.id.siitac_rb_mode3) {
            checkMode(2);
            maskView.setVisibility(View.VISIBLE);
            int maskWidth = mCameraView.getWidth() - DisplayUtil.dip2px(SiitActivityCamera.this, 100);
            int maskHeight = mCameraView.getHeight() - DisplayUtil.dip2px(SiitActivityCamera.this, 80);
            maskView.setMaskSize(maskWidth, maskHeight);
            rg_mode.setPadding(0, 0, DensityUtils.dip2px(getAContext(), 110), 0);
        }

    }

    private void checkMode(int index) {
        modeIndex = index;
    }

    @Override
    public void starUpload(String message) {
    }

    /**
     * Finishing the upload closes this screen.
     */
    @Override
    public void finishUpload(String message) {
        finish();
    }

    @Override
    public void errorUpload(String message) {
    }

    /**
     * Drives the import chain. Message 0 arrives after each image is saved; the next image is
     * compressed, or the dialog closes and toClip runs after the last one. For example, with three
     * paths the index goes 0 to 1 to 2 to 3, and at 3 toClip is called.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                compressIndex++;
                if (compressIndex < pathList.size()) {
                    TaskScheduler.execute(compressTask);
                } else {
                    dismissDialog();
                    toClip();
                }
            }
        }
    };

    /**
     * A single reusable task that reads pathList at compressIndex, so each run handles the next
     * image.
     */
    private Task<String> compressTask;

    private void compress() {
        compressTask = new Task<String>() {
            @Override
            public String doInBackground() throws InterruptedException, IOException {
                // Decodes the picked file, computes a quality for it and saves it under the output
                // directory with a new UUID name. The returned path becomes the new file.
                Bitmap bitmap = BitmapFactory.decodeFile(pathList.get(compressIndex));
                int quality = BitmapUtils.compressQuality(bitmap);
                imgname = UUID.randomUUID().toString() + ".jpg";
                String imgpath = path + "/" + imgname;
                BitmapUtils.Savebm(bitmap, imgpath, quality);
                return imgpath;
            }

            @Override
            public void onSuccess(String result) {
                PLog.i(result);
                file = new File(result);
                addPic(false);
                // The handler advances the chain only after addPic has recorded this image.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFail(Throwable t) {
                // Any failure stops the chain: no message is sent, so the remaining images are not
                // processed.
                super.onFail(t);
                dismissDialog();
                showToast("图片导入错误", 2000);
            }
        };

    }

    /**
     * Accepted detections for the current steady stretch, sorted by area. clearAndInvalidateCanvas
     * empties it whenever detection fails or the framing is off.
     */
    private List<PiontBean> pointList = new ArrayList<PiontBean>();

    /**
     * Last accepted corner set in clockwise order: left-top, right-top, right-bottom, left-bottom.
     */
    ArrayList<Point> corners = new ArrayList<Point>();

    /**
     * Wake-word engine created in initView, started by start() and stopped by stop().
     */
    private EventManager wakeup;

    /**
     * Current detection state. Capture via the button, a touch or the wake word is allowed only
     * while it is CAPTURING_IMAGE.
     */
    private ScanHint scanHint;

    /**
     * Sends one preview bitmap to the skew analyzer. The success listener classifies the quad
     * against the frame through ImageDetectionProperties, and only a quad passing every check is
     * added to pointList.
     */
    private void reloadAndDetectImage(Bitmap image, final Size previewSize, final double previewArea) {
        frame = MLFrame.fromBitmap(image);
        com.huawei.hmf.tasks.Task<MLDocumentSkewDetectResult> task = analyzer.asyncDocumentSkewDetect(frame);
        task.addOnSuccessListener(new OnSuccessListener<MLDocumentSkewDetectResult>() {
            @Override
            public void onSuccess(MLDocumentSkewDetectResult documentSkewResult) {
                // A non-zero result code means no document was found. The hint resets, and the
                // detections gathered so far are dropped.
                if (documentSkewResult.getResultCode() != 0) {
                    scanHint = ScanHint.FIND_RECT;
                    captureHintText.setText(getResources().getString(R.string.move_away));
                    clearAndInvalidateCanvas();
                } else {
                    final Path path = new Path();
                    // document detected

                    previewWidth = previewSize.getHeight();
                    // The frame is landscape and the screen portrait, so the dimensions are
                    // swapped. For example, a 1280x720 frame gives previewWidth 720 and
                    // previewHeight 1280.
                    previewHeight = previewSize.getWidth();

                    Point leftTop = documentSkewResult.getLeftTopPosition();
                    Point rightTop = documentSkewResult.getRightTopPosition();
                    Point leftBottom = documentSkewResult.getLeftBottomPosition();
                    Point RightBottom = documentSkewResult.getRightBottomPosition();
                    // IPRet keeps the corners in the order left-top, right-top, left-bottom,
                    // right-bottom, which is the order onPictureTaken passes to the crop.
                    IPRet[0] = leftTop.x;
                    IPRet[1] = leftTop.y;
                    IPRet[2] = rightTop.x;
                    IPRet[3] = rightTop.y;
                    IPRet[4] = leftBottom.x;
                    IPRet[5] = leftBottom.y;
                    IPRet[6] = RightBottom.x;
                    IPRet[7] = RightBottom.y;
                    // Width and height are the larger of the two opposite edges. For example, top
                    // edges of 400 and 420 give 420.
                    double detectedWidth = rightTop.x - leftTop.x;
                    double documentMaxWidth = RightBottom.x - leftBottom.x;
                    detectedWidth = documentMaxWidth > detectedWidth ? documentMaxWidth : detectedWidth;
                    double detectedHeight = leftBottom.y - leftTop.y;
                    double documentMaxHeight = RightBottom.y - rightTop.y;
                    detectedHeight = documentMaxHeight > detectedHeight ? documentMaxHeight : detectedHeight;
                    // Detected area in frame pixels, compared with previewArea and also used to
                    // sort pointList.
                    float detectedArea = (float) (detectedWidth * detectedHeight);
                    captureHintLayout.setVisibility(View.VISIBLE);
                    // Corners are stored clockwise here, unlike IPRet's order.
                    corners.clear();
                    corners.add(leftTop);
                    corners.add(rightTop);
                    corners.add(RightBottom);
                    corners.add(leftBottom);
                    // The checks run in order and the first matching one sets the hint. Each
                    // rejection clears the overlay and pointList, so accepted detections must come
                    // in an unbroken run.
                    ImageDetectionProperties imageDetectionProperties = new ImageDetectionProperties(previewSize.getHeight(),
                            previewSize.getWidth(), detectedHeight, detectedWidth, previewArea, detectedArea,
                            leftTop, rightTop, RightBottom, leftBottom);
                    if (imageDetectionProperties.isDetectedAreaBeyondLimits()) {
                        scanHint = ScanHint.FIND_RECT;
                        clearAndInvalidateCanvas();
                        captureHintText.setText(getResources().getString(R.string.move_closer));
                    } else if (imageDetectionProperties.isDetectedAreaBelowLimits()) {
                        if (imageDetectionProperties.isEdgeTouching()) {
                            scanHint = ScanHint.MOVE_AWAY;
                            clearAndInvalidateCanvas();
                            captureHintText.setText(getResources().getString(R.string.move_away));
                        } else {
                            scanHint = ScanHint.MOVE_CLOSER;
                            clearAndInvalidateCanvas();
                            captureHintText.setText(getResources().getString(R.string.move_closer));
                        }
                    } else if (imageDetectionProperties.isDetectedHeightAboveLimit()) {
                        scanHint = ScanHint.MOVE_AWAY;
                        clearAndInvalidateCanvas();
                        captureHintText.setText(getResources().getString(R.string.move_away));
                    } else if (imageDetectionProperties.isDetectedWidthAboveLimit() ||
                            imageDetectionProperties.isDetectedAreaAboveLimit()) {
                        scanHint = ScanHint.MOVE_AWAY;
                        clearAndInvalidateCanvas();
                        captureHintText.setText(getResources().getString(R.string.move_away));
                    } else if (imageDetectionProperties.isEdgeTouching()) {
                        scanHint = ScanHint.MOVE_AWAY;
                        clearAndInvalidateCanvas();
                        captureHintText.setText(getResources().getString(R.string.move_away));
                    } else {
                        // Only a fully accepted quad is recorded, then the list is re-sorted so
                        // the largest area comes first.
                        PiontBean piontBean = new PiontBean();
                        piontBean.setArea(detectedArea);
                        piontBean.setPoint(IPRet);
                        pointList.add(piontBean);
                        Collections.sort(pointList, new AreaComparator());// 按面积降序排序，面积大的在前面
                        // Ratio of frame height to view height, used only in the log line below.
                        float wc = previewHeight / mCameraView.getHeight();
                        float wcx = leftTop.x - leftTop.x / wc;
                        PLog.i("area==" + previewWidth + "  " + previewHeight + "  " + mCameraView.getWidth() + "  " + mCameraView.getHeight() + "   " + (float) leftTop.x + "   " + wcx + "   " + "wc" + wc);
                        // 连续检测到三次以上才绘制边框
                        if (pointList.size() > 2) {
                            // With more than two consecutive accepted detections, capture becomes
                            // allowed.
                            scanHint = ScanHint.CAPTURING_IMAGE;
                            // Redraws at most once every 200 ms, even though the capture state was
                            // set above.
                            if (System.currentTimeMillis() - time >= (200 /*sensitivity*/)) {
                                time = System.currentTimeMillis();
                                // Rotates frame coordinates into portrait: x' = previewWidth - y,
                                // y' = x. For example, with previewWidth 720, the corner (100, 50)
                                // becomes (670, 100).
                                path.moveTo(previewWidth - leftTop.y, leftTop.x);
                                path.lineTo(previewWidth - rightTop.y, rightTop.x);
                                path.lineTo(previewWidth - RightBottom.y, RightBottom.x);
                                path.lineTo(previewWidth - leftBottom.y, leftBottom.x);
                                path.close();
                                // The shape takes the rotated frame size as its standard size, so
                                // the path is drawn in frame units.
                                PathShape pathShape = new PathShape(path, previewWidth, previewHeight);
                                Paint paintFill = new Paint();
                                Paint paintStroke = new Paint();
                                paintStroke.setStrokeWidth(5f);
                                // Colours are picked from the hint. At this point it is always
                                // CAPTURING_IMAGE, which gives green.
                                setPaintAndBorder(scanHint, paintFill, paintStroke);
                                scanCanvasView.clear();
                                scanCanvasView.addShape(pathShape, paintFill, paintStroke);
                                invalidateCanvas();
                            }
                            captureHintText.setText(getResources().getString(R.string.hold_still));
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Analyzer failures are only shown as a toast. pointList and scanHint keep their
            // values.
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resets the detection state: clears the drawing, drops all accepted detections, sets the hint
     * to NO_MESSAGE and hides the hint layout. Because pointList is emptied, capture needs three
     * fresh detections in a row.
     */
    private void clearAndInvalidateCanvas() {
        // clearCanvas
        scanCanvasView.clear();
        pointList.clear();
        scanHint = ScanHint.NO_MESSAGE;
        // The canvas view stays in the camera view for the next border; switching auto-crop off
        // removes it, and switching it on adds a new one.
        captureHintLayout.setVisibility(View.GONE);
        // invalidateCanvas
        invalidateCanvas();
    }

    /**
     * Requests a redraw of the overlay after shapes are added or cleared.
     */
    private void invalidateCanvas() {
        scanCanvasView.invalidate();
    }

    /**
     * Maps a hint to fill and stroke colours. FIND_RECT is fully transparent, the warning states
     * get a red stroke with a 30-alpha fill, and CAPTURING_IMAGE gets green. Any other state
     * leaves both as 0, which is transparent.
     */
    private void setPaintAndBorder(ScanHint scanHint, Paint paintFill, Paint paintStroke) {
        int color = 0, colorFill = 0;
        switch (scanHint) {
            case FIND_RECT:
                colorFill = Color.argb(0, 0, 0, 0);
                color = Color.argb(0, 0, 0, 0);
                break;
            case MOVE_AWAY:
            case MOVE_CLOSER:
            case ADJUST_ANGLE:
                colorFill = Color.argb(30, 255, 38, 0);
                color = Color.rgb(255, 38, 0);
                break;
            case CAPTURING_IMAGE:
                colorFill = Color.argb(30, 38, 216, 76);
                color = Color.rgb(38, 216, 76);
                break;
        }
        paintFill.setColor(colorFill);
        paintStroke.setColor(color);
    }

    /**
     * Document skew analyzer created once in initView and used for every sampled frame.
     */
    private MLDocumentSkewCorrectionAnalyzer analyzer;

    /**
     * Corner buffer overwritten by every successful detection and passed to each PiontBean.
     */
    private int[] IPRet = new int[8];

    private int Differ = 50;

    /**
     * Compares arguments in reverse so that larger areas sort first. For example, areas 500 and
     * 800 put 800 before 500.
     */
    private class AreaComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            PiontBean bean0 = (PiontBean) arg0;
            PiontBean bean1 = (PiontBean) arg1;
            Double a = new Double(bean1.getArea());
            return a.compareTo(new Double(bean0.getArea()));
        }

    }

    // 创建HMS ML DSC文档校正分析器
    private MLDocumentSkewCorrectionAnalyzer createAnalyzer() {
        // 创建配置器。
        MLDocumentSkewCorrectionAnalyzerSetting setting = new MLDocumentSkewCorrectionAnalyzerSetting.Factory().create();
        // 使用SDK提供的实例化方法获取MLDocumentSkewCorrectionAnalyzer。
        return MLDocumentSkewCorrectionAnalyzerFactory.getInstance().getDocumentSkewCorrectionAnalyzer(setting);
    }

    /**
     * Frame most recently sent to the analyzer.
     */
    private MLFrame frame;

    /**
     * Starts wake-word listening. The TreeMap keeps the JSON keys in sorted order, volume
     * callbacks are turned off and the keyword model is read from the assets file.
     */
    private void start() {

        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("kws-file", "assets:///WakeUp.bin"); // 唤醒

        // InFileStream is given the context before "wp.start" is sent.
        InFileStream.setContext(this);
        String json = new JSONObject(params).toString();// 唤醒
        wakeup.send("wp.start", json, null, 0, 0);
        PLog.i("输入参数：" + json);
    }

    /**
     * Stops wake-word listening; it is called from onPause.
     */
    private void stop() {
        wakeup.send("wp.stop", null, null, 0, 0);
    }

    /**
     * Handles wake-word engine events. Only events whose JSON params have a "word" field equal to
     * "拍照" (take photo) act, clicking the capture button so all of its checks still apply.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Events without params are ignored, which avoids a JSON parse of nothing.
        if (params == null || params.isEmpty()) {
            return;
        }
        PLog.i(name + "    " + params);
        try {
            JSONObject json = new JSONObject(params);
            String word = json.optString("word", "");
            if (word.equals("拍照")) ib_takecam.performClick();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last known fix with the smallest accuracy radius among enabled providers, or
     * null when there is no location service or no provider has a fix.
     */
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        // getProviders(true) lists only enabled providers. Providers with no cached fix are
        // skipped.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Reverse-geocodes one coordinate into at most one address and only logs it. An IOException
     * leaves the list null and nothing is logged.
     */
    public static void getAddress(double latitude, double longitude, Context context) {
        //通过Android SDK中的Geocoder实现简单的反向地理编码
        Geocoder gc = new Geocoder(context);
        List<Address> addresses = null;
        try {
            //调用Geocoder的getFromLocation方法进行反向地理编码
            addresses = gc.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != addresses) {
            for (Address addr : addresses) {
                PLog.d(String.format("address: %s", addr.toString()));
            }
        }
    }

    /**
     * Formats one coordinate as degree, minute and second rationals in the "a/1,b/1,c/1000" text
     * form used for EXIF GPS tags. The sign is dropped, so the hemisphere must be stored
     * separately.
     */
    public static String gpsInfoConvert(double gpsInfo) {
        gpsInfo = Math.abs(gpsInfo);
        // FORMAT_SECONDS produces "degrees:minutes:seconds". For example, 30.5 gives "30:30:0".
        String[] split = Location.convert(gpsInfo, Location.FORMAT_SECONDS).split(":");
        // Seconds are scaled by 1000 and truncated, but the result is kept as a double. For
        // example, 30.5 returns "30/1,30/1,0.0/1000".
        double second = (int) (Double.valueOf(split[2]) * 1000);
        return split[0] + "/1," + split[1] + "/1," + second + "/1000";
    }

}
