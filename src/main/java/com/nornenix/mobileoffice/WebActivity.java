/*
 * Runs a locally stored H5 office app in an X5 WebView and connects it to native features. The
 * page calls webToApp on the "Android" JavaScript object with a JSON MoCallBack, and its optype
 * picks an action. Replies go through sendMessage to the main-thread handler, which calls the
 * page's appToWeb through callBackMsg. The handler also drives the web-package update: getIsUpdate
 * fetches a check URL, getWebDownUrl compares the server hash with the stored "updatemd5",
 * downFile saves and unzips the archive, and message 0 reloads the entry page. Preferences
 * (phoneid, usertoken, customer, md5 values) and fields such as url, uid, filePath and isRequest
 * carry state between these asynchronous steps. File choosers, scans and shared intents return
 * through onActivityResult and onNewIntent.
 */
package com.nornenix.mobileoffice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.Observer.SiitWebObserver;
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
import com.nornenix.mobileoffice.http.OKHttpUpdateHttpService;
import com.nornenix.mobileoffice.http.WebTools;
import com.nornenix.mobileoffice.tools.ProgressDialogUtils;
import com.nornenix.mobileoffice.tools.TopWindowUtils;
import com.nornenix.mobileoffice.tools.WebViewPools;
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
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate._XUpdate;
import com.xuexiang.xupdate.service.OnFileDownloadListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public class WebActivity extends SiitBaseActivity {
    /**
     * 视图
     */
    private LinearLayout wb_ly, head_ly;
    /**
     * Taken from WebViewPools in initView rather than inflated, then added to wb_ly; every bridge
     * reply, reload and localStorage read goes through this one instance.
     */
    private WebView webView;
    /**
     * 数值类型默认值
     */
    private int qrClickNum = 0, downNum = 0, errNum = 0, testNum = 0;
    /**
     * Request code for an album pick; onActivityResult hands that result to send, which answers
     * the pending file chooser.
     */
    private final int REQUEST_CODE_FILE_ALBUM = 1122;


    /**
     * 其他
     */
    private Gson gson = new Gson();
    private CountDownLatch countDownLatch;
    WebResourceResponse resourceResponse = null;
    /**
     * 字符串
     */
    private String url = "", color = "", updatemd5 = "", filePath = "", state = "", uid = "", fileurl = "", token = "", schemejson = "", isAutoClip = "";

    /**
     * Name of the archive under the external zip folder that downFile saves and then unzips.
     */
    private String zipname = "www.zip";
    /**
     * phoneid is the device id sent to the update and phone-check servers. username, customercode
     * and usertoken mirror the page's localStorage after each completed load, and the token
     * callback compares them to decide whether checkPhone runs.
     */
    private String phoneid = "", username = "", customercode = "", phoneremark = "", usertoken = "", auth2code = "";
    /**
     * The splash image file written under the external image folder, and the entry page name
     * looked up in both the asset and external www folders.
     */
    private final String imgname = "start.jpg", htmlname = "index.html";
    /**
     * filesDir is the full path of the downloaded archive and fileLoad the external www folder the
     * package ends up in. imgmd5 is the MD5 of the splash URL being fetched, stored only after the
     * image is written. inputresult becomes non-empty once a chooser produced a result, which
     * stops onResume from cancelling it.
     */
    private String filesDir = "", fileLoad = "", imgmd5 = "", inputresult = "";
    /**
     * 判断网络请求
     */
    private boolean isRequest = false;
    /**
     * 时间
     */
    public long startTime;
    /**
     * 权限
     */
    int hascamreaPermission;
    /**
     * 微信Api
     */
    public static IWXAPI api;
    /**
     * 图片Uri
     */
    private Uri imageUri;
    /**
     * 消息
     */
    private ValueCallback<Uri[]> uploadMessage;


    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_web);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
    }

    @Override
    public void initView() {
        // Registered first so WeChat invoice results delivered through SiitSDKObServernotice reach
        // webObserver; onDestroy removes it again.
        SiitSDKObServernotice.getInstance().addObserver(webObserver);
        head_ly = findById(R.id.head_title_ly);
        webView = WebViewPools.getInstance().acquireWebView(this);
        // Objects.toString turns a missing extra into "", which lets GXYDBGWEAKUP reply with empty
        // params instead of parsing.
        schemejson = Objects.toString(getIntent().getStringExtra("schemejson"), "");
        filesDir = getExternalFilesDir("zip") + File.separator + zipname;
        fileLoad = getExternalFilesDir("www").getPath();
        // The header is sized to the status-bar height, so it forms the strip behind the status
        // bar that CHANGENAVCOLOR_APP repaints.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(this));
        head_ly.setLayoutParams(params);
        wb_ly = findById(R.id.siit_ac_wbly);
        wb_ly.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setBlockNetworkImage(false);
        // App cache and database files share the www folder the web package unzips into, capped at
        // 80 MB (1024 * 1024 * 80 bytes), while LOAD_NO_CACHE makes page loads skip the HTTP
        // cache.
        webSetting.setAppCacheMaxSize(1024 * 1024 * 80);
        webSetting.setDatabasePath(fileLoad);
        webSetting.setAppCachePath(fileLoad);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The app page runs from a file URL, and these flags let it read other local files and
        // reach network origins from there.
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // Exposes JSInterface to page scripts as window.Android, so the page calls
        // Android.webToApp(json).
        webView.addJavascriptInterface(new JSInterface(), "Android");
        QbSdk.getTbsVersion(this);
        PLog.i(url + " " + Build.BRAND + "  ");
        // The token saved at start; the token callback in onPageFinished compares each fresh page
        // token against this value, which is not reloaded later.
        usertoken = SpUtil.getString(WebActivity.this, "usertoken", "");
        if (SpUtil.getString(this, "updatemd5").isEmpty() || !RxFileTool.isFileExists(fileLoad + File.separator + htmlname)) {
            url = "file:android_asset/www/" + htmlname;
        } else {
            url = "file://" + fileLoad + File.separator + htmlname;
        }
        webView.loadUrl(url);
        // Creates the WeChat API and registers the app id; wxSend puts the same id into its
        // request.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        // Read once here, then refreshed by countDownTimer and handler case 3.
        state = "" + AppTools.getNetWorkState(getAContext());
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        // On the day's first start the folder of downloaded attachments is deleted. The uid
        // preference entries still point there, so OFFICES_LOOK finds the files gone and downloads
        // again.
        if (AppTools.isTodayFirstStartApp(this)) {
            RxFileTool.deleteDir(getExternalFilesDir("officeFile").getPath());
        }
        phoneid = SpUtil.getString(this, "phoneid", "");
        // Free-text device description that checkPhone sends as phoneremark.
        phoneremark = "品牌:" + Build.BRAND + " " + "型号:" + Build.MODEL + " "
                + "系统版本号:" + Build.VERSION.RELEASE + " " + "设备标识:" + Build.FINGERPRINT;
        // With storage permission, getPhoneId reconciles the id with the shared id file and
        // updateApp checks for a new APK. Without it, an id is made only if none is stored, from
        // the IMEI or a random UUID, and kept as is, without the MD5 step that getPhoneId and
        // writePhoneid apply.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            getPhoneId();
            updateApp();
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

    @Override
    public void doBusiness(Context mContext) {
        // The client reroutes portal redirects to the local entry page and keeps history from
        // reaching back past login pages. After each complete load it copies login data from
        // localStorage into preferences.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the request, so the page receives nothing from
                // that connection.
                sslErrorHandler.cancel();
            }

            // For a portal URL containing token=, everything after the first token= goes into
            // token and the cas prefix is replaced by url. A link ending in cas?token=abc
            // therefore loads url + "?token=abc", with token "abc". A code= link is handled the
            // same way with the auth2 prefix and auth2code. Any other portal URL loads url. Other
            // hosts keep the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                PLog.i("-----" + webResourceRequest.getUrl());
                if (webResourceRequest.getUrl().toString().startsWith("http://office-portal.example/")) {
                    if (webResourceRequest.getUrl().toString().contains("token=")) {
                        token = webResourceRequest.getUrl().toString().split("token=")[1];
                        webView.loadUrl(webResourceRequest.getUrl().toString().replace("http://office-portal.example/cas", url));
                    } else if (webResourceRequest.getUrl().toString().contains("code=")) {
                        auth2code = webResourceRequest.getUrl().toString().split("code=")[1];
                        webView.loadUrl(webResourceRequest.getUrl().toString().replace("http://office-portal.example/auth2", url));
                    } else {
                        webView.loadUrl(url);
                    }
                }
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            // Clearing history when a logout resource loads, or while on the login or main route,
            // makes back from there leave the app instead of reaching a signed-in page.
            @Override
            public void onLoadResource(WebView webView, String s) {
                if (s.contains("logout") || webView.getUrl().endsWith("index.html#/parcel") || webView.getUrl().endsWith("index.html#/")) {
                    webView.clearHistory();
                }
                super.onLoadResource(webView, s);
            }

            // The base class receives the activity's entry url rather than the started one;
            // startTime and testNum are reset for every load.
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, WebActivity.this.url, bitmap);
                startTime = System.currentTimeMillis();
                testNum = 0;
            }

            // Only fully loaded pages (progress 100) are processed. An index route finishing in
            // under 100 ms raises errNum. The fourth such load in a row (errNum > 3) blanks app,
            // username, token and pwd in localStorage and the matching preferences. Any other
            // route resets errNum to 0. errNum is not reset after a wipe, so each later fast load
            // wipes again.
            @Override
            public void onPageFinished(WebView webView, String weburl) {
                super.onPageFinished(webView, weburl);
                PLog.i(weburl + " 进度 " + webView.getProgress() + " 加载时间：" + (System.currentTimeMillis() - startTime));
                if (webView.getProgress() == 100) {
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
                    // evaluateJavascript returns the value as JSON text, so the surrounding quotes
                    // are stripped before storing. Each value arrives asynchronously and is
                    // written in its own callback.
                    webView.evaluateJavascript("javascript:localStorage.getItem('app');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            SpUtil.putString(getAContext(), "customerserver", s.replaceAll("\"", ""));
                        }
                    });
                    webView.evaluateJavascript("javascript:localStorage.getItem('customer');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            customercode = s.replaceAll("\"", "");
                            SpUtil.putString(getAContext(), "customer", customercode);
                            PLog.i(customercode + " customer值");
                        }
                    });
                    webView.evaluateJavascript("javascript:localStorage.getItem('username');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            username = s.replaceAll("\"", "");
                            SpUtil.putString(getAContext(), "username", username);
                        }
                    });
                    // A missing token arrives as the text null: it passes the non-empty check and
                    // is saved, then the second check overwrites it with "". On the #/parcel
                    // route, if the token stored at activity start is empty or differs, checkPhone
                    // reports the device with whatever username and customer values have arrived
                    // by then.
                    webView.evaluateJavascript("javascript:localStorage.getItem('token');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            String token = s.replaceAll("\"", "");
                            if (token != null && !token.isEmpty()) {
                                SpUtil.putString(getAContext(), "usertoken", token);
                            }
                            if (s.equals("null") || s == null) {
                                PLog.i(s + "   ==" + token + "  " + usertoken.isEmpty());
                                SpUtil.putString(getAContext(), "usertoken", "");
                            }
                            if (weburl.endsWith("#/parcel") && (usertoken.isEmpty() || !token.equals(usertoken))) {
                                PLog.i(" token值不一样" + username + customercode);
                                checkPhone(phoneid, username, customercode, phoneremark);
                            }
                        }
                    });
                    // Reads the isAutoClip attribute of the element with id inputId;
                    // onShowFileChooser passes it on to the photo SDK.
                    webView.evaluateJavascript("javascript:document.getElementById(\"inputId\").getAttribute('isAutoClip')"
                            , new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    if (s == null || s.isEmpty()) {
                                        isAutoClip = "";
                                    } else {
                                        isAutoClip = s.replaceAll("\"", "");
                                    }
                                    PLog.i(s + " -----------" + isAutoClip);
                                }
                            });
                }
            }

            // Passes every request through unchanged.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true makes the WebView wait for uploadMessage. inputresult is cleared so
            // onResume cancels the chooser if the user returns empty-handed. Only the first accept
            // type decides the route: an image type opens the photo SDK with mode, accept type and
            // isAutoClip; anything else opens SiitActivityFileSelector. Without storage permission
            // the chooser is answered with null at once and permission is requested with code 2.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                inputresult = "";
                uploadMessage = filePathCallback;
                String accept = fileChooserParams.getAcceptTypes()[0];
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mode", fileChooserParams.getMode());
                    jsonObject.put("acceptTypes", accept);
                    jsonObject.put("isAutoClip", isAutoClip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PLog.i(jsonObject.toString());
                if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (accept.contains("image")) {
                        PhotoSDkApi.init(WebActivity.this).startCamera(jsonObject, new PhotoSDkApi.SiitCollectCallBack() {
                            // content is a JSON list of PhotoModel; an empty string answers null.
                            // inputresult is set first so onResume leaves the chooser alone. Each
                            // imgpath becomes a URI through the image_provider FileProvider on
                            // Android N and later.
                            @Override
                            public void collectBackMsg(String content) {
                                PLog.a(content);
                                inputresult = content;
                                if (content.isEmpty()) {
                                    uploadMessage.onReceiveValue(null);
                                    uploadMessage = null;
                                } else {
                                    Gson gson = new Gson();
                                    List<PhotoModel> photoModelList = gson.fromJson(content, new TypeToken<List<PhotoModel>>() {
                                    }.getType());
                                    Uri[] uris = new Uri[photoModelList.size()];
                                    for (int i = 0; i < photoModelList.size(); i++) {
                                        File file = new File(photoModelList.get(i).getImgpath());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            imageUri = FileProvider.getUriForFile(WebActivity.this, "com.nornenix.mobileoffice.image_provider", file);
                                        } else {
                                            imageUri = Uri.fromFile(file);
                                        }
                                        uris[i] = imageUri;
                                    }
                                    if (uris.length > 0) {
                                        uploadMessage.onReceiveValue(uris);
                                    } else {
                                        uploadMessage.onReceiveValue(null);
                                        uploadMessage = null;
                                    }
                                }
                            }
                        });
                    } else {
                        startActivityForResult(new Intent(getAContext(), SiitActivityFileSelector.class), ToolsConf.Result_FileCode);     //开始文件选择器
                    }
                } else {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                    showToast("存储权限未开启", 2000);
                    ActivityCompat.requestPermissions(getAContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            // Only downloads whose Content-Disposition contains = are handled. The text after the
            // last = becomes the file name: attachment; filename=report.pdf gives report.pdf,
            // which downFile treats as a file name, saves under officeFile and opens in
            // AnnexActivity. Without = the download is ignored.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                PLog.i("下载=" + url);
                PLog.i("下载2=" + mimetype);
                PLog.i("下载3=" + contentDisposition);
                if (contentDisposition.contains("=")) {
                    String name = contentDisposition.substring(contentDisposition.lastIndexOf("=") + 1);
                    uid = "";            // a download from the page has no preview id
                    downFile(url, name, new MoCallBack());
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Deletes all web storage and cookies, then reloads url through runOnUiThread, since this is
     * reached from webToApp in CLEAR_APP.
     */
    private void clear() {
        WebStorage webStorage = WebStorage.getInstance();
        webStorage.deleteAllData();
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

    /**
     * Serialises the callback with Gson and hands it to the page's appToWeb as a quoted string, so
     * the page receives text to parse. The call is posted twice, so it runs on the UI thread one
     * queue turn later than a single post would.
     */
    private void callBackMsg(final MoCallBack moCallBack) {
        PLog.i(gson.toJson(moCallBack));
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // the JSON is passed as a quoted JS string literal so its content cannot break out of the call
                        webView.evaluateJavascript("javascript:appToWeb(" + JSONObject.quote(gson.toJson(moCallBack)) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same as the MoCallBack overload with a single post; appToWeb's return value is only logged.
     */
    private void callBackMsg(final JSONObject jsonObject) {
        PLog.i(jsonObject);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:appToWeb(" + JSONObject.quote(jsonObject.toString()) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        PLog.i("callBackMsg====>", s);
                    }
                });
            }
        });
    }


    /**
     * Results other than RESULT_OK match no branch, so a cancelled chooser stays pending until
     * onResume answers it with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A failed scan or a missing HmsScan leaves barcode empty but still reports result true;
        // the request code picks the login or barcode callback names.
        if (resultCode == Activity.RESULT_OK && (requestCode == ToolsConf.Result_QrCode || requestCode == ToolsConf.Result_TmCode)) {
            if (intent != null) {
                String barcode = "";
                int errorCode = intent.getIntExtra("SCAN_RESULT_CODE", 0);
                HmsScan obj = intent.getParcelableExtra("SCAN_RESULT");
                if (errorCode == 0 && obj != null) {
                    barcode = obj.getOriginalValue();
                }
                PLog.i(barcode);
                MoCallBack moCallBack = new MoCallBack();
                if (requestCode == ToolsConf.Result_QrCode) {
                    moCallBack.setOptype("SCAN_LOGIN_CALLBACK");
                    moCallBack.setCallback("SCAN_LOGIN");
                } else {
                    moCallBack.setOptype("SCAN_BARCODE_CALLBACK");
                    moCallBack.setCallback("SCAN_BARCODE");
                }
                moCallBack.setParams(WebTools.getParams(true, "", barcode));
                callBackMsg(moCallBack);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == ToolsConf.Result_FileCode) {
            // The selector returns paths in resultMsg. The first path marks inputresult, and each
            // path becomes a URI the same way as camera results; an empty list answers null.
            ArrayList<String> paths = intent.getStringArrayListExtra("resultMsg");
            inputresult = paths.size() > 0 ? paths.get(0) : "";
            Uri[] uris = new Uri[paths.size()];
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(WebActivity.this, "com.nornenix.mobileoffice.image_provider", file);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                uris[i] = imageUri;
            }
            if (uris.length > 0) {
                uploadMessage.onReceiveValue(uris);
            } else {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            PLog.i(inputresult);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FILE_ALBUM) {
            // An album result passes intent.getData() to send; a null intent answers the chooser
            // with null.
            if (intent != null) {
                imageUri = intent.getData();
                inputresult = imageUri.toString();
                PLog.i(imageUri.toString());
                send(resultCode, intent, uploadMessage, imageUri);
            } else {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }
    }


    /**
     * Only typed intents with action VIEW or SEND are used. The file comes from getData or,
     * failing that, EXTRA_STREAM, and is reported as SHAREPDF only when the resolved path exists;
     * otherwise nothing is sent.
     */
    public void receiveActionSend(Intent intent) {
        String action = intent.getAction();
        if (intent.getType() == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            Uri uri = intent.getData();
            if (null == uri) {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            String filepath = WebTools.getFileFromUri(this, uri);
            if (RxFileTool.isFileExists(filepath)) {
                MoCallBack moCallBack = new MoCallBack();
                moCallBack.setOptype("SHAREPDF_CALLBACK");
                moCallBack.setCallback("SHAREPDF");
                Params params = new Params();
                params.setResult(true);
                params.setPdfpath(filepath);
                params.setErrmsg("");
                moCallBack.setParams(params);
                callBackMsg(moCallBack);
            }
        }
    }

    /**
     * While TopWindowUtils shows its window, back does nothing. Otherwise the WebView goes back
     * unless it is on the main or login route. The token and code queries are removed first, so
     * index.html?token=abc#/parcel with token abc reduces to index.html#/parcel and counts as the
     * main route.
     */
    @Override
    public void onBackPressed() {
        if (TopWindowUtils.isShow()) {
            return;
        }
        if (webView.canGoBack() && !webView.getUrl().replace("?token=" + token, "").endsWith("index.html#/parcel")
                && !webView.getUrl().replace("?code=" + auth2code, "").endsWith("index.html#/parcel") && !webView.getUrl().endsWith("index.html#/")) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling countDownTimer after cancel also stops onFinish from restarting it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        SiitSDKObServernotice.getInstance().removeObserver(webObserver);
        TopWindowUtils.dismiss();
    }

    /**
     * A chooser still waiting with no recorded result is answered with null here, which covers a
     * user who left the camera or selector without choosing. qrClickNum returns to 0 so the next
     * scan request can launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        qrClickNum = 0;
        if (uploadMessage != null && inputresult.isEmpty()) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }


    /**
     * A data URI without a MIME type is treated as the return from the alipay flow: packageId and
     * the URL-decoded encryptedUid go back to the page as Alipay_INVOICE_CALLBACK. Typed intents,
     * such as a shared PDF, go to receiveActionSend.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        PLog.i(intent.getType() + "唤醒参数 " + intent.getData());
        if (data != null && intent.getType() == null) {
            String packageId = data.getQueryParameter("packageId");
            String encryptedUid = Objects.toString(data.getQueryParameter("encryptedUid"), "");
            try {
                encryptedUid = URLDecoder.decode(encryptedUid, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PLog.i("data的值new= " + packageId);
            PLog.i("data的值new= " + encryptedUid);
            JSONObject jsonObject = new JSONObject();
            WebTools.toJson(jsonObject, "optype", "Alipay_INVOICE_CALLBACK");
            WebTools.toJson(jsonObject, "callback", "Alipay_INVOICE");
            JSONObject jParams = new JSONObject();
            WebTools.toJson(jParams, "result", true);
            WebTools.toJson(jParams, "package_id", packageId);
            WebTools.toJson(jParams, "encrypted_uid", encryptedUid);
            WebTools.toJson(jParams, "errmsg", "");
            WebTools.toJson(jsonObject, "params", jParams);
            PLog.a(jsonObject);
            sendMessage(jsonObject);
        } else {
            receiveActionSend(intent);
        }
    }


    /**
     * Bridge object registered as Android. webToApp parses the page's JSON into a MoCallBack and
     * dispatches on optype; most replies are queued through sendMessage so the handler delivers
     * them on the main thread.
     */
    public final class JSInterface {
        /**
         * H5交互入口
         *
         * @param params
         */
        @JavascriptInterface
        public void webToApp(String params) {
            PLog.i(params);
            // Cases that need nested fields, such as params.img or the raw params map, parse the
            // same text again with org.json.
            final MoCallBack moCallBack = gson.fromJson(params, MoCallBack.class);
            String optype = moCallBack.getOptype();
            switch (optype) {
                // Returns the launch extra schemejson as a params object, "" when there was none,
                // or an error text when it is not valid JSON.
                case "GXYDBGWEAKUP":
                    JSONObject jsonObject = new JSONObject();
                    WebTools.toJson(jsonObject, "optype", "GXYDBGWEAKUP_CALLBACK");
                    WebTools.toJson(jsonObject, "callback", "GXYDBGWEAKUP");
                    try {
                        WebTools.toJson(jsonObject, "params", schemejson.isEmpty() ? "" : new JSONObject(schemejson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WebTools.toJson(jsonObject, "params", "json异常");
                    }
                    sendMessage(jsonObject);
                    break;
                // The splash is fetched only when the MD5 of its URL differs from the stored
                // imgmd5, so a new image needs a new URL; sending the same downurl twice downloads
                // once. showtime is saved whenever it is non-empty, and an empty downurl returns
                // with no reply.
                case "UPDATE_STARTPAGE":                      //下载启动图
                    if (!moCallBack.getParams().getShowtime().isEmpty()) {
                        SpUtil.putString(WebActivity.this, "showTime", moCallBack.getParams().getShowtime());
                    }
                    if (moCallBack.getParams().getDownurl().isEmpty()) {
                        return;
                    }
                    String md5 = SpUtil.getString(getAContext(), "imgmd5", "");
                    String url = moCallBack.getParams().getDownurl();
                    imgmd5 = RxEncryptTool.encryptMD5ToString(url);
                    PLog.i("图片地址----" + WebActivity.this.url);
                    if (md5.isEmpty() || !md5.equals(imgmd5)) {
                        downFile(url, "jpg", moCallBack);
                    }
                    break;
                // Downloads the package directly. On success downFile stores the updatemd5 field,
                // which holds the last getWebDownUrl value, or "" if none has arrived; with "" the
                // entry choice in handler case 0 keeps the bundled page.
                case "UPDATE_APP":                              //下载Web包
                    if (moCallBack.getParams().getDownurl().isEmpty()) {
                        return;
                    }
                    downFile(moCallBack.getParams().getDownurl(), "zip", moCallBack);
                    break;
                // params.img supplies name, uid and url, and name becomes the file name under
                // officeFile. A path cached under uid whose file still exists opens AnnexActivity
                // at once; otherwise downFile fetches the file and opens the viewer itself. The
                // dialog closes when the viewer opens or the request fails.
                case "OFFICES_LOOK":                             //在线查看
                    showDialog("正在打开...");
                    try {
                        JSONObject jParams = new JSONObject(params);
                        JSONObject jImg = jParams.optJSONObject("params").optJSONObject("img");
                        String fileType = jImg.optString("name");
                        uid = jImg.optString("uid");
                        String zxurl = jImg.optString("url");
                        filePath = SpUtil.getString(getAContext(), uid);
                        PLog.i(zxurl);
                        if (filePath.isEmpty() || !RxFileTool.isFileExists(filePath)) {
                            downFile(zxurl, fileType, moCallBack);
                        } else {
                            dismissDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", filePath);
                            bundle.putString("color", color);
                            startActivity(AnnexActivity.class, bundle);
                        }
                    } catch (JSONException e) {
                        dismissDialog();
                        e.printStackTrace();
                        moCallBack.setOptype("OFFICES_LOOK_CALLBACK");
                        moCallBack.setCallback("OFFICES_LOOK");
                        moCallBack.setParams(WebTools.getParams(false, "Json解析异常"));
                        sendMessage(moCallBack);
                    }
                    break;
                // Color.parseColor accepts forms like #1E88E5 and throws on unparsable text. The
                // success reply is queued before the colour is parsed on the UI thread. The colour
                // is also passed to AnnexActivity when documents open.
                case "CHANGENAVCOLOR_APP":                    //改变导航
                    color = moCallBack.getParams().getNavcolorhex();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            head_ly.setBackgroundColor(Color.parseColor(color));
                        }
                    });
                    moCallBack.setOptype("CHANGENAVCOLOR_APP_CALLBACK");
                    moCallBack.setCallback("CHANGENAVCOLOR_APP");
                    moCallBack.setParams(WebTools.getParams(true, ""));
                    sendMessage(moCallBack);
                    break;
                // Tells the page it runs inside the Android app by answering with content
                // androidmobile.
                case "ORG_JUD_WEBORMOBILE":                    //客户端判断
                    jsonObject = new JSONObject();
                    WebTools.toJson(jsonObject, "optype", "ORG_JUD_WEBORMOBILE_CALLBACK");
                    WebTools.toJson(jsonObject, "callback", "ORG_JUD_WEBORMOBILE");
                    JSONObject jParams = new JSONObject();
                    WebTools.toJson(jParams, "result", true);
                    WebTools.toJson(jParams, "content", "androidmobile");
                    WebTools.toJson(jParams, "errmsg", "");
                    WebTools.toJson(jsonObject, "params", jParams);
                    sendMessage(jsonObject);
                    break;
                // Without camera permission this only requests it with code 3.
                // onRequestPermissionsResult acts only on 102, so the page must ask again after
                // the grant.
                case "SCAN_LOGIN":                             //二维码扫描
                    hascamreaPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
                    if (hascamreaPermission != PackageManager.PERMISSION_GRANTED) {
                        //未授权
                        ActivityCompat.requestPermissions(getAContext(), new String[]{Manifest.permission.CAMERA}, 3);
                    } else {
                        //已授权
                        toScan(ToolsConf.Result_QrCode);
                    }
                    break;
                // Same flow as SCAN_LOGIN, with the barcode request code so onActivityResult
                // replies with the barcode callback names.
                case "SCAN_BARCODE":                               //条形码扫描
                    hascamreaPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
                    if (hascamreaPermission != PackageManager.PERMISSION_GRANTED) {
                        //未授权
                        ActivityCompat.requestPermissions(getAContext(), new String[]{Manifest.permission.CAMERA}, 3);
                    } else {
                        //已授权
                        toScan(ToolsConf.Result_TmCode);
                    }
                    break;
                // Stores the server address and customer code, then starts the update check unless
                // isRequest shows one running. No reply is sent here; the update flow answers
                // later with UPDATE_APP_CALLBACK or an error toast.
                case "UpdateUrlCustomCode":             //修改地址&&客户代码
                    PLog.i(params);
                    if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        try {
                            JSONObject jsonData = new JSONObject(params);
                            jParams = jsonData.optJSONObject("params");
                            String serverurl = jParams.optString("serverurl");
                            String customer = jParams.optString("customercode");
                            SpUtil.putString(getAContext(), "customerserver", serverurl);
                            SpUtil.putString(getAContext(), "customer", customer);
                            if (!isRequest) {
                                getIsUpdate();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isRequest = false;
                        }
                    } else {
                        showToast("存储权限未开启", 2000);
                        ActivityCompat.requestPermissions(getAContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                    break;
                // clear queues the reload on the UI thread before this reply is queued through the
                // handler.
                case "CLEAR_APP":            //WEB清除缓存
                    clear();
                    moCallBack.setOptype("CLEAR_APP_CALLBACK");
                    moCallBack.setCallback("CLEAR_APP");
                    moCallBack.setParams(WebTools.getParams(true, ""));
                    sendMessage(moCallBack);
                    break;
                // Re-reads the intent that started the activity; intents delivered later arrive
                // through onNewIntent instead.
                case "SHAREPDF":
                    receiveActionSend(getIntent());                  //PDF分享
                    break;
                // Only a file whose canonical path lies inside the external share folder is read;
                // an empty path or one outside it returns with no reply. The whole file is
                // Base64-encoded into the reply together with its name.
                case "GETSHAREPDF":
                    String pdfPath = moCallBack.getParams().getPdfpath();
                    if (pdfPath.isEmpty() || !isInsideDir(getExternalFilesDir("share"), new File(pdfPath))) {
                        return;
                    }
                    File pdfFile = new File(pdfPath);
                    String base64 = RxEncodeTool.base64Encode2String(RxFileTool.readFile2Bytes(pdfFile));
                    moCallBack.setOptype("GETSHAREPDF_CALLBACK");
                    moCallBack.setCallback("GETSHAREPDF");

                    Params paramsPdf = new Params();
                    paramsPdf.setResult(true);
                    paramsPdf.setPdfbase64(base64);
                    paramsPdf.setPdfname(pdfFile.getName());
                    paramsPdf.setErrmsg("");
                    moCallBack.setParams(paramsPdf);
                    sendMessage(moCallBack);
                    break;
                // Replies with the cached state instead of querying the network at call time.
                case "GetNetWorkState":
                    moCallBack.setOptype("GetNetWorkState_CALLBACK");
                    moCallBack.setCallback("GetNetWorkState");

                    jsonObject = new JSONObject();
                    WebTools.toJson(jsonObject, "optype", "GetNetWorkState_CALLBACK");
                    WebTools.toJson(jsonObject, "callback", "GetNetWorkState");
                    jParams = new JSONObject();
                    WebTools.toJson(jParams, "result", true);
                    WebTools.toJson(jParams, "networkstate", state);
                    WebTools.toJson(jParams, "errmsg", "");
                    WebTools.toJson(jsonObject, "params", jParams);
                    sendMessage(jsonObject);
                    break;
                // Here result is the number 1 rather than true; the push token comes from
                // AppTools.RegId.
                case "APNSMESSAGE":                          //推送参数
                    jsonObject = new JSONObject();
                    WebTools.toJson(jsonObject, "optype", "APNSMESSAGE_CALLBACK");
                    WebTools.toJson(jsonObject, "callback", "APNSMESSAGE");
                    jParams = new JSONObject();
                    WebTools.toJson(jParams, "result", 1);
                    WebTools.toJson(jParams, "pushdevicetoken", AppTools.RegId);
                    WebTools.toJson(jParams, "phonefactory", Build.BRAND.toLowerCase());
                    WebTools.toJson(jParams, "phonemodel", Build.MODEL);
                    WebTools.toJson(jsonObject, "params", jParams);
                    sendMessage(jsonObject);
                    PLog.i(jsonObject);
                    break;
                // downurl carries a local path here. It is deleted only if it lies inside
                // officeFile; because of &&, a path outside is never deleted and the reply reports
                // false.
                case "DeleteFile":               //删除本地文件
                    if (moCallBack.getParams().getDownurl().isEmpty()) {
                        return;
                    }
                    boolean delete = isInsideDir(getExternalFilesDir("officeFile"), new File(moCallBack.getParams().getDownurl()))
                            && RxFileTool.deleteFile(moCallBack.getParams().getDownurl());
                    moCallBack.setOptype("DeleteFile_CALLBACK");
                    moCallBack.setCallback("DeleteFile");
                    moCallBack.setParams(WebTools.getParams(delete, ""));
                    sendMessage(moCallBack);
                    break;
                case "SELECTIMAGE":
                    JSONObject jsonFw = new JSONObject();
                    WebTools.toJson(jsonFw, "mode", "1");
                    PhotoSDkApi.init(WebActivity.this).startCamera(jsonFw, new PhotoSDkApi.SiitCollectCallBack() {
                        @Override
                        public void collectBackMsg(String content) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = new JSONArray();
                            List<PhotoModel> photoModelList = gson.fromJson(content, new TypeToken<List<PhotoModel>>() {
                            }.getType());
                            for (int i = 0; i < photoModelList.size(); i++) {
                                File file = new File(photoModelList.get(i).getImgpath());
                                PLog.a(file.getName());
                                jsonArray.put("./image/" + file.getName());
                            }
                            JSONObject jsonObject = new JSONObject();
                            WebTools.toJson(jsonObject, "optype", "SELECTIMAGE_CALLBACK");
                            WebTools.toJson(jsonObject, "callback", "SELECTIMAGE");
                            JSONObject jParams = new JSONObject();
                            WebTools.toJson(jParams, "result", true);
                            WebTools.toJson(jParams, "content", jsonArray);
                            WebTools.toJson(jParams, "errmsg", "");
                            WebTools.toJson(jsonObject, "params", jParams);
                            PLog.i(jsonObject.toString());
                            sendMessage(jsonObject);
                        }
                    });
                    break;
                // ./image/a.jpg maps to <external>/www/image/a.jpg. The background task checks
                // that the file exists and that its canonical path stays inside www/image.
                // ./image/../x resolves outside, so it yields empty content and the file-missing
                // message; file2Base64 runs first, but its output is discarded when the check
                // fails. result stays true either way.
                case "SELECTIMAGEBASE64":
                    try {
                        JSONObject jsonData = new JSONObject(params);
                        JSONObject jsonParams = jsonData.optJSONObject("params");
                        fileurl = jsonParams.optString("fileurl");
                        fileurl = fileurl.replace("./image/", "");
                        fileurl = getExternalFilesDir("/www/image/").getPath() + File.separator + fileurl;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TaskScheduler.execute(new Task<String>() {
                        @Override
                        public String doInBackground() throws InterruptedException, IOException {
                            boolean isexist = RxFileTool.isFileExists(fileurl) && isInsideDir(getExternalFilesDir("/www/image/"), new File(fileurl));
                            String imagebase = RxFileTool.file2Base64(fileurl);
                            if (!isexist) {
                                imagebase = "";
                            }
                            return imagebase;
                        }

                        @Override
                        public void onSuccess(String result) {
                            JSONObject jsonObject = new JSONObject();
                            WebTools.toJson(jsonObject, "optype", "SELECTIMAGEBASE64_CALLBACK");
                            WebTools.toJson(jsonObject, "callback", "SELECTIMAGEBASE64");
                            JSONObject jParams = new JSONObject();
                            WebTools.toJson(jParams, "result", true);
                            WebTools.toJson(jParams, "content", result);
                            WebTools.toJson(jParams, "errmsg", result.isEmpty() ? "文件不存在！" : "");
                            WebTools.toJson(jsonObject, "params", jParams);
                            sendMessage(jsonObject);
                        }
                    });
                    break;
                // Each params entry is converted to a string and posted as a form to the fixed
                // update endpoint. A JSON response comes back as params with result 1 added; a
                // non-JSON response is sent without params. Exceptions while building the request
                // are swallowed and no reply is sent.
                case "INVOKE_SERVICE":
                    try {
                        JSONObject jsonData = new JSONObject(params);
                        JSONObject json = jsonData.optJSONObject("params");
                        PLog.i(json);
                        Map<String, String> paramsMap = new HashMap<>();
                        Iterator it = json.keys();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            paramsMap.put(key, json.get(key).toString());
                        }
                        PostFormBuilder formBuilder = OkHttpUtils.post().url("http://office-portal.example/SiitAppConfig/yun/update/checkAppUpdate.do");
                        formBuilder.params(paramsMap).build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                PLog.i(e.toString());
                                moCallBack.setOptype("INVOKE_SERVICE_CALLBACK");
                                moCallBack.setCallback("INVOKE_SERVICE");
                                moCallBack.setParams(WebTools.getParams(false, e.toString()));
                                sendMessage(moCallBack);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                PLog.i(response);
                                JSONObject jsonObject = new JSONObject();
                                WebTools.toJson(jsonObject, "optype", "INVOKE_SERVICE_CALLBACK");
                                WebTools.toJson(jsonObject, "callback", "INVOKE_SERVICE");
                                try {
                                    JSONObject jsonObjects = new JSONObject(response);
                                    WebTools.toJson(jsonObject, "params", jsonObjects.put("result", 1));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                sendMessage(jsonObject);
                            }
                        });
                    } catch (Exception e) {
                        e.toString();
                    }
                    break;
                // The access token is stored on WXEntryActivity before wxSend; the chosen invoices
                // come back through webObserver as WeChat_INVOICE_CALLBACK.
                case "WeChat_INVOICE":                 //微信发票
                    PLog.i(params);
                    try {
                        JSONObject jsonData = new JSONObject(params);
                        JSONObject json = jsonData.optJSONObject("params");
                        WXEntryActivity.access_token = json.optString("access_token");
                        wxSend();
                    } catch (JSONException e) {
                        showToast(e.toString(), 2000);
                        e.printStackTrace();
                    }
                    break;
                // Missing fields become "" through optString; the outcome returns later through
                // onNewIntent.
                case "Alipay_INVOICE":                 //支付宝发票
                    PLog.i(params);
                    try {
                        JSONObject jsonData = new JSONObject(params);
                        JSONObject json = jsonData.optJSONObject("params");
                        String isv_token = json.optString("isv_token");
                        String serial_no = json.optString("serial_no");
                        alipay(isv_token, serial_no);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Replies with the app version and IMEI by calling callBackMsg directly, which
                // posts to the WebView itself.
                case "ISGXZNBG":
                    moCallBack.setOptype("ISGXZNBG_CALLBACK");
                    moCallBack.setCallback("ISGXZNBG");
                    Params params2 = new Params();
                    params2.setResult(true);
                    params2.setAppversion(AppTools.getAppVersion(WebActivity.this));
                    params2.setPhoneuuid(AppTools.getIMEI(WebActivity.this));
                    moCallBack.setParams(params2);
                    callBackMsg(moCallBack);
                    break;
                // ip, port and alias are RSA-decrypted before use. A missing field or failed
                // decryption lands in the catch and reports the connection-failed message;
                // otherwise ipCheck replies from its own thread.
                case "ADD_CABINET":
                    try {
                        JSONObject jsonData = new JSONObject(params);
                        JSONObject json = jsonData.optJSONObject("params");
                        String ip = RxEncryptTool.RSADecrypt(json.getString("ip"));
                        String port = RxEncryptTool.RSADecrypt(json.getString("port"));
                        String alias = RxEncryptTool.RSADecrypt(json.getString("alias"));
                        ipCheck(ip, port, alias);
                        PLog.i(ip + port + alias + "  ");
                    } catch (Exception e) {
                        e.printStackTrace();
                        moCallBack.setOptype("ADD_CABINET_CALLBACK");
                        moCallBack.setCallback("ADD_CABINET");
                        moCallBack.setParams(WebTools.getParams(false, "无法连接设备网络"));
                        sendMessage(moCallBack);
                    }
                    break;
            }
        }
    }

    private void wxSend() {
        // Unix time in seconds serves as both timestamp and nonce. The TreeMap keeps keys in
        // natural order (app_id, card_type, nonce_str, time_stamp) for WebTools.createSign. The
        // request is sent only if checkArgs accepts it.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
        req.appId = "WECHAT_APP_ID_PLACEHOLDER";
        req.timeStamp = time;
        req.cardType = "INVOICE";
        req.nonceStr = time;
        req.signType = "SHA1";
        req.locationId = "";
        req.cardId = "";
        //签名列表 签名
        SortedMap<Object, Object> parameters = new TreeMap<>();
        parameters.put("app_id", req.appId);
        parameters.put("nonce_str", req.nonceStr);                         //随机字符串
        parameters.put("card_type", req.cardType);
        parameters.put("time_stamp", req.timeStamp);
        req.cardSign = WebTools.createSign(parameters, true);
        req.canMultiSelect = "1";
        if (req.checkArgs()) {
            api.sendReq(req);
        }
    }


    private void alipay(String token, String serial_no) {
        // The invoice page's query is nested inside the page parameter, so its = and & are written
        // as %3D and %26; token and serial_no are inserted as given. When no installed app handles
        // the scheme, queryIntentActivities is empty and a toast asks the user to install Alipay.
        String schema = "alipays://platformapi/startapp?appId=ALIPAY_APP_ID_PLACEHOLDER&ap_framework_sceneId=1300&thirdPartSchema=gxydbweb://&page=pages/select-invoice-bill/index?isv_app_code%3DISV_APP_CODE_PLACEHOLDER%26isv_token%3D" + token + "%26isv_serial_no%3D" + serial_no + "%26source%3Deinvoice%26channel%3Dreim_helper";
        PLog.i(schema);
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
        PLog.i(resolves.size());
        if (resolves.isEmpty()) {
            showToast("请先下载安装支付宝APP", 4000);
        } else {
            startActivity(intent);
        }
    }

    /**
     * APP交互
     *
     * @param obj
     */
    private void sendMessage(MoCallBack obj) {
        // what 1 marks a MoCallBack, which handleMessage passes to callBackMsg; this lets OkHttp
        // and bridge threads reach the page through the main thread.
        Message msg = new Message();
        msg.obj = obj;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * APP交互（JsonObject）
     *
     * @param jsonObject
     */
    private void sendMessage(JSONObject jsonObject) {
        // what 2 marks a JSONObject reply for the JSONObject overload of callBackMsg.
        Message msg = new Message();
        msg.obj = jsonObject;
        msg.what = 2;
        handler.sendMessage(msg);
    }


    /**
     * Sends a control code with a string: -1 for an error toast, -2 for a forced logout with a
     * count, 6 for an APK URL. These share the what space with 1 and 2, so a new code must avoid
     * the existing values.
     */
    private void sendMessage(int type, String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = type;
        handler.sendMessage(msg);
    }

    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper and every case runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    MoCallBack callBack = (MoCallBack) message.obj;
                    callBackMsg(callBack);
                    break;
                case 2:
                    JSONObject jsonObject = (JSONObject) message.obj;
                    callBackMsg(jsonObject);
                    break;
                // Sent after a successful unzip: the entry page is chosen again and is now the
                // external index.html if the hash was stored. It is loaded with history cleared
                // before and after, and the update cycle ends.
                case 0:
                    PLog.i(url);
                    dismissDialog();
                    TopWindowUtils.dismiss();
                    if (SpUtil.getString(getAContext(), "updatemd5").isEmpty() || !RxFileTool.isFileExists(fileLoad + File.separator + htmlname)) {
                        url = "file:android_asset/www/" + htmlname;
                    } else {
                        url = "file://" + fileLoad + File.separator + htmlname;
                    }
                    webView.clearHistory();
                    webView.loadUrl(url);
                    webView.clearHistory();
                    isRequest = false;
                    break;
                // Refreshes the cached network state that GetNetWorkState reports.
                case 3:
                    state = "" + AppTools.getNetWorkState(getAContext());
                    break;
                // Shows TopWindowUtils with the given text; while it is shown, onBackPressed
                // ignores back.
                case 4:
                    String msg = (String) message.obj;
                    TopWindowUtils.show(getAContext(), msg);
                    break;
                // Ends a failed or finished request: closes the dialog and top window and clears
                // isRequest.
                case 5:
                    dismissDialog();
                    isRequest = false;
                    TopWindowUtils.dismiss();
                    break;
                // Prompts for an APK update only when at least 24 hours (86,400,000 ms) have
                // passed since expirationTime. With no stored time the default 0 makes the gap
                // huge and the prompt shows; declining at 09:00 keeps it hidden until 09:00 the
                // next day.
                case 6:
                    String downurl = (String) message.obj;
                    long expiration = SpUtil.getLong(getAContext(), "expirationTime", 0);
                    long nextTime = System.currentTimeMillis() - expiration;
                    PLog.i(nextTime);
                    if (nextTime >= 86400000) {
                        showUpdateTips(downurl);
                    }
                    break;
                // Shows the error text, then reuses case 5 to close dialogs and clear isRequest.
                case -1:
                    String str = (String) message.obj;
                    showToast(str, 2000);
                    handler.sendEmptyMessage(5);
                    break;
                // Sent by checkPhone when the server rejects the device. Login data is blanked in
                // localStorage and preferences, and the entry page reloads with
                // ?totalcount=<count>, a route onPageFinished treats like the index. History is
                // cleared 500 ms later.
                case -2:
                    evaluateJs("javascript:localStorage.setItem('pwd','');");
                    evaluateJs("javascript:localStorage.setItem('username','');");
                    evaluateJs("javascript:localStorage.setItem('token','');");
                    SpUtil.putString(getAContext(), "customer", "");
                    SpUtil.putString(getAContext(), "username", "");
                    SpUtil.putString(getAContext(), "usertoken", "");
                    String totcount = (String) message.obj;
                    PLog.i(url + "?totalcount=" + totcount);
                    webView.loadUrl(url + "?totalcount=" + totcount);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    }, 500);
                    break;
            }
        }
    };

    private void getPhoneId() {
        // Below API 30 a file at ToolsConf.Down_PATH holds the id. When it is missing it is
        // created and filled by writePhoneid; when present, a value longer than 10 characters
        // replaces a differing stored phoneid. A StringIndexOutOfBoundsException while reading
        // rewrites the file. From API 30 only preferences are used, and a new id is the MD5 of the
        // IMEI (or a random UUID) plus Build.FINGERPRINT.
        if (Build.VERSION.SDK_INT < 30) {
            boolean isExits = RxFileTool.isFileExists(ToolsConf.Down_PATH);
            if (!isExits) {
                RxFileTool.createOrExistsFile(ToolsConf.Down_PATH);
                writePhoneid();
            } else {
                String bId = "";
                try {
                    bId = RxFileTool.readFile2String(ToolsConf.Down_PATH, "utf-8");
                } catch (java.lang.StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    writePhoneid();
                }
                if (!bId.isEmpty() && bId.length() > 10) {
                    if (!bId.equals(phoneid)) {
                        phoneid = bId;
                        SpUtil.putString(WebActivity.this, "phoneid", phoneid);
                    }
                }
            }
        } else {
            if (phoneid.isEmpty()) {
                phoneid = AppTools.getIMEI(this);
                if (phoneid == null || phoneid.isEmpty()) {
                    phoneid = UUID.randomUUID().toString();
                }
                phoneid = RxEncryptTool.encryptMD5ToString(phoneid + Build.FINGERPRINT);
                SpUtil.putString(this, "phoneid", phoneid);
                PLog.i(phoneid + " 第一次写入的phoneID");
            } else {
                PLog.i(phoneid + " 读取写入的phoneID");
            }
        }
    }

    /**
     * 扫描
     */
    private void toScan(int scanType) {
        // The pre-increment lets only the first request since onResume start the scanner; a double
        // tap makes qrClickNum 2 and the second tap is ignored. The result returns to
        // onActivityResult under scanType.
        if (++qrClickNum == 1) {
            ScanUtil.startScan(this, scanType, null);
        }
    }


    /**
     * 文件下载||获取Zip包||启动图图片包
     *
     * @param downUrl
     * @param type
     */
    private String downFile(String downUrl, String type, final MoCallBack moCallBack) {
        // type picks both the callback names and the handling: "zip" is the web package, "jpg" the
        // splash image, and any other value is a file name under officeFile opened in
        // AnnexActivity. The returned filePath is the field's value at call time, since the
        // download finishes later on an OkHttp thread.
        PLog.i(downUrl);
        if (type.equals("zip")) {
            moCallBack.setOptype("UPDATE_APP_CALLBACK");
            moCallBack.setCallback("UPDATE_APP");
        } else if (type.equals("jpg")) {
            moCallBack.setOptype("UPDATE_STARTPAGE_CALLBACK");
            moCallBack.setCallback("UPDATE_STARTPAGE");
        } else {
            moCallBack.setOptype("OFFICES_LOOK_CALLBACK");
            moCallBack.setCallback("OFFICES_LOOK");
        }
        // Uses the TLS settings from HttpsUtils with 60-second connect, read and write timeouts.
        X509TrustManager xtm = HttpsUtils.getX509TrustManager();
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(HttpsUtils.getSocketFactory(xtm))
                .hostnameVerifier(HttpsUtils.getHostnameVerifier())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder().url(downUrl).build();
        client.newCall(request).enqueue(new Callback() {
            // A network failure reports the error text and sends 5 to close dialogs and clear
            // isRequest.
            @Override
            public void onFailure(Call call, IOException e) {
                moCallBack.setParams(WebTools.getParams(false, "下载失败" + e.toString()));
                sendMessage(moCallBack);
                handler.sendEmptyMessage(5);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // A missing body only clears isRequest; no reply reaches the page.
                if (responseBody == null) {
                    isRequest = false;
                    return;
                }
                InputStream inputStream = responseBody.byteStream();
                // The image is decoded and re-encoded as JPEG at quality 100 into image/start.jpg.
                // A stream that does not decode leaves bitmap null; the resulting exception is
                // caught and reported as a splash parse error.
                if (type.equals("jpg")) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        File file = new File(getExternalFilesDir("image") + File.separator + imgname);
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        SpUtil.putString(getAContext(), "imgmd5", imgmd5);
                        fos.flush();
                        fos.close();
                        moCallBack.setParams(WebTools.getParams(true, ""));
                        sendMessage(moCallBack);
                    } catch (Exception e) {
                        e.printStackTrace();
                        moCallBack.setParams(WebTools.getParams(false, "启动图片解析错误" + e.toString()));
                        sendMessage(moCallBack);
                    }
                } else if (type.equals("zip")) {
                    // The archive is saved with its content length, then extracted into the
                    // external files root, so index.html ends up under fileLoad only if the
                    // archive has a top-level www folder. The hash is stored before message 0 is
                    // sent, because case 0 checks updatemd5 to pick the page.
                    try {
                        long total = response.body().contentLength();
                        RxZipTool.saveZip(inputStream, filesDir, total, handler);
                        boolean isunzip = RxZipTool.unzipFile(filesDir, getExternalFilesDir("").getPath());
                        PLog.i(filesDir + " MD5 " + updatemd5 + "  " + isunzip);
                        if (isunzip) {
                            SpUtil.putString(getAContext(), "updatemd5", updatemd5);
                            handler.sendEmptyMessage(0);
                            moCallBack.setParams(WebTools.getParams(true, ""));
                            sendMessage(moCallBack);
                        } else {
                            moCallBack.setParams(WebTools.getParams(false, "更新包解析错误"));
                            sendMessage(moCallBack);
                            handler.sendEmptyMessage(5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        moCallBack.setParams(WebTools.getParams(false, "更新包解析错误" + e.toString()));
                        sendMessage(moCallBack);
                        handler.sendEmptyMessage(5);
                    }
                } else {
                    // The canonical-path check rejects names that leave officeFile, such as
                    // ../x.pdf, and reports failure. Otherwise the file is saved, its path is
                    // recorded under the uid key for reuse by OFFICES_LOOK, and the viewer opens.
                    String officeDir = String.valueOf(getExternalFilesDir("officeFile"));
                    String targetPath = officeDir + File.separator + type;
                    if (!isInsideDir(new File(officeDir), new File(targetPath))) {
                        dismissDialog();
                        moCallBack.setParams(WebTools.getParams(false, "下载失败"));
                        sendMessage(moCallBack);
                        return;
                    }
                    filePath = targetPath;
                    RxFileTool.saveFile(inputStream, filePath);
                    SpUtil.putString(getAContext(), uid, filePath);
                    dismissDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", filePath);
                    bundle.putString("color", color);
                    startActivity(AnnexActivity.class, bundle);
                }
            }
        });
        return filePath;
    }


    /**
     * Compares canonical paths, which resolve .. and symbolic links. The appended separator stops
     * a sibling such as officeFile2 from matching officeFile, and also makes the directory itself
     * count as outside. Any IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * With RESULT_OK, a data URI is passed as a one-element array and an intent without one
     * answers null; with no intent, the imageUri argument is used. Any other result code answers
     * null.
     */
    private void send(int resultCode, Intent data, ValueCallback<Uri[]> mUploadMessage, Uri imageUri) {   //图片
        Uri[] uris = null;
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    uris = new Uri[]{result};
                    for (Uri uri : uris) {
                    }
                    mUploadMessage.onReceiveValue(uris);
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
            } else {
                uris = new Uri[]{imageUri};
                mUploadMessage.onReceiveValue(uris);
            }
        } else {
            mUploadMessage.onReceiveValue(null);
        }
    }


    private void getIsUpdate() {
        // First step of the update: isRequest is set before the request so callers wait. The
        // ticket is the upper-case MD5 of time, customer, server, app version and a fixed suffix.
        // On status 1, data.checkurl goes to getWebDownUrl; otherwise errorMessage reaches the -1
        // toast, which also clears isRequest.
        isRequest = true;
        String time = RxDataTool.getBjTime();
        String customer = SpUtil.getString(this, "customer");
        String customerserver = SpUtil.getString(this, "customerserver");
        String appversion = AppTools.getAppVersion(this);
        String ticket = RxEncryptTool.encryptMD5ToString(time + customer + customerserver + appversion + "TICKET_SALT_PLACEHOLDER").toUpperCase();
        FormBody body = new FormBody.Builder()
                .add("time", time)
                .add("customer", customer)
                .add("customerserver", customerserver)
                .add("appversion", appversion)
                .add("phonetype", "android")
                .add("ticket", ticket)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://config.office-portal.example/SiitAppConfig/yun/update/queryUpdatePath.do")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(-1, "请求失败" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    isRequest = false;
                    return;
                }
                try {
                    String str = responseBody.string();
                    PLog.i(str);
                    JSONObject jsonObject = new JSONObject(str);
                    String status = jsonObject.optString("status");
                    String errtip = jsonObject.optString("errorMessage");
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String checkurl = data.optString("checkurl");
                        getWebDownUrl(customer, checkurl);
                    } else {
                        sendMessage(-1, errtip);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isRequest = false;
                }
            }
        });
    }


    private void getWebDownUrl(String customer, String url) {
        // Second step: queries checkurl with the phone id, customer, webversion 1 and app version;
        // the url parameter hides the field of the same name. A reply without data reports
        // iswebpackageupdate 0, with an error toast unless the message contains 不需要更新 ("no update
        // needed").
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url + "?phoneuuid=" + phoneid + "&siitappversion=&customer=" + customer + "&webversion=1&appversion=" + AppTools.getAppVersion(getAContext()))
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(-1, "请求失败" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    isRequest = false;
                    return;
                }
                try {
                    String str = responseBody.string();
                    PLog.d("onResponse: " + str);
                    JSONObject jsonObject = new JSONObject(str);
                    String status = jsonObject.optString("status");
                    String errMessage = jsonObject.optString("errorMessage");
                    if (!jsonObject.has("data")) {
                        isRequest = false;
                        JSONObject object = new JSONObject();
                        WebTools.toJson(object, "optype", "UPDATE_APP_CALLBACK");
                        WebTools.toJson(object, "callback", "UPDATE_APP");
                        JSONObject jParams = new JSONObject();
                        WebTools.toJson(jParams, "result", true);
                        WebTools.toJson(jParams, "iswebpackageupdate", "0");         //不更新
                        WebTools.toJson(jParams, "errmsg", "");
                        WebTools.toJson(object, "params", jParams);
                        sendMessage(object);
                        if (!errMessage.isEmpty() && !errMessage.contains("不需要更新")) {
                            sendMessage(-1, errMessage);
                        }
                        return;
                    }
                    // updatemd5 is kept in the field so downFile can store it after unzipping; the
                    // package is downloaded only when this hash differs from the stored one.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String startpageurl = data.optString("startpageurl");
                    String downurl = data.optString("webdownurl");
                    String remark = data.optString("updateremark");
                    updatemd5 = data.optString("updatemd5");
                    String md5 = SpUtil.getString(getAContext(), "updatemd5");
                    if (status.equals("1")) {
                        String webDowUrl = "";
                        // Without allwebdownurl the address is derived from the check URL:
                        // .../queryNewUpdate.do becomes .../downFile.do?path=<webdownurl>.
                        if (data.has("allwebdownurl")) {
                            webDowUrl = data.optString("allwebdownurl");
                        } else {
                            webDowUrl = url.replace("queryNewUpdate.do", "downFile.do") + "?path=" + downurl;
                        }
                        PLog.i(md5 + webDowUrl);
                        if (!md5.equals(updatemd5)) {
                            downFile(webDowUrl, "zip", new MoCallBack());
                        } else {
                            JSONObject object = new JSONObject();
                            isRequest = false;
                            WebTools.toJson(object, "optype", "UPDATE_APP_CALLBACK");
                            WebTools.toJson(object, "callback", "UPDATE_APP");
                            JSONObject jParams = new JSONObject();
                            WebTools.toJson(jParams, "result", true);
                            WebTools.toJson(jParams, "iswebpackageupdate", "0");         //不更新
                            WebTools.toJson(jParams, "errmsg", "");
                            WebTools.toJson(object, "params", jParams);
                            sendMessage(object);
                        }
                    } else {
                        sendMessage(-1, errMessage);
                    }
                } catch (JSONException e) {
                    sendMessage(-1, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkPhone(String uuid, String useraccount, String customer, String remark) {
        // Reports this device and account to the phone-check service. The ticket is the MD5 of
        // time, uuid, account and a fixed key. The JSON body is AES-encrypted and sent as hex in
        // params, and the hex reply is decrypted with the same key. Only result "0" acts, sending
        // -2 with totalcount to force a logout; failures are only logged.
        String time = RxDataTool.getBjTime();
        String key = "CHECK_KEY_PLACEHOLDER";
        String ticket = RxEncryptTool.encryptMD5ToString(time + uuid + useraccount + key);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("ticket", ticket);
            jsonObject.put("useraccount", useraccount);
            jsonObject.put("customercode", customer);
            jsonObject.put("siituserphoneid", uuid);
            jsonObject.put("phoneremark", remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pass = "AES_KEY_PLACEHOLDER";
        byte[] jm = RxEncryptTool.Aesencode(jsonObject.toString().getBytes(), pass.getBytes());
        PLog.i(jsonObject.toString());
        FormBody body = new FormBody.Builder()
                .add("params", RxEncryptTool.toHex(jm))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://config.office-portal.example/SiitAppConfig/customer/newCheckPhoneUsed.do")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return;
                }
                try {
                    String str = responseBody.string();
                    PLog.i(str);
                    byte[] b = RxEncryptTool.toByte(str);
                    b = RxEncryptTool.Aesdencode(b, pass.getBytes("UTF-8"));
                    String str1 = new String(b, "utf-8");
                    PLog.i(str1);
                    JSONObject jsonObject = new JSONObject(str1);
                    String result = jsonObject.optString("result");
                    String errmsg = jsonObject.optString("errmsg");
                    String totalcount = jsonObject.optString("totalcount");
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
     * 创建随机值
     */
    private void writePhoneid() {
        // An existing id is written to the shared file; otherwise one is created as MD5 of the
        // IMEI (or a random UUID) plus Build.FINGERPRINT and saved to both preferences and the
        // file.
        if (!phoneid.isEmpty()) {
            boolean isWrite = RxFileTool.writeFileFromString(ToolsConf.Down_PATH, phoneid, false);
            PLog.i(phoneid + "  写入存储的phoneID" + isWrite);
        } else {
            phoneid = AppTools.getIMEI(this);
            if (phoneid == null || phoneid.isEmpty()) {
                phoneid = UUID.randomUUID().toString();
            }
            phoneid = RxEncryptTool.encryptMD5ToString(phoneid + Build.FINGERPRINT);
            SpUtil.putString(this, "phoneid", phoneid);
            RxFileTool.writeFileFromString(ToolsConf.Down_PATH, phoneid, false);
            PLog.i(phoneid + " 第一次写入的phoneID");
        }
    }

    /**
     * js执行
     *
     * @param js
     */
    private void evaluateJs(String js) {
        // Runs script and ignores its result; used to blank localStorage entries.
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Only request code 102 is handled, rereading the phone id when granted; the storage (2) and
     * camera (3) requests made elsewhere in this class get no follow-up here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPhoneId();
            }
        }
    }

    /**
     * Checks for a new APK by posting version name, version code, customer and package name.
     * Status 1 with downurl sends message 6, which applies the 24-hour limit before prompting;
     * failures are only logged.
     */
    private void updateApp() {
        String appversion = "", appverisonnum = "";
        try {
            appversion = AppTools.getVersionName(this);
            appverisonnum = String.valueOf(AppTools.getVersionCode(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String customercode = SpUtil.getString(this, "customer");
        FormBody body = new FormBody.Builder()
                .add("appversion", appversion)
                .add("appverisonnum", appverisonnum)
                .add("customercode", customercode)
                .add("packagename", "com.nornenix.mobileoffice")
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://office-portal.example/SiitAppConfig/yun/update/checkAppUpdate.do")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PLog.i(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String str = responseBody.string();
                PLog.i(str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String status = jsonObject.optString("status");
                    String errmsg = jsonObject.optString("errorMessage");
                    if (status.equals("1")) {
                        if (jsonObject.has("downurl")) {
                            sendMessage(6, jsonObject.optString("downurl"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * XUpdate is configured on each call with silent install and the OkHttp service, then
     * downloads into the ApkFile folder. Progress is a fraction, so 0.437 shows as 44. Completion
     * starts the installer and an error closes the dialog; both record expirationTime, so the
     * prompt waits another 24 hours.
     */
    private void downApk(String url) {
        XUpdate.get()
                .supportSilentInstall(true)
                .setIUpdateHttpService(new OKHttpUpdateHttpService())
                .init(getApplication());
        XUpdate.newBuild(this)
                .apkCacheDir(getExternalFilesDir("ApkFile").getPath())
                .build()
                .download(url, new OnFileDownloadListener() {
                    @Override
                    public void onStart() {
                        ProgressDialogUtils.showHorizontalProgressDialog(getAContext(), "下载进度", false);
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        ProgressDialogUtils.setProgress(Math.round(progress * 100));
                    }

                    @Override
                    public boolean onCompleted(File file) {
                        PLog.i(file.getAbsolutePath());
                        ProgressDialogUtils.cancel();
                        _XUpdate.startInstallApk(getAContext(), file);
                        long curent = System.currentTimeMillis();
                        SpUtil.putLong(getAContext(), "expirationTime", curent);
                        return false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ProgressDialogUtils.cancel();
                        long curent = System.currentTimeMillis();
                        SpUtil.putLong(getAContext(), "expirationTime", curent);
                    }
                });
    }

    /**
     * An empty url shows nothing. The dialog cannot be dismissed without a choice: update starts
     * downApk, later records the time for the 24-hour limit.
     */
    private void showUpdateTips(String url) {
        if (url.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getAContext())
                .setTitle("更新提示")
                .setMessage("应用有新的版本可以更新，是否现在更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downApk(url);
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        long curent = System.currentTimeMillis();
                        SpUtil.putLong(getAContext(), "expirationTime", curent);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }


    private void ipCheck(String ip, String port, String alias) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MoCallBack backData = new MoCallBack();
                URL url = null;
                try {
                    url = new URL("http://" + ip + ":" + port);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    int res = conn.getResponseCode();
                    if (res == HttpURLConnection.HTTP_OK) {
                        PLog.i("网络正常");
                        backData.setOptype("ADD_CABINET_CALLBACK");
                        backData.setCallback("ADD_CABINET");
                        backData.setParams(WebTools.getParams(true, ""));
                        sendMessage(backData);
                    } else {
                        backData.setOptype("ADD_CABINET_CALLBACK");
                        backData.setCallback("ADD_CABINET");
                        backData.setParams(WebTools.getParams(false, "无法连接设备网络"));
                        sendMessage(backData);
                        PLog.i("网络异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    backData.setOptype("ADD_CABINET_CALLBACK");
                    backData.setCallback("ADD_CABINET");
                    backData.setParams(WebTools.getParams(false, "无法连接设备网络"));
                    sendMessage(backData);
                    PLog.i("网络异常" + e.toString());
                }
            }
        }).start();
    }

    /**
     * Total time and interval are both 10 s. onFinish restarts the timer, so it keeps refreshing
     * state until onDestroy cancels and nulls it.
     */
    CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 10 * 1000) {
        @Override
        public void onTick(long l) {
            state = "" + AppTools.getNetWorkState(getAContext());
        }

        @Override
        public void onFinish() {
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        }
    };


    /**
     * 观察者
     */
    private SiitWebObserver webObserver = new SiitWebObserver() {
        @Override
        public void update(int type, String paramMap) {
            switch (type) {
                case ToolsConf.SiitwxInvoice:          //微信发票
                    try {
                        RxFileTool.saveFileUTF8(getExternalFilesDir("root") + File.separator + "weixin.txt", "\nupdate-----" + paramMap, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObject = new JSONObject();
                    WebTools.toJson(jsonObject, "optype", "WeChat_INVOICE_CALLBACK");
                    WebTools.toJson(jsonObject, "callback", "WeChat_INVOICE");
                    JSONObject jParams = new JSONObject();
                    WebTools.toJson(jParams, "result", true);
                    try {
                        WebTools.toJson(jParams, "content", new JSONObject(paramMap));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WebTools.toJson(jParams, "content", paramMap);
                    }
                    WebTools.toJson(jParams, "errmsg", "");
                    WebTools.toJson(jsonObject, "params", jParams);
                    PLog.a(jsonObject);
                    sendMessage(jsonObject);
                    break;
            }
        }
    };
}
