/*
 * Describes one field entry: its display label, value and key, an area string, type codes, display
 * flags and a score, as a Serializable bean. InvoiceModel.addModelList and TaxiModel.addModelList
 * rewrite the key and name of each instance they receive to a canonical pair, so those two fields
 * must stay consistent with each other.
 */
package com.nornenix.common.model;

import java.io.Serializable;

public class OcrInfoModel implements Serializable {

    /**
     * Every String field defaults to an empty string, so the name and key comparisons in
     * addModelList do not throw for an instance whose name and key were never set.
     */
    private String name = "";
    private String value = "";
    private String key = "";
    private String fontcolor = "";
    private String areapoint = "";
    private String imagetype = "";
    private String imgType = "";
    private String invoicetype = "";
    /**
     * The three flags start false. The isShow and isShowBtn fields are exposed as bean properties
     * named show and showBtn, through isShow/setShow and isShowBtn/setShowBtn.
     */
    private boolean checkEmpty = false;
    private boolean isShow = false;
    private boolean isShowBtn = false;
    private String score = "";

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isShowBtn() {
        return isShowBtn;
    }

    public void setShowBtn(boolean showBtn) {
        isShowBtn = showBtn;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isCheckEmpty() {
        return checkEmpty;
    }

    public void setCheckEmpty(boolean checkEmpty) {
        this.checkEmpty = checkEmpty;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getAreapoint() {
        return areapoint;
    }

    public void setAreapoint(String areapoint) {
        this.areapoint = areapoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFontcolor() {
        return fontcolor;
    }

    public void setFontcolor(String fontcolor) {
        this.fontcolor = fontcolor;
    }
}
