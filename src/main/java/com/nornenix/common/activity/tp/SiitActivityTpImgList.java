/*
 * Shows a two-column grid of photos for one document, rewrites each photo's recognition JSON into
 * a typed form, uploads newly taken photos and, on leaving, returns a JSON summary through
 * PhotoSDkApi. initView reads the config and photo list from the intent and registers the observer
 * and upload listener. doBusiness then normalizes every photo's imgArrayInfo and may open the
 * camera right away. The observer adds or replaces photos as the camera reports them and starts
 * uploads, and SiitPastUpload reports back through finishUpload or errorUpload. photoModelList is
 * shared by all of these and by the adapter, which is rebuilt on every onResume.
 */
package com.nornenix.common.activity.tp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.activity.SiitActivityCamera;
import com.nornenix.common.activity.SiitBaseActivity;
import com.nornenix.common.adapter.SiitAdapterTpImgList;
import com.nornenix.common.http.SiitPastUpload;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.InvoiceModel;
import com.nornenix.common.model.OcrInfoModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.model.TaxiModel;
import com.nornenix.common.model.TrainModel;
import com.nornenix.common.tools.Observer.SiitObserver;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.views.SiitAlertDialog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UploadListen so that pastUpload can call finishUpload, starUpload and errorUpload on
 * this activity.
 */
public class SiitActivityTpImgList extends SiitBaseActivity implements SiitPastUpload.UploadListen {
    private RecyclerView mRecyclerView;
    private ImageButton ibStartcam;
    /**
     * One Gson instance serves every model conversion in doBusiness.
     */
    private Gson gson = new Gson();
    private SiitAdapterTpImgList adapter_imgList;
    /**
     * Replaced in initView by the config passed in the intent, so this initial instance only lives
     * until then.
     */
    private SiitConfigModel configModel = new SiitConfigModel();
    private SiitPastUpload pastUpload = new SiitPastUpload(this);
    /**
     * Replaced in initView by the list from the intent. List position is the grid position and the
     * "N" in the back-press prompts, and the observer appends to or replaces entries in it.
     */
    private List<PhotoModel> photoModelList = new ArrayList<>();
    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_imglist);
    }

    @Override
    public void initView() {
        //注册观察者，检测信息拍照完成
        SiitSDKObServernotice.getInstance().addObserver(addObserver);
        headTvRight.setText(getStr(R.string.siit_str_upload));
        headTitle.setText(getStr(R.string.siit_str_imglist));
        mRecyclerView =  findById(R.id.siit_acImglist_recy);
        TextView tvRv =findById(R.id.siit_rvitem_tv);
        ibStartcam= findById(R.id.siit_acImglist_ib_cam);
        // Visible by default; tocamera hides it again when opentype is "2".
        ibStartcam.setVisibility(View.VISIBLE);
        ibStartcam.setOnClickListener(this);
        //读取前台传入的配置和图片列表
        configModel=(SiitConfigModel)getIntent().getSerializableExtra("configModel");
        photoModelList=(List<PhotoModel>)getIntent().getSerializableExtra("listbean");
        //创建上传图片存放目录
        RxFileTool.createOrExistsDir(configModel.getPath());
        PLog.i(configModel.getPath());
        //注册上传监听
        pastUpload.setUpLoadListen(this);
        //事件监听声明
        headBtnLeft.setOnClickListener(this);
        headTvRight.setOnClickListener(this);
    }


    @Override
    public void doBusiness(Context mContext) {

        // Each photo's imgArrayInfo is a JSON array string of recognition results. Every element
        // is classified by its "invoicetype" and replaced in place by a typed model serialized
        // back to JSON.
        try {
            for (int p=0;p<photoModelList.size();p++){
                PLog.i(photoModelList.get(p).getImgArrayInfo());
                JSONArray imgArray=new JSONArray(photoModelList.get(p).getImgArrayInfo());
                // An empty array takes the else branch and gets a placeholder element.
                if (imgArray.length()>0){
                    for (int i=0;i<imgArray.length();i++){
                        JSONObject imginfoobj = imgArray.getJSONObject(i);
                        // A missing key yields "", which matches no branch, so such an element is
                        // left unchanged.
                        String imgType = imginfoobj.optString("invoicetype", "");

                        // These five codes all map to InvoiceModel.
                        if (imgType.equals("1") || imgType.equals("2") || imgType.equals("3") || imgType.equals("11") || imgType.equals("56")) {
                            Type jsonType = new TypeToken<InvoiceModel>() {
                            }.getType();
                            // Gson fills the model's matching fields; the key loop below also adds
                            // each kept key and its value to the model's display list through
                            // getOcrModel.
                            InvoiceModel ivModel = gson.fromJson(String.valueOf(imginfoobj), jsonType);
                            for (Iterator iterator = imginfoobj.keys(); iterator.hasNext(); ) {
                                String jsonKey = (String) iterator.next();
                                PLog.i(jsonKey+"=="+imginfoobj.getString(jsonKey));
                                // The listed keys stay out of the display list; every other key
                                // becomes a visible OCR entry.
                                if (!jsonKey.equals("goodslist") && !jsonKey.equals("mima1") && !jsonKey.equals("imgType") && !jsonKey.equals("mima2") && !jsonKey.equals("mima3") && !jsonKey.equals("mima4") && !jsonKey.equals("checkstatu") && !jsonKey.equals("imgtype")) {
                                    ivModel.addModelList(getOcrModel(jsonKey, imginfoobj.optString(jsonKey)));
                                }
                            }
                            ivModel.setImgkey(photoModelList.get(p).getImgkey());
                            // "56" keeps its own type and the other four codes collapse to "1",
                            // e.g. invoicetype "3" gives imgType "1". Both imagetype and imgType
                            // are set so that either key reads the same.
                            ivModel.setImagetype(imgType.equals("56")?"56":"1");
                            ivModel.setImgType(imgType.equals("56")?"56":"1");
                            // Replacing index i keeps the array length, so the length checks below
                            // see the original count.
                            imgArray.put(i, new JSONObject(gson.toJson(ivModel)));
                            // A photo with more than one result is typed "999" whatever its
                            // elements are; a single result takes the model's type, e.g. one "56"
                            // element gives "56".
                            photoModelList.get(p).setImgtype(imgArray.length()>1?"999":ivModel.getImgType());
                            // Written back after each element, so the stored string holds all
                            // elements converted so far.
                            photoModelList.get(p).setImgArrayInfo(imgArray.toString());
                        } else if (imgType.equals("30")) {
                            // Code "30" maps to TrainModel with type "2"; every key except
                            // "imgtype" becomes a display entry.
                            Type jsonType = new TypeToken<TrainModel>() {}.getType();
                            TrainModel trainModel = gson.fromJson(String.valueOf(imginfoobj), jsonType);
                            for (Iterator iterator = imginfoobj.keys(); iterator.hasNext(); ) {
                                String jsonKey = (String) iterator.next();
                                PLog.i(jsonKey+"=="+imginfoobj.getString(jsonKey));
                                if (!jsonKey.equals("imgtype")) {
                                    trainModel.addModelList(getOcrModel(jsonKey, imginfoobj.optString(jsonKey)));
                                }
                            }
                            trainModel.setImgkey(photoModelList.get(p).getImgkey());
                            trainModel.setImagetype("2");
                            trainModel.setImgType("2");
                            imgArray.put(i, new JSONObject(gson.toJson(trainModel)));
                            photoModelList.get(p).setImgtype(imgArray.length()>1?"999":"2");
                            photoModelList.get(p).setImgArrayInfo(imgArray.toString());
                        }else  if (imgType.equals("6")){
                            // Code "6" maps to TaxiModel and keeps type "6".
                            Type jsonType = new TypeToken<TaxiModel>() {}.getType();
                            TaxiModel taxiModel = gson.fromJson(String.valueOf(imginfoobj), jsonType);
                            for (Iterator iterator = imginfoobj.keys(); iterator.hasNext(); ) {
                                String jsonKey = (String) iterator.next();
                                PLog.i(jsonKey+"=="+imginfoobj.getString(jsonKey));
                                if (!jsonKey.equals("imgtype")) {
                                    taxiModel.addModelList(getOcrModel(jsonKey, imginfoobj.optString(jsonKey)));
                                }
                            }
                            taxiModel.setImgkey(photoModelList.get(p).getImgkey());
                            taxiModel.setImagetype("6");
                            taxiModel.setImgType("6");
                            imgArray.put(i, new JSONObject(gson.toJson(taxiModel)));
                            photoModelList.get(p).setImgtype(imgArray.length()>1?"999":"6");
                            photoModelList.get(p).setImgArrayInfo(imgArray.toString());
                        }

                        PLog.i(photoModelList.get(p).getImgArrayInfo());
                    }
                }else {
                    //图片识别结果为空
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("imagetype", "0");
                    jsonObject.put("imgType", "0");
                    jsonObject.put("invoicetype", "");
                    jsonObject.put("imgkey", photoModelList.get(p).getImgkey());
                    jsonObject.put("modelList", new JSONArray());
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(jsonObject);
                    photoModelList.get(p).setImgtype("0");
                    photoModelList.get(p).setImgArrayInfo(jsonArray.toString());
                }

            }

        }catch (JSONException e) {
            e.printStackTrace();
            showToast("JSON转换异常", 9000L);

        }

        // The alert appears when there is no list, or when the list is empty and no camera type is
        // configured. tocamera still runs afterwards.
        if(photoModelList==null||(photoModelList.size()==0&&configModel.getCameratype().isEmpty())){
            showAlert("[单据："+configModel.getBarcode()+"]暂无影像信息！");
        }
        // Depending on the config, this may open the camera before the grid is first shown.
        tocamera();
        // The adapter is attached in onResume, not here.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    public void widgetClick(View v) {
        // The three ids are checked independently. The camera button opens the camera with the
        // same config that tocamera uses.
        if (v.getId() == R.id.siit_acImglist_ib_cam) {
            //去拍照吧
            Intent intent = new Intent();
            intent.putExtra("configModel", configModel);
            intent.setClass(SiitActivityTpImgList.this, SiitActivityCamera.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.head_btn_left) {
            this.onBackPressed();
        }
        // The upload text does the same as back: onBackPressed builds and returns the result.
        if (v.getId() == R.id.head_tv_right) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh adapter over the same list is attached on every resume, so photos the observer
        // added while the camera was in front show up on return.
        adapter_imgList = new SiitAdapterTpImgList(this, photoModelList, R.layout.siit_item_tpimg);
        mRecyclerView.setAdapter(adapter_imgList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the notifier singleton from calling into this destroyed activity.
        SiitSDKObServernotice.getInstance().removeObserver(addObserver);
    }

    @Override
    public void onBackPressed() {
        // With an empty list no result is set and the activity just finishes.
        if (photoModelList.size()>0){
            JSONObject result=new JSONObject();
            JSONArray resultinfo=new JSONArray();
            for (int p=0;p<photoModelList.size();p++){

                // An empty status counts as still uploading and "3" as failed. The first such
                // photo stops the whole result and shows a prompt; for an upload still in progress
                // downImage is null, so the prompt's confirm button starts nothing.
                if(photoModelList.get(p).getStatus().equals("")){
                    TipsDialog("第"+(p+1)+"张影像正在上传，是否等待继续上传",null);
                    return;
                }
                if (photoModelList.get(p).getStatus().equals("3")){
                    TipsDialog("第"+(p+1)+"张影像上传失败，是否继续上传",photoModelList.get(p));
                    return;
                }

                // A JSONException for one photo drops only that photo from "data"; the loop goes
                // on with the next one.
                try {
                    // Each photo becomes an object with imgkey, imgType and the full invoiceinfo
                    // array.
                    JSONObject imageinfo=new JSONObject();
                    imageinfo.put("imgkey",photoModelList.get(p).getImgkey());
                    imageinfo.put("imgType",photoModelList.get(p).getImgtype());
                    JSONArray imginfoArray=new JSONArray(photoModelList.get(p).getImgArrayInfo());
                    imageinfo.put("invoiceinfo",imginfoArray);
                    // For a single typed result (type not empty, "0" or "999"), the first
                    // element's keys except modelList are also copied to the top level as strings
                    // and may overwrite imgkey or imgType. For example, a taxi photo carries the
                    // TaxiModel fields flat next to invoiceinfo.
                    if (!photoModelList.get(p).getImgtype().isEmpty()&&!photoModelList.get(p).getImgtype().equals("0")&&!photoModelList.get(p).getImgtype().equals("999")&&imginfoArray.length()>0){
                        for (Iterator iterator = imginfoArray.getJSONObject(0).keys(); iterator.hasNext(); ) {
                            String jsonKey = (String) iterator.next();
                            if (!jsonKey.equals("modelList")){
                                imageinfo.put(jsonKey,imginfoArray.getJSONObject(0).optString(jsonKey));
                            }
                        }
                    }
                    resultinfo.put(imageinfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                result.put("data",resultinfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Also writes the result to a timestamped file in the app's private files. Write
                // failures are only logged.
                RxFileTool.saveFileUTF8(getFilesDir().getAbsolutePath() +
                        "/AOCR_Test/"+System.currentTimeMillis()+".txt", result.toString(), false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            showToast("上传成功",9000L);
            // The caller receives {"data":[...]} as a string, one object per photo in list order.
            PhotoSDkApi.init(this).setStartSDKResult(result.toString());

        }
            // Reached only when no photo is uploading or failed, or when the list is empty.
            finish();
    }
    //监听回调函数，拍照回调结果
    private SiitObserver addObserver = new SiitObserver() {
        @Override
        public void update(int type, PhotoModel model) {
            // size is read before any add, so the index arithmetic below refers to the current
            // last photo.
            int size = photoModelList.size();
            // After each list change a local broadcast on the inherited actionname with data=true
            // tells receivers that the list changed.
            Intent intent = new Intent(actionname);
            switch (type){
                case 0://创建一张图片
                    // Type 0 only takes photos whose status is still empty; any other model is
                    // ignored.
                    if (model.getStatus().isEmpty()){
                        //写图片模型索引
                        model.setIndex(size > 0 ? photoModelList.get(size - 1).getIndex() + model.getIndex() + 1 : 0);
                        //写上传图片索引
                        model.setUpIndex(size > 0 ? photoModelList.get(size - 1).getUpIndex() + model.getUpIndex() + 1 : 0);
                        model.setConfigModel(configModel);
                        // Status "2" is set before the upload starts; onBackPressed blocks only on
                        // "" and "3".
                        model.setStatus("2");
                        photoModelList.add(model);
                        intent.putExtra("data", true);
                        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
                        pastUpload.startUpload(model);
                    }
                    break;
                // Type 1 adds the photo with its incoming index and status and starts no upload.
                case 1://将图片加入列表，不上传
                    model.setConfigModel(configModel);
                    photoModelList.add(model);
                    intent.putExtra("data", true);
                    LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
                    break;

                case 2://替换列表中对应位置的图片并重新上传
                    model.setConfigModel(configModel);
                    //更新上传实体信息
                    photoModelList.remove(model.getIndex());
                    photoModelList.add(model.getIndex(),model);
                    intent.putExtra("data", true);
                    LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
                    pastUpload.startUpload(model);
                    break;
            }

        }
        @Override
        public void update(int type, AttachmentsModel model) {
        }
    };
    //上传文件监听完成
    @Override
    public void finishUpload(PhotoModel imgModel) {
        // Closes the "正在上传" dialog that a retry from TipsDialog opened, then redraws the grid with
        // the updated list.
        dismissDialog();
        PLog.i("上传成功："+imgModel.getUpIndex()+"  显示坐标："+imgModel.getIndex());
        adapter_imgList.notifyDataSetChanged();

    }

    //上传文件监听开始
    @Override
    public void starUpload(String content) {
    }
    //上传文件监听错误
    @Override
    public void errorUpload(String content) {
        dismissDialog();
        showToast(content, 90000L);
    }

    /**
     *信息提示框
     */
    private void TipsDialog(String content, final PhotoModel downImage) {
        // Confirm retries the upload only when a failed photo was passed in. Exit clears the
        // result passed back through PhotoSDkApi and finishes, so nothing collected here is
        // returned.
        new SiitAlertDialog(this)
                .builder()
                .setMsg(content)
                .setPositiveButton("确认上传", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (downImage!=null){
                            showDialog("正在上传");
                            pastUpload.startUpload(downImage);
                        }
                    }
                }).setNegativeButton("退出",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoSDkApi.init(getAContext()).setStartSDKResult("");
                finish();
            }
        }).show();
    }
    private void tocamera(){
        //打开方式为2时隐藏拍照和上传按钮，否则按相机类型直接打开相机
        if ("2".equals(configModel.getOpentype())) {
            ibStartcam.setVisibility(View.GONE);
            headTvRight.setVisibility(View.GONE);
        }else{
            if (configModel.getCameratype().equals("0") || configModel.getCameratype().equals("1") || configModel.getCameratype().equals("2")) {
                Intent intent = new Intent();
                intent.putExtra("configModel", configModel);
                intent.setClass(SiitActivityTpImgList.this, SiitActivityCamera.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
    }
    /**
     * Every OCR field built here is marked as shown.
     */
    private OcrInfoModel getOcrModel(String key, String value){
        OcrInfoModel ocrInfoModel=new OcrInfoModel();
        ocrInfoModel.setKey(key);
        ocrInfoModel.setValue(value);
        ocrInfoModel.setShow(true);
        return ocrInfoModel;
    }
}
