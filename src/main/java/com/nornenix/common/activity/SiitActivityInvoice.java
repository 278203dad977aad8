/*
 * Shows a photographed invoice next to editable fields, fills the fields and sends them on to be
 * checked, saved or uploaded. doBusiness loads the fields from the model's stored info JSON, or
 * runs on-device recognition on a background task and converts its text to that JSON. save
 * validates the fields, then update writes them back into the model's info JSON. That data then
 * goes to SiitCheckInvoice (callbacks starCheck, finishCheck, errorCheck and the result of
 * SiitActivityCheckDialog), to an observer plus activity result, or to SiitUpload (finishUpload,
 * errorUpload). Focus and keyboard callbacks share et_num and RyHeight to zoom the image onto the
 * matching region and scroll the form. invoiceType, set from stored info, check results or
 * Xmlutil.fplx, picks both the validation rules and the zoom points.
 */
package com.nornenix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.http.SiitCheckInvoice;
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
import com.nornenix.common.tools.ocr.MoneyisStrTools;
import com.nornenix.common.tools.ocr.SiitOCRTxt;
import com.nornenix.common.tools.ocr.Xmlutil;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;
import com.nornenix.common.views.PinchImageView;
import com.nornenix_cn.ocr.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for focus changes, keyboard changes, check results and upload
 * results; bindLayout, initView, doBusiness and widgetClick override hooks of SiitBaseActivity.
 */
public class SiitActivityInvoice extends SiitBaseActivity implements View.OnFocusChangeListener, SiitCheckInvoice.CheckListen, keyboardChangeListener.KeyBoardListener, SiitUpload.UploadListen {
    /**
     * Invoice type code; it starts empty and is overwritten by jsonToEdit, finishCheck and
     * onActivityResult. The value "11" switches save to require only the total and selects other
     * zoom points and rows.
     */
    private String invoiceType = "";
    private RelativeLayout ocr_ry;
    private RelativeLayout ocr_ry2;
    private RelativeLayout visRy;
    private RelativeLayout visRy1;
    private RelativeLayout visRy2;
    private ImageButton ib_xz;
    private ImageView image4;
    private PinchImageView ImgView;
    private ScrollView scrollView;
    private keyboardChangeListener keyboardChangeListener;
    private EditText et_Invoicecode;
    private EditText et_Checkcode;
    private EditText et_Invoicenumber;
    private EditText et_Day;
    private EditText et_Goodname;
    private EditText et_Inaccount;
    private EditText et_Inname;
    private EditText et_Months;
    private EditText et_Year;
    private EditText et_Outname;
    private EditText et_Outaccount;
    private EditText et_Jamount;
    private EditText et_Taxamount;
    private EditText et_Totalamount;
    private EditText ocrline_et_view;
    private TextView tvOcr;
    private ImageButton ibCheck;
    private TextView tvischeck;
    private ImageButton inname_clear;
    private ImageButton outname_clear;

    private RelativeLayout top_ry;//空行高度
    private View visView;//分隔线
    private LinearLayout visLy;
    private LinearLayout Rootly;
    /**
     * Written by the background task and read in onSuccess. It holds raw recognizer output, or the
     * converted JSON when that output is longer than 20 characters and converts without error.
     */
    private String strOCRResult = "";
    /**
     * Height of ocr_ry2, re-measured on every focus change and used as the height of one form row
     * when scrolling.
     */
    private int RyHeight = 0;
    /**
     * Row index of the focused field; the scroll offset is et_num * RyHeight. For example, the
     * seller-name field sets 11, so with 120 px rows the view scrolls to 1320.
     */
    private int et_num = 0;

    /**
     * From the "isEdit" extra. It selects observer code 2 and result code 2 for an edit, and 1 for
     * a new entry.
     */
    private boolean isEdit = false;

    /**
     * initView replaces this with the "PhotoModel" extra and reads its config straight away, so
     * callers must pass that extra.
     */
    private PhotoModel photoModel = new PhotoModel();
    /**
     * Both helpers get this activity at construction; their listeners are registered in initView.
     */
    private SiitCheckInvoice checkInvoice = new SiitCheckInvoice(this);
    private SiitUpload siitUpload = new SiitUpload(this);

    @Override
    public void bindLayout() {
        this.setContentView(R.layout.siit_activity_info);
        // Applied after setContentView so that the content view exists.
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
    }

    @Override
    public void initView() {
        ocr_ry = findById(R.id.orc_ry);
        ocr_ry2 = findById(R.id.ocr_ry2);
        top_ry = findById(R.id.activity_ocr_topry);
        visLy = findById(R.id.activityocr_visLy);
        visRy = findById(R.id.actvityocr_vis_ry);
        visRy1 = findById(R.id.actvityocr_vis_ry1);
        visRy2 = findById(R.id.actvityocr_vis_ry2);
        visView = findById(R.id.actvityocr_vis_view);
        ib_xz = findById(R.id.activity_ocr_xz);
        image4 = findById(R.id.image4);
        inname_clear = findById(R.id.ocr_et_inname_clear);
        outname_clear = findById(R.id.ocr_et_outname_clear);
        Rootly = findById(R.id.activity_ocr_Rootly);
        ImgView = findById(R.id.activity_ocr_iView);
        scrollView = findById(R.id.activity_ocr_scrollview);
        et_Invoicecode = findById(R.id.ocr_et_invoicecode);
        et_Checkcode = findById(R.id.ocr_et_Checkcode);
        et_Invoicenumber = findById(R.id.ocr_et_invoicenumber);
        et_Day = findById(R.id.ocr_et_days);
        et_Goodname = findById(R.id.ocr_et_goodsname);
        et_Inaccount = findById(R.id.ocr_et_inaccount);
        et_Inname = findById(R.id.ocr_et_inname);
        et_Months = findById(R.id.ocr_et_months);
        et_Year = findById(R.id.ocr_et_years);
        et_Outname = findById(R.id.ocr_et_outname);
        et_Outaccount = findById(R.id.ocr_et_outaccount);
        et_Jamount = findById(R.id.ocr_et_jamount);
        et_Taxamount = findById(R.id.ocr_et_taxamount);
        et_Totalamount = findById(R.id.ocr_et_totalamount);
        ocrline_et_view = findById(R.id.ocrline_et_view);
        tvOcr = findById(R.id.activity_ocr_tvocr);
        ibCheck = findById(R.id.activity_ocr_tvcheck);
        tvischeck = findById(R.id.activity_ocr_tvischeck);


        // The header's left button goes back, and its right text becomes the save action; both
        // clicks reach widgetClick.
        headBtnLeft.setVisibility(View.VISIBLE);
        headBtnRight.setVisibility(View.GONE);
        headTvBack.setVisibility(View.GONE);
        headTvRight.setVisibility(View.VISIBLE);
        headBtnLeft.setOnClickListener(this);
        headTvRight.setOnClickListener(this);
        headTvRight.setText(getStr(R.string.siit_str_save));
        headTitle.setText(getStr(R.string.siit_str_ocrjg));


        // Keyboard show and hide events reach onKeyboardChange, which scrolls deep rows into view
        // or resets the layout.
        keyboardChangeListener = new keyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(this);
        tvOcr.setOnClickListener(this);
        ibCheck.setOnClickListener(this);
        ib_xz.setOnClickListener(this);
        ImgView.setMaxScale(1.5f);

        // The extras must be read before the config checks below, which all use photoModel.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        photoModel = (PhotoModel) getIntent().getSerializableExtra("PhotoModel");

        checkInvoice.setCheckListen(this);
        siitUpload.setUpLoadListen(this);
        // Each of these eleven fields routes focus to onFocusChange, which zooms the image and
        // scrolls the form.
        et_Invoicecode.setOnFocusChangeListener(this);
        et_Checkcode.setOnFocusChangeListener(this);
        et_Invoicenumber.setOnFocusChangeListener(this);
        et_Year.setOnFocusChangeListener(this);
        et_Jamount.setOnFocusChangeListener(this);
        et_Taxamount.setOnFocusChangeListener(this);
        et_Totalamount.setOnFocusChangeListener(this);
        et_Inaccount.setOnFocusChangeListener(this);
        et_Outaccount.setOnFocusChangeListener(this);
        et_Inname.setOnFocusChangeListener(this);
        et_Outname.setOnFocusChangeListener(this);

        // An empty checktype hides the check button; save uses the same config to decide whether
        // to check at all.
        if (photoModel.getConfigModel().getChecktype().isEmpty()) {
            ibCheck.setVisibility(View.GONE);
        } else {
            ibCheck.setVisibility(View.VISIBLE);
        }
        // Any ocrshowtype other than "1" hides the optional rows and their divider.
        if (!photoModel.getConfigModel().getOcrshowtype().equals("1")) {
            visRy1.setVisibility(View.GONE);
            visRy2.setVisibility(View.GONE);
            visView.setVisibility(View.GONE);
            visLy.setVisibility(View.GONE);
        }

        // opentype "2" hides both the check and save actions, so the screen can only be viewed and
        // left with back.
        if (photoModel.getConfigModel().getOpentype().equals("2"))
        {
            ibCheck.setVisibility(View.GONE);
            headTvRight.setVisibility(View.GONE);
        }

    }

    @Override
    public void doBusiness(Context mContext) {
        // The image is shown first. Info longer than 10 characters counts as prior results; for
        // example "{}" (2 characters) starts recognition instead.
        ShowImgUtils.Imageloader(getAContext(), photoModel.getImgpath(), ImgView);
        if (photoModel.getImageInfo().length() > 10) {
            jsonToEdit();
        } else {
            // The dialog shown here is dismissed in onSuccess.
            showDialog(getStr(R.string.siit_str_ocrload));
            TaskScheduler.execute(new Task<Boolean>() {
                @Override
                public Boolean doInBackground() throws InterruptedException {
                    // The bitmap is copied into an int pixel array of width*height entries (for
                    // example 2000x1500 gives 3,000,000), which Recog takes along with the
                    // dimensions.
                    Bitmap src = RxImageTool.getBitmap(photoModel.getImgpath());
                    int width = src.getWidth();
                    int height = src.getHeight();
                    int[] ImgBuffer = new int[width * height];
                    src.getPixels(ImgBuffer, 0, width, 0, 0, width, height);
                    Utils ocrApi = new Utils();
                    String ZipPath = ToolsConf.ZipPath;
                    // bInited is a static flag on PhotoSDkApi, so the resource archive is loaded
                    // once per process and not on every invoice.
                    if (!PhotoSDkApi.bInited) {
                        ocrApi.LoadRes(ZipPath);
                        PhotoSDkApi.bInited = true;
                    }
                    strOCRResult = ocrApi.Recog(ImgBuffer, width, height, 118);
                    // Output over 20 characters counts as a result. src is replaced by the bitmap
                    // ShowImage returns, and the text is converted to the info JSON; if conversion
                    // throws, strOCRResult keeps the raw text.
                    if (strOCRResult.length() > 20) {
                        src = BitmapUtils.ShowImage(ocrApi, src);
                        try {
                            strOCRResult = SiitOCRTxt.OcrInvoiceToJson(strOCRResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The bitmap, which may be the one ShowImage returned, is written back over
                    // the source image path. onSuccess ignores the returned flag.
                    return BitmapUtils.Savebm(src, photoModel.getImgpath(), 60);
                }

                @Override
                public void onSuccess(Boolean result) {
                    dismissDialog();
                    // The same 20-character rule decides success. Shorter output is shown to the
                    // user as a toast, and the image is reloaded because its file was just
                    // rewritten.
                    if (strOCRResult.length() > 20) {
                        photoModel.setImageInfo(strOCRResult);
                        jsonToEdit();
                        ShowImgUtils.Imageloader(getAContext(), photoModel.getImgpath()
                                , ImgView);
                    } else {
                        showToast(strOCRResult, 2000);
                    }
                }
            });
        }
    }

    @Override
    public void widgetClick(View v) {
        // The save text and the check button both call save. save decides from checktype whether
        // to run a check first.
        if (v.getId() == R.id.head_btn_left) {
            onBackPressed();
        }
        if (v.getId() == R.id.head_tv_right) {
            save();
        }
        if (v.getId() == R.id.activity_ocr_tvcheck) {
            save();
        }
    }

    //点击保存
    private void save() {
        // Checks run in order and stop at the first failure with a toast. Invoice code must be 10
        // or 12 characters, number 8, and the date valid once every non-digit is removed.
        if (getEtStr(et_Invoicecode).isEmpty()) {
            showToast(getStr(R.string.siit_srt_ocrtv1empty), 1000);
            return;
        } else if (getEtStr(et_Invoicecode).length() != 10 && getEtStr(et_Invoicecode).length() != 12) {
            showToast(getStr(R.string.siit_srt_ocrtv1err), 1000);
            return;
        } else if (getEtStr(et_Invoicenumber).isEmpty()) {
            showToast(getStr(R.string.siit_srt_ocrtv2empty), 1000);
            return;
        } else if (getEtStr(et_Invoicenumber).length() != 8) {
            showToast(getStr(R.string.siit_srt_ocrtv2err), 1000);
            return;
        } else if (getEtStr(et_Year).isEmpty()) {
            showToast(getStr(R.string.siit_srt_ocrtv3empty), 1000);
            return;
        } else if (!SiitOCRTxt.isValidDate(getEtStr(et_Year).replaceAll("[^0-9]", ""))) {
            showToast(getStr(R.string.siit_srt_ocrtv3erroe), 1000);
            return;
        } else if (!invoiceType.equals("11")) {
            if (getEtStr(et_Jamount).isEmpty()) {
                showToast(getStr(R.string.siit_srt_ocrtv4empty), 1000);
                return;
            } else if (!MoneyisStrTools.isNumber(getEtStr(et_Jamount))) {
                showToast(getStr(R.string.str_ocr_t11) + getStr(R.string.siit_srt_ocrtv7err), 1000);
                return;
                //0-可隐藏 1-验证 2-不验证
            } else if (!"2".equals(photoModel.getConfigModel().getOcrshowtype())) {
                if (getEtStr(et_Taxamount).isEmpty()) {
                    showToast(getStr(R.string.str_ocr_t13) + getStr(R.string.siit_srt_ocrtv5empty), 1000);
                    return;
                } else if (!MoneyisStrTools.isNumber(getEtStr(et_Taxamount))) {
                    showToast(getStr(R.string.str_ocr_t13) + getStr(R.string.siit_srt_ocrtv7err), 1000);
                    return;
                }
            }
        }
        // The total is required for type "11" or when ocrshowtype is not "2". For example, type
        // "11" skips amount and tax but needs the total, while another type with ocrshowtype "2"
        // needs only the amount.
        if (invoiceType.equals("11") || !"2".equals(photoModel.getConfigModel().getOcrshowtype())) {
            if (getEtStr(et_Totalamount).isEmpty()) {
                showToast(getStr(R.string.siit_srt_ocrtv6empty), 1000);
                return;
            } else if (!MoneyisStrTools.isNumber(getEtStr(et_Totalamount))) {
                showToast(getStr(R.string.str_ocr_t14) + getStr(R.string.siit_srt_ocrtv7err), 1000);
                return;
            }
        }


        // With a checktype other than empty or "0", update(false) writes the fields into
        // photoModel without saving, so the check sends the edited values; otherwise the fields
        // are saved at once.
        if (!photoModel.getConfigModel().getChecktype().isEmpty()
                && !photoModel.getConfigModel().getChecktype().equals("0")) {
            update(false);
            showDialog(getString(R.string.siit_str_checkloading));
            try {
                checkInvoice.check(photoModel, true, "");
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure while building the request goes through errorCheck, which closes
                // the loading dialog and shows the message.
                errorCheck(getStr(R.string.siit_str_Exception) + e.toString());
            }

        } else {
            update(true);
        }
    }

    @Override
    public void onBackPressed() {
        // A broadcast with data=false on actionname tells the receiver nothing was saved.
        Intent iData = new Intent(actionname);
        iData.putExtra("data", false);
        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(iData);
        finish();
    }

    //获取验证码
    @Override
    public void starCheck(String strImgcode) {
        dismissDialog();
        // The check dialog opens only for Xmlutil.fplx "01" or a 6-character check code. It runs
        // with request code 1, and onActivityResult handles its success code 2.
        if (Xmlutil.fplx.equals("01") || getEtStr(et_Checkcode).length() == 6) {
            Bundle data = new Bundle();
            data.putString("imagecode", strImgcode);
            data.putSerializable("PhotoModel", photoModel);
            startActivityForResult(SiitActivityCheckDialog.class, data, 1);
        } else {
            showToast(getStr(R.string.siit_str_jymcheck), 1000);
        }
    }

    //查验
    @Override
    public void finishCheck(String jsonString) {
        dismissDialog();
        // Only checktype "2" processes the response here. For other types the dialog is closed and
        // nothing else happens.
        if (photoModel.getConfigModel().getChecktype().equals("2")) {
            try {
                // Each layer, from the array to its first element, the "object" string and "info",
                // has an emptiness guard so missing data gives one error toast. Malformed JSON is
                // only printed, with no toast.
                if ("".equals(jsonString)) {
                    showToast(getStr(R.string.siit_str_errnull), 1000);
                    return;
                }
                JSONArray jsonArray = new JSONArray(jsonString);
                if ("".equals(jsonArray.get(0).toString())) {
                    showToast(getStr(R.string.siit_str_errnull), 1000);
                    return;
                }
                JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
                if ("".equals(jsonObject.optString("object"))) {
                    showToast(getStr(R.string.siit_str_errnull), 1000);
                    return;
                }
                JSONObject object = new JSONObject(jsonObject.optString("object"));
                JSONArray jsonArray1 = new JSONArray(object.optString("detail"));
                JSONObject jsonObject1 = new JSONObject(object.optString("info", "{}"));
                if (jsonObject1.length() == 0) {
                    showToast(getStr(R.string.siit_str_errnull), 1000);
                    return;
                }
                // The response fills every form field. invoiceType is then taken from "invKind",
                // and the model is marked checked and saved through update(true).
                SiitOCRTxt.ShowAutoCheckjson(jsonObject1.toString(), jsonArray1, et_Invoicecode, et_Invoicenumber, et_Year, et_Months, et_Day, et_Checkcode, et_Jamount, et_Taxamount, et_Totalamount, et_Inname, et_Inaccount, et_Outname, et_Outaccount, et_Goodname);
                showToast(getStr(R.string.siit_str_checksuccess), 1000);
                invoiceType = jsonObject1.optString("invKind");

                photoModel.setIscheck(true);
                update(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void errorCheck(String errString) {
        dismissDialog();
        showToast(errString, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success from the check dialog is request 1 with result 2. The result is read from the
        // static Xmlutil.invoiceresult and Xmlutil.fplx, not from the returned Intent.
        if (requestCode == 1 && resultCode == 2) {
            String Result = Xmlutil.invoiceresult;
            SiitOCRTxt.ShowCheckjson(Result, et_Invoicecode, et_Invoicenumber, et_Year, et_Year, et_Year, et_Checkcode, et_Jamount, et_Taxamount, et_Totalamount, et_Inname, et_Inaccount, et_Outname, et_Outaccount, et_Goodname);
            invoiceType = Xmlutil.fplx;
            showToast(getStr(R.string.siit_str_checksuccess), 1000);

            // The result is saved the same way as an automatic check, through update(true).
            photoModel.setIscheck(true);
            update(true);
        }
    }

    //更新数据
    private void update(boolean isSave) {
        try {
            // Empty info starts a new object. Info that is not JSON throws, which skips the whole
            // update, save included, and shows the error.
            JSONObject imageInfo = photoModel.getImageInfo().isEmpty() ? new JSONObject() :
                    new JSONObject(photoModel.getImageInfo());
            // Keys written here match those jsonToEdit reads, except "goods", which is stored with
            // double quotes stripped.
            imageInfo.put("invoiceCode", getEtStr(et_Invoicecode));
            imageInfo.put("invoiceNum", getEtStr(et_Invoicenumber));
            imageInfo.put("iCheckCode", getEtStr(et_Checkcode));
            imageInfo.put("invoiceDate", getEtStr(et_Year));
            imageInfo.put("amount", getEtStr(et_Jamount));
            imageInfo.put("taxAmount", getEtStr(et_Taxamount));
            imageInfo.put("totalAmount", getEtStr(et_Totalamount));
            imageInfo.put("inAccount", getEtStr(et_Inaccount));
            imageInfo.put("outAccount", getEtStr(et_Outaccount));
            imageInfo.put("inName", getEtStr(et_Inname));
            imageInfo.put("outName", getEtStr(et_Outname));
            imageInfo.put("goods", getEtStr(et_Goodname).replaceAll("\"", ""));
            imageInfo.put("invoiceType", invoiceType);
            // Marks the model with image type "1" before the info is stored.
            photoModel.setImgtype("1");
            photoModel.setImageInfo(imageInfo.toString());
            if (isSave) {
                // Process "1" notifies observers, sets the result with the info JSON and finishes
                // after 500 ms via a Handler. Process "2" uploads and finishes in finishUpload.
                // For any other value the model is updated but the screen stays open.
                if (photoModel.getConfigModel().getProcess().equals("1")) {
                    // For a new entry (isEdit false) both the observer code and the result code
                    // are 1; for an edit both are 2.
                    SiitSDKObServernotice.getInstance().notifyObserver(isEdit ? 2 : 1, photoModel);
                    Intent intent = new Intent();
                    intent.putExtra("info", imageInfo.toString());
                    setResult(!isEdit ? 1 : 2, intent);
                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    handler.postDelayed(runnable, 500);
                } else if (photoModel.getConfigModel().getProcess().equals("2")) {
                    showDialog(getStr(R.string.siit_str_upload));
                    siitUpload.uploadFile(photoModel, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(e.toString(), 2000);
        }
    }


    //软键盘显示/隐藏
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // The scroll is posted so that it runs after the layout change the keyboard causes. Only
        // rows from index 9 down are scrolled here, since focus handling already scrolled the
        // earlier ones.
        if (isShow) {
            if (et_num >= 9) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, et_num * RyHeight);
                    }
                });
            }
        } else {
            // Hiding the keyboard clears all focus, scrolls to the top, resets the zoom and
            // restores the taller top space.
            clear();
            setImgHeight(scrollView, false);
        }
    }

    //界面测量
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        float Screen_w = DisplayUtil.getDisplayWidth(this);
        float Screen_h = DisplayUtil.getDisplayHeight(this);
        // The row height is measured on each focus event because the layout may not have a size
        // when initView runs. The top space is set to 150 dp on both gaining and losing focus.
        RyHeight = ocr_ry2.getHeight();
        LinearLayout.LayoutParams top_fls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 150));
        top_ry.setLayoutParams(top_fls);
        // Each branch resets the zoom and then double-taps at fixed screen fractions for that
        // field's region on the invoice. For example, on a 1080x1920 screen, Screen_w / 1.5 is 720
        // and Screen_h / 51 is about 37.6.
        if (hasFocus) {
            // The code and number rows set et_num but do not scroll here; the form stays near the
            // top for them.
            if (v.getId() == R.id.ocr_et_invoicecode) {
                this.et_num = 1;
                ImgView.reset();
                if (invoiceType.equals("10")) {
                    ImgView.doubleTap((float) (Screen_w / 1.5), Screen_h / 51);
                } else if (invoiceType.equals("11")) {
                    ImgView.doubleTap(Screen_w / 2, Screen_h / 20);
                } else {
                    ImgView.doubleTap(Screen_w / 3, Screen_h / 51);
                }
            }
            if (v.getId() == R.id.ocr_et_invoicenumber) {
                this.et_num = 2;
                ImgView.reset();
                if (invoiceType.equals("11")) {
                    ImgView.doubleTap(Screen_w / 2, Screen_h / 18);
                } else {
                    ImgView.doubleTap((float) (Screen_w / 1.5), Screen_h / 51);
                }
            }
            if (v.getId() == R.id.ocr_et_days) {
                this.et_num = 1;
                ImgView.reset();
                ImgView.doubleTap((float) (Screen_w / 1.3), Screen_h / 21);
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_years) {
                this.et_num = 1;
                ImgView.reset();
                if (invoiceType.equals("11")) {
                    ImgView.doubleTap(Screen_w / 2, Screen_h / 10);
                } else {
                    ImgView.doubleTap((float) (Screen_w / 1.3), Screen_h / 21);
                }
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            // With checktype-driven type "11", the maximum zoom is lowered to 1.0 before the tap.
            // Otherwise, the SiitOCRTxt.bzjym flag picks one of two positions.
            if (v.getId() == R.id.ocr_et_Checkcode) {
                this.et_num = 3;
                ImgView.reset();
                if (invoiceType.equals("11")) {
                    ImgView.MAX_SCALE = 1.0f;
                    ImgView.doubleTap(Screen_w / 2, Screen_h / 5);
                } else if (invoiceType.equals("10")) {
                    ImgView.doubleTap((float) (Screen_w / 1.5), Screen_h / 51);
                } else {
                    if (SiitOCRTxt.bzjym) {
                        ImgView.doubleTap((float) (Screen_w / 1.5), Screen_h / 6);
                    } else {
                        ImgView.doubleTap(Screen_w / 3, Screen_h / 21);
                    }
                }
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_jamount) {
                this.et_num = 4;
                ImgView.reset();
                if (invoiceType.equals("11")) {
                    ImgView.doubleTap(Screen_w / 2, Screen_h / 5);
                } else {
                    ImgView.doubleTap((float) (Screen_w / 1.6), Screen_h / 7);
                }
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_taxamount) {
                this.et_num = 5;
                ImgView.reset();
                ImgView.doubleTap((float) (Screen_w / 1.1), Screen_h / 7);
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_totalamount) {
                this.et_num = 7;
                ImgView.reset();
                if (invoiceType.equals("11")) {
                    ImgView.doubleTap(Screen_w / 2, Screen_h / 5);
                } else {
                    ImgView.doubleTap((float) (Screen_w / 1.3), Screen_h / 6);
                }
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_inname) {
                this.et_num = 8;
                ImgView.reset();
                ImgView.doubleTap((float) (Screen_w / 2.9), (float) (Screen_h / 14.5));
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_inaccount) {
                this.et_num = 10;
                ImgView.reset();
                ImgView.doubleTap(Screen_w / 3, (float) (Screen_h / 14.5));
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_outname) {
                this.et_num = 11;
                ImgView.reset();
                ImgView.doubleTap((float) (Screen_w / 2.9), Screen_h / 5);
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_outaccount) {
                this.et_num = 12;
                ImgView.reset();
                ImgView.doubleTap(Screen_w / 3, Screen_h / 5);
                scrollView.scrollTo(0, RyHeight * et_num);
            }
            if (v.getId() == R.id.ocr_et_goodsname) {
                this.et_num = 16;
                ImgView.reset();
                ImgView.doubleTap((float) (Screen_w / 3.2), Screen_h / 9);
                scrollView.scrollTo(0, RyHeight * et_num);
            }
        }
        // Runs whether focus was gained or lost, stretching the scroll view to fill its parent.
        setImgHeight(scrollView, true);
    }

    //清除焦点并复位
    private void clear() {
        // Scrolls to the top first, then removes focus from all fourteen fields so no focus branch
        // keeps the zoom, and finally resets the image.
        scrollView.scrollTo(0, 0);
        et_Invoicecode.clearFocus();
        et_Checkcode.clearFocus();
        et_Invoicenumber.clearFocus();
        et_Day.clearFocus();
        et_Goodname.clearFocus();
        et_Inaccount.clearFocus();
        et_Inname.clearFocus();
        et_Months.clearFocus();
        et_Year.clearFocus();
        et_Outname.clearFocus();
        et_Outaccount.clearFocus();
        et_Jamount.clearFocus();
        et_Taxamount.clearFocus();
        et_Totalamount.clearFocus();
        ImgView.reset();
    }

    /**
     * true only stretches the scroll view. false also sets the top space to 200 dp, against 150 dp
     * on focus, and stretches the image view.
     */
    private void setImgHeight(View view, boolean isHideTop) {
        if (isHideTop) {
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(rp);
        } else {
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(rp);
            LinearLayout.LayoutParams top_fls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 200));
            top_ry.setLayoutParams(top_fls);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImgView.setLayoutParams(rlp);
        }
    }

    /**
     * 解析info字串
     */
    private void jsonToEdit() {
        try {
            // A parse failure is only printed and leaves the fields as they were. Missing keys
            // become empty text.
            JSONObject jo = new JSONObject(photoModel.getImageInfo());
            invoiceType = jo.optString("invoiceType", "");
            et_Invoicecode.setText(jo.optString("invoiceCode", ""));
            et_Invoicenumber.setText(jo.optString("invoiceNum", ""));
            String checkCode = jo.optString("iCheckCode", "");
            // Type "06" keeps the last 5 check-code characters with input type 208. Other types
            // except "01" keep the last 6; for example, "12345678901234567890" becomes "567890".
            // Type "01" leaves the field untouched.
            if (invoiceType.equals("06")) {
                et_Checkcode.setInputType(208);
                et_Checkcode.setText(checkCode.length() >= 5 ? checkCode.substring(checkCode.length()-5,checkCode.length()): checkCode);
            } else if(!invoiceType.equals("01")) {
                et_Checkcode.setText(checkCode.length() >= 6 ? checkCode.substring(checkCode.length()-6,checkCode.length()): checkCode);
            }
            // OnlyNum is applied to the stored date before display; save strips non-digits again
            // before validating it.
            et_Year.setText(SiitOCRTxt.OnlyNum(jo.optString("invoiceDate", "")));
            et_Jamount.setText(jo.optString("amount", ""));
            et_Taxamount.setText(jo.optString("taxAmount", ""));
            et_Totalamount.setText(jo.optString("totalAmount", ""));
            et_Inaccount.setText(jo.optString("inAccount", ""));
            et_Outaccount.setText(jo.optString("outAccount", ""));
            et_Inname.setText(jo.optString("inName", ""));
            et_Outname.setText(jo.optString("outName", ""));
            // Type "11" shows the row set in visRy2 and hides the other two, matching its separate
            // validation in save.
            if (invoiceType.equals("11")) {
                visRy.setVisibility(View.GONE);
                visRy1.setVisibility(View.GONE);
                visRy2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No action is needed; update has already shown the upload dialog.
     */
    @Override
    public void starUpload(String jsonString) {

    }

    //上传结果
    @Override
    public void finishUpload(String jsonString) {
        dismissDialog();
        // The server response goes to the collect callback, and then a broadcast with data=true
        // reports success before the screen closes.
        PhotoSDkApi.init(this).setCollectCallBack(jsonString);
        Intent iData = new Intent(actionname);
        iData.putExtra("data", true);
        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(iData);
        finish();
    }

    @Override
    public void errorUpload(String errString) {
        dismissDialog();
        // The screen stays open after an upload error, so the user can save again.
        showToast(errString, 5000);
    }
}
