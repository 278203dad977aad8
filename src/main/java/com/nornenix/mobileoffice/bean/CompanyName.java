package com.nornenix.mobileoffice.bean;

/**
 * A customer company as NameAdapter lists it: its name and its server URL.
 */
public class CompanyName {

    /**
     * Start empty, so a field never set reads as "" rather than null.
     */
    private String customername = "";
    private String serverurl = "";

    public String getCustomername() {
        return customername;
    }

    public String getServerurl() {
        return serverurl;
    }
}
