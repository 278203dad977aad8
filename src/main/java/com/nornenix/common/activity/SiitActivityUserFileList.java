/*
 * Shows one barcode's files as a grid grouped under headers, downloads their images, and uploads
 * new images and attachments before submitting the barcode. initView reads the SiitConfigModel
 * from the intent and asks SiitUpload for the file list. finishFileInfo flattens the reply into
 * mDataList as, per group, a Head followed by its PhotoModels and then its AttachmentsModels, and
 * finishDown fetches the images one at a time. Clicks on grid rows set headPosition and
 * imgPosition, which the observer callbacks (files added or edited on other screens) and the
 * delete callbacks later use to find the group to change. The header upload button chains uploads
 * of pending photos, then pending attachments, through finishUpload, and submits the barcode when
 * both are done; opentype "2" makes the screen read-only.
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

public class SiitActivityUserFileList extends SiitBaseActivity implements SiitUpload.UploadListen,
        SiitUpload.FileInfoListen, SiitUpload.DownFileListen,
        SiitUpload.SubmitBarcodeListen, SiitUpload.DeleteListen, SiitUpload.UploadOcrListen {

    /**
     * Position in mDataList of the Head of the group last clicked; addImg, addPdf, the observer's
     * edit case and both finishDelete methods act on this group.
     */
    private int headPosition = 0;
    /**
     * Position in mDataList of the last clicked image or attachment row, which finishDelete
     * reports to the adapter as removed.
     */
    private int imgPosition = 0;
    /**
     * Index of the next photo to upload in photoModelList. It keeps rising past the photo count
     * while attachments upload, which is how finishUpload tells the first attachment from later
     * ones.
     */
    private int upNum = 0;
    /**
     * Index of the next attachment to upload in attachModelList; kept between presses so a new
     * press resumes the chain where it stopped.
     */
    private int upfjNum = 0;
    /**
     * Index in photoModelList of the image now downloading.
     */
    private int downNum = 0;
    private RecyclerView mRecyclerView;
    private SiitNestedAdapter nestedAdapter;
    private SiitConfigModel configModel = new SiitConfigModel();
    /**
     * Filled by finishFileInfo with every listed image for the download chain, then replaced by
     * getPhotoList with only the pending ones when upload is pressed.
     */
    private List<PhotoModel> photoModelList = new ArrayList<>();
    private List<AttachmentsModel> attachModelList = new ArrayList<>();
    private SiitUpload siitUpload = new SiitUpload(this);

    /**
     * Rows of the grid in order: for each group a Head, its images, then its attachments. The
     * position arithmetic in the click handler, addImg and addPdf depends on this order.
     */
    private List<Object> mDataList = new ArrayList<>();

    /**
     * Receives files added or edited on other screens through SiitSDKObServernotice; registered in
     * initView and removed in onDestroy.
     */
    private SiitObserver addObserver = new SiitObserver() {
        @Override
        public void update(int type, PhotoModel photoModel) {
            Intent intent = new Intent(actionname);
            switch (type) {
                case 0:
                    // An image that carries info and an imgtype other than "0" opens a detail
                    // screen (invoice for "1", train for any other value) instead of being added
                    // here.
                    if (!photoModel.getImageInfo().isEmpty() && !photoModel.getImgtype().equals("0")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PhotoModel", photoModel);
                        if (photoModel.getImgtype().equals("1")) {
                            startActivity(SiitActivityInvoice.class, bundle);
                        } else {
                            startActivity(SiitActivityTrain.class, bundle);
                        }
                    } else {
                        addImg(photoModel);
                    }
                    break;
                case 1:
                    addImg(photoModel);

                    break;
                case 2:
                    // photoModel.getIndex() is its row in mDataList, so its slot in the group is
                    // that minus the row after the Head; e.g. Head at 4 and index 6 give slot 1.
                    List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
                    photoModel.setConfigModel(configModel);
                    imageList.set(photoModel.getIndex() - (headPosition + 1), photoModel);
                    ((Head) mDataList.get(headPosition)).setImageList(imageList);

                    mDataList.set(photoModel.getIndex(), photoModel);
                    nestedAdapter.notifyItemChanged(photoModel.getIndex());

                    // Tells receivers of actionname that the data changed.
                    intent.putExtra("data", true);
                    LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
                    break;
            }
        }

        @Override
        public void update(int type, AttachmentsModel attachmentsModel) {
            // Only type 3 carries an attachment; it is added to the current group.
            if (type == 3) {
                addPdf(attachmentsModel);
            }
        }
    };

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_imglist);
    }

    @Override
    public void initView() {
        SiitSDKObServernotice.getInstance().addObserver(addObserver);
        mRecyclerView = (RecyclerView) findById(R.id.siit_acImglist_recy);

        TextView item_tv = (TextView) findById(R.id.siit_rvitem_tv);
        // The barcode from this model names the local folder that holds the downloaded images and
        // that every listed image's path points into.
        configModel = (SiitConfigModel) getIntent().getSerializableExtra("configModel");
        RxFileTool.createOrExistsDir(ToolsConf.SdPath + ToolsConf.BASE_PATH + configModel.getBarcode());

        headTvRight.setText(getStr(R.string.siit_str_upload));
        headTitle.setText(getStr(R.string.siit_str_imglist));
        headTvRight.setOnClickListener(this);
        headBtnLeft.setOnClickListener(this);
        //上传监听
        siitUpload.setUpLoadListen(this);
        //列表监听
        siitUpload.setFileInfoListen(this);
        //下载图片监听
        siitUpload.setDownFileListen(this);
        //提交监听
        siitUpload.setBarcodeListen(this);
        //删除监听
        siitUpload.setDeleteListen(this);

        item_tv.setText(configModel.getBarcode());
        showDialog(getStr(R.string.siit_barcodeload));
        // The reply arrives in finishFileInfo, or in errorFileInfo, which closes the screen.
        siitUpload.getFileInfo(configModel);

        //只读时，隐藏右上角提交按钮
        if (configModel.getOpentype().equals("2")) {
            headTvRight.setVisibility(View.GONE);
        }

        // Creates the adapter over the still empty mDataList; finishFileInfo fills that list and
        // refreshes the adapter.
        initAdapter();
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.head_btn_left) {
            finish();
        }

        if (v.getId() == R.id.head_tv_right) {
            // Pending files are collected again on every press, so files added since the last
            // press join the run.
            photoModelList = getPhotoList();
            attachModelList = getAttachList();
            // With nothing pending the press does nothing, not even a submit.
            if (photoModelList.size() > 0 || attachModelList.size() > 0) {
                // Both counters already past their lists means every upload finished on an earlier
                // press, e.g. before a failed submit, so only the submit is sent again.
                if (upNum >= photoModelList.size() && upfjNum >= attachModelList.size()) {
                    siitUpload.submitBarcode(configModel);
                } else {
                    // Otherwise resume at the first unfinished photo, or else at the first
                    // unfinished attachment; finishUpload carries the chain on.
                    if (upNum < photoModelList.size()) {
                        showDialog(String.format(getStr(R.string.siit_uploadload), upNum + 1, photoModelList.size()));
                        siitUpload.uploadFile(photoModelList.get(upNum), null);
                    } else if (upfjNum < attachModelList.size()) {
                        showDialog(String.format(getStr(R.string.siit_uploadloadfj), upfjNum + 1, attachModelList.size()));
                        siitUpload.uploadFile(null, attachModelList.get(upfjNum));
                    }
                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void starUpload(String str) {
    }

    @Override
    public void finishUpload(String str) {
        // Trace with 2 photos and 2 attachments: upNum 1 uploads photo 1; upNum 2 equals the
        // count, so upfjNum becomes 0 and attachment 0 goes; upNum 3 skips the reset and upfjNum 1
        // sends attachment 1; upNum 4 makes upfjNum 2, and the barcode is submitted.
        upNum++;
        if (upNum < photoModelList.size()) {
            showDialog(String.format(getStr(R.string.siit_uploadload), upNum + 1, photoModelList.size()));
            siitUpload.uploadFile(photoModelList.get(upNum), null);
            // Held at -1 while photos remain so attachments count from 0 afterwards.
            upfjNum = -1;
        } else {
            // The last photo has just finished, also when it was the only one: attachments start
            // at index 0.
            if (upNum == photoModelList.size()) {
                upfjNum = -1;
            }
            upfjNum++;
            if (upfjNum < attachModelList.size()) {
                showDialog(String.format(getStr(R.string.siit_uploadloadfj), upfjNum + 1, attachModelList.size()));
                siitUpload.uploadFile(null, attachModelList.get(upfjNum));
            } else {
                siitUpload.submitBarcode(configModel);
            }
        }
    }

    @Override
    public void errorUpload(String errStr) {
        // Ends the chain; upNum and upfjNum keep their values, so the next press of the upload
        // button resumes at the same counters.
        dismissDialog();
        showToast(getStr(R.string.siit_str_uploaderr) + "：" + errStr, 5000);
    }

    @Override
    public void finishSubmit(String str) {
        // A successful submit closes the screen.
        dismissDialog();
        showToast(getStr(R.string.siit_str_uploadsuccess), 2000);
        finish();
    }

    @Override
    public void errorSubmit(String errStr) {
        // The counters stay past their lists, so the next press only sends the submit again.
        dismissDialog();
        showToast(getStr(R.string.siit_str_uploaderr) + "：" + errStr, 5000);
    }

    @Override
    public void starFileInfo(String str) {
    }

    /**
     * Builds mDataList from the server reply and then starts the sequential image downloads. Any
     * parse error, such as a missing "files", "images" or "attachments" field, is shown as a toast;
     * an image without "info" is listed with empty info.
     */
    @Override
    public void finishFileInfo(String str) {
        dismissDialog();

        try {
            JSONObject jsonObject = new JSONObject(str);
            // Stores the server settings on the shared configModel, which every model built below
            // also references.
            configModel.setOcrtype(jsonObject.optString("ocrType"));
            configModel.setChecktype(jsonObject.optString("checktype"));
            configModel.setCheckurl(jsonObject.optString("checkurl"));
            configModel.setOcrshowtype(jsonObject.optString("ocrshowtype"));
            configModel.setIsCalss(jsonObject.optString("isCalss"));

            JSONArray jsonFilesArray = jsonObject.optJSONArray("files");
            List<Head> listBeans = new ArrayList<>();
            for (int i = 0; i < jsonFilesArray.length(); i++) {
                List<AttachmentsModel> attachlist = new ArrayList<>();
                List<PhotoModel> imglist = new ArrayList<>();
                JSONObject jsonFileObject = jsonFilesArray.getJSONObject(i);
                String typecode = jsonFileObject.optString("typecode");
                JSONArray fileImgArray = jsonFileObject.optJSONArray("images");
                JSONArray attachmentsArray = jsonFileObject.optJSONArray("attachments");
                Head bean = new Head();
                bean.setTypecode(typecode);
                // A group with an empty filetype is titled with the barcode.
                bean.setHeadName(jsonFileObject.optString("filetype").isEmpty() ? configModel.getBarcode() : jsonFileObject.optString("filetype"));
                // Only the first group starts expanded.
                bean.setOpen(i == 0);
                for (int j = 0; j < fileImgArray.length(); j++) {
                    JSONObject jsImgObject = fileImgArray.getJSONObject(j);
                    PhotoModel listBean = new PhotoModel();
                    listBean.setTypecode(typecode);
                    listBean.setImgkey(jsImgObject.optString("imgkey"));
                    listBean.setPointimage(jsImgObject.optString("pointimage"));
                    listBean.setSmallimage(jsImgObject.optString("smallimage"));
                    listBean.setImgtype(jsImgObject.optString("imagetype"));
                    listBean.setMd5(jsImgObject.optString("md5"));
                    listBean.setPath(ToolsConf.SdPath + ToolsConf.BASE_PATH + configModel.getBarcode() + "/");
                    listBean.setImageInfo(jsImgObject.optString("info"));
                    listBean.setConfigModel(configModel);
                    // Gathers the images of all groups in grid order for the download chain below.
                    photoModelList.add(listBean);
                    imglist.add(listBean);
                    bean.setImageList(imglist);
                }

                for (int k = 0; k < attachmentsArray.length(); k++) {
                    JSONObject jsAttachObject = attachmentsArray.getJSONObject(k);
                    AttachmentsModel attachmentsBean = new AttachmentsModel();
                    attachmentsBean.setTypecode(typecode);
                    attachmentsBean.setDownUrl(jsAttachObject.optString("downUrl"));
                    attachmentsBean.setImgkey(jsAttachObject.optString("imgkey"));
                    attachmentsBean.setFileName(jsAttachObject.optString("name"));
                    attachmentsBean.setIndex(jsAttachObject.optInt("index"));
                    attachmentsBean.setConfigModel(configModel);
                    attachlist.add(attachmentsBean);
                    bean.setAttachmentsList(attachlist);
                }
                listBeans.add(bean);

                // Appends this group as Head, images, attachments; e.g. a first group with 2
                // images and 1 attachment fills rows 0 to 3 and the next Head lands at row 4.
                mDataList.add(listBeans.get(i));
                mDataList.addAll(listBeans.get(i).getImageList());
                mDataList.addAll(listBeans.get(i).getAttachmentsList());
            }

            nestedAdapter.notifyDataSetChanged();
            // Downloads run one at a time, starting at downNum; each finishDown starts the next.
            if (photoModelList.size() > 0) {
                showDialog(String.format(getStr(R.string.siit_download), downNum + 1, photoModelList.size()));
                siitUpload.DownFile(photoModelList.get(downNum));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(e.toString(), 2000);
        }
    }

    @Override
    public void errorFileInfo(String errStr) {
        dismissDialog();
        showToast(errStr, 5000);
        // Without the file list there is nothing to show, so the screen closes.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in initView, so the shared notifier stops calling into
        // this finished activity.
        SiitSDKObServernotice.getInstance().removeObserver(addObserver);
    }

    @Override
    public void finishDown(PhotoModel photoModel) {
        // Redraws the whole grid after each image so it shows as soon as it is fetched.
        nestedAdapter.notifyDataSetChanged();
        downNum++;
        if (downNum < photoModelList.size()) {
            showDialog(String.format(getStr(R.string.siit_download), downNum + 1, photoModelList.size()));
            siitUpload.DownFile(photoModelList.get(downNum));
        } else {
            dismissDialog();
        }
    }

    @Override
    public void errorDown(String errStr) {
        // A failed download ends the chain; later images are not fetched.
        dismissDialog();
        showToast(errStr, 2000);
    }

    private void initAdapter() {
        nestedAdapter = new SiitNestedAdapter(this, mDataList);
        // Three columns: a Head spans the full row and every other row takes one cell.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDataList.get(position) instanceof Head) {
                    return manager.getSpanCount();
                } else if (mDataList.get(position) instanceof PhotoModel) {
                    return 1;
                } else if (mDataList.get(position) instanceof AttachmentsModel) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(nestedAdapter);
        nestedAdapter.setOnItemClickListener(new SiitNestedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //点击标题
                if (nestedAdapter.getItemViewType(position) == 1) {
                    // Rows of view type 1 are treated as Heads and become the current group.
                    headPosition = position;
                    //添加文件
                    if (view.getId() == R.id.siit_rvitem_add) {
                        //查询模式下
                        if (configModel.getOpentype().equals("2")) {
                            showToast(getStr(R.string.siit_str_opentips), 2000);
                        } else {
                            // Files picked in this dialog come back through addObserver and are
                            // added to this group.
                            SiitDialogUtils.addFileDialog(getAContext(), configModel);
                        }
                    } else {
                        // Toggles the group and redraws its Head and all its rows; e.g. Head at 4
                        // with 2 images and 1 attachment redraws rows 4 to 7.
                        if (((Head) mDataList.get(headPosition)).isOpen()) {
                            ((Head) mDataList.get(headPosition)).setOpen(false);
                        } else {
                            ((Head) mDataList.get(headPosition)).setOpen(true);
                        }
                        List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
                        List<AttachmentsModel> attachmentsList = ((Head) mDataList.get(headPosition)).getAttachmentsList();
                        nestedAdapter.notifyItemRangeChanged(headPosition, imageList.size() + attachmentsList.size() + 1);
                    }
                    //点击图片
                } else if (nestedAdapter.getItemViewType(position) == 2) {
                    // Sets headPosition to the group holding this image, for the offsets below.
                    getHeadId(position);
                    imgPosition = position;
                    List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();

                    //查看图片
                    if (view.getId() == R.id.item_image_iv) {
                        Intent intent = new Intent();
                        intent.setClass(getAContext(), SiitActivityShowImg.class);
                        intent.putExtra("listbean", (Serializable) imageList);
                        // Passes the whole image list of the group with the image's offset in it,
                        // row minus the row after the Head.
                        intent.putExtra("position", position - (headPosition + 1));
                        startActivity(intent);
                    }
                    //编辑图片
                    if (view.getId() == R.id.item_image_title) {
                        //查询模式下
                        if (configModel.getOpentype().equals("2")) {
                            showToast(getStr(R.string.siit_str_opentips), 2000);
                        } else {
                            SiitDialogUtils.showTypeDialog(getAContext(), imageList.get(position - (headPosition + 1)));
                        }
                    }
                    //删除图片
                    if (view.getId() == R.id.item_image_del) {
                        //查询模式下
                        if (configModel.getOpentype().equals("2")) {
                            showToast(getStr(R.string.siit_str_opentips), 2000);
                        } else {
                            //删除图片
                            siitUpload.deleteFile(imageList.get(position - (headPosition + 1)));
                        }
                    }
                    //点击pdf
                } else if (nestedAdapter.getItemViewType(position) == 3) {
                    // Sets headPosition to the group holding this attachment.
                    getHeadId(position);
                    imgPosition = position;
                    List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
                    List<AttachmentsModel> attachmentsList = ((Head) mDataList.get(headPosition)).getAttachmentsList();

                    //查看pdf
                    if (view.getId() == R.id.item_image_iv) {
                        Intent intent = new Intent(getAContext(), SiitActivityPdfWeb.class);
                        // Attachments follow the group's images, so e.g. Head at 4 with 2 images
                        // puts attachment 0 at row 7: 7 - (2 + 4 + 1) = 0.
                        intent.putExtra("bean", attachmentsList.get(position - (imageList.size() + headPosition + 1)));
                        startActivity(intent);
                    }
                    //删除pdf
                    if (view.getId() == R.id.item_image_del) {
                        //查询模式下
                        if (configModel.getOpentype().equals("2")) {
                            showToast(getStr(R.string.siit_str_opentips), 2000);
                        } else {
                            siitUpload.deleteFile(attachmentsList.get(position - (imageList.size() + headPosition + 1)));
                        }
                    }

                }
            }
        });
    }

    /**
     * Appends to the current group. After the add, imageList.size() + headPosition is the row
     * right after the group's last image: Head at 4 with images at 5 and 6 gives row 7, ahead of
     * the attachments.
     */
    private void addImg(PhotoModel photoModel) {
        List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
        photoModel.setTypecode(((Head) mDataList.get(headPosition)).getTypecode());
        photoModel.setConfigModel(configModel);
        imageList.add(photoModel);
        ((Head) mDataList.get(headPosition)).setImageList(imageList);

        mDataList.add(imageList.size() + headPosition, photoModel);
        nestedAdapter.notifyDataSetChanged();

        Intent intent = new Intent(actionname);
        intent.putExtra("data", true);
        LocalBroadcastManager.getInstance(getAContext()).sendBroadcast(intent);
    }

    /**
     * Appends after the group's last attachment: Head at 4, 2 images and one attachment at row 7
     * give row 4 + 2 + 2 = 8 once the list holds two attachments.
     */
    private void addPdf(AttachmentsModel attachmentsModel) {
        List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
        List<AttachmentsModel> attachlist = ((Head) mDataList.get(headPosition)).getAttachmentsList();
        attachmentsModel.setTypecode(((Head) mDataList.get(headPosition)).getTypecode());
        attachmentsModel.setConfigModel(configModel);
        attachlist.add(attachmentsModel);
        ((Head) mDataList.get(headPosition)).setAttachmentsList(attachlist);

        mDataList.add(imageList.size() + attachlist.size() + headPosition, attachmentsModel);
        nestedAdapter.notifyDataSetChanged();
    }

    /**
     * Sets headPosition to the last Head before row n, which is the header of the group holding
     * that row; only an exact Head class counts.
     */
    private void getHeadId(int n) {
        for (int i = 0; i < n; i++) {
            if (mDataList.get(i).getClass() == Head.class) {
                headPosition = i;
            }
        }
    }

    /**
     * Returns the photos with a non-empty imgpath, the ones the code treats as not yet uploaded.
     * upIndex is the photo's ordinal among all photos in the grid, counted whether pending or not;
     * e.g. with photo A (empty imgpath) then photo B, B gets upIndex 1.
     */
    private List<PhotoModel> getPhotoList() {
        List<PhotoModel> photoModelList = new ArrayList<>();
        int index = -1;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getClass() == PhotoModel.class) {
                index++;
                PhotoModel photoModel = (PhotoModel) mDataList.get(i);
                //未上传的
                if (!photoModel.getImgpath().isEmpty()) {
                    photoModel.setUpIndex(index);
                    photoModelList.add(photoModel);
                }

            }
        }
        return photoModelList;
    }

    /**
     * Same walk for attachments: those with an empty downUrl are pending, each tagged with its
     * ordinal among all attachments.
     */
    private List<AttachmentsModel> getAttachList() {
        List<AttachmentsModel> attachModelList = new ArrayList<>();
        int index = -1;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getClass() == AttachmentsModel.class) {
                index++;
                if (((AttachmentsModel) mDataList.get(i)).getDownUrl().isEmpty()) {
                    ((AttachmentsModel) mDataList.get(i)).setUpIndex(index);
                    attachModelList.add(((AttachmentsModel) mDataList.get(i)));
                }
            }
        }
        return attachModelList;
    }

    /**
     * Removes the photo from its group and from the grid; relies on the click that started the
     * delete having set headPosition and imgPosition.
     */
    @Override
    public void finishDelete(PhotoModel photoModel) {
        List<PhotoModel> imageList = ((Head) mDataList.get(headPosition)).getImageList();
        imageList.remove(photoModel);
        ((Head) mDataList.get(headPosition)).setImageList(imageList);

        mDataList.remove(photoModel);
        nestedAdapter.notifyItemRemoved(imgPosition);
    }

    /**
     * Removes the attachment the same way, from the group's attachment list and the grid.
     */
    @Override
    public void finishDelete(AttachmentsModel attachmentsModel) {
        List<AttachmentsModel> attachmentlist = ((Head) mDataList.get(headPosition)).getAttachmentsList();
        attachmentlist.remove(attachmentsModel);
        ((Head) mDataList.get(headPosition)).setAttachmentsList(attachmentlist);

        mDataList.remove(attachmentsModel);
        nestedAdapter.notifyItemRemoved(imgPosition);
    }

    @Override
    public void errorDelete(String errStr) {
        showToast(errStr, 5000);
    }

    /**
     * An OCR success needs no action here; a failure is only shown.
     */
    @Override
    public void finishOcr(String str) {
    }

    @Override
    public void errorOcr(String errStr) {
        showToast(errStr, 5000);
    }

}
