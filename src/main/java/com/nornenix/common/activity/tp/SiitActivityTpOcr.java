/*
 * Shows the recognition results for a list of photos in a ViewPager, with one page for each
 * recognised item rather than for each photo. On a fresh entry, a background task packs the
 * photos' bytes into one JSON request and uploadOcr posts it. json() then turns the reply into a
 * JSON array per photo, stored in that photo's imgArrayInfo, and asks the handler to build the
 * pages. In edit mode the pages are built straight from the arrays the photos already carry.
 * listbean is the source of truth, and arrayInfo is a flattened copy rebuilt by getInfoList. pos
 * indexes arrayInfo, and imgkey names the photo that owns the page at pos; delete and save both
 * use these two to write changes back into that photo.
 */
package com.nornenix.common.activity.tp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.common.R;
import com.nornenix.common.activity.SiitBaseActivity;
import com.nornenix.common.adapter.SiitAdapterVp;
import com.nornenix.common.model.InvoiceModel;
import com.nornenix.common.model.OcrInfoModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.TaxiModel;
import com.nornenix.common.model.TrainModel;
import com.nornenix.common.model.UploadRequestVo;
import com.nornenix.common.tools.AndroidBug5497Workaround;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.RxImageTool;
import com.nornenix.common.tools.ocr.SiitOCRTxt;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;
import com.nornenix.common.views.PinchImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header widgets, dialogs, toasts and getStr used here are not declared in this class, so they
 * come from SiitBaseActivity; bindLayout, initView and widgetClick override its hooks.
 */
public class SiitActivityTpOcr extends SiitBaseActivity {
    private ViewPager mViewPager;
    /**
     * Adapter of the last page that had field rows; save reads the edited values back out of its
     * list.
     */
    private SiitAdapterTpOcrlist adapter;
    private SiitAdapterVp adapterVp;
    /**
     * True when the screen is opened to review results that already exist: the upload is skipped,
     * the delete button is hidden and save notifies with code 2 instead of 0.
     */
    private boolean editShow = false;
    /**
     * Set from the OkHttp callback thread in downBitmap to the result of saving the downloaded
     * image.
     */
    private boolean isdown = false;
    /**
     * info holds the JSON of the model json() built last; imgpath is the image shown on the
     * current page; imgkey is the key of the photo owning the current page, which delete and save
     * use to find that photo.
     */
    private String info = "",
            imgpath = "",
            imgkey = "";
    /**
     * pos counts pages of the flattened arrayInfo, not photos; upindex is the listbean index of a
     * photo whose last item was just saved, or -1.
     */
    private int pos = 0,upindex = -1, oldindex = 0;
    private Gson gson = new Gson();
    /**
     * Built by modelToJson and run once from initView; it stays null until modelToJson has been
     * called.
     */
    private Task<String> taskString;

    /**
     * Concatenation of every photo's item array in list order, so a page maps to a photo plus an
     * offset. With photos holding 2, 1 and 3 items, page 4 belongs to the third photo at offset 4
     * - (2 + 1) = 1.
     */
    private JSONArray arrayInfo = new JSONArray();
    /**
     * Comes from the intent and must hold at least one photo, since several places read get(0) for
     * its config.
     */
    private List<PhotoModel> listbean = new ArrayList<>();
    /**
     * One inflated page per arrayInfo entry, each tagged with its index.
     */
    private List<View> imageViewList = new ArrayList<>();
    /**
     * Field rows of the page being shown; setData replaces the list and save writes edited values
     * into it.
     */
    private List<OcrInfoModel> ocrInfoModels = new ArrayList<>();

    /**
     * Brings work from OkHttp threads onto the thread that created the activity: what 0 rebuilds
     * the pages, what 1 hides the progress dialog and shows msg.obj as a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setImgVp();
                    break;
                case 1:
                    dismissDialog();
                    showToast((String) msg.obj, 9000);
                    break;
            }
        }
    };

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_tpocr);
    }

    @Override
    public void initView() {
        // Applied to the content view before any child views are looked up.
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        mViewPager = (ViewPager) findById(R.id.ac_tpocr_vp);
        // The cast is unchecked; the list must be non-empty, because the opentype check below
        // reads its first element.
        listbean = (List<PhotoModel>) getIntent().getSerializableExtra("listbean");
        editShow = getIntent().getBooleanExtra("editShow", false);

        // Opentype "2" hides both save and delete, and save() also does nothing in that mode, so
        // these results are read-only.
        if (listbean.get(0).getConfigModel().getOpentype().equals("2")) {
            headTvRight.setVisibility(View.GONE);
            headBtnRight.setVisibility(View.GONE);
        } else {
            headTvRight.setText(getStr(R.string.siit_str_save));
            headBtnRight.setVisibility(View.VISIBLE);
        }
        // Review mode starts at the passed position, and building the pages goes through the
        // handler, so it runs after initView has returned.
        if (editShow) {
            headBtnRight.setVisibility(View.GONE);
            pos = getIntent().getIntExtra("position", 0);
            handler.sendEmptyMessage(0);
        } else {
            // modelToJson must run before execute, because it is what creates taskString; the
            // task's success callback starts the upload.
            headTitle.setText("上传识别中");
            showDialog("上传识别中");
            modelToJson();
            TaskScheduler.execute(taskString);
        }
        headTvRight.setOnClickListener(this);
        headBtnLeft.setOnClickListener(this);
        headBtnRight.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {
        // On the last page the save button saves and may close the screen; on other pages it only
        // moves ahead, and the settling scroll that follows saves the page being left.
        if (v.getId() == R.id.head_tv_right) {
            //保存
            if (pos == imageViewList.size() - 1) {
                save(false);
            } else {
                mViewPager.setCurrentItem(pos + 1);
            }
        }
        if (v.getId() == R.id.head_btn_left) {
            onBackPressed();
        }
        // Deleting finds the owning photo by imgkey, then gets the offset within its array by
        // subtracting the item counts of all earlier photos from pos. With earlier photos of 2 and
        // 1 items and pos 4, item 1 is removed; a photo whose array becomes empty is dropped from
        // listbean.
        if (v.getId() == R.id.head_btn_right) {
            //删除
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (int i = 0; i < listbean.size(); i++) {
                    if (listbean.get(i).getImgkey().equals(imgkey)) {
                        try {
                            int index = 0;
                            JSONArray jarray = new JSONArray(listbean.get(i).getImgArrayInfo());
                            for (int j = 0; j < i; j++) {
                                JSONArray j1 = new JSONArray(listbean.get(j).getImgArrayInfo());
                                index += j1.length();
                            }
                            jarray.remove(pos - index);
                            if (jarray.length() > 0) {
                                listbean.get(i).setImgArrayInfo(jarray.toString());  //设置子项识别结果
                            } else {
                                listbean.remove(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // When the last page is deleted, pos steps back one so it stays inside the shorter
            // list; at pos 0 it stays, and an empty list closes the screen in setImgVp.
            if (pos == imageViewList.size() - 1) {
                if (pos != 0) {
                    pos = pos - 1;
                }
            }
            // Rebuilds arrayInfo and every page from the listbean that was just edited.
            setImgVp();
            showToast("删除成功", 9000);
        }
    }

    /**
     * Re-flattens the results, inflates one empty page per entry, installs a fresh adapter at pos
     * and fills only that page; the other pages are filled when they are selected.
     */
    private void setImgVp() {
        imageViewList.clear();
        getInfoList();
        headTitle.setText((pos + 1) + "/" + arrayInfo.length());
        for (int j = 0; j < arrayInfo.length(); j++) {
            View view = View.inflate(getAContext(), R.layout.item_vp_tpocrlist, null);
            view.setTag(j);
            imageViewList.add(view);
        }
        adapterVp = new SiitAdapterVp(this, imageViewList);
        // Clears the old page views before the new adapter is set, so no page from the previous
        // build remains.
        mViewPager.removeAllViews();
        mViewPager.setAdapter(adapterVp);
        mViewPager.setCurrentItem(pos);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
                headTitle.setText((pos + 1) + "/" + arrayInfo.length());
                getInfoList();
                setData(imageViewList.get(pos));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager reports SETTLING before onPageSelected, so pos still names the page
                // being left and save(true) stores that page's edits without closing the screen.
                if(state == ViewPager.SCROLL_STATE_SETTLING){
                    save(true);
                }
            }
        });
        // An empty list, for example after the last item is deleted, closes the activity instead
        // of filling a page.
        if (imageViewList.size() == 0) {
            finish();
        } else {
            setData(imageViewList.get(pos));
        }
    }

    /**
     * Reads the entry at pos, records its imgkey and finds that photo's image (imgpath, or
     * smallimage when imgpath is empty). It then picks the model class from invoicetype and shows
     * either a list of fields or a zoomable image.
     */
    private void setData(View v) {
        if (v != null) {
            ImageView iv = (ImageView) v.findViewById(R.id.item_vp_tpocrlist_iv);
            TextView tvhead = (TextView) v.findViewById(R.id.item_vp_tpocrlist_tvhead);
            RecyclerView recycle = (RecyclerView) v.findViewById(R.id.item_vp_tpocrlist_Rv);
            PinchImageView piv = (PinchImageView) v.findViewById(R.id.item_vp_tpocrlist_piv);
            try {
                // Reparses the entry from its string form so the Gson calls below get a standalone
                // JSONObject.
                JSONObject object = new JSONObject(arrayInfo.get(pos).toString());
                String infoType = object.optString("invoicetype", "");
                imgkey = object.optString("imgkey", "");
                piv.setVisibility(View.GONE);
                recycle.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recycle.setHasFixedSize(true);
                recycle.setLayoutManager(layoutManager);
                for (int i = 0; i < listbean.size(); i++) {
                    if (listbean.get(i).getImgkey().equals(imgkey)) {
                        imgpath = listbean.get(i).getImgpath().isEmpty() ? listbean.get(i).getSmallimage() : listbean.get(i).getImgpath();
                    }
                }
                ocrInfoModels.clear();
                // These are the invoicetype values json() writes for codes 10100 to 10103 and for
                // 10300, so all of them share the invoice model; only "56" changes the header
                // text.
                if (infoType.equals("1") || infoType.equals("2") || infoType.equals("3") || infoType.equals("11") || infoType.equals("56")) {
                    //发票
                    Type type = new TypeToken<InvoiceModel>() {
                    }.getType();
                    InvoiceModel infoModel = gson.fromJson(String.valueOf(object), type);
                    tvhead.setText(infoType.equals("56") ? "定额发票" : "增值税发票");
                    ocrInfoModels = infoModel.getModelList();
                } else if (infoType.equals("30")) {
                    //火车票
                    Type type = new TypeToken<TrainModel>() {
                    }.getType();
                    TrainModel trainModel = gson.fromJson(String.valueOf(object), type);
                    tvhead.setText("火车票");
                    ocrInfoModels = trainModel.getModelList();
                } else if (infoType.equals("6")) {
                    //出租车
                    Type type = new TypeToken<TaxiModel>() {
                    }.getType();
                    TaxiModel taxiModel = gson.fromJson(String.valueOf(object), type);
                    tvhead.setText("出租车票");
                    ocrInfoModels = taxiModel.getModelList();
                } else {
                    //其他票据
                    piv.setVisibility(View.VISIBLE);
                    recycle.setVisibility(View.GONE);
                    tvhead.setText("普通影像");
                    Glide.with(this).load(imgpath).into(piv);
                }

                // The list adapter is only replaced when the page has fields.
                if (ocrInfoModels.size() > 0) {
                    adapter = new SiitAdapterTpOcrlist(this, ocrInfoModels, R.layout.siit_adapter_tpitemocr);
                    recycle.setAdapter(adapter);
                }


                Glide.with(this).load(imgpath).into(iv);
                // The click passes the current imgpath field under the key "imgpath" to the
                // full-screen image activity.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("imgpath", imgpath);
                        startActivity(SiitActivityTpShowImg.class, bundle);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        for (int i = 0; i < listbean.size(); i++) {
            PLog.i(listbean.size() + "上传状态 " + listbean.get(i).getStatus());
            if (listbean.get(i).getStatus().isEmpty()){
                SiitSDKObServernotice.getInstance().notifyObserver(0, listbean.get(i));
            }
        }
        finish();
    }

    /**
     * Saves the page at pos back into its owning photo. For a recognised entry (imagetype neither
     * empty nor "0") it first copies the edited values onto the entry. It notifies the observer
     * only once the photo's last item has been saved, and closes the screen after a button save of
     * the last photo. With opentype "2" nothing happens.
     */
    private void save(boolean isScrolled) {
        if (listbean.get(0).getConfigModel().getOpentype().equals("2")) {
        } else {
            try {
                JSONObject jsobj = new JSONObject(arrayInfo.get(pos).toString());
                String imgType = jsobj.optString("imagetype", "");
                if (!imgType.isEmpty() && !imgType.equals("0")) {
                    // Relies on the adapter that setData built for this page. Each edited row is
                    // stored in ocrInfoModels at the same index and put on the entry under its
                    // key, so the top-level fields match the rows.
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        OcrInfoModel ocrInfoModel = adapter.getList().get(i);
                        String value = ocrInfoModel.getValue();
                        ocrInfoModel.setValue(value);
                        ocrInfoModels.set(i, ocrInfoModel);
                        jsobj.put(ocrInfoModels.get(i).getKey(), ocrInfoModels.get(i).getValue());
                    }

                    // The full row list is also kept under modelList, so a later setData rebuilds
                    // the rows with the edited values.
                    String value = gson.toJson(ocrInfoModels);
                    JSONArray array = new JSONArray(value);
                    jsobj.put("modelList", array);
                    // Updates the flattened copy at once, so the current page sees the change
                    // before getInfoList runs again.
                    arrayInfo.put(pos, jsobj);
                }

                for (int i = 0; i < listbean.size(); i++) {
                    if (listbean.get(i).getImgkey().equals(imgkey)) {
                        // Same offset arithmetic as delete: pos minus the item counts of all
                        // earlier photos gives the index inside this photo's array.
                        int index = 0;
                        JSONArray jarray = new JSONArray(listbean.get(i).getImgArrayInfo());
                        for (int j = 0; j < i; j++) {
                            JSONArray j1 = new JSONArray(listbean.get(j).getImgArrayInfo());
                            index += j1.length();
                        }
                        // put at an existing index replaces that item rather than inserting one.
                        jarray.put(pos - index, jsobj);
                        listbean.get(i).setImgArrayInfo(jarray.toString());  //设置子项识别结果
                        // upindex is set only when the saved item is the last one in its photo.
                        // With 2 items before this photo and a 3-item array, pos 4 gives offset 2
                        // = length - 1, so the photo is complete.
                        if ((pos - index) == jarray.length() - 1) {
                            upindex = i;
                        } else {
                            upindex = -1;
                        }
                    }
                }
                if (upindex >= 0) {
                    // In review mode, code 2 is sent only for a photo whose imgpath is empty and
                    // whose smallimage is not; otherwise code 0 is sent for a photo whose status
                    // is still empty.
                    if (editShow) {
                        if (listbean.get(upindex).getImgpath().isEmpty()
                                && !listbean.get(upindex).getSmallimage().isEmpty()){
                            showToast("保存成功", 9000);
                            SiitSDKObServernotice.getInstance().notifyObserver(2, listbean.get(upindex));
                        }
                    } else {
                        if (listbean.get(upindex).getStatus().isEmpty()){
                            showToast("保存成功", 9000);
                            SiitSDKObServernotice.getInstance().notifyObserver(0, listbean.get(upindex));
                        }
                    }
                }
                // Closes the screen only on a button save, and only when the completed photo is
                // the last one in listbean; upindex is -1 when the saved item was not its photo's
                // last.
                if (!isScrolled && upindex == listbean.size() - 1 ){
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the request JSON with 90-second connect, read and write timeouts, retrying on
     * connection failure. A failure becomes a what-1 toast carrying the exception text. The reply
     * body goes to json() on OkHttp's callback thread, which reaches the UI through the handler.
     */
    private void uploadOcr(String json) {
        final MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, json);
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10:8007/ocr/uploadUtil")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMsg(1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                json(str);
            }
        });

    }

    /**
     * Expects {msg, data: {result: [...]}}, where each result holds image_id, is_identity and a
     * result string that is parsed again as JSON with error_msg and a list of recognised items.
     * Each item's fields carry item_words and item_score. Any exception, including a missing
     * object read through optJSONObject, ends in a parse-error toast; the pages are still rebuilt
     * at the end with whatever was stored so far.
     */
    private void json(String str) {
        dismissDialog();
        if (!str.isEmpty()) {
            try {
                JSONObject object = new JSONObject(str);  //解析第一层
                String msg = object.optString("msg");
                JSONObject jsobj = object.optJSONObject("data");
                JSONArray resultjsonarray = jsobj.optJSONArray("result");
                // A count that differs from the number of photos only shows the server's msg;
                // parsing goes on with the results that did arrive.
                if (resultjsonarray != null && listbean.size() != resultjsonarray.length()) {
                    sendMsg(1, msg);
                }
                // With no results, every photo gets one plain entry (imagetype "0", empty
                // invoicetype and modelList) so each still gets a page; the early return skips the
                // rebuild at the end, which the message above already requests.
                if (resultjsonarray == null || resultjsonarray.length() == 0) {
                    for (int i = 0; i < listbean.size(); i++) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("imagetype", "0");
                        jobj.put("imgType", "0");
                        jobj.put("invoicetype", "");
                        jobj.put("imgkey", listbean.get(i).getImgkey());
                        jobj.put("modelList", new JSONArray());
                        listbean.get(i).setImgArrayInfo(new JSONArray().put(jobj).toString());  //设置子项识别结果
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
                for (int i = 0; i < resultjsonarray.length(); i++) {
                    JSONObject jresult = resultjsonarray.getJSONObject(i);
                    String result = jresult.optString("result");
                    String image_id = jresult.optString("image_id");
                    String is_identity = jresult.optString("is_identity");  //是否识别成功true false
                    // error_msg is read with getString, so an inner result without it throws and
                    // aborts the whole parse.
                    JSONObject order_status = new JSONObject(result); //解析第二层
                    String error_msg = order_status.getString("error_msg");

                    JSONArray imgArraysatus = new JSONArray();
                    // is_identity is compared as the text "true", so only that exact string is
                    // taken as recognised.
                    if (is_identity.equals("true")) {
                        JSONArray messagejsonarray = order_status.optJSONArray("result");
                        for (int j = 0; j < messagejsonarray.length(); j++) {
                            JSONObject recognizejsonobject = messagejsonarray.getJSONObject(j);
                            String type = recognizejsonobject.optString("type");
                            String type_msg = recognizejsonobject.optString("type_msg");  //. 证件种类
                            // Codes 10100 to 10103 build an InvoiceModel. Each field is read as an
                            // object and then as words plus score, so a missing field object
                            // throws and ends the whole parse.
                            if (type.equals("10100") || type.equals("10101") || type.equals("10102") || type.equals("10103")) {
                                InvoiceModel model = new InvoiceModel();
                                JSONObject data = recognizejsonobject.optJSONObject("recognize_result");
                                JSONObject field = data.optJSONObject("invoice_code");
                                String invoice_code = field.optString("item_words");
                                String invoice_code_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("发票代码", invoice_code, invoice_code_confidence, false));

                                field = data.optJSONObject("invoice_no");
                                String invoice_no = field.optString("item_words");
                                String invoice_no_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("发票号码", invoice_no, invoice_no_confidence, false));

                                field = data.optJSONObject("date");
                                // Non-digit characters are stripped first, so separators of any
                                // kind leave the eight digits the yyyyMMdd parse expects; a string
                                // that isValidDate rejects is kept as bare digits.
                                String date = field.optString("item_words").replaceAll("[^0-9]", "");
                                String date_confidence = field.optString("item_score");

                                if (SiitOCRTxt.isValidDate(date)) {
                                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
                                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
                                    date = dateFormat2.format(dateFormat1.parse(date));
                                }
                                model.addModelList(getOcrModel("开票日期", date, date_confidence, false));


                                field = data.optJSONObject("check_code");
                                String check_code = field.optString("item_words");
                                String check_code_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("校验码", check_code, check_code_confidence, false));

                                String before_tax_total = "";
                                String before_tax_total_confidence = "";
                                String tax_total = "";
                                String tax_total_confidence = "";
                                // Code 10103 has no pre-tax or tax rows, so both stay empty
                                // strings in setInvoiceInfo.
                                if (!type.equals("10103")) {
                                    field = data.optJSONObject("pretax_amount");
                                    before_tax_total = field.optString("item_words");
                                    before_tax_total_confidence = field.optString("item_score");
                                    model.addModelList(getOcrModel("金额合计", before_tax_total, before_tax_total_confidence, true));

                                    field = data.optJSONObject("tax_amount");
                                    tax_total = field.optString("item_words");
                                    tax_total_confidence = field.optString("item_score");
                                    model.addModelList(getOcrModel("税额合计", tax_total, tax_total_confidence, false));
                                }

                                field = data.optJSONObject("amount_little");
                                String after_tax_total = field.optString("item_words");
                                String after_tax_total_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("价税合计", after_tax_total, after_tax_total_confidence, false));

                                field = data.optJSONObject("buyer_name");
                                String purchaser_name = field.optString("item_words");
                                String purchaser_name_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("购方名称", purchaser_name, purchaser_name_confidence, false));

                                field = data.optJSONObject("buyer_tax_id");
                                String purchaser_id = field.optString("item_words");
                                String purchaser_id_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("购方识别号", purchaser_id, purchaser_id_confidence, false));

                                field = data.optJSONObject("seller_name");
                                String sales_name = field.optString("item_words");
                                String sales_name_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("销方名称", sales_name, sales_name_confidence, false));

                                field = data.optJSONObject("seller_tax_id");
                                String sales_id = field.optString("item_words");
                                String sales_id_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("销方识别号", sales_id, sales_id_confidence, false));

                                // Maps 10100 to "1", 10101 to "2", 10102 to "11" and 10103 to "3",
                                // which are the values setData treats as invoices.
                                String invoicetype = type.equals("10100") ? "1" : type.equals("10101") ? "2" : type.equals("10102") ? "11" : type.equals("10103") ? "3" : "";
                                model.setInvoiceInfo("", invoicetype, invoice_code, invoice_no, date, check_code, before_tax_total, tax_total, after_tax_total, "", purchaser_name,
                                        purchaser_id, sales_name, sales_id, "", "1", image_id);
                                // info is read again below, where it becomes this item's entry in
                                // the photo's array.
                                info = gson.toJson(model);
                            } else if (type.equals("10200")) {

                                // Code 10200 builds a TrainModel; of its rows only the arrival
                                // station has the button flag set.
                                TrainModel model = new TrainModel();
                                JSONObject data = recognizejsonobject.optJSONObject("recognize_result");
                                JSONObject field = data.optJSONObject("invoice_no");
                                String invoice_no = field.optString("item_words");
                                String invoice_no_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("票号", invoice_no, invoice_no_confidence, false));

                                field = data.optJSONObject("train_no");
                                String train_no = field.optString("item_words");
                                String train_no_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("车次", train_no, train_no_confidence, false));

                                field = data.optJSONObject("amount_little");
                                String total = field.optString("item_words");
                                String total_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("票价", total, total_confidence, false));

                                field = data.optJSONObject("station_from");
                                String from = field.optString("item_words");
                                String from_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("出发站", from, from_confidence, false));

                                field = data.optJSONObject("station_to");
                                String to = field.optString("item_words");
                                String to_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("到达站", to, to_confidence, true));

                                field = data.optJSONObject("id_name");
                                String name = field.optString("item_words");
                                String name_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("乘车人", name, name_confidence, false));

                                field = data.optJSONObject("seat_class");
                                String seat_class = field.optString("item_words");
                                String seat_class_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("席别", seat_class, seat_class_confidence, false));

                                field = data.optJSONObject("date_time");
                                String date_time = field.optString("item_words");
                                String date_time_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("日期", date_time, date_time_confidence, false));

                                field = data.optJSONObject("seat");
                                String seat_no = field.optString("item_words");
                                String seat_no_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("座位号", seat_no, seat_no_confidence, false));


                                model.setTrainInfo(invoice_no, train_no, from, to, date_time, seat_no, total, name, seat_class, image_id);
                                info = gson.toJson(model);

                            } else if (type.equals("10201")) {
                                // Code 10201 builds a TaxiModel with the button flag on every row,
                                // and its image key is set separately from setTaxiInfo.
                                TaxiModel model = new TaxiModel();
                                JSONObject data = recognizejsonobject.optJSONObject("recognize_result");
                                JSONObject field = data.optJSONObject("invoice_code");
                                String invoice_code = field.optString("item_words");
                                String invoice_code_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("发票代码", invoice_code, invoice_code_confidence, true));

                                field = data.optJSONObject("invoice_no");
                                String invoice_no = field.optString("item_words");
                                String invoice_no_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("发票号码", invoice_no, invoice_no_confidence, true));


                                field = data.optJSONObject("date");
                                String on_date = field.optString("item_words").replaceAll("[^0-9]", "");
                                String on_date_confidence = field.optString("item_score");
                                if (SiitOCRTxt.isValidDate(on_date)) {
                                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
                                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
                                    on_date = dateFormat2.format(dateFormat1.parse(on_date));
                                }
                                model.addModelList(getOcrModel("乘车日期", on_date, on_date_confidence, true));


                                field = data.optJSONObject("amount_little");
                                String money2 = field.optString("item_words");
                                String money_confidence2 = field.optString("item_score");
                                model.addModelList(getOcrModel("金额合计", money2, money_confidence2, true));

                                field = data.optJSONObject("time_get_on");
                                String time_get_on = field.optString("item_words");
                                String time_get_on_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("上车时间", time_get_on, time_get_on_confidence, true));

                                field = data.optJSONObject("time_get_off");
                                String time_get_off = field.optString("item_words");
                                String time_get_off_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("下车时间", time_get_off, time_get_off_confidence, true));

                                model.setTaxiInfo(invoice_code, invoice_no, time_get_on, time_get_off, money2, on_date);
                                model.setImgkey(image_id);
                                info = gson.toJson(model);
                            } else if (type.equals("10300")) {
                                // Code 10300 is stored with invoicetype "56"; its date is
                                // optional, guarded by has(), and stays empty when absent.
                                InvoiceModel model = new InvoiceModel();
                                JSONObject data = recognizejsonobject.optJSONObject("recognize_result");
                                JSONObject field = data.optJSONObject("invoice_no");
                                String invoice_no = field.optString("item_words");
                                String invoice_no_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("发票号码", invoice_no, invoice_no_confidence, true));

                                field = data.optJSONObject("invoice_code");
                                String invoice_code = field.optString("item_words");
                                String invoice_code_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("发票代码", invoice_code, invoice_code_confidence, true));

                                String date = "";
                                String date_confidence = "";
                                if (data.has("date")) {
                                    field = data.optJSONObject("date");
                                    date = field.optString("item_words").replaceAll("[^0-9]", "");
                                    date_confidence = field.optString("item_score");
                                    if (SiitOCRTxt.isValidDate(date)) {
                                        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
                                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
                                        date = dateFormat2.format(dateFormat1.parse(date));
                                    }
                                }
                                model.addModelList(getOcrModel("开票日期", date, date_confidence, true));


                                field = data.optJSONObject("amount_little");
                                String total = field.optString("item_words");
                                String total_confidence = field.optString("item_score");
                                model.addModelList(getOcrModel("金额合计", total, total_confidence, true));


                                model.setFixedInvoiceInfo("", "56", invoice_code, invoice_no, date, total, "56", image_id);
                                info = gson.toJson(model);
                            }
                            // Only the seven codes handled above add an entry, so any other item
                            // type contributes nothing for this image.
                            if (type.equals("10300") || type.equals("10201") || type.equals("10100") || type.equals("10101") || type.equals("10102") || type.equals("10103") || type.equals("10200")) {
                                JSONObject jsonobj = new JSONObject(info);
                                imgArraysatus.put(jsonobj);
                            }
                        }
                    }
                    // Not recognised, or only as types not handled above: a plain image entry.
                    if (imgArraysatus.length() == 0) {
                        JSONObject jsonobj = new JSONObject();
                        jsonobj.put("imagetype", "0");
                        jsonobj.put("imgType", "0");
                        jsonobj.put("invoicetype", "");
                        jsonobj.put("imgkey", image_id);
                        jsonobj.put("modelList", new JSONArray());
                        imgArraysatus.put(jsonobj);
                    }

                    // Results attach to the photo whose imgkey matches image_id; a photo with no
                    // matching result keeps the arrays it had before. imageInfo takes the first
                    // entry and imgArrayInfo takes all of them.
                    for (int j = 0; j < listbean.size(); j++) {
                        if (listbean.get(j).getImgkey().equals(image_id)) {
                            listbean.get(j).setImageInfo(imgArraysatus.get(0).toString());  //设置识别结果
                            listbean.get(j).setImgArrayInfo(imgArraysatus.toString());  //设置子项识别结果
                            listbean.get(j).setImgtype(imgArraysatus.length() > 1 ? "999" : imgArraysatus.optJSONObject(0).optString("imagetype"));  //多条结果时标记为999
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(1, "返回数据解析异常");
            }
        } else {
            sendMsg(1, "返回数据为空");
        }

        // Pages are rebuilt on every path that reaches here, including after a parse error, so
        // partial results still show.
        handler.sendEmptyMessage(0);
    }

    /**
     * Builds, but does not start, the upload task. In the background it reads each photo's imgpath
     * into bytes; a photo whose file can't be read is left out of both lists, so ids and images
     * stay aligned. The object is serialised with Gson, which writes byte arrays as JSON number
     * arrays, and onSuccess hands the string to uploadOcr.
     */
    private void modelToJson() {
        taskString = new Task<String>() {
            @Override
            public String doInBackground() throws InterruptedException {
                UploadRequestVo vo = new UploadRequestVo();
                vo.setChannelNumber("TPJK_YYXTSBU_04");
                vo.setDataType("jpg");
                vo.setImageClass("88888");
                vo.setUploadType("A003");
                List<String> ids = new ArrayList<>();
                List images = new ArrayList<>();
                for (int i = 0; i < listbean.size(); i++) {
                    try {
                        byte[] imgs = RxFileTool.readFile2Bytes(listbean.get(i).getImgpath());
                        ids.add(listbean.get(i).getImgkey());
                        images.add(imgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                vo.setImageId(ids);
                vo.setData(images);
                return gson.toJson(vo, UploadRequestVo.class);
            }

            @Override
            public void onSuccess(String result) {
                uploadOcr(result);
            }
        };
    }

    /**
     * Replaces arrayInfo with the flattened item arrays of all photos in order; a photo whose
     * array fails to parse stops the loop, leaving only the entries from earlier photos.
     */
    private void getInfoList() {
        arrayInfo = new JSONArray();
        try {
            for (int i = 0; i < listbean.size(); i++) {
                JSONArray jarray = new JSONArray(listbean.get(i).getImgArrayInfo());
                for (int j = 0; j < jarray.length(); j++) {
                    arrayInfo.put(jarray.get(j));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isshow sets only the button flag on the row, while the row itself is always marked as shown.
     */
    private OcrInfoModel getOcrModel(String name, String value, String score, boolean isshow) {
        OcrInfoModel ocrInfoModel = new OcrInfoModel();
        ocrInfoModel.setName(name);
        ocrInfoModel.setValue(value);
        ocrInfoModel.setScore(score);
        ocrInfoModel.setShowBtn(isshow);
        ocrInfoModel.setShow(true);
        return ocrInfoModel;
    }

    /**
     * Handed to the handler, so the toast or rebuild runs on the thread that created the activity.
     */
    private void sendMsg(int what, String obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Downloads an image asynchronously, decodes it and saves it as JPEG named after the photo's
     * imgkey under its config path. Here pos is used as a listbean index. On success the photo's
     * imgpath is updated on the UI thread; a failure shows a toast.
     */
    public boolean downBitmap(final String url) {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                isdown = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissDialog();
                        showToast("图片下载失败" + e.toString(), 9000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                String fileName = listbean.get(pos).getImgkey() + ".jpg";
                final String imgpath = (listbean.get(pos)).getConfigModel().getPath() + File.separator + fileName;
                isdown = RxImageTool.save(bitmap, imgpath, Bitmap.CompressFormat.JPEG);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isdown) {
                            listbean.get(pos).setImgpath(imgpath);
                        } else {
                            showToast("图片下载失败", 9000);
                        }
                    }
                });
            }
        });

        // Returns isdown as it stands when the call is queued; the callback sets it later, once
        // the download ends.
        return isdown;
    }
}
