/*
 * Shows the images of one barcode in a three-column grid, downloads them one at a time, and
 * uploads them one at a time before submitting the barcode. initView reads the SiitConfigModel
 * from the intent and asks SiitUpload for the file info. finishFileInfo turns the reply into
 * PhotoModel entries in photoModelList and starts a download chain, which finishDown advances
 * through downNum. The upload button starts a second chain, which finishUpload advances through
 * upNum and which ends in submitBarcode. Photos to add or edit arrive through an observer that
 * initView registers and onDestroy removes, and each one it stores is announced with a local
 * broadcast.
 */
package com.nornenix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.adapter.SiitAdapterImgList;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.Observer.SiitObserver;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.common.tools.ocr.SiitOCRTxt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * -------------------------
 * -------图片列表----------
 * -------------------------
 */
public class SiitActivityImgList extends SiitBaseActivity implements SiitUpload.UploadListen, SiitUpload.FileInfoListen, SiitUpload.DownFileListen,
        SiitUpload.SubmitBarcodeListen {

    private RecyclerView mRecyclerView;
    private SiitAdapterImgList adapter_imgList;

    private int tag = 0;
    /**
     * These are the cursors of the two chains. Each counts the items already finished, so it is
     * also the index of the next item to send or fetch. Neither is reset after an error, so a
     * repeated upload tap resumes at the item that failed.
     */
    private int upNum = 0, downNum = 0;
    /**
     * initView replaces this with the model from the intent. finishFileInfo then fills in its OCR,
     * check and type-code settings, and each PhotoModel this activity stores points at it.
     */
    private SiitConfigModel configModel = new SiitConfigModel();
    private PhotoModel photoModel = new PhotoModel();
    private SiitUpload siitUpload = new SiitUpload(this);
    /**
     * This is the list behind every adapter this activity creates. The observer and finishFileInfo
     * add to it, and onDestroy empties it.
     */
    private List<PhotoModel> photoModelList = new ArrayList<>();
    private SiitObserver siitObserver;

    {
        // The observer is built in an instance initializer so it exists before initView registers
        // it. The operation tag chooses the action: 0 adds a photo, 1 adds it without recognition,
        // and 2 replaces the entry at the model's own index.
        siitObserver = new SiitObserver() {
            @Override
            public void update(int opertertag, PhotoModel photoModel) {

                // The action name comes from the base activity. The "data" extra tells receivers
                // whether a photo was stored.
                Intent intent = new Intent(actionname);
                switch (opertertag) {
                    case 0: //添加

                        // In both branches the photo first takes the current config and its type
                        // code, so a model passed on to a recognition page carries them too.
                        photoModel.setConfigModel(configModel);
                        photoModel.setTypecode(configModel.getTypecode());

                        // A photo with recognition info and an image type other than "0" is not
                        // stored yet, and no broadcast is sent for it. Type "1" goes to
                        // SiitActivityInvoice and every other type goes to SiitActivityTrain.
                        if (!photoModel.getImageInfo().isEmpty() && !photoModel.getImgtype().equals("0")) {
                            //有识别信息 打开识别页面
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("PhotoModel", photoModel);

                            if (photoModel.getImgtype().equals("1")) {
                                //打开发票识别
                                startActivity(SiitActivityInvoice.class, bundle);
                            } else {
                                //打开火车票识别页面
                                startActivity(SiitActivityTrain.class, bundle);
                            }

                        } else {
                            //无识别信息直接添加
                            photoModelList.add(photoModel);

                            intent.putExtra("data", true);
                            LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
                        }
                        break;
                    case 1: //下一张
                        // Unlike case 0, the photo is stored at once, whatever recognition info it
                        // has.
                        photoModel.setConfigModel(configModel);
                        photoModel.setTypecode(configModel.getTypecode());
                        photoModelList.add(photoModel);
                        intent.putExtra("data", true);
                        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
                        break;

                    case 2: //修改
                        // Removing and then inserting at the same index keeps the entry's
                        // position. The type code is not set here, so the edited model keeps its
                        // own.
                        photoModel.setConfigModel(configModel);
                        //修改对象
                        photoModelList.remove(photoModel.getIndex());
                        photoModelList.add(photoModel.getIndex(), photoModel);

                        intent.putExtra("data", true);
                        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
                        break;

                }
            }

            // Attachment updates have no effect on this page.
            @Override
            public void update(int i, AttachmentsModel attachmentsModel) {

            }
        };
    }

    TextView siit_rvitem_tv;

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_imglist);
    }

    @Override
    public void initView() {

        // The observer stays registered until onDestroy, so it keeps writing into photoModelList
        // while another page is on top.
        SiitSDKObServernotice.getInstance().addObserver(siitObserver);
        mRecyclerView = (RecyclerView) findById(R.id.siit_acImglist_recy);
        siit_rvitem_tv = (TextView) findById(R.id.siit_rvitem_tv);
        findById(R.id.siit_rvitem_add).setOnClickListener(this);

        // The caller must pass the config as "configModel", because the lines below read its
        // barcode and open type.
        configModel = (SiitConfigModel) getIntent().getSerializableExtra("configModel");

        // This is the local folder for the barcode's images, and finishFileInfo gives the same
        // path to each listed photo. For barcode B1, it is SdPath + BASE_PATH + "B1".
        String cpath = ToolsConf.SdPath + ToolsConf.BASE_PATH + configModel.getBarcode();
        RxFileTool.createOrExistsDir(cpath);

        headTvRight.setText(getStr(R.string.siit_str_upload));
        headTitle.setText(getStr(R.string.siit_str_imglist));
        headTvRight.setOnClickListener(this);
        headBtnLeft.setOnClickListener(this);

        siitUpload.setUpLoadListen(this);
        siitUpload.setFileInfoListen(this);
        siitUpload.setDownFileListen(this);
        siitUpload.setBarcodeListen(this);

        siit_rvitem_tv.setText(configModel.getBarcode());
        // The dialog stays open until finishFileInfo or errorFileInfo dismisses it.
        showDialog(getStr(R.string.siit_barcodeload));
        siitUpload.getFileInfo(configModel);

        // Open type "2" hides the upload button, but the add button stays.
        if(configModel.getOpentype().equals("2")){
            headTvRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void doBusiness(Context mContext) {

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        //避免RecyclerView重新加载状态抖动现象。
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    public void widgetClick(View v) {

        // The camera page receives the current config under the same "configModel" key that this
        // page reads.
        if (v.getId() == R.id.siit_rvitem_add) {
            Intent intent = new Intent();
            intent.putExtra("configModel", configModel);
            intent.setClass(getAContext(), SiitActivityCamera.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.head_btn_left) {
            finish();
        }

        if (v.getId() == R.id.head_tv_right) {
            //上传列表

            if (adapter_imgList.getPhotoModelList().size() > 0) {
                // Worked example with three photos: the first tap shows 1/3 and uploads item 0.
                // Each finishUpload then moves on (2/3, 3/3), and after the third it raises upNum
                // to 3 and submits the barcode. A tap when upNum already equals the size, as after
                // a failed submit, goes straight to submitBarcode.
                if (upNum >= photoModelList.size()) {
                    //处理完后上传条码
                    siitUpload.submitBarcode(configModel);
                } else {
                    showDialog(String.format(getStr(R.string.siit_uploadload), upNum + 1, adapter_imgList.getPhotoModelList().size()));
                    siitUpload.uploadFile(adapter_imgList.getPhotoModelList().get(upNum), null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume so that entries the observer added while another
        // page was on top show up. Before the file info arrives, the list is empty.
        adapter_imgList = new SiitAdapterImgList(this, photoModelList, R.layout.siit_item_image);
        mRecyclerView.setAdapter(adapter_imgList);
    }

    @Override
    public void starUpload(String msg) {
    }

    @Override
    public void finishUpload(String msg) {
        // This runs once per finished file. The counter is raised first, so the dialog shows the
        // 1-based number of the next file.
        upNum = upNum + 1;
        if (upNum < adapter_imgList.getPhotoModelList().size()) {
            showDialog(String.format(getStr(R.string.siit_uploadload), upNum + 1, adapter_imgList.getPhotoModelList().size()));
            siitUpload.uploadFile(adapter_imgList.getPhotoModelList().get(upNum), null);
        } else {
            //处理完后上传条码
            siitUpload.submitBarcode(configModel);
        }
    }

    /**
     * Status "2" and the message go to the SDK callback. upNum stays on the failed item.
     */
    @Override
    public void errorUpload(String msg) {
        dismissDialog();
        showToast(getStr(R.string.siit_str_uploaderr) + "：" + msg, 5000);
        PhotoSDkApi.init(getAContext()).setCollectCallBack(SiitOCRTxt.ObjectToResultString("2", msg));
    }

    /**
     * This is reached only after all files are uploaded. Status "1" is reported and the page
     * closes.
     */
    @Override
    public void finishSubmit(String msg) {
        dismissDialog();
        showToast(getStr(R.string.siit_str_uploadsuccess), 2000);
        PhotoSDkApi.init(getAContext()).setCollectCallBack(SiitOCRTxt.ObjectToResultString("1", ""));
        finish();

    }

    @Override
    public void errorSubmit(String msg) {
        dismissDialog();
        showToast(getStr(R.string.siit_str_uploaderr) + "：" + msg, 5000);
        PhotoSDkApi.init(getAContext()).setCollectCallBack(SiitOCRTxt.ObjectToResultString("2", msg));
    }

    @Override
    public void starFileInfo(String msg) {
    }

    /**
     * Parses the file-info reply. Top-level OCR and check settings go into configModel, and each
     * entry of the first file's "images" array becomes a PhotoModel that points at the barcode
     * folder. Missing string fields are read as empty strings through optString.
     */
    @Override
    public void finishFileInfo(String msg) {
        dismissDialog();
        try {
            JSONObject jsonObject = new JSONObject(msg);

            String ocrType = jsonObject.optString("ocrType");
            String checktype = jsonObject.optString("checktype");
            String checkurl = jsonObject.optString("checkurl");
            String ocrshowtype = jsonObject.optString("ocrshowtype");
            String isCalss = jsonObject.optString("isCalss");
            configModel.setOcrtype(ocrType);
            configModel.setChecktype(checktype);
            configModel.setCheckurl(checkurl);
            configModel.setOcrshowtype(ocrshowtype);
            configModel.setIsCalss(isCalss);

            // Only the first entry of "files" is used. A missing "files" or "images" array ends in
            // a NullPointerException, which the catch below shows like a parse error.
            JSONObject jsonObject2 = jsonObject.optJSONArray("files").getJSONObject(0);
            String typecode = jsonObject2.optString("typecode");
            JSONArray imagesJsonArray = jsonObject2.optJSONArray("images");
            JSONArray attachmentsJSONArray = jsonObject2.optJSONArray("attachments");


            // The type code is set before the loop so that each new PhotoModel, which shares
            // configModel, sees it.
            configModel.setTypecode(typecode);

            for (int i = 0; i < imagesJsonArray.length(); i++) {
                PhotoModel photoModel = new PhotoModel();

                JSONObject jsonObjecti = imagesJsonArray.getJSONObject(i);
                String fileName = jsonObjecti.optString("imgkey");
                String serverpath = jsonObjecti.optString("pointimage");
                String showserverpath = jsonObjecti.optString("smallimage");
                String sourceoffile = jsonObjecti.optString("imagetype");
                String imgmd5 = jsonObjecti.optString("md5");
                String fileImgpath = ToolsConf.SdPath + ToolsConf.BASE_PATH + configModel.getBarcode() + "/";

                photoModel.setImgkey(fileName);
                photoModel.setPointimage(serverpath);
                photoModel.setSmallimage(showserverpath);
                photoModel.setImgtype(sourceoffile);
                photoModel.setMd5(imgmd5);
                photoModel.setPath(fileImgpath);

                // An image without "info" has no recognition result: its info stays empty.
                photoModel.setImageInfo(jsonObjecti.optString("info"));
                photoModel.setConfigModel(configModel);
                photoModelList.add(photoModel);
            }

            // A new adapter is made over the filled list, and the download chain then updates its
            // items by position.
            adapter_imgList = new SiitAdapterImgList(this, photoModelList, R.layout.siit_item_image);
            mRecyclerView.setAdapter(adapter_imgList);

            //加载完请求下载图片
            if (photoModelList.size() > 0) {
                // Download chain example with 2 images: item 0 is fetched here, finishDown fetches
                // item 1, and then finishDown closes the dialog.
                showDialog(String.format(getStr(R.string.siit_download), downNum + 1, photoModelList.size()));
                siitUpload.DownFile(photoModelList.get(downNum));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(e.toString(), 2000);
        }
    }

    /**
     * A failed file-info request shows its message and then closes the page.
     */
    @Override
    public void errorFileInfo(String msg) {
        dismissDialog();
        showToast(msg, 5000);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoModelList.clear();
        // Removing the observer here ends the updates that started in initView.
        SiitSDKObServernotice.getInstance().removeObserver(siitObserver);
    }


    /**
     * The item at downNum is refreshed with the downloaded model as payload before the counter
     * moves on. The positions therefore follow the order in which DownFile was called.
     */
    @Override
    public void finishDown(PhotoModel photoModel) {
        /**
         * notifyItemChanged(int position)：通知列表某项内容改变，当该列表数据在数据集中对应的位置发生改变时，可以调用该方法；
         * notifyItemInserted(int position)：通知列表某项内容改变，当该列表数据在数据集中对应的位置插入时，可以调用该方法；
         * notifyItemRemoved(int position)：通知列表某项内容改变，当该列表数据在数据集中对应的位置移出时，可以调用该方法；
         * notifyItemMoved(int fromPosition, int toPosition)：通知列表某项从fromPosition位置移到toPosition位置，当该列表数据在数据集中对应的位置移动时，可以调用该方法。
         * notifyDataSetChanged()：通知数据集整个数据发生变化，当该数据集改变或被重新设定时，可以调用该方法；
         */
        adapter_imgList.notifyItemChanged(downNum, photoModel);
        downNum = downNum + 1;
        if (downNum < photoModelList.size()) {
            showDialog(String.format(getStr(R.string.siit_download), downNum + 1, adapter_imgList.getPhotoModelList().size()));
            siitUpload.DownFile(photoModelList.get(downNum));
        } else {
            dismissDialog();
        }
    }

    /**
     * A failed download stops the chain, and downNum keeps the index that failed.
     */
    @Override
    public void errorDown(String msg) {
        dismissDialog();
        showToast(msg, 2000);
    }

}
