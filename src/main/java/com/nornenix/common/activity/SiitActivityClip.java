/*
 * Lets the user crop, rotate and adjust two colour factors for each photo in a list passed by
 * intent, then saves, classifies and hands each photo on for upload, on-device or remote OCR, or
 * to observers. A main-thread Handler drives the work as numbered messages: 0 loads the photo at
 * imgindex and may detect its corners, 1 applies the edits to the full-size bitmap and saves it, 2
 * runs OCR, and 3 moves to the next photo or closes the screen. Heavy steps run as TaskScheduler
 * tasks whose onSuccess updates the views. Messages share bmp, resizebmp, pixels, rotatenum, the
 * ratio pair and model, so message 0 must have run for the current photo before 1 or 2.
 */
package com.nornenix.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.BitmapUtils;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.RxImageTool;
import com.nornenix.common.tools.SiitReceiver;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.common.tools.ocr.SiitOCRTxt;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;
import com.nornenix.common.views.CropImageView;
import com.nornenix.common.views.SiitAlertDialog;
import com.nornenix_cn.ocr.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;

/**
 * Acts as its own seek-bar listener and as both listeners of siitUpload, so upload and OCR results
 * come back through finishOcr, errorOcr, finishUpload and errorUpload.
 */
public class SiitActivityClip extends SiitBaseActivity implements SeekBar.OnSeekBarChangeListener, SiitUpload.UploadOcrListen, SiitUpload.UploadListen {

    private CropImageView cropImageView;
    private TextView tv_index, tv_bm;
    private RelativeLayout seekbarRy;
    private SeekBar seekBar_ld, seekBar_dbd;
    private LinearLayout ac_clipedit_Ly;
    private RadioGroup clipedit_rg;
    private RadioButton btn_fw, btn_xz, btn_ld, btn_dbd;
    private ImageButton ib_close, ib_ok;

    /**
     * Crop corners kept when the full-image button switches to full, so that the next press can
     * restore them.
     */
    private Point[] cropPoints;
    private String path = "";
    private String imgname = "";
    private String strOCRResult = "";
    /**
     * True while the crop frame covers the whole image; message 0 sets it and the full-image
     * button flips it.
     */
    private boolean isFull = false;
    private boolean isEdit = false;
    /**
     * Both sliders run from 0 to 255 and start at 127, which onProgressChanged maps to a factor of
     * 1.0.
     */
    private final int MAX_VALUE = 255;
    private final int MIDDLE_VALUE = 127;
    /**
     * Full-size over preview size on each axis: message 0 divides detector corners by these, and
     * message 1 multiplies crop points by them.
     */
    private float w_ratio;
    private float h_ratio;
    /**
     * Factors passed to RxImageTool.getColorImage, where 1.0 means untouched; message 1 refilters
     * bmp only when either factor differs from 1.0.
     */
    private float bhd = 1.0f;
    private float ld = 1.0f;
    /**
     * Quarter turns applied to the view, kept in -3..3 by rorate and reset to 0 whenever a photo
     * loads.
     */
    private int rotatenum = 0;
    /**
     * Class from ClassifyImageType, set in message 1; -1 means not yet classified, and message 2
     * then skips on-device OCR.
     */
    private int iImageType = -1;
    /**
     * bmp is the full-size image that gets cropped and saved; resizebmp is the preview fitted to
     * the view, is not reassigned by the filters, and is where slider previews start.
     */
    private Bitmap bmp, resizebmp;
    /**
     * ARGB pixels of bmp, refilled after cropping in message 1 and read by the recogniser in
     * message 2.
     */
    private int pixels[];
    private Dialog typeDialog;
    private SiitReceiver siitReceiver;
    /**
     * Position in photoModels of the photo being edited; only finishUpload and the receiver
     * advance it, and delete leaves it as it is because removal shifts the next photo into that
     * place.
     */
    private int imgindex = 0;
    /**
     * View size captured after layout in doBusiness; the preview bitmap is fitted into it.
     */
    private int iv_w = 0;
    private int iv_h = 0;
    /**
     * Last slider value that triggered a refresh, shared by both sliders.
     */
    private int lastProgress = 0;
    private ArrayList<PhotoModel> photoModels = new ArrayList<>();
    /**
     * Model of the current photo, replaced in message 0 and carried through saving, OCR and the
     * type dialog.
     */
    private PhotoModel model = new PhotoModel();
    private SiitUpload siitUpload = new SiitUpload(this);

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_clip);
    }

    @Override
    public void initView() {
        ac_clipedit_Ly = findById(R.id.ac_clip_Ly);
        cropImageView = findById(R.id.siit_clip_image);
        tv_index = findById(R.id.siit_clip_tv_index);
        tv_bm = findById(R.id.siit_clip_tv_bm);
        seekbarRy = findById(R.id.siit_clip_seekbar_ly);
        seekBar_ld = findById(R.id.siit_clip_SeekBarld);
        seekBar_dbd = findById(R.id.siit_clip_SeekBardbd);
        clipedit_rg = findById(R.id.siit_clip_rg);
        btn_fw = findById(R.id.siit_clip_btn_fw);
        btn_xz = findById(R.id.siit_clip_btn_xz);
        btn_ld = findById(R.id.siit_clip_btn_ld);
        btn_dbd = findById(R.id.siit_clip_btn_dbd);
        ib_close = findById(R.id.siit_clip_ib_close);
        ib_ok = findById(R.id.siit_clip_ib_ok);

        // Everything below, listeners included, is set up only when the list has entries; message
        // 0 later reads the first entry.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        photoModels = (ArrayList<PhotoModel>) getIntent().getSerializableExtra("listbean");
        if (photoModels.size() > 0) {
            path = photoModels.get(0).getPath();
            tv_index.setText("1/" + photoModels.size());
            headTitle.setText(getStr(R.string.siit_str_edit));
            headTvRight.setText(getStr(R.string.siit_str_next));
            headTvRight.setVisibility(View.VISIBLE);
            // The delete button appears only outside edit mode.
            if (!isEdit) {
                headBtnRight.setVisibility(View.VISIBLE);
            }
            cropImageView.setShowGuideLine(false);
            cropImageView.setDragLimit(true);
            cropImageView.setAutoScanEnable(false);
            cropImageView.setShowMagnifier(false);
            cropImageView.setMaskAlpha(0);
            headTvRight.setOnClickListener(this);

            btn_fw.setOnClickListener(this);
            btn_xz.setOnClickListener(this);
            btn_ld.setOnClickListener(this);
            btn_dbd.setOnClickListener(this);

            seekBar_ld.setMax(MAX_VALUE);
            seekBar_dbd.setMax(MAX_VALUE);
            seekBar_ld.setProgress(MIDDLE_VALUE);
            seekBar_dbd.setProgress(MIDDLE_VALUE);
            seekBar_ld.setOnSeekBarChangeListener(this);
            seekBar_dbd.setOnSeekBarChangeListener(this);

            ib_close.setOnClickListener(this);
            ib_ok.setOnClickListener(this);
            headBtnRight.setOnClickListener(this);
            headBtnLeft.setOnClickListener(this);
            siitUpload.setUploadOcrListen(this);
            siitUpload.setUpLoadListen(this);
        }

    }

    @Override
    public void doBusiness(Context mContext) {
        // Posted so the view is laid out and has a real size before the first photo loads; corner
        // detection runs only outside edit mode and when the first photo's ocr type is not "2".
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                iv_w = cropImageView.getWidth();
                iv_h = cropImageView.getHeight();
                Message msg = new Message();
                msg.what = 0;
                if (photoModels.get(0).getConfigModel().getOcrtype().equals("2")) {
                    msg.obj = false;
                } else {
                    msg.obj = !isEdit;
                }
                mHandler.sendMessage(msg);
            }
        });

        // The receiver either accepts the current photo and moves on through message 3, or reloads
        // the same photo without corner detection.
        siitReceiver = new SiitReceiver(new SiitReceiver.DataCallBack() {
            @Override
            public void onDataChanged(boolean data, String msg) {
                if (data) {
                    imgindex++;
                    mHandler.sendEmptyMessage(3);
                } else {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = false;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        // Next: message 1 does the saving, and later steps close the loading dialog.
        if (v.getId() == R.id.head_tv_right) {
            showDialog(getStr(R.string.str_imgeditloading));
            mHandler.sendEmptyMessage(1);
        }
        if (v.getId() == R.id.head_btn_left) {
            onBackPressed();
        }
        if (v.getId() == R.id.head_btn_right) {
            new SiitAlertDialog(this).builder()
                    .setTitle("提示")
                    .setMsg("您确定删除吗")
                    .setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After removal, imgindex already points at the following photo, so
                            // message 3 loads it, or closes the screen when the list has run out.
                            photoModels.remove(imgindex);
                            mHandler.sendEmptyMessage(3);
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
        // The first press keeps the current corners and spans the crop over the whole image; the
        // next press puts the kept corners back.
        if (v.getId() == R.id.siit_clip_btn_fw) {
            clipedit_rg.clearCheck();
            if (!isFull) {
                cropPoints = cropImageView.getCropPoints();
                cropImageView.setFullImgCrop();
                isFull = true;
            } else {
                cropImageView.setCropPoints(cropPoints);
                cropImageView.setEdgeMidPoints();
                isFull = false;
            }


        }
        if (v.getId() == R.id.siit_clip_btn_xz) {
            clipedit_rg.clearCheck();
            // The count only goes up here; rorate folds it back into range.
            rotatenum += 1;
            rorate();
        }
        // Each of these two buttons swaps the radio row for the slider panel and shows one slider;
        // the label text later tells the close button which slider was being changed.
        if (v.getId() == R.id.siit_clip_btn_ld) {
            clipedit_rg.clearCheck();
            tv_bm.setText(getStr(R.string.siit_str_ld));
            seekBar_ld.setVisibility(View.VISIBLE);
            seekBar_dbd.setVisibility(View.GONE);
            seekbarRy.setVisibility(View.VISIBLE);
            clipedit_rg.setVisibility(View.INVISIBLE);
        }

        if (v.getId() == R.id.siit_clip_btn_dbd) {
            clipedit_rg.clearCheck();
            tv_bm.setText(getStr(R.string.siit_str_dbd));
            seekBar_ld.setVisibility(View.GONE);
            seekBar_dbd.setVisibility(View.VISIBLE);
            seekbarRy.setVisibility(View.VISIBLE);
            clipedit_rg.setVisibility(View.INVISIBLE);
        }

        if (v.getId() == R.id.siit_clip_ib_close) {
            // Only the cancelled slider goes back to the middle: moving a slider also sets its
            // factor through onProgressChanged, so the other, confirmed one is left as it is.
            if (tv_bm.getText().toString().equals(getStr(R.string.siit_str_ld))) {
                ld = 1.0f;
                seekBar_ld.setProgress(MIDDLE_VALUE);
            }
            if (tv_bm.getText().toString().equals(getStr(R.string.siit_str_dbd))) {
                bhd = 1.0f;
                seekBar_dbd.setProgress(MIDDLE_VALUE);
            }

            // With the current factor set back to 1.0, the preview shows the unfiltered
            // resizebmp with the remaining factor; resizebmp itself stays unfiltered.
            cropImageView.setImageBitmap(RxImageTool.getColorImage(resizebmp, bhd, ld));
            seekbarRy.setVisibility(View.GONE);
            clipedit_rg.setVisibility(View.VISIBLE);
        }

        if (v.getId() == R.id.siit_clip_ib_ok) {
            // Confirming shows both factors on the unfiltered resizebmp. Message 1 later applies
            // the same factors to the full-size bmp.
            if (ld != 1f || bhd != 1f) {
                cropImageView.setImageBitmap(RxImageTool.getColorImage(resizebmp, bhd, ld));
            }
            seekbarRy.setVisibility(View.GONE);
            clipedit_rg.setVisibility(View.VISIBLE);
        }
        // Plain-image choice from the type dialog: process "1" hands the model to observers, "2"
        // uploads it, and other values only close the dialog.
        if (v.getId() == R.id.siit_dialog_btnimg) {
            typeDialog.dismiss();
            if (model.getConfigModel().getProcess().equals("1")) {
                SiitSDKObServernotice.getInstance().notifyObserver(0, model);
            } else if (model.getConfigModel().getProcess().equals("2")) {
                showDialog(String.format(getStr(R.string.siit_uploadload), 1, 1));
                siitUpload.uploadFile(model, null);
            }

        }
        // The remaining choices set the image type that toOcrInfo routes on; "1" and "2" also fill
        // default image info, and "3" reaches the generic OCR screen through toOcrInfo's last
        // branch.
        if (v.getId() == R.id.siit_dialog_btn2) {
            typeDialog.dismiss();
            model.setImgtype("1");
            model.setImageInfo(SiitOCRTxt.ocrTypetoJson("1"));
            String strjson = SiitOCRTxt.typetoJson(model.getImgtype(), "{}");
            toOcrInfo(strjson);
        }
        if (v.getId() == R.id.siit_dialog_btn3) {
            typeDialog.dismiss();
            model.setImgtype("2");
            model.setImageInfo(SiitOCRTxt.ocrTypetoJson("2"));
            String strjson = SiitOCRTxt.typetoJson(model.getImgtype(), "{}");
            toOcrInfo(strjson);
        }
        if (v.getId() == R.id.siit_dialog_btnpdf) {
            typeDialog.dismiss();
            model.setImgtype("3");
            String strjson = SiitOCRTxt.typetoJson(model.getImgtype(), "{}");
            toOcrInfo(strjson);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and released in onDestroy.
        registerExitReceiver(siitReceiver);
    }

    @Override
    public void onBackPressed() {

        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        unRegisterExitReceiver(siitReceiver);
    }

    /**
     * Fits dst inside width×height with CENTER scaling, which keeps the aspect ratio, and returns
     * a new bitmap. Example: 4000×3000 into 1080×1500 scales by min(0.27, 0.5) = 0.27, giving
     * 1080×810.
     */
    private Bitmap scaledBitmap(Bitmap dst, int width, int height) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, dst.getWidth(), dst.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);
        dst = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(),
                dst.getHeight(), m, true);
        return dst;
    }

    /**
     * After a quarter turn, the preview's height lies across the view's width, so the view is
     * scaled by iv_w over that height when the height is larger. Example: iv_w 1080 and a
     * 1440-high preview give 0.75; half turns and no turn set the scale back to 1.0.
     */
    private void initImg() {
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                float hd = 1.0f;
                if (resizebmp.getHeight() > iv_w) {
                    hd = (float) iv_w / resizebmp.getHeight();
                }

                if (rotatenum == 2 || rotatenum == -2 || rotatenum == 0) {
                    cropImageView.setScaleY(1.0f);
                    cropImageView.setScaleX(1.0f);
                } else {
                    cropImageView.setScaleY(hd);
                    cropImageView.setScaleX(hd);
                }

            }
        });
    }

    private void rorate() {
        // Java's remainder keeps the sign, so the count lands in -3..3, and each negative case
        // pairs with the positive turn of the same angle, e.g. -1 with 3 for 270 degrees.
        rotatenum = rotatenum % 4;
        switch (rotatenum) {
            case 1:
            case -3:
                // 旋转90度
                cropImageView.setRotation(90);
                initImg();
                break;
            case 2:
            case -2:
                // 旋转180度
                cropImageView.setRotation(180);
                initImg();
                break;
            case 3:
            case -1:
                // 旋转270度
                cropImageView.setRotation(270);
                initImg();
                break;
            // Only 0 reaches this case; the count is reset so that messages 1 and 2 leave the
            // bitmap unrotated.
            default:
                // 旋转0（360）度
                rotatenum = 0;
                cropImageView.setRotation(360);
                initImg();

                break;

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes of less than 10 from the last applied value are ignored to limit refiltering;
        // because lastProgress is shared, a change on one slider is compared with the other
        // slider's last value.
        if (Math.abs(lastProgress - progress) < 10) {
            return;
        }
        lastProgress = progress;

        if (seekBar.getId() == R.id.siit_clip_SeekBardbd) {
            // The factor is progress/127: 127 gives 1.0, 255 about 2.01, 0 gives 0, and 200 about
            // 1.57.
            bhd = 1 * (progress * 1.0f / MIDDLE_VALUE);
        }
        if (seekBar.getId() == R.id.siit_clip_SeekBarld) {
            ld = 1 * (progress * 1.0f / MIDDLE_VALUE);
        }
        // Previews are rebuilt from resizebmp off the main thread; a null bmp means no photo has
        // loaded yet.
        if (bmp != null) {
            TaskScheduler.execute(new Task<Bitmap>() {
                @Override
                public Bitmap doInBackground() throws InterruptedException {
                    return RxImageTool.getColorImage(resizebmp, bhd, ld);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    cropImageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Created while the activity is constructed, so handleMessage runs on the main thread, and
     * each case passes its heavy work to TaskScheduler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj must be a Boolean; true asks for corner detection on the full-size
                    // pixels.
                    showDialog(getStr(R.string.str_imgeditloading));
                    final boolean full = (boolean) msg.obj;
                    TaskScheduler.execute(new Task<int[]>() {
                        int[] ds = null;

                        @Override
                        public int[] doInBackground() throws InterruptedException, IOException {
                            bmp = null;
                            resizebmp = null;
                            model = photoModels.get(imgindex);
                            File file = new File(model.getImgpath());
                            // New photos without a key, outside edit mode, get a fresh UUID name;
                            // otherwise the save in message 1 reuses the source file name under
                            // path.
                            if ((model.getImgkey().isEmpty() && !isEdit)) {
                                imgname = UUID.randomUUID().toString() + ".jpg";
                            } else {
                                imgname = file.getName();
                            }
                            bmp = BitmapUtils.getSampleBitmap(file.getPath());
                            // Example for the ratios: a 4000-wide bitmap with a 1080-wide preview
                            // gives w_ratio of about 3.70.
                            resizebmp = scaledBitmap(bmp, iv_w, iv_h);
                            int w = bmp.getWidth();
                            int h = bmp.getHeight();
                            int w_t = resizebmp.getWidth();
                            int h_t = resizebmp.getHeight();
                            w_ratio = (float) w / w_t;
                            h_ratio = (float) h / h_t;

                            if (full) {
                                Utils recogUtils = new Utils();
                                pixels = new int[w * h];
                                bmp.getPixels(pixels, 0, w, 0, 0, w, h);
                                // The detector returns four x,y corner pairs in full-size
                                // coordinates; ds stays null when detection is off.
                                ds = recogUtils.FindObjectCorner(pixels, w, h);
                            }

                            return ds;
                        }

                        @Override
                        public void onSuccess(int[] result) {
                            // Rotation and class are reset for each photo so that the previous
                            // photo's edits do not carry over.
                            iImageType = -1;
                            rotatenum = 0;
                            cropImageView.setRotation(0);
                            cropImageView.setImageBitmap(resizebmp);
                            initImg();
                            if (result != null) {
                                Point[] ps = new Point[4];
                                // Detector pairs are divided by the ratios to get preview
                                // coordinates, and the third and fourth pairs are swapped into the
                                // crop view's order; message 1 swaps them back. Example: x 2000
                                // with w_ratio 3.70 becomes 540.
                                ps[0] = new Point((int) (result[0] / w_ratio), (int) (result[1] / h_ratio));
                                ps[1] = new Point((int) (result[2] / w_ratio), (int) (result[3] / h_ratio));
                                ps[2] = new Point((int) (result[6] / w_ratio), (int) (result[7] / h_ratio));
                                ps[3] = new Point((int) (result[4] / w_ratio), (int) (result[5] / h_ratio));
                                cropImageView.setCropPoints(ps);
                                cropImageView.setEdgeMidPoints();
                                cropImageView.setVisibility(View.VISIBLE);
                                isFull = false;
                            } else {
                                // Without detected corners the crop spans the whole image, so
                                // isFull becomes true.
                                cropImageView.setFullImgCrop();
                                cropImageView.setEdgeMidPoints();
                                cropImageView.setVisibility(View.VISIBLE);
                                isFull = true;
                            }

                            tv_index.setText((imgindex + 1) + "/" + photoModels.size());
                            dismissDialog();
                        }
                    });
                    break;
                case 1:
                    TaskScheduler.execute(new Task<Boolean>() {
                        @Override
                        public Boolean doInBackground() throws InterruptedException {

                            // Filtering the full-size bitmap here keeps the saved file in step
                            // with the preview.
                            if (ld != 1f || bhd != 1f) {
                                bmp = RxImageTool.getColorImage(bmp, bhd, ld);
                            }
                            // Crop points are multiplied by the ratios to get back to full size;
                            // points 2 and 3 go to gs[6..7] and gs[4..5], matching the detector
                            // order used in message 0.
                            Point[] ps = cropImageView.getCropPoints();
                            int[] gs = new int[8];
                            gs[0] = (int) (ps[0].x * w_ratio);
                            gs[1] = (int) (ps[0].y * h_ratio);
                            gs[2] = (int) (ps[1].x * w_ratio);
                            gs[3] = (int) (ps[1].y * h_ratio);

                            gs[4] = (int) (ps[3].x * w_ratio);
                            gs[5] = (int) (ps[3].y * h_ratio);

                            gs[6] = (int) (ps[2].x * w_ratio);
                            gs[7] = (int) (ps[2].y * h_ratio);


                            bmp = BitmapUtils.crop(bmp, gs);
                            int w = bmp.getWidth();
                            int h = bmp.getHeight();
                            // pixels now hold the cropped image; ClassifyImageType reads them, and
                            // message 2 passes them to the recogniser.
                            pixels = new int[w * h];
                            bmp.getPixels(pixels, 0, w, 0, 0, w, h);
                            Utils recogUtils = new Utils();
                            iImageType = recogUtils.ClassifyImageType(pixels, w, h);
                            PLog.i(iImageType + "类型");
                            //照片处理方式
                            // Turned here on every path but auto-OCR with local OCR, where message 2
                            // turns it.
                            if (isEdit || photoModels.get(imgindex).getConfigModel().getOcrtype().equals("2")
                                    || !model.getConfigModel().getOpenautoocr().equals("2")) {
                                switch (rotatenum) {
                                    case 1:
                                    case -3:
                                        bmp = RxImageTool.rotate(bmp, 90, w, h);
                                        break;
                                    case 2:
                                    case -2:
                                        // 旋转180度
                                        bmp = RxImageTool.rotate(bmp, 180, w, h);
                                        break;
                                    case 3:
                                    case -1:
                                        // 旋转270度
                                        bmp = RxImageTool.rotate(bmp, 270, w, h);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // BitmapUtils picks the quality for this bitmap; auto OCR with ocrInfo
                            // "1" saves at 100 instead.
                            int q = BitmapUtils.compressQuality(bmp);
                            //启用自动OCR设置
                            if (model.getConfigModel().getOpenautoocr().equals("2")) {
                                if (model.getOcrInfo().equals("1")) {
                                    return BitmapUtils.Savebm(bmp, path + imgname, 100);
                                }
                            }
                            return BitmapUtils.Savebm(bmp, path + imgname, q);
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            //编辑模式或者 启用自动ocr模式
                            if (isEdit) {
                                // In edit mode the model goes to observers with code 2, and
                                // nothing further happens here.
                                SiitSDKObServernotice.getInstance().notifyObserver(2, model);
                            } else if (model.getConfigModel().getOpenautoocr().equals("2")) {
                                // Auto OCR continues in message 2, with the loading dialog still
                                // showing.
                                mHandler.sendEmptyMessage(2);
                            } else {
                                // Process "3" uploads the photo, and finishUpload then moves to
                                // the next one; any other value marks the photo as plain type "0"
                                // and hands its saved path to observers with code 0.
                                if (model.getConfigModel().getProcess().equals("3")) {
                                    showDialog(String.format(getStr(R.string.siit_uploadload), 1, 1));
                                    siitUpload.uploadFile(model, null);
                                } else {
                                    model.setImgtype("0");
                                    model.setImgpath(path + imgname);
                                    SiitSDKObServernotice.getInstance().notifyObserver(0, model);
                                }
                            }
                        }
                    });
                    break;
                case 2:
                    // Ocr type "2" sends the saved file for remote OCR, and the result arrives in
                    // finishOcr or errorOcr.
                    if (model.getConfigModel().getOcrtype().equals("2")) {
                        dismissDialog();
                        model.setImgpath(path + imgname);
                        showDialog(getStr(R.string.siit_str_ocrload2));
                        siitUpload.uploadOcr(model, null);
                    } else {
                        TaskScheduler.execute(new Task<Boolean>() {
                            @Override
                            public Boolean doInBackground() throws InterruptedException {
                                // On this path message 1 skipped rotation, so bmp and pixels are
                                // the same cropped, unrotated image and w and h match pixels.
                                int w = bmp.getWidth();
                                int h = bmp.getHeight();
                                if (iImageType != -1) {
                                    Utils recogUtils = new Utils();
                                    // This local path exists only inside the block; the save at
                                    // the end still uses the field path.
                                    String path = ToolsConf.ZipPath;
                                    // The static flag in PhotoSDkApi makes the resources load once
                                    // for all screens.
                                    if (!PhotoSDkApi.bInited) {
                                        recogUtils.LoadRes(path);
                                        PhotoSDkApi.bInited = true;
                                    }
                                    // Class 0 is recognised with type 0 and any other class with
                                    // 118; class 0 results are parsed as train data and the rest
                                    // as invoice data.
                                    int type = 0;
                                    if (iImageType == 0) {
                                        type = 0;
                                    } else {
                                        type = 118;
                                    }
                                    strOCRResult = recogUtils.Recog(pixels, w, h, type);

                                    // Only a result longer than 20 characters counts as
                                    // recognised; ShowImage then replaces bmp, and the model
                                    // receives its type and parsed info.
                                    if (strOCRResult.length() > 20) {
                                        bmp = BitmapUtils.ShowImage(recogUtils, bmp);
                                        model.setImgtype(iImageType == 0 ? "2" : "1");
                                        try {
                                            if (iImageType == 0) {
                                                model.setImageInfo(SiitOCRTxt.OcrTrainToJson(strOCRResult));
                                            } else {
                                                model.setImageInfo(SiitOCRTxt.OcrInvoiceToJson(strOCRResult));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Unrecognised photos are rotated now, because message 1 left them
                                // unrotated, and are stored as plain type "0".
                                if (iImageType == -1 || strOCRResult.length() < 20) {
                                    switch (rotatenum) {
                                        case 1:
                                        case -3:
                                            // 旋转90度
                                            bmp = RxImageTool.rotate(bmp, 90, w, h);
                                            break;
                                        case 2:
                                        case -2:
                                            // 旋转180度
                                            bmp = RxImageTool.rotate(bmp, 180, w, h);
                                            break;
                                        case 3:
                                        case -1:
                                            // 旋转270度
                                            bmp = RxImageTool.rotate(bmp, 270, w, h);
                                            break;
                                        default:
                                            break;
                                    }
                                    model.setImgtype("0");
                                    model.setImageInfo(SiitOCRTxt.ObjectToString());
                                }

                                // Saved at a fixed quality of 60, over the file written in message
                                // 1.
                                return BitmapUtils.Savebm(bmp, path + imgname, 60);
                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                dismissDialog();
                                // Process "1" goes to observers; process "2" goes through
                                // toOcrInfo, where type "0" reopens the type dialog.
                                if (result) {
                                    model.setImgpath(path + imgname);
                                    if (model.getConfigModel().getProcess().equals("1")) {
                                        SiitSDKObServernotice.getInstance().notifyObserver(0, model);
                                    } else if (model.getConfigModel().getProcess().equals("2")) {
                                        toOcrInfo(SiitOCRTxt.typetoJson(iImageType == 0 ? "2" : "1", model.getImageInfo()));
                                    }

                                }

                            }
                        });
                    }
                    break;
                case 3:
                    // Also closes the screen after the last photo, or after the only photo is
                    // deleted.
                    if (photoModels.size() > 0 && imgindex < photoModels.size()) {
                        Message message = new Message();
                        message.what = 0;
                        if (photoModels.get(imgindex).getConfigModel().getOcrtype().equals("2")) {
                            message.obj = false;
                        } else {
                            message.obj = !isEdit;
                        }
                        mHandler.sendMessage(message);
                    } else {
                        SiitActivityClip.this.onBackPressed();
                    }
                    break;

            }

        }
    };

    /**
     * The remote OCR result string is routed by the model's current image type.
     */
    @Override
    public void finishOcr(String s) {
        dismissDialog();
        toOcrInfo(s);

    }

    /**
     * Reloads the current photo without detection and lets the user pick its type by hand.
     */
    @Override
    public void errorOcr(String erromsg) {
        dismissDialog();
        Message message = new Message();
        message.what = 0;
        message.obj = false;
        mHandler.sendMessage(message);
        showTypeDialog();
    }

    @Override
    public void starUpload(String uploadid) {

    }

    /**
     * Reports the collect id, then message 3 moves to the next photo or closes the screen.
     */
    @Override
    public void finishUpload(String collectid) {
        dismissDialog();
        PhotoSDkApi.init(this).setCollectCallBack(collectid);
        imgindex++;
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Stays on the current photo so the user can try again.
     */
    @Override
    public void errorUpload(String erromsg) {
        dismissDialog();
        showToast(erromsg, 5000);
    }

    /**
     * Stores s as the model's OCR info and opens the screen for its type: "1" the invoice screen,
     * "2" the train screen, "0" reloads the photo and asks for a type, and any other value the
     * generic OCR screen.
     */
    private void toOcrInfo(String s) {
        model.setOcrInfo(s);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PhotoModel", model);
        if (model.getImgtype().equals("1")) {
            startActivity(SiitActivityInvoice.class, bundle);
        } else if (model.getImgtype().equals("2")) {
            startActivity(SiitActivityTrain.class, bundle);
        } else if (model.getImgtype().equals("0")) {
            dismissDialog();
            Message message = new Message();
            message.what = 0;
            message.obj = false;
            mHandler.sendMessage(message);
            showTypeDialog();
        } else {
            startActivity(SiitActivityOcrInfo.class, bundle);
        }
    }

    /**
     * Builds a bottom dialog with four choices that widgetClick handles through this activity's
     * listener; tapping the outer layout, outside the dialog or cancel only closes it. typeDialog
     * keeps the latest dialog so that widgetClick can dismiss it.
     */
    private void showTypeDialog() {
        View outerView = View.inflate(this, R.layout.siit_selector_dialog, null);
        RelativeLayout rl = (RelativeLayout) outerView.findViewById(R.id.siit_dialog_ry);
        Button btnimg = (Button) outerView.findViewById(R.id.siit_dialog_btnimg);
        Button btn2 = (Button) outerView.findViewById(R.id.siit_dialog_btn2);
        Button btn3 = (Button) outerView.findViewById(R.id.siit_dialog_btn3);
        Button btnpdf = (Button) outerView.findViewById(R.id.siit_dialog_btnpdf);
        Button btncancel = (Button) outerView.findViewById(R.id.siit_dialog_btncancel);
        btn2.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.VISIBLE);
        btnimg.setText(getString(R.string.siit_strptimg));
        btn2.setText(getString(R.string.siit_strinvoice));
        btn3.setText(getString(R.string.siit_strtrain));
        btnpdf.setText(getString(R.string.siit_strother));
        typeDialog = new Dialog(this, R.style.siitdialog);
        typeDialog.setContentView(outerView);
        Window window = typeDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        typeDialog.setCanceledOnTouchOutside(true);
        typeDialog.show();
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog.dismiss();
            }
        });
        btnimg.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btnpdf.setOnClickListener(this);
        btncancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog.dismiss();
            }
        });
    }
}
