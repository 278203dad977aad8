/*
 * Pins WebTools.createSign, called with true, to one known 40-character lower-case SHA-1 hex
 * digest of four card parameters in a TreeMap. Any change to key ordering, pair joining or hashing
 * breaks it.
 */
package com.nornenix.mobileoffice.http;

import static org.junit.Assert.assertEquals;

import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebToolsTest {

    @Test
    public void cardSignIsSha1OfTheKeySortedPairs() {
        // put in WebActivity.wxSend's order; signed in key order
        SortedMap<Object, Object> parameters = new TreeMap<>();
        parameters.put("app_id", "wx123");
        parameters.put("nonce_str", "1700000000");
        parameters.put("card_type", "INVOICE");
        parameters.put("time_stamp", "1700000000");
        // sha1("app_id=wx123&card_type=INVOICE&nonce_str=1700000000&time_stamp=1700000000")
        assertEquals("c73bc3f82c8e52fe3109587c6fdeb24914a5d19a", WebTools.createSign(parameters, true));
    }
}
