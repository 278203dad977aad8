/*
 * Holds one train ticket's fields as strings, plus a list of OcrInfoModel entries. setTrainInfo
 * fills ten of the fields in one call. addModelList rewrites each entry that matches one of nine
 * ticket fields to a fixed key/name pair before appending it. The class is Serializable, so every
 * field, the list included, travels with the object.
 */
package com.nornenix.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrainModel implements Serializable {
    private String invoiceno = "";
    private String trainnum = "";
    private String startstation = "";
    private String endstation = "";
    private String ridedate = "";
    private String seatnum = "";
    private String ticketprice = "";
    private String seatuser = "";
    private String seattype = "";
    /**
     * imgType and imagetype are separate fields that both start as "2"; setting one never changes
     * the other.
     */
    private String imgType = "2";
    private String imagetype = "2";
    private String invoicetype = "30";//火车票为30
    private String imgkey = "";
    private String score = "";
    private String invoiceid = "";
    /**
     * Starts as an empty list rather than null, so addModelList works on a fresh object without
     * any setup.
     */
    private List<OcrInfoModel> modelList = new ArrayList<>();
    /**
     * Assigns the ten ticket fields directly. score, invoiceid, imgType, imagetype, invoicetype
     * and modelList keep their current values.
     */
    public void setTrainInfo(String invoiceno,String trainnum,String startstation,String endstation,String ridedate,String seatnum,String ticketprice,String seatuser,String seattype,String imgkey){
        this.invoiceno = invoiceno;
        this.trainnum = trainnum;
        this.startstation = startstation;
        this.endstation = endstation;
        this.ridedate = ridedate;
        this.seatnum = seatnum;
        this.ticketprice = ticketprice;
        this.seatuser = seatuser;
        this.seattype = seattype;
        this.imgkey = imgkey;
    }

    /**
     * Branches are tested in order, and the first one whose Chinese label matches name, or whose
     * field key matches key, sets both key and name to that field's pair. For example, name "车次"
     * with key "x" becomes key "trainnum". A model that matches no branch is appended unchanged. A
     * null name or key throws NullPointerException, because equals is called on them.
     */
    public void addModelList(OcrInfoModel model){
        String name = model.getName();
        String key = model.getKey();
        // The name test comes before the key test, and earlier branches win. So name "票号" with key
        // "trainnum" is rewritten to invoiceno.
        if(name.equals("票号") || key.equals("invoiceno")){
            model.setKey("invoiceno");
            model.setName("票号");
        }else if(name.equals("车次") || key.equals("trainnum")){
            model.setKey("trainnum");
            model.setName("车次");
        }else if(name.equals("出发站") || key.equals("startstation")){
            model.setKey("startstation");
            model.setName("出发站");
        }else if(name.equals("到达站") || key.equals("endstation")){
            model.setKey("endstation");
            model.setName("到达站");
        }else if(name.equals("日期") || key.equals("ridedate")){
            model.setKey("ridedate");
            model.setName("日期");
        }else if(name.equals("座位号") || key.equals("seatnum")){
            model.setKey("seatnum");
            model.setName("座位号");
        }else if(name.equals("票价") || key.equals("ticketprice")){
            model.setKey("ticketprice");
            model.setName("票价");
        }else if(name.equals("乘车人") || key.equals("seatuser")){
            model.setKey("seatuser");
            model.setName("乘车人");
        }else if(name.equals("席别") || key.equals("seattype")){
            model.setKey("seattype");
            model.setName("席别");
        }
        // Every model is appended, matched or not, and there is no duplicate check, so the same
        // field can appear more than once.
        modelList.add(model);
    }

    /**
     * Returns the field itself, so changes the caller makes to this list change this model.
     */
    public List<OcrInfoModel> getModelList() {
        return modelList;
    }

    /**
     * Replaces the list reference; later addModelList calls append to the list passed in here, and
     * passing null makes them throw.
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

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    /**
     * setTrainInfo also overwrites imgkey.
     */
    public void setImgkey(String imgkey) {
        this.imgkey = imgkey;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public String getTrainnum() {
        return trainnum;
    }

    public void setTrainnum(String trainnum) {
        this.trainnum = trainnum;
    }

    public String getStartstation() {
        return startstation;
    }

    public void setStartstation(String startstation) {
        this.startstation = startstation;
    }

    public String getEndstation() {
        return endstation;
    }

    public void setEndstation(String endstation) {
        this.endstation = endstation;
    }

    public String getRidedate() {
        return ridedate;
    }

    public void setRidedate(String ridedate) {
        this.ridedate = ridedate;
    }

    public String getSeatnum() {
        return seatnum;
    }

    public void setSeatnum(String seatnum) {
        this.seatnum = seatnum;
    }

    public String getTicketprice() {
        return ticketprice;
    }

    public void setTicketprice(String ticketprice) {
        this.ticketprice = ticketprice;
    }

    public String getSeatuser() {
        return seatuser;
    }

    public void setSeatuser(String seatuser) {
        this.seatuser = seatuser;
    }

    public String getSeattype() {
        return seattype;
    }

    public void setSeattype(String seattype) {
        this.seattype = seattype;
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

    /**
     * Replaces the default "30" set at declaration.
     */
    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }
}
