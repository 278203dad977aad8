/*
 * getBase64 encodes the string's UTF-8 bytes through base64Encode2String, so both give the same
 * single-line output.
 */
package com.nornenix.common.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编码（无换行）
 */
public class RxEncodeTool {

    public static String getBase64(String str) {
        return base64Encode2String(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * null (an unreadable file) gives "".
     */
    public static String base64Encode2String(byte[] input) {
        if (input == null) {
            return "";
        }
        // NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
