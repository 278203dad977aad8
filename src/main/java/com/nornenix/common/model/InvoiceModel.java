/*
 * Holds one invoice's fields as strings, together with a list of per-field OcrInfoModel items, as
 * a Serializable value. The fields can be filled in bulk through setInvoiceInfo or
 * setFixedInvoiceInfo, or one at a time through the plain setters. addModelList rewrites each
 * item's key and label to a canonical pair before appending it. The bulk setters and the item list
 * are independent: filling one never updates the other, so callers that need both must fill both.
 * No serialVersionUID is declared, so the serialized version is computed from the class shape, and
 * adding or removing fields stops earlier serialized copies from being read.
 */
package com.nornenix.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InvoiceModel implements Serializable {

    /**
     * Every String field starts as an empty string rather than null, so a fresh model returns ""
     * from each getter until it is set; the setters store null if given it.
     */
    private String invoiceid = "";
    private String invoicetype = "";
    private String invoicecode = "";
    private String invoicenum = "";
    private String invoicedate = "";
    private String checkcode = "";
    private String amount = "";
    private String taxamount = "";
    private String totalamount = "";
    private String checkstatu = "";
    private String buyname = "";
    private String buynsrsbh = "";
    private String salesname = "";
    private String salesnsrsbh = "";
    private String goodlist = "";
    /**
     * imgType and imagetype hold the same value only when written through setInvoiceInfo or
     * setFixedInvoiceInfo; their own setters change one without the other.
     */
    private String imgType = "";
    private String imagetype = "";

    private String remark = "";

    private String imgkey = "";

    private String score = "";
    /**
     * Starts as an empty, mutable list, and getModelList hands out this same list, so a change a
     * caller makes to it shows up here.
     */
    private List<OcrInfoModel> modelList = new ArrayList<>();

    /**
     * Overwrites every field except remark, score and modelList from seventeen arguments in one
     * call.
     */
    public void setInvoiceInfo(String invoiceid,
                               String invoicetype,
                               String invoicecode,
                               String invoicenum,
                               String invoicedate,
                               String checkcode,
                               String amount,
                               String taxamount,
                               String totalamount,
                               String checkstatu,
                               String buyname,
                               String buynsrsbh,
                               String salesname,
                               String salesnsrsbh,
                               String goodlist,
                               String imagetype,
                               String imgkey) {
        this.invoicecode = invoicecode;
        this.invoiceid = invoiceid;
        this.invoicetype = invoicetype;
        this.invoicenum = invoicenum;
        this.invoicedate = invoicedate;
        this.checkcode = checkcode;
        this.amount = amount;
        this.taxamount = taxamount;
        this.totalamount = totalamount;
        this.checkstatu = checkstatu;
        this.buyname = buyname;
        this.buynsrsbh = buynsrsbh;
        this.salesname = salesname;
        this.salesnsrsbh = salesnsrsbh;
        this.goodlist = goodlist;
        // The one imagetype argument is copied into both imagetype and imgType, so after this call
        // both getters agree.
        this.imagetype = imagetype;
        this.imgType = imagetype;
        this.imgkey = imgkey;

    }

    /**
     * Overwrites only eight fields. checkcode, taxamount, totalamount, checkstatu, the buyer and
     * seller fields, goodlist, remark and score keep whatever values they had, so a model reused
     * after setInvoiceInfo keeps those earlier values.
     */
    public void setFixedInvoiceInfo(String invoiceid,
                                    String invoicetype,
                                    String invoicecode,
                                    String invoicenum,
                                    String invoicedate,
                                    String amount,
                                    String imagetype,
                                    String imgkey) {
        this.invoicecode = invoicecode;
        this.invoiceid = invoiceid;
        this.invoicetype = invoicetype;
        this.invoicenum = invoicenum;
        this.invoicedate = invoicedate;
        this.amount = amount;
        this.imagetype = imagetype;
        this.imgType = imagetype;
        this.imgkey = imgkey;

    }

    /**
     * Rewrites the item's key and Chinese display label to a canonical pair, then appends it. An
     * item matches a branch when its name equals the label or its key equals the key, and the
     * first match in the order below sets both. For example, an item with key "amount" and any
     * name ends up with name "金额合计". An item that matches no branch is appended unchanged.
     * Duplicates are not filtered, and the item itself is changed, not copied. A null name throws
     * NullPointerException at the first comparison, and so does a null key when the name matches
     * no label.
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
        } else if (name.equals("开票日期") || key.equals("invoicedate")) {
            infoModel.setKey("invoicedate");
            infoModel.setName("开票日期");
        } else if (name.equals("校验码") || key.equals("checkcode")) {
            infoModel.setKey("checkcode");
            infoModel.setName("校验码");
        } else if (name.equals("金额合计") || key.equals("amount")) {
            infoModel.setKey("amount");
            infoModel.setName("金额合计");
        } else if (name.equals("税额合计") || key.equals("taxamount")) {
            infoModel.setKey("taxamount");
            infoModel.setName("税额合计");
        } else if (name.equals("价税合计") || key.equals("totalamount")) {
            infoModel.setKey("totalamount");
            infoModel.setName("价税合计");
        } else if (name.equals("购方名称") || key.equals("buyname")) {
            infoModel.setKey("buyname");
            infoModel.setName("购方名称");
        } else if (name.equals("购方识别号") || key.equals("buynsrsbh")) {
            infoModel.setKey("buynsrsbh");
            infoModel.setName("购方识别号");
        } else if (name.equals("销方名称") || key.equals("salesname")) {
            infoModel.setKey("salesname");
            infoModel.setName("销方名称");
        } else if (name.equals("销方识别号") || key.equals("salesnsrsbh")) {
            infoModel.setKey("salesnsrsbh");
            infoModel.setName("销方识别号");
        }
        // Runs for every item, matched or not, so the list keeps the order in which items were
        // added.
        modelList.add(infoModel);
    }

    public List<OcrInfoModel> getModelList() {
        return modelList;
    }

    /**
     * Replaces the list reference outright, so later addModelList calls append to the list passed
     * here; passing null makes the next addModelList throw.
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

    public String getImgkey() {
        return imgkey;
    }

    public void setImgkey(String imgkey) {
        this.imgkey = imgkey;
    }

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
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

    public String getInvoicedate() {
        return invoicedate;
    }

    public void setInvoicedate(String invoicedate) {
        this.invoicedate = invoicedate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCheckcode() {
        return checkcode;
    }

    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTaxamount() {
        return taxamount;
    }

    public void setTaxamount(String taxamount) {
        this.taxamount = taxamount;
    }

    public String getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public String getCheckstatu() {
        return checkstatu;
    }

    public void setCheckstatu(String checkstatu) {
        this.checkstatu = checkstatu;
    }

    public String getBuyname() {
        return buyname;
    }

    public void setBuyname(String buyname) {
        this.buyname = buyname;
    }

    public String getBuynsrsbh() {
        return buynsrsbh;
    }

    public void setBuynsrsbh(String buynsrsbh) {
        this.buynsrsbh = buynsrsbh;
    }

    public String getSalesname() {
        return salesname;
    }

    public void setSalesname(String salesname) {
        this.salesname = salesname;
    }

    public String getSalesnsrsbh() {
        return salesnsrsbh;
    }

    public void setSalesnsrsbh(String salesnsrsbh) {
        this.salesnsrsbh = salesnsrsbh;
    }

    public String getGoodlist() {
        return goodlist;
    }

    public void setGoodlist(String goodlist) {
        this.goodlist = goodlist;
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
}
