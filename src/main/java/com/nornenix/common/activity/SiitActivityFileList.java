/*
 * Shows the files of one barcode as a grouped grid, lets the user add, replace or delete photos
 * and attachments, then uploads the new ones and submits the barcode. On start it requests the
 * barcode's file configuration, flattens it into mDataList (each Head followed by its photos, then
 * its attachments) and downloads every listed photo one at a time. Captured or added files arrive
 * through the shared SiitSDKObServernotice observer and are placed into the group at headPosition.
 * Uploading is a chain of callbacks: the header button starts the first upload, each finishUpload
 * starts the next one, and the last one triggers submitBarcode, whose success hands the server
 * reply to PhotoSDkApi and closes the screen.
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
import com.nornenix.common.adapter.nested.Head;
import com.nornenix.common.adapter.nested.SiitNestedAdapter;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.Observer.SiitObserver;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.SiitDialogUtils;
import com.nornenix.common.tools.ToolsConf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the results of every SiitUpload request it issues, so the listener setters in initView
 * must run before any request is sent.
 */
public class SiitActivityFileList extends SiitBaseActivity implements SiitUpload.UploadListen, SiitUpload.FileInfoListen, SiitUpload.DownFileListen, SiitUpload.SubmitBarcodeListen
        , SiitUpload.DeleteListen,SiitUpload.UploadOcrListen {
    private  RecyclerView mRecyclerView;
    private SiitNestedAdapter nestedAdapter;
    /**
     * Position in mDataList of the Head that later add, replace and delete results go to; set by
     * clicks on a head or, through getHeadId, on a photo or attachment.
     */
    private int headPosition = 0;
    /**
     * Set to the clicked photo or attachment position.
     */
    private int imgPosition = 0;
    /**
     * Kept across clicks and only advanced in finishUpload, so pressing upload again after an
     * error resumes with the photo that failed.
     */
    private int upNum = 0;//已经上传的下标
    private int upfjNum = 0;//已经上传的附件下标
    private int downNum = 0;//已经下载的下标
    /**
     * Replaced by the model passed in the intent, then completed from the file-info reply.
     */
    private SiitConfigModel configModel = new SiitConfigModel();
    /**
     * Holds the server's photos while they are downloaded, then is replaced with the photos still
     * to upload when the upload button is pressed.
     */
    private List<PhotoModel> photoModelList = new ArrayList<>();
    private List<AttachmentsModel> attachModelList = new ArrayList<>();
    private SiitUpload siitUpload = new SiitUpload(this);

    /**
     * Flat adapter data in display order; a group's items follow its Head, photos first, so
     * positions within a group are derived from headPosition by subtraction.
     */
    private List<Object> mDataList = new ArrayList<>();

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_imglist);
    }

    @Override
    public void initView() {
        // Registered here and removed in onDestroy, so the singleton notifier holds this activity
        // only while it exists.
        SiitSDKObServernotice.getInstance().addObserver(addObserver);
        mRecyclerView = (RecyclerView) findById(R.id.siit_acImglist_recy);
        TextView tv = (TextView) findById(R.id.siit_rvitem_tv);
        configModel = (SiitConfigModel) getIntent().getSerializableExtra("configModel");
        // The local folder is named after the barcode; photo paths built in finishFileInfo point
        // into it.
        RxFileTool.createOrExistsDir(ToolsConf.SdPath + ToolsConf.BASE_PATH+configModel.getBarcode());//创建订单号文件夹
        headTvRight.setText(getStr(R.string.siit_str_upload));
        headTitle.setText(getStr(R.string.siit_str_imglist));
        headTvRight.setOnClickListener(this);
        headBtnLeft.setOnClickListener(this);
        siitUpload.setUpLoadListen(this);
        siitUpload.setFileInfoListen(this);
        siitUpload.setDownFileListen(this);
        siitUpload.setBarcodeListen(this);
        siitUpload.setDeleteListen(this);
        tv.setText(configModel.getBarcode());
        showDialog(getStr(R.string.siit_barcodeload));
        // The reply arrives in finishFileInfo, which also dismisses this dialog; errorFileInfo
        // closes the screen instead.
        siitUpload.getFileInfo(configModel);//获取配置数据
        // Opentype "2" is treated as read-only: the upload button is hidden and the add, rename
        // and delete clicks only show a tip.
        if(configModel.getOpentype().equals("2")){
            headTvRight.setVisibility(View.GONE);
        }
        // mDataList is still empty here; finishFileInfo fills it and notifies the adapter.
        initAdapter();

    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.head_btn_left) {
            finish();
        }
        //上传
        if (v.getId() == R.id.head_tv_right) {
            //获取需要上传的图片集合
            photoModelList = getPhotoList();
            //获取需要上传的附件集合
            attachModelList=getAttachList();

            //开始上传
            if(photoModelList.size()>0||attachModelList.size()>0){
                // If every upload index has passed the end of its list, nothing is left to send
                // and the barcode is submitted directly.
                if(upNum<photoModelList.size()||upfjNum<attachModelList.size()){
                    // Photos go first; attachments start only when no photo is pending, the same
                    // order finishUpload keeps.
                    if(upNum<photoModelList.size()){
                        showDialog(String.format(getStr(R.string.siit_uploadload),(upNum+1),photoModelList.size()));
                        siitUpload.uploadFile(photoModelList.get(upNum),null);
                    }else if(upfjNum<attachModelList.size()){
                        showDialog(String.format(getStr(R.string.siit_uploadloadfj),(upfjNum+1),attachModelList.size()));
                        siitUpload.uploadFile(null,attachModelList.get(upfjNum));
                    }
                }else{
                    // Both indexes past their lists means an earlier run uploaded everything but
                    // the submit did not complete, so only the submit is retried.
                    siitUpload.submitBarcode(configModel);
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * 上传回调回调
     */
    @Override
    public void finishUpload(String s) {
        // upNum keeps rising during attachment uploads too; being past the photo list keeps the
        // next branch on attachments.
        upNum++;
        // Example with two photos and one attachment: after photo 0 upNum is 1, so photo 1 is
        // sent; after photo 1 upNum equals 2 and the attachment branch runs.
        if (upNum < photoModelList.size()) {
            showDialog(String.format(getStr(R.string.siit_uploadload),(upNum+1),photoModelList.size()));
            siitUpload.uploadFile(photoModelList.get(upNum),null);
            upfjNum = -1;//上传图片后避免后续不上传文件
        } else {//图片上传完，开始上传附件
            // The last photo has just finished, also when it was the only one: attachments start
            // at index 0.
            if (upNum == photoModelList.size()) {
                upfjNum = -1;
            }
            // Pre-increment moves to the next attachment; continuing the example, after the
            // attachment finishes upfjNum becomes 1, which is not below 1, so the barcode is
            // submitted.
            if(++upfjNum < attachModelList.size()){
                showDialog(String.format(getStr(R.string.siit_uploadloadfj),(upfjNum+1),attachModelList.size()));
                siitUpload.uploadFile(null,attachModelList.get(upfjNum));
            }else{

                // Reached once every photo and attachment has uploaded; finishSubmit or
                // errorSubmit follows.
                siitUpload.submitBarcode(configModel);
            }

        }
    }
    @Override
    public void errorUpload(String s) {
        // Indexes are not reset, so the next press of the upload button retries the failed file.
        dismissDialog();
        showToast(getStr(R.string.siit_str_uploaderr)+"："+s, 5000);
    }
    @Override
    public void starUpload(String s) {}

    /**
     * 通知服务器上传完成
     */
    @Override
    public void finishSubmit(String s) {
        dismissDialog();
        // The submit reply is passed unchanged to the SDK collect callback before the screen
        // closes.
        showToast(getStr(R.string.siit_str_uploadsuccess), 2000);
        //上传完成后回调
        PhotoSDkApi.init(SiitActivityFileList.this).setCollectCallBack(s);
        finish();
    }
    @Override
    public void errorSubmit(String s) {
        dismissDialog();
        showToast(getStr(R.string.siit_str_uploaderr)+"："+s, 5000);
    }

    /**
     * 请求配置信息回调
     */
    @Override
    public void starFileInfo(String s) {

    }
    @Override
    public void finishFileInfo(String s) {
        dismissDialog();
        try {
            // A parse failure anywhere falls through to the catch, which shows the exception text
            // and leaves the list as filled so far.
            JSONObject jsonObject = new JSONObject(s);
            configModel.setOcrtype(jsonObject.optString("ocrType"));
            configModel.setChecktype(jsonObject.optString("checktype"));
            configModel.setCheckurl(jsonObject.optString("checkurl"));
            configModel.setOcrshowtype(jsonObject.optString("ocrshowtype"));
            configModel.setIsCalss(jsonObject.optString("isCalss"));
            // Each element of "files" becomes one Head group with its own typecode.
            JSONArray jsonFiles = jsonObject.optJSONArray("files");
            List<Head> listBeans = new ArrayList<>();
            for (int i = 0; i < jsonFiles.length(); i++) {
                List<AttachmentsModel> attachmentList = new ArrayList<>();
                List<PhotoModel> imageList = new ArrayList<>();
                JSONObject fileObject = jsonFiles.getJSONObject(i);
                String tpyeCode = fileObject.optString("typecode");//配置数据分类下标
                JSONArray jsonImgs = fileObject.optJSONArray("images");//图片数据
                JSONArray jsonAttachments = fileObject.optJSONArray("attachments");//附件数据
                //一款电子文摘对应一款item样式
                Head listBean = new Head();
                listBean.setTypecode(tpyeCode);
                // A group with an empty filetype is titled with the barcode instead.
                listBean.setHeadName(fileObject.optString("filetype").isEmpty() ? configModel.getBarcode() : fileObject.optString("filetype"));
                // Only the first group starts expanded.
                listBean.setOpen(i == 0 ? true : false);
                //遍历是否有已上传的图片集合
                for (int j = 0; j < jsonImgs.length(); j++) {
                    JSONObject jsonImgsObject = jsonImgs.getJSONObject(j);
                    //添加或者修改已保存在本地的集合
                    PhotoModel imgsModel = new PhotoModel();
                    imgsModel.setTypecode(tpyeCode);
                    imgsModel.setImgkey(jsonImgsObject.optString("imgkey"));//图片下标
                    imgsModel.setPointimage(jsonImgsObject.optString("pointimage"));
                    imgsModel.setSmallimage(jsonImgsObject.optString("smallimage"));
                    imgsModel.setImgtype(jsonImgsObject.optString("imagetype"));
                    imgsModel.setMd5(jsonImgsObject.optString("md5"));

                    // Every downloaded image of this barcode shares the barcode folder as its
                    // path.
                    imgsModel.setPath(ToolsConf.SdPath + ToolsConf.BASE_PATH+configModel.getBarcode()+"/");//数据格式化后的本地图片路劲
                    // An image without "info" has no recognition result: its info stays empty.
                    imgsModel.setImageInfo(jsonImgsObject.optString("info"));//ocr结果
                    imgsModel.setConfigModel(configModel);
                    // Server images are collected here as well as in their group, so the download
                    // loop below can step through all of them by downNum.
                    photoModelList.add(imgsModel);
                    imageList.add(imgsModel);
                    listBean.setImageList(imageList);
                }
                //如果附件开关打开,遍历是否有已上传的附件集合
                if(configModel.isAnnex()){
                    // Attachments are read only when the config allows attachments; otherwise the
                    // groups get no attachment items from the server.
                    for (int j = 0; j < jsonAttachments.length(); j++) {
                        JSONObject attachmentsObject = jsonAttachments.getJSONObject(j);
                        //添加或者修改已保存在本地的集合
                        AttachmentsModel attachmentsModel = new AttachmentsModel();
                        attachmentsModel.setTypecode(tpyeCode);
                        attachmentsModel.setDownUrl(attachmentsObject.optString("downUrl"));//下载地址
                        attachmentsModel.setImgkey(attachmentsObject.optString("imgkey"));//图片下标
                        attachmentsModel.setFileName(attachmentsObject.optString("name"));
                        attachmentsModel.setIndex(attachmentsObject.optInt("index"));
                        attachmentsModel.setConfigModel(configModel);
                        attachmentList.add(attachmentsModel);
                        listBean.setAttachmentsList(attachmentList);
                    }
                }
                listBeans.add(listBean);
                // Adds the head, its photos, then its attachments, keeping the layout every
                // position calculation in this class relies on.
                mDataList.add(listBeans.get(i));
                mDataList.addAll(listBeans.get(i).getImageList());
                mDataList.addAll(listBeans.get(i).getAttachmentsList());
            }

            // One full refresh after all groups are built, before the downloads start.
            nestedAdapter.notifyDataSetChanged();
            // Downloads run one at a time: each finishDown starts the next until downNum reaches
            // the list size.
            if (photoModelList.size() > 0) {//有图片之前上传进，自动去下载
                //请求远程图片,显示最新
                showDialog(String.format(getStr(R.string.siit_download),(downNum+1),photoModelList.size()));
                siitUpload.DownFile(photoModelList.get(downNum));//下载
            }
        } catch (Exception e) {
            // Errors are reported but the screen stays open, unlike errorFileInfo which finishes
            // it.
            e.printStackTrace();
            showToast(e.toString(), 2000);
        }

    }
    @Override
    public void errorFileInfo(String s) {
        dismissDialog();
        showToast(s, 5000);
        // Without the file configuration there are no groups to show, so the screen closes.
        finish();
    }


    /**
     * Receives files produced by the camera, the add-file dialog and the replace flow; type codes
     * 0 to 2 carry photos and 3 carries an attachment.
     */
    private SiitObserver addObserver = new SiitObserver() {
        @Override
        public void update(int type, PhotoModel model) {
            Intent intent = new Intent(actionname);
            switch (type) {
                // A capture with a recognition result and a type other than "0" opens the invoice
                // screen (type "1") or the train ticket screen (any other type) instead of being
                // added here.
                case 0://拍摄的默认不查询ocr
                    //保存图片并刷新列表
                    if (model.getImageInfo().isEmpty()||model.getImgtype().equals("0")) {
                        addImg(model);
                    }else{//如果电子发票，去判断是否有未完成的电子发票ocr

                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("PhotoModel", model);
                        if(model.getImgtype().equals("1")){//发票
                            startActivity(SiitActivityInvoice.class, bundle2);
                        }else{//火车票
                            startActivity(SiitActivityTrain.class, bundle2);
                        }
                    }


                    break;
                case 1://添加图片
                   //保存图片并刷新列表
                    addImg(model);
                    break;
                // model.getIndex() is the photo's position in mDataList; subtracting headPosition
                // + 1 gives its place in the group, e.g. head at 4 and index 6 gives image 1.
                case 2://更换
                   //保存图片并刷新列表
                    List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
                    model.setConfigModel(configModel);
                    imageList.set(model.getIndex() - (headPosition + 1), model);
                    ((Head) mDataList.get(headPosition)).setImageList(imageList);
                    // The flat list and the group list must both hold the new model, or uploads
                    // and display would disagree.
                    mDataList.set(model.getIndex(), model);
                    nestedAdapter.notifyItemChanged(model.getIndex());
                    intent.putExtra("data", true);
                    // Replacing and adding both broadcast actionname with data true so listening
                    // screens can refresh.
                    LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
                    break;
            }
        }
        @Override
        public void update(int type, AttachmentsModel model) {
            switch (type) {
                case 3://pdf
                   //保存图片并刷新列表
                    addPdf(model);
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        SiitSDKObServernotice.getInstance().removeObserver(addObserver);

    }
    /**
     * 下载远程图片回调
     */
    @Override
    public void finishDown(PhotoModel photoModel) {
        nestedAdapter.notifyDataSetChanged();
        // Each completed download refreshes the whole list so the new local file is shown before
        // the next request.
        downNum++;
        if (downNum < photoModelList.size()) {//继续下载
            showDialog(String.format(getStr(R.string.siit_download),(downNum+1),photoModelList.size()));
            siitUpload.DownFile(photoModelList.get(downNum));
        } else {
            dismissDialog();
        }
    }
    @Override
    public void errorDown(String s) {
        dismissDialog();
        showToast(s, 2000);
    }

    /**
     * 初始化列表适配器
     */
    private void initAdapter() {
        nestedAdapter = new SiitNestedAdapter(this, mDataList);
        // Three columns: a head spans the full row while photos and attachments each take one
        // cell.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDataList.get(position) instanceof Head) {
                    return manager.getSpanCount();
                }
                if (mDataList.get(position) instanceof PhotoModel) {
                    return 1;
                }
                if (mDataList.get(position) instanceof AttachmentsModel) {
                    return 1;//如果需要，设置列宽
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter( nestedAdapter);

        //item里的点击事件
        nestedAdapter.setOnItemClickListener(new SiitNestedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // View type 1 is a head, 2 a photo and 3 an attachment.
                if (nestedAdapter.getItemViewType(position) == 1) {//父目录
                    // Clicking a head selects it as the target group for the file that the add
                    // flow returns through the observer.
                    headPosition = position;
                    if(view.getId() == R.id.siit_rvitem_add){//添加
                        if(configModel.getOpentype().equals("2")){
                            showToast(getStr(R.string.siit_str_opentips), 2000);
                        }else{
                            if (configModel.isAnnex()) {//添加文件

                                SiitDialogUtils.addFileDialog(getAContext(), configModel);
                            } else {//拍摄

                                Intent intent = new Intent();
                                intent.putExtra("configModel", configModel);
                                intent.setClass(getAContext(), SiitActivityCamera.class);
                                startActivity(intent);
                            }
                        }

                    }else{//展开收起
                        // Flips the group's open state, then redraws the head and its items.
                        if(((Head) mDataList.get(headPosition)).isOpen()){
                            ((Head) mDataList.get(headPosition)).setOpen(false);
                        }else{
                            ((Head) mDataList.get(headPosition)).setOpen(true);
                        }

                        List<PhotoModel> imgsBeen = ((Head) mDataList.get(headPosition)).getImageList();
                        List<AttachmentsModel> attachmentsList = ((Head) mDataList.get(headPosition)).getAttachmentsList();
                        // The second argument is an item count: the head and its group's photos
                        // and attachments.
                        nestedAdapter.notifyItemRangeChanged(headPosition,imgsBeen.size()+attachmentsList.size()+1);

                    }

                } else if (nestedAdapter.getItemViewType(position) == 2) {//图片
                    // Finds the group of the clicked item so the position can be turned into an
                    // index inside that group.
                    getHeadId(position);
                    imgPosition = position;
                    List<PhotoModel> imgsBeen = ((Head) mDataList.get(headPosition)).getImageList();
                    if (view.getId() == R.id.item_image_iv) {
                        Intent intent = new Intent();
                        intent.setClass(getAContext(), SiitActivityShowImg.class);
                        intent.putExtra("listbean", (Serializable) imgsBeen);//图片集合
                        // Index within the group: head at 0 and photo at position 2 gives image 1.
                        intent.putExtra("position", position-(headPosition+1));  //图片下标
                        startActivity(intent);
                    }
                    if (view.getId() == R.id.item_image_title) {//修改标题
                        if(configModel.getOpentype().equals("2")){
                            showToast(getStr(R.string.siit_str_opentips), 2000);
                        }else{
                            SiitDialogUtils.showTypeDialog(getAContext(), imgsBeen.get(position-(headPosition+1)));
                        }

                    }
                    // Deletion goes through the server first; the lists change only in
                    // finishDelete.
                    if (view.getId() == R.id.item_image_del) {//删除本地照片
                        if(configModel.getOpentype().equals("2")){
                            showToast(getStr(R.string.siit_str_opentips), 2000);
                        }else{
                            //如果已经上传了需要告诉服务器，删除本地缓存
                            siitUpload.deleteFile(imgsBeen.get(position-(headPosition+1)));

                        }
                    }
                } else if (nestedAdapter.getItemViewType(position) == 3) {//附件
                    getHeadId(position);
                    imgPosition = position;
                    List<PhotoModel> imgsBeen = ((Head) mDataList.get(headPosition)).getImageList();
                    List<AttachmentsModel> attachmentsList = ((Head) mDataList.get(headPosition)).getAttachmentsList();
                    // Attachments follow the group's photos, so their index is position minus
                    // photo count minus head position minus 1: head at 4 with 2 photos and
                    // attachment at 7 gives 0.
                    if (view.getId() == R.id.item_image_del) {//删除本地附件 头位置+图片集合位置+后台传的文件位置
                        if(configModel.getOpentype().equals("2")){
                            showToast(getStr(R.string.siit_str_opentips), 2000);
                        }else{
                            //如果已经上传了需要告诉服务器，删除本地缓存
                            siitUpload.deleteFile(attachmentsList.get(position-(imgsBeen.size()+headPosition+1)));
                        }
                    }
                    if (view.getId() == R.id.item_image_iv) {//打开
                        Intent intent = new Intent(getAContext(), SiitActivityPdfWeb.class);
                        // The clicked attachment is passed whole to the PDF viewer.
                        intent.putExtra("bean", attachmentsList.get(position-(imgsBeen.size()+headPosition+1)));
                        startActivity(intent);
                    }
                }
            }
        });


    }


    /**
     * 添加图片
     *
     * @param model
     */
    private void addImg(PhotoModel model) {
        // Uses the group selected by the last click on a head's add button.
        List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
        model.setTypecode(((Head) mDataList.get(headPosition)).getTypecode());
        model.setConfigModel(configModel);
        imageList.add(model);
        ((Head) mDataList.get(headPosition)).setImageList(imageList);
        // After appending, imageList.size() + headPosition is the slot right after the group's
        // last photo: head at 0 with 2 photos inserts the third at 3, pushing attachments down.
        mDataList.add(imageList.size() + headPosition, model);
        nestedAdapter.notifyDataSetChanged();
        Intent intent = new Intent(actionname);
        intent.putExtra("data", true);
        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
    }

    /**
     * 添加附件
     *
     * @param model
     */
    private void addPdf(AttachmentsModel model) {
        List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
        List<AttachmentsModel> attachmentsList = ((Head) mDataList.get(headPosition)).getAttachmentsList();
        model.setTypecode(((Head) mDataList.get(headPosition)).getTypecode());
        model.setConfigModel(configModel);
        attachmentsList.add(model);
        ((Head) mDataList.get(headPosition)).setAttachmentsList(attachmentsList);

        // Inserts after the group's last attachment: head at 0, 2 photos and now 2 attachments
        // gives index 4.
        mDataList.add(imageList.size() + attachmentsList.size() + headPosition, model);
        nestedAdapter.notifyDataSetChanged();
    }


    /**
     * 获取点击处父目录下标，即绑定那个电子文摘
     */
    private void getHeadId(int position) {
        // Scans every item before the position and keeps the last Head seen, which is the nearest
        // preceding one.
        for (int i = 0; i < position; i++) {
            // Exact class comparison, so only plain Head objects count as group starts.
            if (mDataList.get(i).getClass() == Head.class) {
                headPosition = i;
            }
        }
    }

    /**
     * 获取需要上传的图片集合
     */
    private List<PhotoModel> getPhotoList() {
        List<PhotoModel> photoModels = new ArrayList<>();
        // u counts every photo in display order across all groups, including ones already
        // uploaded.
        int u = -1;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getClass() == PhotoModel.class) {
                u++;
                PhotoModel imgBean = (PhotoModel) mDataList.get(i);
                if(!imgBean.getImgpath().isEmpty()){//如果是新拍摄的图片,imgpath会有值,已经保存到file中并且还未上传
                    // upIndex is the photo's overall ordinal, e.g. with one uploaded photo then
                    // two new ones the new ones get 1 and 2.
                    imgBean.setUpIndex(u);
                    photoModels.add(imgBean);
                }
            }
        }
        return photoModels;

    }

    /**
     * 获取需要上传的附件
     */
    private List<AttachmentsModel> getAttachList() {
        List<AttachmentsModel> attachModels = new ArrayList<>();
        // Counts every attachment in display order, as getPhotoList does for photos.
        int u = -1;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getClass() == AttachmentsModel.class) {
                // An attachment without a download address has not been uploaded yet and is
                // included.
                u++;
                //服务应给的文件如果没有链接地址，则需要上传，有则已经上传
                if (((AttachmentsModel) mDataList.get(i)).getDownUrl().isEmpty()) {

                    ((AttachmentsModel) mDataList.get(i)).setUpIndex(u);
                    attachModels.add((AttachmentsModel) mDataList.get(i));
                }
            }
        }
        return attachModels;
    }

    /**
     * 删除本地图片
     */
    @Override
    public void finishDelete(PhotoModel bean) {
        // Relies on headPosition set by getHeadId when the delete was clicked.
        List<PhotoModel> imgsBeen = ((Head) mDataList.get(headPosition)).getImageList();
        imgsBeen.remove(bean);
        ((Head) mDataList.get(headPosition)).setImageList(imgsBeen);
        // Removes the same object from the flat list so positions stay aligned with the group
        // lists.
        mDataList.remove(bean);
        nestedAdapter.notifyDataSetChanged();

    }
    /**
     * 删除本地附件
     */
    @Override
    public void finishDelete(AttachmentsModel bean) {
        List<AttachmentsModel> attachList = ((Head) mDataList.get(headPosition)).getAttachmentsList();
        attachList.remove(bean);
        ((Head) mDataList.get(headPosition)).setAttachmentsList(attachList);
        mDataList.remove(bean);
        nestedAdapter.notifyDataSetChanged();
    }
    /**
     * 删除失败回调
     * @param s
     */
    @Override
    public void errorDelete(String s) {
        // The lists are unchanged on failure.
        showToast(s, 5000);
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void finishOcr(String s) {

    }

    @Override
    public void errorOcr(String s) {
        // Only the error side of the recognition callback does anything here.
        showToast(s, 5000);
    }
}
