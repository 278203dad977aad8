package com.nornenix.mobileoffice.http;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.nornenix.mobileoffice.bean.Params;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;

/**
 * Helpers of the page bridge: JSON answers, the params of a callback, WeChat's card sign and
 * the file behind a shared Uri.
 */
public class WebTools {

    /**
     * Puts key/value into the JSON object; a bad value is logged and left out.
     */
    public static void toJson(JSONObject jsonObject, String key, Object value) {
        try {
            // JSONObject.put throws for a null key or a NaN or infinite number. A null value
            // removes the key instead.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Params getParams(boolean result, String errmsg) {
        Params params = new Params();
        params.setResult(result);
        params.setErrmsg(errmsg);
        return params;
    }

    /**
     * As above, with the content the page asked for (a scanned code).
     */
    public static Params getParams(boolean result, String errmsg, String content) {
        Params params = getParams(result, errmsg);
        params.setContent(content);
        return params;
    }

    /**
     * Signs the parameters as "key=value" pairs in key order joined by "&", hashed with SHA-1
     * (or MD5 when sha1 is false), in lower-case hex.
     */
    public static String createSign(SortedMap<Object, Object> parameters, boolean sha1) {
        // The order comes from the SortedMap's comparator: {appid=1, nonce=x} gives
        // "appid=1&nonce=x". A null value is written as "null".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance(sha1 ? "SHA-1" : "MD5")
                    .digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff keeps negative bytes as two digits; SHA-1 gives 40 characters and MD5
                // gives 32.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide both algorithms, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The local path of a shared file: a file Uri's own path, or a content Uri's stream copied under
     * the app's external "share" folder by its display name; "" when it can't be read.
     */
    public static String getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The path is returned as it stands, with no copy made.
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // Used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // An empty cursor or a null name keeps the last path segment.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // Only the last part of the name is kept, so the copy lands directly in "share". A file of
        // the same name there is overwritten.
        File file = new File(context.getExternalFilesDir("share"), new File(name).getName());
        // A Uri that can't be opened throws FileNotFoundException, an IOException, so it also
        // yields "".
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
