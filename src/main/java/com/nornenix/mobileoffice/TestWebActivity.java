/*
 * Hosts a web app in a WebView and acts as its native bridge: page scripts call webToApp with a
 * JSON message whose optype picks a native action, and replies return to the page through its
 * appToWeb function. Work finishing on other threads (the JavaScript bridge, OkHttp callbacks, the
 * task scheduler) is passed through sendMessage to a Handler, which also handles reload, error and
 * forced-logout codes. Shared fields such as uploadMessage, uid, filePath, updatemd5 and imgmd5
 * link each request to its later asynchronous completion, so they must be set before the work that
 * reads them starts. doBusiness needs initView to have run first, because it uses the WebView
 * created there.
 */
package com.nornenix.mobileoffice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.activity.SiitActivityFileSelector;
import com.nornenix.common.activity.SiitBaseActivity;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.AndroidBug5497Workaround;
import com.nornenix.common.tools.AppTools;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.QMUIStatusBarHelper;
import com.nornenix.common.tools.RxDataTool;
import com.nornenix.common.tools.RxEncodeTool;
import com.nornenix.common.tools.RxEncryptTool;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.RxZipTool;
import com.nornenix.common.tools.SpUtil;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;
import com.nornenix.mobileoffice.bean.MoCallBack;
import com.nornenix.mobileoffice.bean.Params;
import com.nornenix.mobileoffice.http.HttpsUtils;
import com.nornenix.mobileoffice.http.WebTools;
import com.nornenix.mobileoffice.tools.TopWindowUtils;
import com.nornenix.mobileoffice.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestWebActivity extends SiitBaseActivity {
    private WebView webView;
    /**
     * Static so the registered API object can be reached outside this activity; initView creates
     * and registers it, and wxSend sends the invoice-card request through it.
     */
    public static IWXAPI api; //微信api
    /**
     * Result of the latest camera permission check in the scan cases; a value other than
     * PERMISSION_GRANTED leads to a permission request with code 3 instead of a scan.
     */
    int hascamreaPermission;
    /**
     * Pending file-chooser callback from the page. Each chooser request must be answered with
     * exactly one onReceiveValue call, so the paths that answer with null also set this to null,
     * which keeps onResume from answering a second time.
     */
    private ValueCallback<Uri[]> uploadMessage;//接收返回的路径
    /**
     * Latest URI built for a chosen or captured file; the file-result paths overwrite it, and send
     * receives it as the camera fallback.
     */
    private Uri imageUri;//拍照的图片路径
    private CountDownLatch countDownLatch;
    /**
     * Status-bar spacer: initView gives it the status bar height and CHANGENAVCOLOR_APP recolors
     * it.
     */
    private LinearLayout head_ly;
    /**
     * Scan launches since the last onResume; toScan only opens the scanner when this reaches 1, so
     * a second tap before the scanner appears does nothing.
     */
    private int qrClickNum = 0;
    private int downNum = 0;
    /**
     * Consecutive very fast loads of the root or totalcount page; onPageFinished blanks the stored
     * login once this goes above 3.
     */
    private int errNum = 0;
    /**
     * Becomes nonzero once an image page is handed to WebActivity, so the other image checks in
     * the same navigation skip; onPageStarted and any navigation to the main host reset it to 0.
     */
    private int testNum = 0;
    /**
     * Request code for the album branch of onActivityResult, which delivers the result through
     * send.
     */
    private final int REQUEST_CODE_FILE_ALBUM = 1122;//文件选择标识码


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (requestCode == ToolsConf.Result_QrCode || requestCode == ToolsConf.Result_TmCode)) {
            if (null != data) {
                String rawResult = "";
                // A SCAN_RESULT_CODE of 0 means success; any other code, or a missing HmsScan,
                // leaves rawResult empty, and that empty result is still sent so the page always
                // gets an answer.
                int errorCode = data.getIntExtra("SCAN_RESULT_CODE", 0);
                if (errorCode == 0) {
                    HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                    if (obj != null) {
                        rawResult = obj.getOriginalValue();
                    }
                }

                MoCallBack callBack = new MoCallBack();
                // Result_QrCode pairs with SCAN_LOGIN and every other scan request code here
                // (Result_TmCode) with SCAN_BARCODE, matching the optype the page used to start
                // the scan.
                if (requestCode == ToolsConf.Result_QrCode) {
                    callBack.setOptype("SCAN_LOGIN_CALLBACK");
                    callBack.setCallback("SCAN_LOGIN");
                } else {
                    callBack.setOptype("SCAN_BARCODE_CALLBACK");
                    callBack.setCallback("SCAN_BARCODE");
                }
                callBack.setParams(WebTools.getParams(true, "", rawResult));
                callBackMsg(callBack);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == ToolsConf.Result_FileCode) {
            // The selector returns local paths under resultMsg. Only the first goes into
            // inputresult, whose non-empty value tells onResume that the chooser has already been
            // answered.
            ArrayList<String> selectPath = data.getStringArrayListExtra("resultMsg");
            inputresult = selectPath.size() > 0 ? selectPath.get(0) : "";
            int size = selectPath.size();
            Uri[] uris = new Uri[size];
            for (int i = 0; i < selectPath.size(); i++) {
                File file = new File(selectPath.get(i));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(getAContext(), "com.nornenix.mobileoffice.image_provider", file);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                uris[i] = imageUri;
            }
            // An empty selection is answered with null and the callback is released; for a
            // non-empty selection uploadMessage stays set, but inputresult is then non-empty, so
            // onResume leaves it alone.
            if (size > 0) {
                uploadMessage.onReceiveValue(uris);
            } else {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            PLog.i(inputresult);
        } else if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_FILE_ALBUM) {
            // With data, send delivers the single picked URI; without data the callback gets null
            // and is released.
            if (null != data) {//选择文件返回
                imageUri = data.getData();
                inputresult = imageUri.toString();
                PLog.i(imageUri.toString());
                send(resultCode, data, uploadMessage, imageUri);
            } else {//拍照返回
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }
    }

    @Override
    public void bindLayout() {
        // The workaround is attached to the content root, which only exists after setContentView,
        // hence this order.
        setContentView(R.layout.siit_activity_web);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
    }

    /**
     * JSON text from the launching intent's schemejson extra; GXYDBGWEAKUP returns it to the page
     * as an object.
     */
    private String schemejson = "";//协议json
    /**
     * Address the WebView works with: initView chooses it, handler code 0 chooses it again after
     * an update, and clear, the login-prefix rewrite and the forced-logout reload all load it.
     */
    private String url = "";
    /**
     * Last colour from CHANGENAVCOLOR_APP; it is also put into the bundle for AnnexActivity.
     */
    private String color = "";//背景色

    /**
     * MD5 reported by the update check. It is saved under updatemd5 only after the zip unzips, so
     * a failed download does not match on the next check and is tried again.
     */
    private String updatemd5 = "";//更新包MD5
    /**
     * Local path of the attachment last opened, set either from the uid cache in OFFICES_LOOK or
     * by downFile after saving.
     */
    private String filePath = ""; //附件本地路径
    /**
     * Network state as text; the timer and handler code 3 refresh it and GetNetWorkState reports
     * it.
     */
    private String state = "";//网络状态
    /**
     * Preview key of the attachment being opened; downFile stores the local path in preferences
     * under this key, so a later OFFICES_LOOK with the same uid opens the saved file.
     */
    private String uid = "";//附件预览标识
    /**
     * Absolute path for SELECTIMAGEBASE64, set on the bridge thread and read by the background
     * task that encodes it.
     */
    private String fileurl = "";
    /**
     * Text after token= taken from a login-portal redirect.
     */
    private String token = "";
    /**
     * isAutoClip attribute of the inputId element, read after each full page load and passed to
     * the camera SDK by onShowFileChooser.
     */
    private String isAutoClip = "";

    @Override
    public void initView() {
        head_ly = (LinearLayout) findById(R.id.head_title_ly);
        // The WebView is created in code, not inflated, and every other method uses this field.
        webView = new WebView(this);
        ((LinearLayout) findById(R.id.siit_ac_wbly)).addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        schemejson = Objects.toString(getIntent().getStringExtra("schemejson"), "");
        // filesDir is where a downloaded update zip is saved; fileLoad is the www folder whose
        // index.html becomes the start page once an update has been recorded.
        filesDir = getExternalFilesDir("zip") + File.separator + zipname;
        fileLoad = getExternalFilesDir("www").getPath();

        // The spacer is exactly as tall as the status bar, so web content starts below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(this));
        head_ly.setLayoutParams(params);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        // 开启DOM storage功能   DOM Storage是一个和Cookie类似的本地数据存储方案，用于本地存储 使用WebView开启Android本地存储支持 1
        webViewSettings.setDomStorageEnabled(true);
        // 将图片调整到适合webview的大小  调整尺寸可自适应手机屏幕
        webViewSettings.setUseWideViewPort(true);
        // Page scripts reach JSInterface as the object Android, for example
        // Android.webToApp(json).
        webView.addJavascriptInterface(new JSInterface(), "Android");
        QbSdk.getTbsVersion(this);
        PLog.i(AppTools.isTodayFirstStartApp(this) + url + " " + Build.BRAND);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // The bundled asset page is used until an update is recorded in updatemd5 and its
        // index.html exists; with updatemd5 set but the file missing, the asset page is still
        // used.
        if (SpUtil.getString(this, "updatemd5").isEmpty() || !RxFileTool.isFileExists(fileLoad + File.separator + "index.html")) {
            url = "file:android_asset/www/index.html";
        } else {
            url = "file://" + fileLoad + File.separator + "index.html";
        }
        //测试地址
        url = "http://fsc.customer.example:9081/#/login-default";
        // The choice above is overwritten with a fixed remote address before this load, so this
        // first load always opens that address; handler code 0 repeats the local choice after an
        // update.
        webView.loadUrl(url);

        // The same app id string is used for createWXAPI, registerApp and the request in wxSend.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        state = AppTools.getNetWorkState(getAContext()) + "";
        // countDownTimer is set up when the activity is constructed, so it is non-null here;
        // onDestroy is what sets it to null.
        if (countDownTimer != null) {
            countDownTimer.start();
        }

        // On the first start of a day the saved-attachment folder is emptied. The uid-to-path
        // entries in preferences stay, but OFFICES_LOOK checks that the file exists and downloads
        // again when it doesn't.
        if (AppTools.isTodayFirstStartApp(this)) {
            RxFileTool.deleteDir(getExternalFilesDir("officeFile").getPath());
        }
        usertoken = SpUtil.getString(this, "usertoken", "");
        phoneid = SpUtil.getString(this, "phoneid", "");
        // Device description sent as phoneremark by checkPhone.
        phoneremark = "品牌:" + Build.BRAND + " 型号:" + Build.MODEL + " 系统版本号:" + Build.VERSION.RELEASE + " 设备标识:" + Build.FINGERPRINT;
        // With storage permission the identifier comes from the shared file handled by getPhoneId.
        // Without it a stored id is kept, or a new one is made from the IMEI or a random UUID and
        // saved to preferences only; unlike writePhoneid, this value is not hashed.
        if (ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            getPhoneId();
        } else {
            if (phoneid.isEmpty()) {
                phoneid = AppTools.getIMEI(this);
                if (phoneid == null || phoneid.isEmpty()) {
                    phoneid = UUID.randomUUID().toString();
                }
                SpUtil.putString(this, "phoneid", phoneid);

            }
        }
    }

    /**
     * Set by onPageStarted; onPageFinished subtracts it to detect loads under 100 ms.
     */
    public long startTime;

    /**
     * MD5 of the start-page image URL being downloaded; it is written to preferences only after
     * the image is saved.
     */
    private String imgmd5 = "";
    /**
     * Non-empty once the current file chooser has a result; onShowFileChooser clears it, and
     * onResume answers a pending chooser with null while it is still empty.
     */
    private String inputresult = "";
    WebResourceResponse resourceResponse = null;

    @Override
    public void doBusiness(Context mContext) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load instead of going on with it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PLog.i("-----+++" + url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                PLog.i("-----+++" + request.getUrl());
                // A load of the login-portal prefix is rewritten onto the url field. With a token,
                // e.g. prefix + "/p?token=abc", token becomes "abc" and url + "/p?token=abc" is
                // loaded; without one, url itself is reloaded. split keeps only the text between
                // the first and any second "token=". Execution then goes on to the checks below.
                if (request.getUrl().toString().startsWith("http://portal.vendor.example/cas")) {
                    PLog.i("-----" + url);
                    if (request.getUrl().toString().contains("token=")) {
                        token = request.getUrl().toString().split("token=")[1];
                        webView.loadUrl(request.getUrl().toString().replace("http://portal.vendor.example/cas", url));
                    } else {
                        webView.loadUrl(url);
                    }

                }
                //影像相关页面交给WebActivity打开
                if (request.getUrl().toString().contains("viewtype=IMG_AUX_UPLOAD_INDENT") && testNum == 0) {
                    PLog.i(webView.getUrl() + "-----***" + request.getUrl());
                    testNum++;
                    startActivityForResult(new Intent(getAContext(), WebActivity.class).putExtra("url", request.getUrl().toString()), 999);


                }
                if (request.getUrl().toString().contains("viewtype=IMG_UPLOAD_TODO") && testNum == 0) {
                    testNum++;
                    startActivityForResult(new Intent(getAContext(), WebActivity.class).putExtra("url", request.getUrl().toString()), 999);

                }
                if (request.getUrl().toString().contains("viewtype=IMG_AUX_SELECT") && testNum == 0) {
                    testNum++;
                    startActivityForResult(new Intent(getAContext(), WebActivity.class).putExtra("url", request.getUrl().toString()), 999);

                }
                // Runs after the image checks, so a main-host URL carrying an image viewtype both
                // opens WebActivity and leaves testNum back at 0.
                if (request.getUrl().toString().contains("fsc.customer.example:9081") && testNum > 0) {
                    testNum = 0;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // When a logout resource loads, or the current page is the root or parcel route,
                // history is cleared so Back can't reach pages from before that point.
                if (url.contains("logout") || webView.getUrl().endsWith("index.html#/parcel") || webView.getUrl().endsWith("index.html#/")) {
                    webView.clearHistory();
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The superclass gets the activity's url field in place of the started page's
                // address. Each start also records startTime and resets testNum.
                super.onPageStarted(view, TestWebActivity.this.url, favicon);
                startTime = System.currentTimeMillis();
                testNum = 0;
            }

            @Override
            public void onPageFinished(WebView view, final String weburl) {
                super.onPageFinished(view, weburl);

                // The block only runs at progress 100, skipping callbacks for pages still loading.
                if (view.getProgress() == 100) {
                    // A root or totalcount page that finishes within 100 ms of its start adds one
                    // to errNum, and any other page resets it. After four such loads in a row
                    // (errNum 4, above 3) the login values in localStorage and preferences are
                    // blanked. errNum isn't reset there, so each further quick load blanks them
                    // again until another page resets it.
                    if (weburl.endsWith("index.html#/") || weburl.contains("index.html?totalcount=")) {
                        if (System.currentTimeMillis() - startTime < 100) {
                            errNum++;
                            if (errNum > 3) {
                                evaluateJs("javascript:localStorage.setItem('app','');");
                                evaluateJs("javascript:localStorage.setItem('username','');");
                                evaluateJs("javascript:localStorage.setItem('token','');");
                                evaluateJs("javascript:localStorage.setItem('pwd','');");
                                SpUtil.putString(getAContext(), "customerserver", "");
                                SpUtil.putString(getAContext(), "updatemd5", "");
                                SpUtil.putString(getAContext(), "username", "");
                                SpUtil.putString(getAContext(), "usertoken", "");
                            }
                        }
                        PLog.i(errNum + "++++++" + (System.currentTimeMillis() - startTime));
                    } else {
                        errNum = 0;
                    }

                    // Copies the page's login data from localStorage into preferences after each
                    // full load. evaluateJavascript returns the value JSON-encoded, so the
                    // surrounding quotes are stripped. The username and customercode fields set
                    // here are later read by the token callback.
                    webView.evaluateJavascript("javascript:localStorage.getItem('app');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String data) {
                            SpUtil.putString(getAContext(), "customerserver", data.replaceAll("\"", ""));
                        }
                    });
                    webView.evaluateJavascript("javascript:localStorage.getItem('customer');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String data) {
                            customercode = data.replaceAll("\"", "");
                            SpUtil.putString(getAContext(), "customer", customercode);
                            PLog.i(customercode + " customer值");
                        }
                    });
                    webView.evaluateJavascript("javascript:localStorage.getItem('username');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String data) {
                            username = data.replaceAll("\"", "");
                            SpUtil.putString(getAContext(), "username", username);

                        }
                    });
                    // A non-empty page token is saved. On the parcel route, if the startup token
                    // (the usertoken field, read once in initView) is empty or differs, checkPhone
                    // runs: startup "t1" and page "t2" trigger a check, while "t1" and "t1" don't.
                    // The field isn't updated here, so every parcel load with a different token
                    // checks again.
                    webView.evaluateJavascript("javascript:localStorage.getItem('token');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String data) {
                            //此时拿到的data就是所要获取的数据
                            String tokens = data.replaceAll("\"", "");
                            if (tokens != null && !tokens.isEmpty()) {
                                SpUtil.putString(getAContext(), "usertoken", tokens);
                            }
                            PLog.i(weburl + "  " + usertoken.isEmpty());
                            if (weburl.endsWith("#/parcel") && (usertoken.isEmpty() || !tokens.equals(usertoken))) {
                                PLog.i(" token值不一样" + username + customercode);
                                checkPhone(phoneid, username, customercode, phoneremark);
                            }
                        }
                    });
                    // An empty result stores an empty value; otherwise the quotes are stripped and
                    // the value is kept for the next file chooser.
                    webView.evaluateJavascript("javascript:document.getElementById(\"" + "inputId" + "\").getAttribute('isAutoClip')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String data) {
                            if (data != null && !data.isEmpty()) {
                                isAutoClip = data.replaceAll("\"", "");
                            } else {
                                isAutoClip = "";
                            }
                            PLog.i(data + " -----------" + isAutoClip);
                        }
                    });
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
        // Only file choosing is customised; other chrome events keep the default behaviour.
        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 网页选择文件：图片走拍照SDK，其它类型走文件选择页
             * @param webView
             * @param filePathCallback
             * @param fileChooserParams
             * @return
             */
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                //清空内容
                inputresult = "";
                uploadMessage = filePathCallback;
                String types = fileChooserParams.getAcceptTypes()[0];
                // Mode, first accept type and isAutoClip are the options passed to the camera SDK.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mode", fileChooserParams.getMode());
                    jsonObject.put("acceptTypes", types);
                    jsonObject.put("isAutoClip", isAutoClip);//传递过来的移动端控制是否截图
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PLog.i(jsonObject.toString());
                // Without storage permission the chooser is answered with null and released at
                // once, then permission is requested with code 2; the selection is not started
                // again after the prompt.
                if (ContextCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {//开启权限
                    if (types.contains("image")) {
                        PhotoSDkApi.init(getAContext()).startCamera(jsonObject, new PhotoSDkApi.SiitCollectCallBack() {
                            @Override
                            public void collectBackMsg(String json) {
                                PLog.a(json);
                                inputresult = json;
                                // An empty SDK result is answered with null. Otherwise the JSON
                                // list of PhotoModel entries becomes one URI per imgpath, using
                                // the same Android 7 rule as onActivityResult.
                                if (json.isEmpty()) {
                                    uploadMessage.onReceiveValue(null);
                                    uploadMessage = null;
                                } else {
                                    Gson gson = new Gson();
                                    List<PhotoModel> list = gson.fromJson(json, new TypeToken<List<PhotoModel>>() {
                                    }.getType());
                                    int size = list.size();
                                    Uri[] uris = new Uri[size];
                                    for (int i = 0; i < list.size(); i++) {
                                        PhotoModel mo = list.get(i);
                                        File file = new File(mo.getImgpath());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            imageUri = FileProvider.getUriForFile(getAContext(), "com.nornenix.mobileoffice.image_provider", file);
                                        } else {
                                            imageUri = Uri.fromFile(file);
                                        }
                                        uris[i] = imageUri;
                                    }
                                    if (size > 0) {
                                        uploadMessage.onReceiveValue(uris);
                                    } else {
                                        uploadMessage.onReceiveValue(null);
                                        uploadMessage = null;
                                    }
                                }
                            }
                        });
                    } else {
                        Intent intent = new Intent(getAContext(), SiitActivityFileSelector.class);
                        startActivityForResult(intent, ToolsConf.Result_FileCode);
                    }
                } else {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                    showToast("存储权限未开启", 2000);
                    ActivityCompat.requestPermissions(getAContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }

                // Returning true claims filePathCallback, so it has to be answered by one of the
                // paths above, onActivityResult or onResume.
                return true;
            }


        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
                PLog.i("下载=" + url);
                PLog.i("下载2=" + mimetype);
                PLog.i("下载3=" + contentDisposition);
                // The file name is the text after the last '=' of Content-Disposition, e.g.
                // "attachment; filename=report.pdf" gives "report.pdf"; a header without '='
                // downloads nothing. That name becomes downFile's type argument, which sends the
                // file to the officeFile branch.
                if (contentDisposition.contains("=")) {
                    String substring = contentDisposition.substring(contentDisposition.lastIndexOf("=") + 1);
                    MoCallBack mocall = new MoCallBack();
                    uid = "";//页面下载没有附件预览标识
                    downFile(url, substring, mocall);
                }

            }
        });
    }

    /**
     * Deletes all web storage and cookies. The reload is posted with runOnUiThread because clear
     * is called from the JavaScript bridge thread.
     */
    private void clear() {
        //清除缓存
        WebStorage.getInstance().deleteAllData();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Shared Gson that parses bridge messages into MoCallBack and serialises MoCallBack replies.
     */
    private Gson gson = new Gson();

    /**
     * Serialises the reply with Gson, quotes it as a JavaScript string literal and passes it to
     * the page's appToWeb, e.g. {"optype":"X"} becomes appToWeb("{\"optype\":\"X\"}"), so the page
     * receives text it has to parse. The nested post runs the call one more message-loop turn
     * after the outer post, always on the UI thread.
     */
    private void callBackMsg(final MoCallBack callBack) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:appToWeb(" + JSONObject.quote(gson.toJson(callBack)) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }

                });
            }
        });
    }

    /**
     * Same delivery for a JSONObject reply, with a single post and logging of the value the script
     * returns.
     */
    private void callBackMsg(final JSONObject callBack) {
        PLog.i("callBackMsg====>", callBack);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:appToWeb(" + JSONObject.quote(callBack.toString()) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        PLog.i("callBackMsg====>", value);
                    }
                });


            }

        });
    }

    /**
     * Name of the update zip under the external zip folder; initView builds filesDir from it.
     */
    private String zipname = "www.zip";
    /**
     * Device identifier sent to the update check and to checkPhone; initView, getPhoneId and
     * writePhoneid set it.
     */
    private String phoneid = "";
    private String username = "";
    /**
     * Token read from preferences once in initView; onPageFinished compares the page token with
     * it.
     */
    private String usertoken = "";
    private String customercode = "";
    private String phoneremark = "";

    /**
     * Bridge object registered under the name Android. webToApp parses each message into
     * MoCallBack and switches on optype; an optype with no case gets no reply. Most cases reply
     * through sendMessage, so callBackMsg runs from the handler.
     */
    public final class JSInterface {
        @JavascriptInterface
        public void webToApp(String json) {

            // Several cases reuse this parsed object as the reply by replacing its optype,
            // callback and params.
            MoCallBack callBack = gson.fromJson(json, MoCallBack.class);
            String optype = callBack.getOptype();
            switch (optype) {
                // Replies with the state field, which the timer keeps current, not with a fresh
                // check.
                case "GetNetWorkState"://网络状态
                    callBack.setOptype("GetNetWorkState_CALLBACK");
                    callBack.setCallback("GetNetWorkState");
                    JSONObject paramsobj = new JSONObject();
                    WebTools.toJson(paramsobj, "optype", "GetNetWorkState_CALLBACK");
                    WebTools.toJson(paramsobj, "callback", "GetNetWorkState");
                    JSONObject paramjson = new JSONObject();
                    WebTools.toJson(paramjson, "result", true);
                    WebTools.toJson(paramjson, "networkstate", state);
                    WebTools.toJson(paramjson, "errmsg", "");
                    WebTools.toJson(paramsobj, "params", paramjson);
                    sendMessage(paramsobj);
                    break;
                // Always answers with the fixed content "androidmobile".
                case "ORG_JUD_WEBORMOBILE"://网页标识
                    JSONObject paramsobj2 = new JSONObject();
                    WebTools.toJson(paramsobj2, "optype", "ORG_JUD_WEBORMOBILE_CALLBACK");
                    WebTools.toJson(paramsobj2, "callback", "ORG_JUD_WEBORMOBILE");
                    JSONObject paramjson2 = new JSONObject();
                    WebTools.toJson(paramjson2, "result", true);
                    WebTools.toJson(paramjson2, "content", "androidmobile");
                    WebTools.toJson(paramjson2, "errmsg", "");
                    WebTools.toJson(paramsobj2, "params", paramjson2);
                    sendMessage(paramsobj2);
                    break;
                // Without storage permission a toast and a request with code 2 end the case with
                // no reply. With it, the server address and customer code are saved and the chain
                // getIsUpdate, getWebDownUrl, downFile starts.
                case "UpdateUrlCustomCode"://更新服务地址和客户编码
                    PLog.i(json);
                    if (ContextCompat.checkSelfPermission(getApplication(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        showToast("存储权限未开启", 2000);
                        ActivityCompat.requestPermissions(getAContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        break;
                    }
                    try {
                        JSONObject jsonobj = new JSONObject(json);
                        JSONObject params13 = jsonobj.optJSONObject("params");
                        String serverurl = params13.optString("serverurl");
                        String customer = params13.optString("customercode");
                        SpUtil.putString(getAContext(), "customerserver", serverurl);
                        SpUtil.putString(getAContext(), "customer", customer);
                        getIsUpdate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // If a file saved earlier under this uid still exists it opens in AnnexActivity at
                // once; otherwise it is downloaded with its name as the file name. A malformed
                // message closes the dialog and replies false.
                case "OFFICES_LOOK"://附件预览
                    showDialog("正在打开...");
                    try {
                        JSONObject params = new JSONObject(json);
                        JSONObject imgdetail = params.optJSONObject("params").optJSONObject("img");
                        String filetype = imgdetail.optString("name");//文件类型
                        uid = imgdetail.optString("uid");//文件标识
                        String fileurl = imgdetail.optString("url");//文件地址
                        filePath = SpUtil.getString(getAContext(), uid);
                        PLog.i(fileurl);
                        if (!filePath.isEmpty() && RxFileTool.isFileExists(filePath)) {
                            dismissDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", filePath);
                            bundle.putString("color", color);
                            startActivity(AnnexActivity.class, bundle);
                        } else {
                            downFile(fileurl, filetype, callBack);
                        }
                    } catch (JSONException e) {
                        dismissDialog();
                        e.printStackTrace();
                        callBack.setOptype("OFFICES_LOOK_CALLBACK");
                        callBack.setCallback("OFFICES_LOOK");
                        callBack.setParams(WebTools.getParams(false, "Json解析异常"));
                        sendMessage(callBack);
                    }
                    break;
                case "ISGXZNBG":
                    callBack.setOptype("ISGXZNBG_CALLBACK");
                    callBack.setCallback("ISGXZNBG");
                    Params params2 = new Params();
                    params2.setResult(true);
                    params2.setAppversion(AppTools.getAppVersion(getAContext()));
                    params2.setPhoneuuid(AppTools.getIMEI(getAContext()));
                    callBack.setParams(params2);
                    callBackMsg(callBack);
                    break;
                // Re-reads the intent that launched the activity; receiveActionSend replies only
                // if it finds a readable file.
                case "SHAREPDF": //接收共享pdf文件
                    receiveActionSend(getIntent());
                    break;
                // pdfpath must resolve inside the external share folder, otherwise the case
                // returns with no reply; the file is returned Base64-encoded along with its name.
                case "GETSHAREPDF": //获取共享pdf文件
                   /* downurl我这里用来存放pdf的本地路径*/
                    String downurl = callBack.getParams().getPdfpath();
                    if (downurl.isEmpty() || !isInsideDir(getExternalFilesDir("share"), new File(downurl))) {
                        return;
                    }
                    File pdffile = new File(downurl);
                    String pdfbase64 = RxEncodeTool.base64Encode2String(RxFileTool.readFile2Bytes(pdffile));
                    callBack.setOptype("GETSHAREPDF_CALLBACK");
                    callBack.setCallback("GETSHAREPDF");
                    Params params = new Params();
                    params.setResult(true);
                    params.setPdfbase64(pdfbase64);
                    params.setPdfname(pdffile.getName());
                    params.setErrmsg("");
                    callBack.setParams(params);
                    sendMessage(callBack);
                    break;
                // An empty downurl returns with no reply; otherwise the reply comes from downFile
                // once the zip is handled.
                case "UPDATE_APP":
                    if (callBack.getParams().getDownurl().isEmpty()) {
                        return;
                    }
                    downFile(callBack.getParams().getDownurl(), "zip", callBack);
                    break;
                // Color.parseColor accepts forms like #RRGGBB or #AARRGGBB. The parse happens
                // later on the UI thread, and the success reply is sent without waiting for it.
                case "CHANGENAVCOLOR_APP":
                    color = callBack.getParams().getNavcolorhex();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            head_ly.setBackgroundColor(Color.parseColor(color));
                        }
                    });
                    callBack.setOptype("CHANGENAVCOLOR_APP_CALLBACK");
                    callBack.setCallback("CHANGENAVCOLOR_APP");
                    callBack.setParams(WebTools.getParams(true, ""));
                    sendMessage(callBack);
                    break;
                // Without camera permission a request with code 3 is made and no scan starts; with
                // it toScan starts a QR scan whose result arrives in onActivityResult.
                case "SCAN_LOGIN":
                    hascamreaPermission = ContextCompat.checkSelfPermission(getApplication(),
                            Manifest.permission.CAMERA);
                    if (hascamreaPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getAContext(), new String[]{Manifest.permission.CAMERA}, 3);
                    } else {
                        toScan(ToolsConf.Result_QrCode);
                    }
                    break;
                case "SCAN_BARCODE":
                    hascamreaPermission = ContextCompat.checkSelfPermission(getApplication(),
                            Manifest.permission.CAMERA);
                    if (hascamreaPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getAContext(), new String[]{Manifest.permission.CAMERA}, 3);
                    } else {
                        toScan(ToolsConf.Result_TmCode);
                    }
                    break;
                // showtime is saved whenever present. The image is only downloaded when the MD5 of
                // its URL differs from the saved imgmd5, so the same URL as the last saved image
                // downloads nothing and sends no reply.
                case "UPDATE_STARTPAGE":
                    if (!callBack.getParams().getShowtime().isEmpty()) {
                        SpUtil.putString(getAContext(), "showTime", callBack.getParams().getShowtime());
                    }
                    if (callBack.getParams().getDownurl().isEmpty()) {
                        return;
                    }
                    String md5 = SpUtil.getString(getAContext(), "imgmd5", "");
                    downurl = callBack.getParams().getDownurl();
                    imgmd5 = RxEncryptTool.encryptMD5ToString(downurl);
                    PLog.i("图片地址----" + url);
                    if (md5.isEmpty() || !md5.equals(imgmd5)) {
                        downFile(downurl, "jpg", callBack);
                    }
                    break;
                // The success reply is queued at once, while the reload inside clear is only
                // posted.
                case "CLEAR_APP":
                    clear();
                    callBack.setOptype("CLEAR_APP_CALLBACK");
                    callBack.setCallback("CLEAR_APP");
                    callBack.setParams(WebTools.getParams(true, ""));
                    sendMessage(callBack);
                    break;
                // Mode "1" camera capture; each returned path is rewritten to "./image/" plus its
                // file name, the form SELECTIMAGEBASE64 expects back.
                case "SELECTIMAGE":
                    JSONObject jsonObject = new JSONObject();
                    WebTools.toJson(jsonObject, "mode", "1");
                    PhotoSDkApi.init(getAContext()).startCamera(jsonObject, new PhotoSDkApi.SiitCollectCallBack() {
                        @Override
                        public void collectBackMsg(String json) {
                            Gson gson = new Gson();
                            JSONArray array = new JSONArray();
                            List<PhotoModel> list = gson.fromJson(json, new TypeToken<List<PhotoModel>>() {
                            }.getType());
                            for (int i = 0; i < list.size(); i++) {
                                PhotoModel mo = list.get(i);
                                File file = new File(mo.getImgpath());
                                PLog.a(file.getName());
                                array.put("./image/" + file.getName());
                            }
                            JSONObject paramsobj1 = new JSONObject();
                            WebTools.toJson(paramsobj1, "optype", "SELECTIMAGE_CALLBACK");
                            WebTools.toJson(paramsobj1, "callback", "SELECTIMAGE");
                            JSONObject paramjson1 = new JSONObject();
                            WebTools.toJson(paramjson1, "result", true);
                            WebTools.toJson(paramjson1, "content", array);
                            WebTools.toJson(paramjson1, "errmsg", "");
                            WebTools.toJson(paramsobj1, "params", paramjson1);
                            PLog.i(paramsobj1.toString());
                            sendMessage(paramsobj1);
                        }
                    });
                    break;
                // "./image/a.jpg" maps back to <external files>/www/image/a.jpg. If parsing fails,
                // fileurl keeps its previous value. The file is encoded on a TaskScheduler
                // background thread; content is emptied when the file is missing or resolves
                // outside that folder, and the reply still says result true, with an errmsg only
                // when content is empty.
                case "SELECTIMAGEBASE64":
                    try {
                        JSONObject params1 = new JSONObject(json);
                        JSONObject params11 = params1.optJSONObject("params");
                        fileurl = params11.optString("fileurl");
                        fileurl = fileurl.replace("./image/", "");
                        fileurl = getExternalFilesDir("/www/image/").getPath() + File.separator + fileurl;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TaskScheduler.execute(new Task<String>() {
                        @Override
                        public String doInBackground() throws InterruptedException, IOException {
                            String imagebase;
                            boolean isFile = RxFileTool.isFileExists(fileurl) && isInsideDir(getExternalFilesDir("/www/image/"), new File(fileurl));
                            imagebase = RxFileTool.file2Base64(fileurl);
                            if (!isFile) {
                                imagebase = "";
                            }
                            return imagebase;
                        }

                        @Override
                        public void onSuccess(String result) {
                            JSONObject paramsobj1 = new JSONObject();
                            WebTools.toJson(paramsobj1, "optype", "SELECTIMAGEBASE64_CALLBACK");
                            WebTools.toJson(paramsobj1, "callback", "SELECTIMAGEBASE64");
                            JSONObject paramjson1 = new JSONObject();
                            WebTools.toJson(paramjson1, "result", true);
                            WebTools.toJson(paramjson1, "content", result);
                            String errmsg = result.isEmpty() ? "文件不存在！" : "";
                            WebTools.toJson(paramjson1, "errmsg", errmsg);
                            WebTools.toJson(paramsobj1, "params", paramjson1);
                            sendMessage(paramsobj1);

                        }
                    });

                    break;
                // The access token goes into WXEntryActivity's static field before wxSend; a parse
                // error is shown as a toast.
                case "WeChat_INVOICE":
                    try {
                        JSONObject jsonobj = new JSONObject(json);
                        JSONObject params12 = jsonobj.optJSONObject("params");
                        WXEntryActivity.access_token = params12.optString("access_token");
                        wxSend();
                    } catch (JSONException e) {
                        showToast(e.toString(), 2000);
                        e.printStackTrace();
                    }
                    break;
                // No reply is sent here; onNewIntent builds the Alipay_INVOICE reply when the
                // activity is reopened with a data URI.
                case "Alipay_INVOICE":
                    try {
                        JSONObject jsonobj = new JSONObject(json);
                        JSONObject params12 = jsonobj.optJSONObject("params");
                        String isv_token = params12.optString("isv_token");
                        String serial_no = params12.optString("serial_no");
                        alipay(isv_token, serial_no);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // params is the parsed schemejson object, an empty string when there is none, or
                // the text json异常 when it isn't valid JSON.
                case "GXYDBGWEAKUP":
                    JSONObject paramsobj3 = new JSONObject();
                    WebTools.toJson(paramsobj3, "optype", "GXYDBGWEAKUP_CALLBACK");
                    WebTools.toJson(paramsobj3, "callback", "GXYDBGWEAKUP");
                    try {
                        WebTools.toJson(paramsobj3, "params", schemejson.isEmpty() ? "" : new JSONObject(schemejson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WebTools.toJson(paramsobj3, "params", "json异常");
                    }
                    sendMessage(paramsobj3);
                    break;
                // Deletion is only attempted inside officeFile; && skips the delete for any other
                // path, and the reply carries the outcome.
                case "DeleteFile":
                    String downUrl = callBack.getParams().getDownurl();
                    if (downUrl.isEmpty()) {
                        return;
                    }
                    boolean isSuccess = isInsideDir(getExternalFilesDir("officeFile"), new File(downUrl)) && RxFileTool.deleteFile(callBack.getParams().getDownurl());
                    callBack.setOptype("DeleteFile_CALLBACK");
                    callBack.setCallback("DeleteFile");
                    callBack.setParams(WebTools.getParams(isSuccess, ""));
                    sendMessage(callBack);
                    break;
                // Reports the push registration id, lower-cased brand and model; result here is
                // the number 1, not a boolean as in the other replies.
                case "APNSMESSAGE":
                    JSONObject paramsobj4 = new JSONObject();
                    WebTools.toJson(paramsobj4, "optype", "APNSMESSAGE_CALLBACK");
                    WebTools.toJson(paramsobj4, "callback", "APNSMESSAGE");
                    JSONObject paramjson4 = new JSONObject();
                    WebTools.toJson(paramjson4, "result", 1);
                    WebTools.toJson(paramjson4, "pushdevicetoken", AppTools.RegId);
                    WebTools.toJson(paramjson4, "phonefactory", Build.BRAND.toLowerCase());
                    WebTools.toJson(paramjson4, "phonemodel", Build.MODEL);
                    WebTools.toJson(paramsobj4, "params", paramjson4);
                    sendMessage(paramsobj4);
                    PLog.i(paramsobj4);
                    break;
            }
        }
    }

    /**
     * 支付宝跳转
     *
     * @param token
     * @param serialNo
     */
    private void alipay(String token, String serialNo) {


        String url = "alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&ap_framework_sceneId=1300&thirdPartSchema=gxydbweb://&page=pages/select-invoice-bill/index?isv_app_code%3DYOUR_ISV_APP_CODE%26isv_token%3D" + token + "%26isv_serial_no%3D" + serialNo + "%26source%3Deinvoice%26channel%3Dreim_helper";
        PackageManager pkma = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The deep link, carrying token and serial, is started only if some installed activity
        // resolves it; otherwise a toast asks for the app to be installed.
        List<ResolveInfo> packList = pkma.queryIntentActivities(intent, 0);
        PLog.i(packList.size());
        if (!packList.isEmpty()) {
            startActivity(intent);
        } else {
            showToast("请先下载安装支付宝APP", 4000);
        }
    }

    /**
     * 微信 相关方法 跳转
     */
    private void wxSend() {
        // The time in seconds serves as both timeStamp and nonceStr.
        String curTime = String.valueOf(System.currentTimeMillis() / 1000);
        ChooseCardFromWXCardPackage.Req card = new ChooseCardFromWXCardPackage.Req();
        card.appId = "YOUR_WECHAT_APP_ID";
        card.timeStamp = curTime;
        card.cardType = "INVOICE";
        card.nonceStr = curTime;
        card.signType = "SHA1";
        card.locationId = "";
        card.cardId = "";
        // TreeMap keeps the keys sorted (app_id, card_type, nonce_str, time_stamp), which is the
        // order createSign receives; the request is sent only if checkArgs passes.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("app_id", card.appId);
        parameters.put("nonce_str", card.nonceStr);
        parameters.put("card_type", card.cardType);
        parameters.put("time_stamp", card.timeStamp);
        card.cardSign = WebTools.createSign(parameters, true);
        card.canMultiSelect = "1";
        if (card.checkArgs()) {
            api.sendReq(card);

        }
    }

    /**
     * Code 1 carries a MoCallBack for callBackMsg; going through the handler moves delivery off
     * the bridge or network thread.
     */
    private void sendMessage(MoCallBack obj) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Code 2 carries a JSONObject reply for callBackMsg.
     */
    private void sendMessage(JSONObject obj) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Any code with a string: -1 shows it as an error toast, -2 treats it as the totalcount for a
     * forced logout.
     */
    private void sendMessage(int what, String obj) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        handler.sendMessage(msg);
    }

    private String filesDir = "";
    private String fileLoad = "";

    /**
     * Runs with storage permission. A missing file at ToolsConf.Down_PATH is created and written.
     * Existing content longer than 10 characters replaces the current id, e.g. a 32-character MD5
     * hex is adopted while 10 characters or fewer are ignored. A StringIndexOutOfBoundsException
     * while reading rewrites the file.
     */
    private void getPhoneId() {
        //权限开启后执行的
        if (!RxFileTool.isFileExists(ToolsConf.Down_PATH)) {
            RxFileTool.createOrExistsFile(ToolsConf.Down_PATH);
            writePhoneid();
        } else {
            String codestr = "";
            try {
                codestr = RxFileTool.readFile2String(ToolsConf.Down_PATH, "utf-8");
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                writePhoneid();
            }
            if (!codestr.isEmpty()) {
                if (codestr.length() > 10) {
                    if (!codestr.equals(phoneid)) {
                        phoneid = codestr;
                        SpUtil.putString(this, "phoneid", codestr);
                    }
                }
            }
        }

    }

    /**
     * Only the first call since onResume opens the scanner; e.g. two quick taps make qrClickNum 2
     * and the second is ignored.
     */
    private void toScan(int scanType) {
        qrClickNum++;
        if (qrClickNum == 1) {
            ScanUtil.startScan(this, scanType, null);
        }

    }

    /**
     * type is "zip", "jpg" or an attachment file name, and picks both the reply optype and what is
     * done with the body. The download is asynchronous, so the returned filePath is the value held
     * before this download, not its result.
     */
    private String downFile(final String downUrl, final String type, final MoCallBack callBack) {
        PLog.i(downUrl);


        if (type.equals("zip")) {
            callBack.setOptype("UPDATE_APP_CALLBACK");
            callBack.setCallback("UPDATE_APP");
        } else if (type.equals("jpg")) {
            callBack.setOptype("UPDATE_STARTPAGE_CALLBACK");
            callBack.setCallback("UPDATE_STARTPAGE");
        } else {
            callBack.setOptype("OFFICES_LOOK_CALLBACK");
            callBack.setCallback("OFFICES_LOOK");
        }
        // The client uses the trust manager, socket factory and hostname verifier from HttpsUtils
        // and 60-second connect, read and write timeouts.
        X509TrustManager xtm = HttpsUtils.getX509TrustManager();
//创建OKHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient mOkHttpClient = okHttpClient.newBuilder()
                .sslSocketFactory(HttpsUtils.getSocketFactory(xtm))//设置证书
                .hostnameVerifier(HttpsUtils.getHostnameVerifier())//设置域名校验
                .connectTimeout(60, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(downUrl).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // onFailure runs on an OkHttp thread, so the false reply and the hide-dialogs code
                // 5 both go through the handler.
                callBack.setParams(WebTools.getParams(false, "下载失败" + e.toString()));
                sendMessage(callBack);
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // A response without a body ends here with no reply.
                if (null == body) return;
                InputStream in = body.byteStream();//返回流，信息
                if (type.equals("jpg")) {
                    try {
                        // The image is decoded and re-encoded as JPEG at quality 100 into
                        // image/start.jpg, and imgmd5 is saved so the same URL isn't fetched
                        // again. If decoding fails, bm is null, compress throws and the catch
                        // replies false.
                        Bitmap bm = BitmapFactory.decodeStream(in);
                        File file = new File(getExternalFilesDir("image") + File.separator + "start.jpg");
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        SpUtil.putString(getAContext(), "imgmd5", imgmd5);
                        fos.flush();
                        fos.close();
                        callBack.setParams(WebTools.getParams(true, ""));
                        sendMessage(callBack);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.setParams(WebTools.getParams(false, "启动图片解析错误" + e.toString()));
                        sendMessage(callBack);
                    }

                } else if (type.equals("zip")) {
                    try {
                        // The stream is saved to filesDir with its content length and the handler,
                        // then unzipped into the external files root. On success updatemd5 is
                        // saved and code 0 reloads from the local page; otherwise the reply is
                        // false and code 5 hides the dialogs.
                        RxZipTool.saveZip(in, filesDir, response.body().contentLength(), handler);
                        boolean iszip = RxZipTool.unzipFile(filesDir, getExternalFilesDir("").getPath());
                        PLog.i(filesDir + " MD5 " + updatemd5 + "  " + iszip);
                        if (iszip) {
                            SpUtil.putString(getAContext(), "updatemd5", updatemd5);
                            handler.sendEmptyMessage(0);
                            callBack.setParams(WebTools.getParams(true, ""));
                            sendMessage(callBack);
                        } else {
                            callBack.setParams(WebTools.getParams(false, "更新包解析错误"));
                            sendMessage(callBack);
                            handler.sendEmptyMessage(5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.setParams(WebTools.getParams(false, "更新包解析错误" + e.toString()));
                        sendMessage(callBack);
                        handler.sendEmptyMessage(5);
                    }
                } else {
                    // The name is resolved inside officeFile; one that resolves outside it, such
                    // as "../x.pdf", is rejected with a false reply. Otherwise the file is saved,
                    // its path is stored under uid and AnnexActivity opens it, with no reply sent
                    // to the page.
                    String officeDir = String.valueOf(getExternalFilesDir("officeFile"));
                    if (!isInsideDir(new File(officeDir), new File(officeDir + File.separator + type))) {
                        dismissDialog();
                        callBack.setParams(WebTools.getParams(false, "下载失败"));
                        sendMessage(callBack);
                        return;
                    }
                    filePath = officeDir + File.separator + type;
                    RxFileTool.saveFile(in, filePath);
                    SpUtil.putString(getAContext(), uid, filePath);
                    dismissDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", filePath);
                    bundle.putString("color", color);
                    startActivity(AnnexActivity.class, bundle);
                }

            }
        });

        // Reached before the download finishes.
        return filePath;
    }

    private boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator keeps sibling folders out: with dir /d/share, /d/share/a.pdf
            // passes but /d/shared/a.pdf and /d/share itself fail. Canonical paths resolve ".."
            // and links first, and an IOException counts as outside.
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only a picked URI or a camera URI counts as a result; a non-OK code or a picked intent
     * without a URI answers with null.
     */
    private void send(int resultCode, Intent data, ValueCallback<Uri[]> uploadMsg, Uri mUri) {
        if (Activity.RESULT_OK == resultCode) {
            if (null != data) {
                // 这里是针对从选择文件返回的
                Uri uri = data.getData();
                if (uri != null) {
                    Uri[] results = new Uri[]{uri};
                    for (int i = 0; i < results.length; i++) {
                        Uri tempUri = results[i];
                    }
                    uploadMsg.onReceiveValue(results);
                } else {
                    uploadMsg.onReceiveValue(null);
                }
            } else {
                //这里是针对从拍照获取的
                uploadMsg.onReceiveValue(new Uri[]{mUri});
            }
        } else {
            uploadMsg.onReceiveValue(null);
        }
    }

    /**
     * 是否升级
     */
    private void getIsUpdate() {
        String sysTime = RxDataTool.getBjTime();
        String customer = SpUtil.getString(this, "customer");
        String customerserver = SpUtil.getString(this, "customerserver");
        String appVersion = AppTools.getAppVersion(this);
        // The ticket is the upper-case MD5 of time, customer, server, app version and a fixed pass
        // string concatenated in that order; the form posts the same values so the server can
        // recompute it.
        String ticket = RxEncryptTool.encryptMD5ToString(sysTime + customer + customerserver + appVersion + "YOUR_APP_PASS").toUpperCase();
        FormBody body = new FormBody.Builder()
                .add("time", sysTime)
                .add("customer", customer)
                .add("customerserver", customerserver)
                .add("appversion", appVersion)
                .add("phonetype", "android")
                .add("ticket", ticket)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://newapp.vendor.example/AppConfig/yun/update/queryUpdatePath.do")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendMessage(-1, "请求失败" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null == body) return;
                try {
                    String bodystr = body.string();
                    PLog.i(bodystr);
                    JSONObject json = new JSONObject(bodystr);
                    String status = json.optString("status");
                    String errorMessage = json.optString("errorMessage");
                    // Status "1" passes data.checkurl on to getWebDownUrl; any other status
                    // becomes code -1 with the server message. A JSON error is only logged, so the
                    // page gets no reply.
                    if (status.equals("1")) {
                        JSONObject data = json.getJSONObject("data");
                        String checkurl = data.optString("checkurl");
                        getWebDownUrl(customer, checkurl);
                    } else {
                        sendMessage(-1, errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 是否更新判断 和下载路径获取
     *
     * @param customer
     * @param url
     */
    private void getWebDownUrl(final String customer, final String url) {
        OkHttpClient client = new OkHttpClient();
        // webversion is always 1 and siitappversion is sent empty.
        Request request = new Request.Builder()
                .url(url + "?phoneuuid=" + phoneid + "&siitappversion=&customer=" + customer + "&webversion=" + 1 + "&appversion=" + AppTools.getAppVersion(getAContext()))
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendMessage(-1, "请求失败" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null == body) return;
                try {
                    String bodystr = body.string();
                    PLog.d("onResponse: " + bodystr);
                    JSONObject json = new JSONObject(bodystr);
                    String status = json.optString("status");
                    String errorMessage = json.optString("errorMessage");

                    // A response without data is answered as "no web package update"
                    // (iswebpackageupdate "0").
                    if (!json.has("data")) {
                        JSONObject paramsobj3 = new JSONObject();
                        WebTools.toJson(paramsobj3, "optype", "UPDATE_APP_CALLBACK");
                        WebTools.toJson(paramsobj3, "callback", "UPDATE_APP");
                        JSONObject paramjson3 = new JSONObject();
                        WebTools.toJson(paramjson3, "result", true);
                        WebTools.toJson(paramjson3, "iswebpackageupdate", "0");
                        WebTools.toJson(paramjson3, "errmsg", "");
                        WebTools.toJson(paramsobj3, "params", paramjson3);
                        sendMessage(paramsobj3);
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    String startpageurl = data.optString("startpageurl");
                    String webdownurl = data.optString("webdownurl");
                    String updateremark = data.optString("updateremark");
                    updatemd5 = data.optString("updatemd5");
                    String md5 = SpUtil.getString(getAContext(), "updatemd5");
                    if (status.equals("1")) {
                        // The download address is the check URL with queryNewUpdate.do replaced by
                        // downFile.do plus ?path=webdownurl. The zip is fetched only when its MD5
                        // differs from the saved one, and its reply comes from downFile with a
                        // fresh MoCallBack.
                        String downUrl = url.replace("queryNewUpdate.do", "downFile.do") + "?path=" + webdownurl;
                        PLog.i(downUrl);
                        if (!md5.equals(updatemd5)) {
                            downFile(downUrl, "zip", new MoCallBack());
                        } else {
                            JSONObject paramsobj3 = new JSONObject();
                            WebTools.toJson(paramsobj3, "optype", "UPDATE_APP_CALLBACK");
                            WebTools.toJson(paramsobj3, "callback", "UPDATE_APP");
                            JSONObject paramjson3 = new JSONObject();
                            WebTools.toJson(paramjson3, "result", true);
                            WebTools.toJson(paramjson3, "iswebpackageupdate", "0");
                            WebTools.toJson(paramjson3, "errmsg", "");
                            WebTools.toJson(paramsobj3, "params", paramjson3);
                            sendMessage(paramsobj3);
                        }

                    } else {
                        sendMessage(-1, errorMessage);
                    }
                } catch (JSONException e) {
                    sendMessage(-1, e.toString());
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 检测当前手机号 和身份是否一致
     *
     * @param phoneid
     */
    private void checkPhone(String phoneid, String username, String customercode, String phonemodel) {
        String sysTime = RxDataTool.getBjTime();
        // The ticket is the MD5 of time, phoneid, username and a fixed key; the whole JSON is then
        // AES-encrypted with another fixed key and posted as a hex string under params.
        String ticket = RxEncryptTool.encryptMD5ToString(sysTime + phoneid + username + "YOUR_CHECK_KEY");
        JSONObject jsonperson = new JSONObject();
        try {
            jsonperson.put("time", sysTime);
            jsonperson.put("ticket", ticket);
            jsonperson.put("useraccount", username);
            jsonperson.put("customercode", customercode);
            jsonperson.put("siituserphoneid", phoneid);
            jsonperson.put("phoneremark", phonemodel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = RxEncryptTool.Aesencode(jsonperson.toString().getBytes(), "YOUR_AES_KEY".getBytes());
        PLog.i(RxEncryptTool.toHex(bytes));
        FormBody body = new FormBody.Builder()
                .add("params", RxEncryptTool.toHex(bytes))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://newapp.vendor.example/AppConfig/customer/newCheckPhoneUsed.do")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null == body) return;
                try {
                    String bodystr = body.string();
                    PLog.i(bodystr);
                    // The reply is hex text decrypted with the same AES key. Only result "0" acts,
                    // sending code -2 with totalcount; other results and any parse or decrypt
                    // error are only logged.
                    byte[] bytes = RxEncryptTool.toByte(bodystr);
                    byte[] bytes1 = RxEncryptTool.Aesdencode(bytes, "YOUR_AES_KEY".getBytes("UTF-8"));
                    String content = new String(bytes1, "utf-8");
                    PLog.i(content);
                    JSONObject json = new JSONObject(content);
                    String result = json.optString("result");
                    String errmsg = json.optString("errmsg");
                    String totalcount = json.optString("totalcount");
                    if (result.equals("0")) {
                        sendMessage(-2, totalcount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * With a known phoneid it is written to the shared file as is. Otherwise a new one is the MD5
     * of the IMEI (or a random UUID) followed by the build fingerprint, saved to both preferences
     * and the file.
     */
    private void writePhoneid() {
        //本地文件阶段获取
        if (!phoneid.isEmpty()) {
            PLog.i(phoneid + "  写入存储的phoneID");
            RxFileTool.writeFileFromString(ToolsConf.Down_PATH, phoneid, false);
        } else {
            phoneid = AppTools.getIMEI(this);
            if (phoneid == null || phoneid.isEmpty()) {
                phoneid = UUID.randomUUID().toString();
            }
            phoneid = phoneid + Build.FINGERPRINT;
            phoneid = RxEncryptTool.encryptMD5ToString(phoneid);
            SpUtil.putString(this, "phoneid", phoneid);
            RxFileTool.writeFileFromString(ToolsConf.Down_PATH, phoneid, false);
            PLog.i(phoneid + " 第一次写入的phoneID");
        }
    }

    /**
     * Runs a script whose result is not needed.
     */
    private void evaluateJs(String jsCode) {
        webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    //接口回调的一些事物逻辑
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            // Runs on the thread that created the activity, so WebView and dialog work here is on
            // the UI thread.
            switch (message.what) {
                // Code -2 (device check failed): login values are blanked and url?totalcount=N is
                // loaded; history is cleared 500 ms later so Back can't return to the logged-in
                // pages.
                case -2://账号校验未通过，清空登录信息
                    evaluateJs("javascript:localStorage.setItem('pwd','');");
                    evaluateJs("javascript:localStorage.setItem('username','');");
                    evaluateJs("javascript:localStorage.setItem('token','');");
                    SpUtil.putString(getAContext(), "customer", "");
                    SpUtil.putString(getAContext(), "username", "");
                    SpUtil.putString(getAContext(), "usertoken", "");
                    String result = (String) message.obj;
                    PLog.i(url + "?totalcount=" + result);
                    webView.loadUrl(url + "?totalcount=" + result);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    }, 500);
                    break;
                // Code -1 shows the message and also sends code 5 to hide any open dialog.
                case -1://异常
                    String str = (String) message.obj;
                    showToast(str, 2000);
                    handler.sendEmptyMessage(5);
                    break;
                // Code 0 follows a successful update: dialogs close, the start page is chosen
                // again (downloaded index.html when present) and loaded with history cleared
                // before and after.
                case 0://开始加载web
                    PLog.i(url);
                    dismissDialog();
                    TopWindowUtils.dismiss();
                    if (SpUtil.getString(getAContext(), "updatemd5").isEmpty() || !RxFileTool.isFileExists(fileLoad + File.separator + "index.html")) {
                        url = "file:android_asset/www/index.html";
                    } else {
                        url = "file://" + fileLoad + File.separator + "index.html";
                    }
                    webView.clearHistory();
                    webView.loadUrl(url);
                    webView.clearHistory();
                    break;
                case 1:
                    MoCallBack paramsAll = (MoCallBack) message.obj;
                    callBackMsg(paramsAll);
                    break;
                case 2:
                    JSONObject paramObj = (JSONObject) message.obj;
                    callBackMsg(paramObj);
                    break;
                // Code 3 refreshes the network state on this thread.
                case 3:
                    state = AppTools.getNetWorkState(getAContext()) + "";
                    break;
                // Code 4 shows the string in obj as a top-window message; the handler is also
                // handed to RxZipTool.saveZip.
                case 4:
                    String loadmsg = (String) message.obj;
                    TopWindowUtils.show(getAContext(), loadmsg);
                    break;
                // Code 5 hides both the dialog and the top window.
                case 5:
                    dismissDialog();
                    TopWindowUtils.dismiss();
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * 监听网络状态  定时10秒 更新一次
     */

    CountDownTimer countDownTimer = new CountDownTimer(10000, 10000) {
        @Override
        public void onTick(long l) {
            // CountDownTimer calls onTick right after start, so the state is refreshed at once.
            state = AppTools.getNetWorkState(getAContext()) + "";
        }

        @Override
        public void onFinish() {
            // Restarting from onFinish makes a refresh about every 10 seconds; onDestroy nulls the
            // field, which ends the loop.
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PLog.i(grantResults.length + "--requestCode==" + requestCode + " " + (grantResults.length > 0 ? grantResults[0] : ""));

        // Only request code 102 leads to getPhoneId; results for codes 2 and 3, requested
        // elsewhere in this class, are only logged.
        if (requestCode == 102 && grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPhoneId();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and nulled so onFinish can't start it again after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        TopWindowUtils.dismiss();
    }

    private final String imgname = "start.jpg";
    private final String htmlname = "index.html";

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the scanner or a selector resets the scan counter. A chooser still
        // waiting with no result (inputresult empty) is answered with null so the page can open
        // another one.
        qrClickNum = 0;
        if (uploadMessage != null && inputresult.isEmpty()) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    /**
     * 接收其他应用 pdf文件
     *
     * @param intent
     */
    public void receiveActionSend(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        // An intent without a MIME type is ignored.
        if (type == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            //如果是来源于uri,也就是第三方调用时，需要在这里进行判断
            Uri uri = intent.getData();
            // A VIEW intent carries the URI as data; a SEND intent usually carries it as
            // EXTRA_STREAM. The reply is sent only when the resolved path exists, and a later
            // GETSHAREPDF can only read it back if it lies inside the share folder.
            if (uri == null) {
                //如果是ACTION_SEND调用，通过intent.getParcelableExtra(Intent.EXTRA_STREAM);获取uri
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            //读取uri对应的文件
            String path = WebTools.getFileFromUri(this, uri);
            if (RxFileTool.isFileExists(path)) {
                MoCallBack callBack = new MoCallBack();
                callBack.setOptype("SHAREPDF_CALLBACK");
                callBack.setCallback("SHAREPDF");
                Params params = new Params();
                params.setResult(true);
                params.setPdfpath(path);
                params.setErrmsg("");
                callBack.setParams(params);
                callBackMsg(callBack);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        PLog.i(intent.getType() + "唤醒参数 " + intent.getData());
        // 支付宝跳转过来的
        if (data != null && intent.getType() == null) {
            String packageId = data.getQueryParameter("packageId");
            String encryptedUi = Objects.toString(data.getQueryParameter("encryptedUid"), "");
            try {
                encryptedUi = URLDecoder.decode(encryptedUi, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PLog.i("data的值new= " + packageId);
            PLog.i("data的值new= " + encryptedUi);
            JSONObject jsonObject = new JSONObject();
            WebTools.toJson(jsonObject, "optype", "Alipay_INVOICE_CALLBACK");
            WebTools.toJson(jsonObject, "callback", "Alipay_INVOICE");
            JSONObject paramjson = new JSONObject();
            WebTools.toJson(paramjson, "result", true);
            WebTools.toJson(paramjson, "package_id", packageId);
            WebTools.toJson(paramjson, "encrypted_uid", encryptedUi);
            WebTools.toJson(paramjson, "errmsg", "");
            WebTools.toJson(jsonObject, "params", paramjson);
            PLog.a(jsonObject);
            sendMessage(jsonObject);
        } else {
            //接收信息
            receiveActionSend(intent);
        }

    }
}
