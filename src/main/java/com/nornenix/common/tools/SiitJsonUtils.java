/*
 * Parses a response string, reading result, errmsg and barcode with empty defaults, then the first
 * object in the files array.
 */
package com.nornenix.common.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiitJsonUtils {
    private void json(String str){
        try {
            JSONObject object = new JSONObject(str);
            //获取“result”键对应的值
            String result = object.optString("result", "");
            //获取“errmsg”键对应的值  操作错误描述信息（英文）
            String errmsg = object.optString("errmsg", "");
            //获取“barcode”键对应的值
            String barcode = object.optString("barcode", "");
            //获取“files”键对应的数组
            JSONArray fileList = object.getJSONArray("files");
            //获取文件列表第一条记录
            JSONObject fileObj = (JSONObject) fileList.get(0);
        } catch (JSONException e) {
            // Reached on invalid JSON, a missing or non-array files value, or an empty files
            // array.
            e.printStackTrace();
        }
    }
}
