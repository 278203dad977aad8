/*
 * Holds a set of settings as strings, flags and counts, and is Serializable so it can be carried
 * inside a PhotoModel. Most members are plain fields with a getter and a setter. The exception is
 * setServerurl, which cuts the given address so that it ends at its last "SiitApp". Several fields
 * start with non-empty defaults, so an instance that has not been configured is not all blanks.
 */
package com.nornenix.common.model;

import java.io.Serializable;

public class SiitConfigModel implements Serializable {

    private String useraccount="";
    private String customcode="";
    private String barcode = "";
    private String typecode = "";
    private String isCalss = "";
    private String checkurl = "";
    private String serverurl = "";
    /**
     * openautoocr, ocrtype and process start at "1" and ocrshowtype at "2"; every other String
     * field starts empty.
     */
    private String openautoocr = "1";
    private String opentype = "";
    private String checktype = "";
    private String ocrtype = "1";
    private String ocrshowtype = "2";

    private String ocrserverurl = "";

    private String process = "1";
    private String batchnumber = "";

    private String costtype = "";

    private String cameratype = "";

    /**
     * Exposed as the bean property annex, through isAnnex and setAnnex.
     */
    private boolean isAnnex = false;

    /**
     * A boxed Boolean that defaults to true. setAngle accepts null, and a caller that then unboxes
     * getAngle() to a boolean throws NullPointerException.
     */
    private Boolean isAngle = true;

    /**
     * angleNum starts at 10, checkIndex at 0 and imgNum at 9, and the setters store any int
     * without a range check.
     */
    private int angleNum = 10;

    private int checkIndex = 0;

    private int imgNum = 9;


    private String loginkey="";

    private String uploadticket="";

    private String plugparam="";

    private String path="";

    public String getOcrserverurl() {
        return ocrserverurl;
    }

    public void setOcrserverurl(String ocrserverurl) {
        this.ocrserverurl = ocrserverurl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPlugparam() {
        return plugparam;
    }

    public void setPlugparam(String plugparam) {
        this.plugparam = plugparam;
    }

    public String getUploadticket() {
        return uploadticket;
    }

    public void setUploadticket(String uploadticket) {
        this.uploadticket = uploadticket;
    }

    public String getLoginkey() {
        return loginkey;
    }

    public void setLoginkey(String loginkey) {
        this.loginkey = loginkey;
    }

    public String getCameratype() {
        return cameratype;
    }

    public void setCameratype(String cameratype) {
        this.cameratype = cameratype;
    }

    public String getCustomcode() {
        return customcode;
    }

    public void setCustomcode(String customcode) {
        this.customcode = customcode;
    }

    public int getAngleNum() {
        return angleNum;
    }

    public void setAngleNum(int angleNum) {
        this.angleNum = angleNum;
    }

    public String getCosttype() {
        return costtype;
    }

    public void setCosttype(String costtype) {
        this.costtype = costtype;
    }

    public String getBatchnumber() {
        return batchnumber;
    }

    public void setBatchnumber(String batchnumber) {
        this.batchnumber = batchnumber;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public boolean isAnnex() {
        return isAnnex;
    }

    public void setAnnex(boolean annex) {
        isAnnex = annex;
    }

    public String getTypecode() {
        return typecode;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public Boolean getAngle() {
        return isAngle;
    }

    public void setAngle(Boolean angle) {
        isAngle = angle;
    }

    public int getCheckIndex() {
        return checkIndex;
    }

    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
    }

    public int getImgNum() {
        return imgNum;
    }

    public void setImgNum(int imgNum) {
        this.imgNum = imgNum;
    }

    public String getOpenautoocr() {
        return openautoocr;
    }

    public void setOpenautoocr(String openautoocr) {
        this.openautoocr = openautoocr;
    }

    public String getOpentype() {
        return opentype;
    }

    public void setOpentype(String opentype) {
        this.opentype = opentype;
    }

    public String getIsCalss() {
        return isCalss;
    }

    public void setIsCalss(String isCalss) {
        this.isCalss = isCalss;
    }

    public String getUseraccount() {
        return useraccount;
    }

    public void setUseraccount(String useraccount) {
        this.useraccount = useraccount;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCheckurl() {
        return checkurl;
    }

    public void setCheckurl(String checkurl) {
        this.checkurl = checkurl;
    }

    public String getServerurl() {
        return serverurl;
    }

    /**
     * Keeps the text up to and including the last occurrence of "SiitApp" and drops what follows
     * it. For example, "a/SiitApp/api/x" becomes "a/SiitApp", and "a/SiitApp/SiitApp/b" becomes
     * "a/SiitApp/SiitApp". The match is case-sensitive. With no "SiitApp", lastIndexOf returns -1
     * and substring(0, -1) throws, so the catch stores the argument unchanged. A null argument
     * also lands in the catch, and null is stored.
     */
    public void setServerurl(String serverurl) {
        try {
            this.serverurl = serverurl.substring(0,serverurl.lastIndexOf("SiitApp"))+"SiitApp";
        } catch (Exception e) {
            // Printed whenever the argument lacks "SiitApp" or is null; because it catches
            // Exception, the setter itself never throws.
            e.printStackTrace();
            this.serverurl = serverurl;
        }
    }

    public String getChecktype() {
        return checktype;
    }

    public void setChecktype(String checktype) {
        this.checktype = checktype;
    }

    public String getOcrtype() {
        return ocrtype;
    }

    public void setOcrtype(String ocrtype) {
        this.ocrtype = ocrtype;
    }

    public String getOcrshowtype() {
        return ocrshowtype;
    }

    public void setOcrshowtype(String ocrshowtype) {
        this.ocrshowtype = ocrshowtype;
    }
}
