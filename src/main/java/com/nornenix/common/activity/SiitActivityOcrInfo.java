/*
 * Shows one photo next to an editable list of its recognized fields and saves them, either by
 * uploading directly or after invoice checking. doBusiness reads the photo's OCR JSON into
 * OcrInfoModel rows and crop edges, then asks the handler to decode and crop the image in a
 * background task. Saving stops on a failed field check; otherwise it writes the edited values
 * back into the PhotoModel. For invoices with checking enabled it then sends the photo to
 * SiitCheckInvoice, and starCheck or finishCheck either opens a check dialog or merges the check
 * result and uploads. A finished upload broadcasts "data" as true and closes the page, and going
 * back broadcasts false.
 */
package com.nornenix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.adapter.SiitAdapterOcrInfo;
import com.nornenix.common.http.SiitCheckInvoice;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.OcrInfoModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.AndroidBug5497Workaround;
import com.nornenix.common.tools.RxImageTool;
import com.nornenix.common.tools.ocr.SiitOCRTxt;
import com.nornenix.common.tools.ocr.Xmlutil;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;
import com.nornenix.common.views.PinchImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiitActivityOcrInfo extends SiitBaseActivity implements SiitUpload.UploadListen, SiitCheckInvoice.CheckListen {

    private ImageButton ib_xz;
    private RecyclerView mRecyclerView;
    private PinchImageView imageView;
    private SiitAdapterOcrInfo adapter;
    /**
     * The edges of the crop, not its size.
     */
    private int left = 0, top = 0, right = 0, bottom = 0, rotateangle = 0;
    /**
     * imagetype "1" routes saving through invoice checking. checkCode holds the saved iCheckCode
     * field for starCheck.
     */
    private String imagetype = "", invoiceType = "", checkCode = "";
    /**
     * This field is shared by the handler tasks and the rotate button. It holds the decoded image,
     * which is then cropped and later rotated.
     */
    private Bitmap bitmap;

    private PhotoModel photoModel = new PhotoModel();
    private SiitUpload siitUpload = new SiitUpload(this);
    private SiitCheckInvoice siitCheckInvoice = new SiitCheckInvoice(this);
    private List<OcrInfoModel> ocrInfoModels = new ArrayList<>();

    /**
     * Messages: 0 shows the loading dialog, 1 decodes and crops the photo, and 2 turns the current
     * image by 90 degrees. Decoding and rotating run in TaskScheduler background tasks.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    showDialog(getStr(R.string.siit_str_ocrload2));
                    break;

                case 1:
                    TaskScheduler.execute(new Task<Bitmap>() {
                        @Override
                        public Bitmap doInBackground() throws InterruptedException {
                            // The full file is decoded first and kept in bitmap, so onFail can
                            // fall back to it.
                            bitmap = BitmapFactory.decodeFile(photoModel.getImgpath());
                            // The image is cropped only when the OCR gave right and bottom edges.
                            // For example, left 10, top 20, right 110 and bottom 70 cut a 100 by
                            // 50 region starting at (10, 20), turned by rotateangle.
                            if (right != 0 && bottom != 0) {
                                Matrix m = new Matrix();
                                m.setRotate(rotateangle, (float) right - left, (float) bottom - top);
                                return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top, m, true);
                            }
                            return bitmap;
                        }

                        @Override
                        public void onSuccess(Bitmap result) {
                            bitmap = result;
                            imageView.setImageBitmap(bitmap);
                            // The adapter gets the displayed size, which after a crop is smaller
                            // than the file; a file that does not decode gives no size.
                            if (bitmap != null)
                                adapter.setBitmapwh(bitmap.getWidth(), bitmap.getHeight());
                        }

                        @Override
                        public void onFail(Throwable t) {
                            super.onFail(t);
                            // On failure the uncropped decoded bitmap is shown, if decoding gave
                            // one.
                            imageView.setImageBitmap(bitmap);
                            if (bitmap != null)
                                adapter.setBitmapwh(bitmap.getWidth(), bitmap.getHeight());
                        }
                    });
                    break;

                case 2:
                    // Each tap turns the stored bitmap again, so two taps give 180 degrees. Only
                    // the image view is updated.
                    TaskScheduler.execute(new Task<Bitmap>() {
                        @Override
                        public Bitmap doInBackground() throws InterruptedException {
                            //旋转
                            bitmap = RxImageTool.rotate(bitmap, 90, bitmap.getWidth(), bitmap.getHeight());
                            return bitmap;
                        }

                        @Override
                        public void onSuccess(Bitmap result) {
                            imageView.setImageBitmap(result);
                        }
                    });
                    break;

            }
        }
    };

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_ocrinfo);
        // This is called after setContentView, so the content view already holds this layout.
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
    }


    @Override
    public void initView() {
        ib_xz = (ImageButton) findById(R.id.siit_ac_ocrinfo_xz);
        mRecyclerView = (RecyclerView) findById(R.id.siit_ac_ocrinfo_Rv);
        imageView = (PinchImageView) findById(R.id.siit_ac_ocrinfo_Piv);

        headTitle.setText(getStr(R.string.siit_str_ocrjg));
        headTvRight.setText(getStr(R.string.siit_str_save));
        headTvRight.setOnClickListener(this);
        headBtnLeft.setOnClickListener(this);
        ib_xz.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAContext());
        //避免RecyclerView重新加载状态抖动现象。
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The caller passes the photo as "PhotoModel", and doBusiness reads its OCR info and image
        // path.
        photoModel = (PhotoModel) getIntent().getSerializableExtra("PhotoModel");

        siitUpload.setUpLoadListen(this);
        siitCheckInvoice.setCheckListen(this);

    }

    @Override
    public void doBusiness(Context mContext) {
        try {

            // Only the first element of the OCR array is used. An empty array leaves no rows and
            // no crop, so the full image is shown.
            JSONArray jsonArray = new JSONArray(photoModel.getOcrInfo());
            if (jsonArray.length() > 0) {
                JSONObject jsonObjects = jsonArray.optJSONObject(0);
                JSONArray info = jsonObjects.optJSONArray("info");

                imagetype = jsonObjects.optString("imagetype", "");
                invoiceType = jsonObjects.optString("invoiceType", "");

                //裁剪长宽
                rotateangle = Integer.valueOf(jsonObjects.optString("rotateangle", "0"));
                // Edges arrive as strings and default to "0". A right or bottom edge of 0 means no
                // crop.
                left = Integer.valueOf(jsonObjects.optString("left", "0"));
                top = Integer.valueOf(jsonObjects.optString("top", "0"));
                right = Integer.valueOf(jsonObjects.optString("right", "0"));
                bottom = Integer.valueOf(jsonObjects.optString("bottom", "0"));

                if (info != null) {
                    for (int i = 0; i < info.length(); i++) {
                        OcrInfoModel ocrInfoModel = new OcrInfoModel();

                        ocrInfoModel.setName((((JSONObject) info.get(i)).optString("name")));
                        ocrInfoModel.setValue((((JSONObject) info.get(i)).optString("value")));
                        // Rows without a key get "key" plus their position, e.g. "key2" for the
                        // third row. checkempty defaults to true when it is absent.
                        ocrInfoModel.setKey((((JSONObject) info.get(i)).optString("key", "key" + i)));
                        ocrInfoModel.setCheckEmpty((((JSONObject) info.get(i)).optBoolean("checkempty", true)));
                        ocrInfoModel.setAreapoint(((JSONObject) info.get(i)).optString("areapoint"));
                        ocrInfoModel.setFontcolor(((JSONObject) info.get(i)).optString("fontcolor"));
                        ocrInfoModel.setInvoicetype(invoiceType);
                        ocrInfoModel.setShow(true);
                        ocrInfoModels.add(ocrInfoModel);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter must exist before message 1 is sent, because the decode task passes it the
        // bitmap size.
        adapter = new SiitAdapterOcrInfo(getAContext(), ocrInfoModels, mRecyclerView, imageView);
        mRecyclerView.setAdapter(adapter);
        mHandler.sendEmptyMessage(1);

    }

    @Override
    public void widgetClick(View v) {

        if (v.getId() == R.id.head_tv_right) {
            //保存识别结果，并上传图片
            try {
                // A non-empty message means a field failed its check, and saving stops with that
                // toast.
                String resultstr = adapter.checkEmpty();
                if (!resultstr.isEmpty()) {
                    showToast(resultstr, 2000);
                } else {

                    // The edited values are written back before either path, so checking and
                    // uploading both send them.
                    String imageInfo = adapter.getJsonValue();
                    photoModel.setImgtype(imagetype);
                    photoModel.setImageInfo(imageInfo);
                    // iCheckCode is read from the same saved JSON. Checking runs only when the
                    // config's check type is set and not "0" and the image type is "1".
                    checkCode = new JSONObject(imageInfo).optString("iCheckCode", "");

                    // 发票查验
                    if (!photoModel.getConfigModel().getChecktype().isEmpty() && !photoModel.getConfigModel().getChecktype().equals("0")
                            && imagetype.equals("1")) {
                        showDialog(getStr(R.string.siit_str_checkloading));
                        siitCheckInvoice.check(photoModel, true, "");
                    } else {
                        showDialog(getStr(R.string.siit_str_upload));
                        siitUpload.uploadFile(photoModel, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (v.getId() == R.id.head_btn_left) {
            // The back button takes the same route as the system back key, so it sends the same
            // broadcast.
            onBackPressed();
        }

        if (v.getId() == R.id.siit_ac_ocrinfo_xz) {
            // Rotation is available only after a bitmap has been decoded.
            if (bitmap != null)
                mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open when the page ends.
        dismissDialog();
    }


    @Override
    public void onBackPressed() {
        // "data" false tells receivers that no photo was saved.
        Intent intent = new Intent(actionname);
        intent.putExtra("data", false);
        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
        finish();
    }

    @Override
    public void starUpload(String msg) {
    }

    @Override
    public void finishUpload(String msg) {
        dismissDialog();

        // The upload reply is passed to the SDK callback unchanged, and "data" true marks the
        // photo as saved.
        PhotoSDkApi.init(this).setCollectCallBack(msg);

        Intent intent = new Intent(actionname);
        intent.putExtra("data", true);
        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);

        finish();
    }

    @Override
    public void errorUpload(String msg) {
        dismissDialog();
        showToast(msg, 5000);
    }

    @Override
    public void starCheck(String mesg) {
        // mesg goes to SiitActivityCheckDialog as "imagecode", with request code 1. The dialog
        // opens for invoice class "01" or for a check code of exactly six characters; otherwise a
        // toast is shown.
        dismissDialog();
        // The dialog opens for invoice class "01" or a 6-character check code, the iCheckCode
        // field as saved.
        if (Xmlutil.fplx.equals("01") || checkCode.length() == 6) {
            Bundle bundle = new Bundle();
            bundle.putString("imagecode", mesg);
            bundle.putSerializable("PhotoModel", photoModel);
            startActivityForResult(SiitActivityCheckDialog.class, bundle, 1);
        } else {
            showToast(getStr(R.string.siit_str_jymcheck), 1000);
        }
    }

    @Override
    public void finishCheck(String mesg) {
        // Only check type "2" acts on the result here. The reply is unwrapped layer by layer: the
        // first array element, its "object" string, and then the "detail" array and "info" object.
        // Any empty layer shows the empty-result toast and stops.
        if (photoModel.getConfigModel().getChecktype().equals("2")) {
            try {

                if ("".equals(mesg)) {
                    showToast(getStr(R.string.siit_str_errnull), 1000);
                    dismissDialog();
                    return;
                }

                JSONArray jsonArray = new JSONArray(mesg);
                if ("".equals(jsonArray.get(0).toString())) {
                    showToast(getStr(R.string.siit_str_errnull), 1000);
                    dismissDialog();
                    return;
                }

                JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
                if ("".equals(jsonObject.optString("object"))) {
                    showToast(getStr(R.string.siit_str_errnull), 1000);
                    dismissDialog();
                    return;
                }

                JSONObject jsonObject2 = new JSONObject(jsonObject.optString("object"));
                JSONArray jsonArray2 = new JSONArray(jsonObject2.optString("detail"));
                JSONObject info = new JSONObject(jsonObject2.optString("info", "{}"));

                // A missing or empty info part gives an empty object.
                if (info.length() == 0) {
                    showToast(getStr(R.string.siit_str_errnull), 1000);
                    dismissDialog();
                    return;
                }

                // ShowAutoCheckjson merges the checked info and detail into the rows. The saved
                // JSON is then rebuilt from the adapter, so the upload carries the checked values.
                ocrInfoModels = SiitOCRTxt.ShowAutoCheckjson(info.toString(), jsonArray2, ocrInfoModels);
                adapter.notifyDataSetChanged();
                showToast(getStr(R.string.siit_str_checksuccess), 1000);

                String str = adapter.getJsonValue();
                photoModel.setImageInfo(str);

                // The upload starts 500 ms later, on this thread's looper, after the success
                // toast.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showDialog(getStr(R.string.siit_str_upload));
                        siitUpload.uploadFile(photoModel, null);
                    }
                }, 500); // 延时500ms

            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors end like other check errors: the dialog closes and the message is
                // shown.
                errorCheck(getStr(R.string.siit_str_Exception) + e.toString());
            }
        }
    }

    @Override
    public void errorCheck(String msg) {
        // The page stays open, so the fields can be edited and saved again.
        dismissDialog();
        showToast(msg, 5000);
    }
}
