/*
 * Carries the data for one photo: file paths, type codes, OCR and image text, indexes, a check
 * flag and the SiitConfigModel it was taken with. Both constructors pass a path to
 * RxFileTool.createOrExistsDir, so creating an instance calls into that tool, while setPath only
 * stores the string. Java serialization restores a Serializable instance without running these
 * constructors, so a deserialized PhotoModel makes no such call.
 */
package com.nornenix.common.model;

import com.nornenix.common.tools.RxFileTool;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    /**
     * Null until setConfigModel is called. The setter stores the reference it is given, and the
     * object must itself be serializable for this model to serialize, which SiitConfigModel is.
     */
    private SiitConfigModel configModel;

    /**
     * Unlike the other String fields, imgArrayInfo has no initializer and reads as null until it
     * is set.
     */
    private String imgArrayInfo;
    private String name = "";
    private String path = "";
    private String imgpath = "";

    private String tasktype = "";
    private String md5 = "";
    private String imgtype = "";
    private String remark = "";
    private String imageInfo = "";
    private String ocrInfo = "";
    private String imgkey = "";
    private String typecode = "";
    private boolean ischeck = false;
    private String smallimage = "";
    private String pointimage = "";
    /**
     * upIndex, index and headindex all start at 0, and no code here keeps them consistent with one
     * another.
     */
    private int upIndex = 0;
    private int index = 0;

    private String status = "";
    private int headindex=0;

    public String getImgArrayInfo() {
        return imgArrayInfo;
    }

    public void setImgArrayInfo(String imgArrayInfo) {
        this.imgArrayInfo = imgArrayInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public int getUpIndex() {
        return upIndex;
    }

    public void setUpIndex(int upIndex) {
        this.upIndex = upIndex;
    }

    public String getOcrInfo() {
        return ocrInfo;
    }

    public void setOcrInfo(String ocrInfo) {
        this.ocrInfo = ocrInfo;
    }

    public int getHeadindex() {
        return headindex;
    }

    public void setHeadindex(int headindex) {
        this.headindex = headindex;
    }

    /**
     * Leaves path as the empty string, and still calls RxFileTool.createOrExistsDir with an empty
     * string.
     */
    public PhotoModel() {
        RxFileTool.createOrExistsDir("");
    }

    /**
     * Stores path first, then hands the same string to RxFileTool.createOrExistsDir; whatever that
     * call returns is discarded.
     */
    public PhotoModel(String path) {
        this.path = path;
        RxFileTool.createOrExistsDir(path);
    }

    public String getTypecode() {
        return typecode;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSmallimage() {
        return smallimage;
    }

    public void setSmallimage(String smallimage) {
        this.smallimage = smallimage;
    }

    public String getPointimage() {
        return pointimage;
    }

    public void setPointimage(String pointimage) {
        this.pointimage = pointimage;
    }

    public SiitConfigModel getConfigModel() {
        return configModel;
    }

    public void setConfigModel(SiitConfigModel configModel) {
        this.configModel = configModel;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Only stores the string and does not call createOrExistsDir, unlike the constructor that
     * takes a path.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getTasktype() {
        return tasktype;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getImgtype() {
        return imgtype;
    }

    public void setImgtype(String imgtype) {
        this.imgtype = imgtype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(String imageInfo) {
        this.imageInfo = imageInfo;
    }

    public String getImgkey() {
        return imgkey;
    }

    public void setImgkey(String imgkey) {
        this.imgkey = imgkey;
    }
}
