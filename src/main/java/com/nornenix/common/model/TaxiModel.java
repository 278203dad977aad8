/*
 * Holds one taxi receipt's fields as strings, together with a list of per-field OcrInfoModel
 * items, in the same shape as InvoiceModel but with fewer fields. setTaxiInfo fills six core
 * fields in one call. addModelList rewrites each item's key and label to a canonical pair from a
 * set of taxi-specific pairs, then appends it. The three type fields default to "6" rather than
 * empty, so an instance reports that type before any setter is called.
 */
package com.nornenix.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaxiModel implements Serializable {

    private String invoicecode = "";
    private String invoicenum = "";
    private String starttime = "";
    private String endtime = "";
    private String amount = "";
    private String taxidate = "";
    /**
     * imgType, imagetype and invoicetype all start as "6" and have independent setters; no code
     * updates one when another changes.
     */
    private String imgType = "6";
    private String imagetype = "6";

    private String invoicetype = "6";

    private String imgkey = "";
    private String score = "";
    private String invoiceid ="";

    private List<OcrInfoModel> modelList = new ArrayList<>();

    /**
     * Overwrites only invoicecode, invoicenum, starttime, endtime, amount and taxidate. The three
     * type fields, imgkey, score, invoiceid and modelList keep their current values.
     */
    public void setTaxiInfo(String invoicecode,
                            String invoicenum,
                            String starttime,
                            String endtime,
                            String amount,
                            String taxidate) {
        this.invoicecode = invoicecode;
        this.invoicenum = invoicenum;
        this.starttime = starttime;
        this.endtime = endtime;
        this.amount = amount;
        this.taxidate = taxidate;
    }

    public String getImgkey() {
        return imgkey;
    }

    public void setImgkey(String imgkey) {
        this.imgkey = imgkey;
    }

    /**
     * Matches the same way as InvoiceModel.addModelList: a name or a key selects a branch, the
     * first match in order sets both to the canonical pair, unmatched items are appended
     * unchanged, and duplicates are kept. The branches differ: there is a taxidate branch and
     * branches for start and end times, and there are no tax, total, buyer or seller branches. For
     * example, an item with name "上车时间" and an empty key gets the key "starttime". A null name
     * throws NullPointerException, and so does a null key when the name matches no label.
     */
    public void addModelList(OcrInfoModel infoModel) {
        String name = infoModel.getName();
        String key = infoModel.getKey();
        if (name.equals("发票代码") || key.equals("invoicecode")) {
            infoModel.setKey("invoicecode");
            infoModel.setName("发票代码");
        } else if (name.equals("发票号码") || key.equals("invoicenum")) {
            infoModel.setKey("invoicenum");
            infoModel.setName("发票号码");
        } else if (name.equals("乘车日期") || key.equals("taxidate")) {
            infoModel.setKey("taxidate");
            infoModel.setName("乘车日期");
        } else if (name.equals("校验码") || key.equals("checkcode")) {
            infoModel.setKey("checkcode");
            infoModel.setName("校验码");
        } else if (name.equals("金额合计") || key.equals("amount")) {
            infoModel.setKey("amount");
            infoModel.setName("金额合计");
        } else if (name.equals("上车时间") || key.equals("starttime")) {
            infoModel.setKey("starttime");
            infoModel.setName("上车时间");
        } else if (name.equals("下车时间") || key.equals("endtime")) {
            infoModel.setKey("endtime");
            infoModel.setName("下车时间");
        }
        modelList.add(infoModel);
    }

    public List<OcrInfoModel> getModelList() {
        return modelList;
    }

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    /**
     * Replaces the list reference, so later addModelList calls append to whatever list is passed
     * here.
     */
    public void setModelList(List<OcrInfoModel> modelList) {
        this.modelList = modelList;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getInvoicecode() {
        return invoicecode;
    }

    public void setInvoicecode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getInvoicenum() {
        return invoicenum;
    }

    public void setInvoicenum(String invoicenum) {
        this.invoicenum = invoicenum;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTaxidate() {
        return taxidate;
    }

    public void setTaxidate(String taxidate) {
        this.taxidate = taxidate;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getImagetype() {
        return imagetype;
    }

    public void setImagetype(String imagetype) {
        this.imagetype = imagetype;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }
}
