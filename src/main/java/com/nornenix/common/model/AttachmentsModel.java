/*
 * A serializable record of one attachment file, filled through setters and read through getters;
 * RxFileTool.getFileInfoFromFile sets its name, path, size and time from a File, and the other
 * fields are left for callers to set. Java serialization of an instance whose configModel is not
 * null needs SiitConfigModel to be serializable as well.
 */
package com.nornenix.common.model;

import java.io.Serializable;

/**
 * 附件（pdf、ofd 等文件）：本地文件信息，或服务器上已上传附件的下载地址与编号。
 * Strings default to "".
 */
public class AttachmentsModel implements Serializable {

    /**
     * Has no default, unlike the strings, and stays null until setConfigModel is called.
     */
    private SiitConfigModel configModel;
    private String fileName = "";
    private String filePath = "";
    /**
     * In bytes when set by getFileInfoFromFile, which takes File.length and so gives 0 for a
     * missing file.
     */
    private long fileSize = 0;
    private String time = "";
    private String downUrl = "";
    private String imgkey = "";
    private String typecode = "";
    private int upIndex = 0;
    private int index = 0;
    /**
     * Starts false, so a new model is unchecked until setChecked(true).
     */
    private boolean checked = false;

    public SiitConfigModel getConfigModel() {
        return configModel;
    }

    public void setConfigModel(SiitConfigModel configModel) {
        this.configModel = configModel;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getImgkey() {
        return imgkey;
    }

    public void setImgkey(String imgkey) {
        this.imgkey = imgkey;
    }

    public String getTypecode() {
        return typecode;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public int getUpIndex() {
        return upIndex;
    }

    public void setUpIndex(int upIndex) {
        this.upIndex = upIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
