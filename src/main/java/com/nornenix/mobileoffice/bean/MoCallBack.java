package com.nornenix.mobileoffice.bean;

/**
 * One message of the page bridge: the page's webToApp JSON is read into it with Gson, and the answer
 * goes back to appToWeb as its Gson JSON ({"optype":..,"callback":..,"params":{..}}).
 */
public class MoCallBack {

    /**
     * A message whose JSON lacks a field keeps these defaults.
     */
    private String optype = "";
    private String callback = "";
    /**
     * Starts as an empty Params, so getParams gives an object until setParams replaces it.
     */
    private Params params = new Params();

    public String getOptype() {
        return optype;
    }

    public void setOptype(String optype) {
        this.optype = optype;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }
}
