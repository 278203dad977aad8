/*
 * Receives results that the WeChat open SDK routes back to the app, appends a line for each
 * callback to a text file in the app's external files, and for a card-package result saves the
 * chosen card list and asks the invoice API for its details. onCreate and onNewIntent pass the
 * intent to the API object held statically by WebActivity, which reports back through onReq and
 * onResp on this Activity. getInfo and updateStatus post JSON using the static access_token, and
 * their replies arrive on OkHttp's worker threads; getInfo forwards the raw reply to observers
 * under ToolsConf.SiitwxInvoice.
 */
package com.nornenix.mobileoffice.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.SpUtil;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.mobileoffice.WebActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private String rootpath = "";
    /**
     * Shared across instances and read by both request methods, which append it as-is to the query
     * string.
     */
    public static String access_token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before handleIntent, so any callback it triggers writes to this file rather than to
        // the empty default path.
        rootpath = getExternalFilesDir("root")+ File.separator +"weixin.txt";
        WebActivity.api.handleIntent(getIntent(), this);
        try {
            // The true flag appends, so each callback adds a line instead of replacing the log.
            RxFileTool.saveFileUTF8(rootpath, "\n" + "oncreate-----", true);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        try {
            RxFileTool.saveFileUTF8(rootpath, "\n" + "onReq1-----" + baseReq.getType(), true);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            RxFileTool.saveFileUTF8(rootpath, "\n" + "onReq2-----" + resp.errCode +"  "+"type==="+ resp.getType(), true);
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        // Only card-package responses are acted on; any other response is logged and the Activity
        // is left open.
        if (resp instanceof ChooseCardFromWXCardPackage.Resp) {//拉取发票成功查询获取发票数据

            ChooseCardFromWXCardPackage.Resp response = (ChooseCardFromWXCardPackage.Resp) resp;//拉取卡券成功，获取选中的card列表
            // Saved before any length check, so the stored "CardItemList" always reflects the
            // latest response, even a null or short one.
            SpUtil.putString(WXEntryActivity.this, "CardItemList", response.cardItemList);//保存发票信息数据用来后面作为参数请求
            PLog.a(response.cardItemList);
            try {
                RxFileTool.saveFileUTF8(rootpath, "\n" + "CardItemList-----" + response.cardItemList, true);
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            // A null list or one of 50 characters or fewer goes to the else branch and just
            // finishes; a longer string is parsed as a JSON array, and a parse failure skips
            // finish, leaving the Activity open.
            if (response.cardItemList != null && response.cardItemList.length() > 50) {
                JSONArray cardItemList = null;
                try {
                    cardItemList = new JSONArray(response.cardItemList);

                    JSONObject card_item = cardItemList.getJSONObject(0);
                    PLog.i(cardItemList.toString());

                    // getInfo only enqueues the request, so the log line and finish below run
                    // without waiting for the reply.
                    getInfo(cardItemList);

                    try {
                        RxFileTool.saveFileUTF8(rootpath, "\n" + "getInfo-----" + response.cardItemList, true);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }

                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    RxFileTool.saveFileUTF8(rootpath, "\n" + "finish-----" + response.cardItemList, true);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                finish();
            }
        }
    }

    /**
     * 在微信收到您发出的授权页面，跳转回第三方页面时，HOOK此回调
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this one, not the launch intent.
        setIntent(intent);
        WebActivity.api.handleIntent(intent, this);

        try {
            RxFileTool.saveFileUTF8(rootpath, "\n" + "onNewIntent-----" + intent.getType(), true);
        } catch (IOException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * 批量查询发票信息
     */
    public static void getInfo(JSONArray item_list) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject param = new JSONObject();
        try {
            // If put fails, the body sent below is just an empty JSON object.
            param.put("item_list", item_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PLog.i(param.toString());
        RequestBody body = RequestBody.create(JSON, param.toString());
        Request request = new Request.Builder()
                .url("https://api.weixin.qq.com/card/invoice/reimburse/getinvoicebatch?access_token=" + access_token)
                .post(body)
                .build();

        // A new client is built for each call; the callbacks run on its worker thread, not the
        // main thread.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PLog.a(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body, so it can be read only once.
                String string = response.body().string();
                try {
                    // A reply that is not valid JSON only prints a stack trace; the raw string is
                    // still passed to observers.
                    JSONObject object = new JSONObject(string);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //通过观察者模式吧数据传到前台
                SiitSDKObServernotice.getInstance().notifyObserver(ToolsConf.SiitwxInvoice,string);

                PLog.i(string);
            }
        });
    }

    /**
     * 报销方更新发票状态
     */
    public static void updateStatus(JSONArray item_list, String openid) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject param = new JSONObject();
        try {
            param.put("invoice_list", item_list);
            param.put("openid", openid);
            // Every call sends the same lock status for all invoices in item_list.
            param.put("reimburse_status", "INVOICE_REIMBURSE_LOCK");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PLog.a(openid);
        RequestBody body = RequestBody.create(JSON, param.toString());
        Request request = new Request.Builder()
                .url("https://api.weixin.qq.com/card/invoice/reimburse/updatestatusbatch?access_token=" + access_token)
                .post(body).build();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PLog.a(e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is only logged; callers learn nothing of success or failure.
                PLog.i(response.body().string());
            }
        });
    }
}
