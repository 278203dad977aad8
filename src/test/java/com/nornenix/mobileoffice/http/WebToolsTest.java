package com.nornenix.mobileoffice.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.nornenix.mobileoffice.bean.MoCallBack;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void pageJsonIsReadAndTheAnswerCarriesTheParams() throws Exception {
        Gson gson = new Gson();
        MoCallBack read = gson.fromJson("{\"optype\":\"UPDATE_APP\",\"params\":{\"downurl\":\"http://h/www.zip\"}}", MoCallBack.class);
        assertEquals("UPDATE_APP", read.getOptype());
        assertEquals("http://h/www.zip", read.getParams().getDownurl());
        assertEquals("", read.getParams().getShowtime());
        assertEquals("", gson.fromJson("{\"optype\":\"CLEAR_APP\"}", MoCallBack.class).getParams().getDownurl());

        read.setOptype("SCAN_LOGIN_CALLBACK");
        read.setCallback("SCAN_LOGIN");
        read.setParams(WebTools.getParams(true, "", "code-1"));
        JSONObject answer = new JSONObject(gson.toJson(read));
        assertEquals("SCAN_LOGIN_CALLBACK", answer.getString("optype"));
        assertEquals("SCAN_LOGIN", answer.getString("callback"));
        JSONObject params = answer.getJSONObject("params");
        assertTrue(params.getBoolean("result"));
        assertEquals("code-1", params.getString("content"));
        assertEquals("", params.getString("errmsg"));
    }

    @Test
    public void sharedContentIsCopiedUnderItsNameAndFileUrisKeepTheirPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://com.other.files/docs/report.pdf");
        byte[] pdf = "%PDF-1.4 shared".getBytes("UTF-8");
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pdf));

        String path = WebTools.getFileFromUri(context, uri);
        assertEquals("report.pdf", new File(path).getName());
        assertArrayEquals(pdf, Files.readAllBytes(new File(path).toPath()));
        assertEquals("/sdcard/a.pdf", WebTools.getFileFromUri(context, Uri.parse("file:///sdcard/a.pdf")));
    }
}
