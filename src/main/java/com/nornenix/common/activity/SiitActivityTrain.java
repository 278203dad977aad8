/*
 * Lets the user check and correct the fields read from one train ticket photo before saving them.
 * The photo model arrives in the intent. If its stored info is short, the image is recognized on a
 * background task, the result is turned into JSON and written back to the model, and jsonToEdit
 * copies that JSON into the edit fields. Saving validates the fields, merges them into the same
 * JSON and then either notifies observers and returns a result, or uploads through SiitUpload,
 * whose callbacks close the screen. Giving a field focus zooms the image and scrolls the form, and
 * hiding the keyboard undoes both.
 */
package com.nornenix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.AndroidBug5497Workaround;
import com.nornenix.common.tools.BitmapUtils;
import com.nornenix.common.tools.DisplayUtil;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.RxImageTool;
import com.nornenix.common.tools.ShowImgUtils;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.common.tools.keyboardChangeListener;
import com.nornenix.common.tools.ocr.SiitOCRTxt;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;
import com.nornenix.common.views.PinchImageView;
import com.nornenix_cn.ocr.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 火车票OCR识别界面
 */
public class SiitActivityTrain extends SiitBaseActivity implements View.OnFocusChangeListener, keyboardChangeListener.KeyBoardListener, SiitUpload.UploadListen {

    private EditText et_cc;
    private EditText et_start;
    private EditText et_end;
    private EditText et_day;
    private EditText et_year;
    private EditText et_month;
    private EditText et_zwnum;
    private EditText et_name;
    private EditText et_money;
    private EditText et_xibie;
    private ImageButton start_clear;
    private ImageButton end_clear;
    private ImageButton name_clear;
    private ImageButton zwnum_clear;
    private ImageButton xibie_clear;
    private ImageButton ib_xz;
    private PinchImageView ImgView;
    private RelativeLayout ocr_ry2;
    private ScrollView scrollView;
    private keyboardChangeListener keyboardChangeListener;

    /**
     * Written on the background thread and read in onSuccess; holds the raw recognizer text, or
     * JSON once that text passes the length check.
     */
    private String strOCRResult = "";
    /**
     * Height of the ocr_ry2 row, re-read on each focus gain; the scroll offset is this height
     * times et_num.
     */
    private int RyHeight = 0;
    /**
     * Row index of the focused field, from 1 to 8; the year and day fields share index 4.
     */
    private int et_num = 0;
    /**
     * Read from the "isEdit" extra; selects code 2 instead of 1 for both the observer notice and
     * the activity result.
     */
    private boolean isEdit = false;
    /**
     * Replaced in initView by the intent's "PhotoModel" extra, which initView dereferences at
     * once, so callers must supply it.
     */
    private PhotoModel photoModel = new PhotoModel();
    /**
     * Built with this activity; initView also registers this activity as its listener, so
     * finishUpload and errorUpload come back here.
     */
    private SiitUpload siitUpload = new SiitUpload(this);


    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_train);
        // Runs after setContentView because it needs the content root view to exist.
        AndroidBug5497Workaround.assistActivity(this.findViewById(android.R.id.content));
    }

    @Override
    public void initView() {
        start_clear = (ImageButton) findById(R.id.trainocr_et_start_clear);
        end_clear = (ImageButton) findById(R.id.trainocr_et_end_clear);
        zwnum_clear = (ImageButton) findById(R.id.trainocr_et_num_clear);
        name_clear = (ImageButton) findById(R.id.trainocr_et_name_clear);
        xibie_clear = (ImageButton) findById(R.id.trainocr_et_xibie_clear);
        ocr_ry2 = (RelativeLayout) findById(R.id.trainocr_ry2);
        ib_xz = (ImageButton) findById(R.id.activity_trainocr_xz);
        scrollView = (ScrollView) findById(R.id.activity_trainocr_scrollview);
        et_cc = (EditText) findById(R.id.trainocr_et_cc);
        et_start = (EditText) findById(R.id.trainocr_et_start);
        et_end = (EditText) findById(R.id.trainocr_et_end);
        et_day = (EditText) findById(R.id.trainocr_et_days);
        et_year = (EditText) findById(R.id.trainocr_et_years);
        et_month = (EditText) findById(R.id.trainocr_et_months);
        et_money = (EditText) findById(R.id.trainocr_et_money);
        et_name = (EditText) findById(R.id.trainocr_et_name);
        et_zwnum = (EditText) findById(R.id.trainocr_et_num);
        et_xibie = (EditText) findById(R.id.trainocr_et_xibie);
        ImgView = (PinchImageView) findById(R.id.activity_trainocr_iView);
        // Defaults to false when the extra is absent, which makes save report code 1.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        headBtnLeft.setVisibility(View.VISIBLE);
        headBtnRight.setVisibility(View.GONE);
        headTvBack.setVisibility(View.GONE);
        headTvRight.setVisibility(View.VISIBLE);
        headBtnLeft.setOnClickListener(this);
        headTvRight.setOnClickListener(this);
        headTvRight.setText(getStr(R.string.siit_str_save));
        headTitle.setText(getStr(R.string.siit_str_ocrjg));
        //绑定事件
        start_clear.setOnClickListener(this);
        end_clear.setOnClickListener(this);
        name_clear.setOnClickListener(this);
        zwnum_clear.setOnClickListener(this);
        xibie_clear.setOnClickListener(this);
        ib_xz.setOnClickListener(this);
        siitUpload.setUpLoadListen(this);
        headTitle.setText(getStr(R.string.siit_str_ocrjg));

        // Each of these ids is matched in onFocusChange to a zoom point and a scroll row.
        et_cc.setOnFocusChangeListener(this);
        et_start.setOnFocusChangeListener(this);
        et_end.setOnFocusChangeListener(this);
        et_day.setOnFocusChangeListener(this);
        et_year.setOnFocusChangeListener(this);
        et_money.setOnFocusChangeListener(this);
        et_month.setOnFocusChangeListener(this);
        et_zwnum.setOnFocusChangeListener(this);
        et_name.setOnFocusChangeListener(this);
        et_xibie.setOnFocusChangeListener(this);
        // Keyboard show and hide events arrive in onKeyboardChange.
        keyboardChangeListener = new keyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(this);

        photoModel = (PhotoModel) getIntent().getSerializableExtra("PhotoModel");
        // With open type "2" the save text is hidden, so save can't be triggered from the header.
        if (photoModel.getConfigModel().getOpentype().equals("2")) {
            headTvRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        // Shows the photo at once; onSuccess loads it again because the background task writes the
        // file back to the same path.
        ShowImgUtils.Imageloader(getAContext(), photoModel.getImgpath(), ImgView);

        // Info longer than 10 characters counts as already recognized and skips the recognizer;
        // empty info (length 0) goes to recognition.
        if (photoModel.getImageInfo().length() > 10) {
            jsonToEdit();
        } else {
            showDialog(getStr(R.string.siit_str_ocrload));
            TaskScheduler.execute(new Task<Boolean>() {
                @Override
                public Boolean doInBackground() throws InterruptedException {
                    Bitmap bitmap = RxImageTool.getBitmap(photoModel.getImgpath());
                    int mImageWidth = bitmap.getWidth();
                    int mImageHeight = bitmap.getHeight();
                    // One int per pixel, so a 1000 by 600 image needs 600000 entries, filled row
                    // by row with the width as stride.
                    int[] pixels = new int[mImageWidth * mImageHeight];
                    bitmap.getPixels(pixels, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight);
                    Utils utils = new Utils();
                    String mAssetsInstallPathOpt = ToolsConf.ZipPath;
                    // Recognizer resources are loaded only before the first Recog call, guarded by
                    // the static PhotoSDkApi.bInited flag shared across screens.
                    if (!PhotoSDkApi.bInited) {
                        utils.LoadRes(mAssetsInstallPathOpt);
                        PhotoSDkApi.bInited = true;
                    }
                    strOCRResult = utils.Recog(pixels, mImageWidth, mImageHeight, 0);
                    // Results of 20 characters or fewer are not converted; onSuccess shows them as
                    // a toast instead of filling fields.
                    if (strOCRResult.length() > 20) {
                        // The bitmap to be saved is replaced with the one BitmapUtils.ShowImage
                        // returns for this recognizer.
                        bitmap = BitmapUtils.ShowImage(utils, bitmap);
                        try {
                            // On a JSONException the raw text stays in strOCRResult, and onSuccess
                            // still stores it, since its length already passed the check.
                            strOCRResult = SiitOCRTxt.OcrTrainToJson(strOCRResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The bitmap, processed or not, is written back to the original path at
                    // quality 60.
                    return BitmapUtils.Savebm(bitmap, photoModel.getImgpath(), 60);
                }

                @Override
                public void onSuccess(Boolean result) {
                    dismissDialog();
                    // Repeats the 20-character test on the final string to choose between filling
                    // the fields and showing a toast.
                    if (strOCRResult.length() > 20) {
                        photoModel.setImageInfo(strOCRResult);
                        jsonToEdit();
                        ShowImgUtils.Imageloader(getAContext(), photoModel.getImgpath(), ImgView);
                    } else {
                        showToast(strOCRResult, 2000);
                    }

                }
            });
        }
    }

    @Override
    public void widgetClick(View view) {
        if (view.getId() == R.id.head_tv_right) {
            // Only reachable while the save text is visible.
            save();
        }

        if (view.getId() == R.id.head_btn_left)
            onBackPressed();

        // Each clear button empties only its own field; focus, zoom and scroll stay as they are.
        if (view.getId() == R.id.trainocr_et_end_clear) {
            et_end.setText("");
        }
        if (view.getId() == R.id.trainocr_et_start_clear) {
            et_start.setText("");
        }
        if (view.getId() == R.id.trainocr_et_name_clear) {
            et_name.setText("");
        }
        if (view.getId() == R.id.trainocr_et_xibie_clear) {
            et_xibie.setText("");
        }
        if (view.getId() == R.id.trainocr_et_num_clear) {
            et_zwnum.setText("");
        }

    }

    @Override
    public void onBackPressed() {
        // Backing out tells the receiver of actionname that nothing was saved (data false);
        // finishUpload sends true on the same action.
        Intent broadIntent = new Intent(actionname);
        //带入参数
        broadIntent.putExtra("data", false);
        //发送广播
        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(broadIntent);
        finish();
    }

    private void save() {
        // Fields are checked in this order, and the first empty one stops the save with its own
        // toast; day and month are neither checked nor saved.
        if (getEtStr(et_cc).isEmpty()) {
            showToast(getStr(R.string.siit_srt_trainocrtv1empty), 1000);
            return;
        }
        if (getEtStr(et_start).isEmpty()) {
            showToast(getStr(R.string.siit_srt_trainocrtv2empty), 1000);
            return;
        }
        if (getEtStr(et_end).isEmpty()) {
            showToast(getStr(R.string.siit_srt_trainocrtv3empty), 1000);
            return;
        }
        if (getEtStr(et_year).isEmpty()) {
            showToast(getStr(R.string.siit_srt_trainocrtv4empty), 1000);
            return;
        }
        if (getEtStr(et_zwnum).isEmpty()) {
            showToast(getStr(R.string.siit_srt_trainocrtv5empty), 1000);
            return;
        }
        if (getEtStr(et_money).isEmpty()) {
            showToast(getStr(R.string.siit_srt_trainocrtv6empty), 1000);
            return;
        }
        if (getEtStr(et_xibie).isEmpty()) {
            showToast(getStr(R.string.siit_srt_trainocrtv8empty), 1000);
            return;
        }
        if (getEtStr(et_name).isEmpty()) {
            showToast(getStr(R.string.siit_srt_trainocrtv7empty), 1000);
            return;
        }
        // Only the digits of the year field are validated, so a value such as "12-3" is tested as
        // "123".
        if (!SiitOCRTxt.isValidDate(getEtStr(et_year).replaceAll("[^0-9]", ""))) {
            showToast(getStr(R.string.siit_srt_ocrtv3erroe), 1000);
            return;
        }
        try {
            JSONObject jsonObject;
            // Starting from the stored JSON keeps recognizer keys that have no edit field, while
            // the eight edited keys overwrite their entries.
            if (photoModel.getImageInfo().isEmpty()) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(photoModel.getImageInfo());
            }
            jsonObject.put("trainnum", getEtStr(et_cc));
            jsonObject.put("startstation", getEtStr(et_start));
            jsonObject.put("endstation", getEtStr(et_end));
            jsonObject.put("traindate", getEtStr(et_year));
            jsonObject.put("seatnum", getEtStr(et_zwnum));
            jsonObject.put("amount", getEtStr(et_money));
            jsonObject.put("seatlevel", getEtStr(et_xibie));
            jsonObject.put("username", getEtStr(et_name));
            // The image type is set to "2" before the model is passed on.
            photoModel.setImgtype("2");
            photoModel.setImageInfo(jsonObject.toString());
            // Process "1" finishes here, and process "2" waits for the upload callbacks to close
            // the screen; any other value only updates the model.
            if (photoModel.getConfigModel().getProcess().equals("1")) {
                // Observers and the caller both get 2 for an edit and 1 for a new entry, and the
                // caller also gets the JSON as "info".
                SiitSDKObServernotice.getInstance().notifyObserver(isEdit ? 2 : 1, photoModel);
                Intent intent = new Intent();
                intent.putExtra("info", jsonObject.toString());
                setResult(isEdit ? 2 : 1, intent);
                finish();
            } else if (photoModel.getConfigModel().getProcess().equals("2")) {
                showDialog(getStr(R.string.siit_str_upload));
                // The dialog stays up until finishUpload or errorUpload dismisses it.
                siitUpload.uploadFile(photoModel, null);
            }
        } catch (JSONException e) {
            // Also reached when the stored info is not parseable JSON.
            e.printStackTrace();
            showToast(e.toString(), 2000);
        }
    }

    //焦点改变事件 设置Scrollview滚动位置
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A field losing focus, as clear() makes it, moves neither the scroll nor the zoom.
        if (!hasFocus) {
            return;
        }
        // Zoom points are fractions of the display size, not of the image; on a 1080 by 1920
        // display the train number field taps at about (540, 37.6).
        float w = DisplayUtil.getDisplayWidth(this);
        float h = DisplayUtil.getDisplayHeight(this);
        // With rows 120 pixels tall, the seat level field (index 6) scrolls to 720.
        RyHeight = ocr_ry2.getHeight();
        if (v.getId() == R.id.trainocr_et_cc) {
            et_num = 1;
            // Resetting first makes each zoom start from the default view, whichever field had
            // focus before.
            ImgView.reset();
            ImgView.doubleTap(w / 2, h / 51);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
        if (v.getId() == R.id.trainocr_et_start) {
            et_num = 2;
            ImgView.reset();
            ImgView.doubleTap(w / 3, h / 51);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
        if (v.getId() == R.id.trainocr_et_end) {
            et_num = 3;
            ImgView.reset();
            ImgView.doubleTap(w / 1, h / 51);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
        if (v.getId() == R.id.trainocr_et_years) {
            et_num = 4;
            ImgView.reset();
            ImgView.doubleTap(w / 3, h / 30);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
        // The day field reuses the year field's index and zoom point.
        if (v.getId() == R.id.trainocr_et_days) {
            et_num = 4;
            ImgView.reset();
            ImgView.doubleTap(w / 3, h / 30);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
        if (v.getId() == R.id.trainocr_et_num) {
            et_num = 5;
            ImgView.reset();
            ImgView.doubleTap(w / 1, h / 30);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
        if (v.getId() == R.id.trainocr_et_xibie) {
            et_num = 6;
            ImgView.reset();
            ImgView.doubleTap(w / 1, h / 15);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
        if (v.getId() == R.id.trainocr_et_money) {
            et_num = 7;
            ImgView.reset();
            ImgView.doubleTap(w / 3, h / 15);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
        if (v.getId() == R.id.trainocr_et_name) {
            et_num = 8;
            ImgView.reset();
            ImgView.doubleTap((float) (w / 2.5), h / 8);
            scrollView.scrollTo(0, RyHeight * et_num);
        }
    }

    //键盘状态改变事件 隐藏键盘状态清空焦点
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Only hiding the keyboard returns the form to its top and the image to full view.
        if (!isShow) {
            clear();
        }
    }

    private void clear() {
        // Scroll and reset happen here directly because the focus listener ignores the focus loss
        // caused below.
        scrollView.scrollTo(0, 0);
        et_name.clearFocus();
        et_cc.clearFocus();
        et_start.clearFocus();
        et_end.clearFocus();
        et_zwnum.clearFocus();
        et_year.clearFocus();
        et_day.clearFocus();
        et_month.clearFocus();
        et_money.clearFocus();
        et_xibie.clearFocus();
        ImgView.reset();
    }

    //转成编辑框
    private void jsonToEdit() {
        try {
            JSONObject jsonObject;
            // Empty info gives an empty object, so every field is set to "" instead of failing.
            if (photoModel.getImageInfo().isEmpty()) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(photoModel.getImageInfo());
            }
            et_cc.setText(jsonObject.optString("trainnum", ""));
            et_start.setText(jsonObject.optString("startstation", ""));
            et_end.setText(jsonObject.optString("endstation", ""));
            // Unlike the other keys, the date passes through SiitOCRTxt.OnlyNum before display.
            et_year.setText(SiitOCRTxt.OnlyNum(jsonObject.optString("traindate", "")));
            et_zwnum.setText(jsonObject.optString("seatnum", ""));
            et_money.setText(jsonObject.optString("amount", ""));
            et_xibie.setText(jsonObject.optString("seatlevel", ""));
            et_name.setText(jsonObject.optString("username", ""));
        } catch (JSONException e) {
            // A parse failure leaves every field unchanged, because the constructor throws before
            // any setText runs.
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens at upload start; save has already shown the dialog.
     */
    @Override
    public void starUpload(String outstr) {

    }

    @Override
    public void finishUpload(String result) {
        dismissDialog();
        // Hands the upload result to PhotoSDkApi's collect callback before the broadcast and
        // finish.
        PhotoSDkApi.init(SiitActivityTrain.this).setCollectCallBack(result);
        Intent broadIntent = new Intent(actionname);
        //带入参数
        broadIntent.putExtra("data", true);
        //发送广播
        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(broadIntent);
        finish();
    }

    @Override
    public void errorUpload(String outstr) {
        // The screen stays open after a failure, so the user can save again; the message shows for
        // 5000 ms.
        dismissDialog();
        showToast(outstr, 5000);
    }
}
