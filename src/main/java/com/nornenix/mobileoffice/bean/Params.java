/*
 * Carries a group of mutable values, one boolean and ten strings, between the parts of the program
 * that fill it and the parts that read it. Each field has a plain getter and setter, with no
 * checks and no link between fields.
 */
package com.nornenix.mobileoffice.bean;

public class Params {

    /**
     * Starts false, so isResult reports false until setResult(true) is called.
     */
    private boolean result = false;
    /**
     * Each string field starts as the empty string, so a getter on a fresh instance returns ""
     * rather than null. A getter returns null only after null has been passed to its setter.
     */
    private String downurl = "";
    private String showtime = "";
    private String errmsg = "";
    private String appversion = "";
    private String phoneuuid = "";

    private String content = "";
    private String navcolorhex = "";
    //保存本地文件路径，pdf
    private String pdfpath = "";
    //文件base64，pdf
    private String pdfbase64 = "";
    //文件名称，pdf
    private String pdfname = "";

    public String getPdfbase64() {
        return pdfbase64;
    }

    /**
     * Setters store the value as given, with no trimming, length check or validation, so callers
     * must check the content themselves.
     */
    public void setPdfbase64(String pdfbase64) {
        this.pdfbase64 = pdfbase64;
    }

    public String getPdfname() {
        return pdfname;
    }

    public void setPdfname(String pdfname) {
        this.pdfname = pdfname;
    }

    public String getPdfpath() {
        return pdfpath;
    }

    public void setPdfpath(String pdfpath) {
        this.pdfpath = pdfpath;
    }

    public String getNavcolorhex() {
        return navcolorhex;
    }

    public void setNavcolorhex(String navcolorhex) {
        this.navcolorhex = navcolorhex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhoneuuid() {
        return phoneuuid;
    }

    public void setPhoneuuid(String phoneuuid) {
        this.phoneuuid = phoneuuid;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getShowtime() {
        return showtime;
    }

    public void setShowtime(String showtime) {
        this.showtime = showtime;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
