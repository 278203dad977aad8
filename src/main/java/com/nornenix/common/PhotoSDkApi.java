/*
 * Validates JSON start parameters from a host app and either launches the camera, file-list,
 * image-list or image-viewer activities with a SiitConfigModel, or runs submit, delete and
 * cache-clearing calls against the customer's server. Most entry points first pass through
 * detecTion, which stores the caller's callback and checks storage permission. They then resolve
 * the server address from the JSON, from SpUtil storage keyed by customer code, or through getUrl,
 * which re-invokes the same entry point once the address has been fetched. Requests go out through
 * OkHttp asynchronously, and results return to the host through the stored callbacks. The static
 * context, the callbacks and the serverurl field are shared by every call, and mContext is set
 * only when init first builds the instance.
 */
package com.nornenix.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nornenix.common.activity.SiitActivityCamera;
import com.nornenix.common.activity.SiitActivityFileList;
import com.nornenix.common.activity.SiitActivityImgList;
import com.nornenix.common.activity.SiitActivityShowImg;
import com.nornenix.common.activity.tp.SiitActivityTpImgList;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.RxDataTool;
import com.nornenix.common.tools.RxEncodeTool;
import com.nornenix.common.tools.RxEncryptTool;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.RxZipTool;
import com.nornenix.common.tools.SpUtil;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.common.tools.ocr.SiitOCRTxt;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSDkApi {
    public static boolean bInited = false;
    /**
     * Last server address read from storage or received by getUrl; overwritten by each getUrl call
     * and by EditTakePhoto, and written from OkHttp worker threads.
     */
    private String serverurl = "";
    /**
     * volatile so that the double-checked locking in init never hands out a partly constructed
     * instance to another thread.
     */
    private volatile static PhotoSDkApi instans;
    /**
     * Application context taken from the first init call; it is static, so later init calls with
     * other contexts do not change it.
     */
    public static Context mContext;
    /**
     * Receives the results of the photo and edit flows through setStartSDKResult; replaced
     * whenever detecTion or EditTakePhoto is given a non-null callback.
     */
    public StartSDKCallBack startSDKCallBack;
    /**
     * Receives messages from the collect flows through setCollectCallBack; replaced whenever
     * detecTion is given a non-null collect callback.
     */
    public SiitCollectCallBack CollectCallBack;

    /**
     * Keeping the application context rather than the passed one means a static field never holds
     * on to an Activity.
     */
    private PhotoSDkApi(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the check
     * inside the lock stops two threads from both building an instance. Every call returns the
     * same object, and the context of any call after the first is ignored.
     */
    public static PhotoSDkApi init(Context context) {
        if (instans == null) {
            synchronized (PhotoSDkApi.class) {
                if (instans == null) {
                    instans = new PhotoSDkApi(context);
                }
            }
        }
        return instans;
    }

    /**
     * 收集 后返回信息
     */
    public void setCollectCallBack(String json) {
        // With no collect callback registered, the message is dropped without notice.
        if (CollectCallBack != null) {
            CollectCallBack.collectBackMsg(json);
        }
    }

    /**
     * 拍照 或者OCR 识别，上传成功后 返回数据
     *
     * @param json
     */
    public void setStartSDKResult(String json) {
        // With no callback registered, the result is dropped without notice.
        if (startSDKCallBack != null) {
            startSDKCallBack.startResult(json);
        }
    }

    /**
     * 二维码字符 OCR 收集
     */
    public void startCollectBarcode(JSONObject jsonObject, SiitCollectCallBack collectCallBack) {
        // detecTion returns true once it has reported a problem or found a null JSON object, so
        // the entry point only has to stop.
        if (detecTion(jsonObject, collectCallBack)) {
            return;
        }
        jsonObject.optString("CameraTitleBg", "");
        jsonObject.optString("ClipeditTitleBg", "");
        jsonObject.optString("ImgselTitleBg", "");
        jsonObject.optString("OcrTitleBg", "");
        String customercode = jsonObject.optString("customcode", "");
        String serverurl = jsonObject.optString("serverurl", "");
        String username = jsonObject.optString("username", "");
        String barcode = jsonObject.optString("barcode", "");
        String optype = jsonObject.optString("opentype", "");
        // When the key is absent the flag defaults to "1", while opentype defaults to "".
        String openautoocr = jsonObject.optString("openautoocr", "1");
        boolean isAnnex = jsonObject.optBoolean("isAnnex", false);//是否可以选择附件上传
        if (customercode.isEmpty()) {
            Toast.makeText(mContext, "客户编码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (serverurl.isEmpty()) {
            // When an address is stored for this code, getUrl returns it at once and the flow
            // continues. Otherwise the lookup runs in the background, and on success the Runnable
            // calls this method again with the same JSON and callback. On that second pass SpUtil
            // already holds the address.
            serverurl = getUrl(customercode, new Runnable() {
                @Override
                public void run() {
                    startCollectBarcode(jsonObject, collectCallBack);
                }
            });
        }
        // An empty address here means the lookup is still in flight or has failed, so this pass
        // ends and any further work happens in the re-invoked call.
        if (serverurl.isEmpty()) {
            return;
        }
        if (barcode.isEmpty()) {
            Toast.makeText(mContext, "单号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (username.isEmpty()) {
            Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts the background copy and unzip of the OCR package; the activity is launched
        // without waiting for it to finish.
        decompreszip();
        SiitConfigModel configModel = new SiitConfigModel();
        configModel.setServerurl(serverurl);
        configModel.setBarcode(barcode);
        configModel.setUseraccount(username);
        configModel.setOpentype(optype);
        configModel.setOpenautoocr(openautoocr);
        configModel.setAnnex(isAnnex);
        // Process code "1" marks the barcode collection flow; the other entry points use "2"
        // (account), "3" (attachment upload), "4" (take photo, set in getConfigInfo) and "5"
        // (plain camera).
        configModel.setProcess("1");
        Intent in = new Intent();
        // NEW_TASK is needed because startActivity is called on the application context rather
        // than on an Activity.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setClass(mContext, SiitActivityFileList.class);
        in.putExtra("configModel", configModel);
        mContext.startActivity(in);
    }

    /**
     * 单号 OCR 收集
     */
    public void startCollectAccount(JSONObject jsonObject, SiitCollectCallBack collectCallBack) {
        if (detecTion(jsonObject, collectCallBack)) {
            return;
        }
        String customercode = jsonObject.optString("customcode", "");
        String serverurl = jsonObject.optString("serverurl", "");
        String username = jsonObject.optString("username", "");
        String optype = jsonObject.optString("opentype", "");
        String batchnumber = jsonObject.optString("batchnumber", "");//唯一标识
        String costtype = jsonObject.optString("costtype", "");//费用类型
        int anglenum = 10;
        try {
            // optInt gives the fallback for a missing or non-numeric value, so "abc" yields 10
            // while 12 or "12" yields 12.
            anglenum = jsonObject.optInt("anglenum", 10);//快速检测角度数量
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (customercode.isEmpty()) {
            Toast.makeText(mContext, "客户编码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (serverurl.isEmpty()) {
            serverurl = getUrl(customercode, new Runnable() {
                @Override
                public void run() {
                    startCollectAccount(jsonObject, collectCallBack);
                }
            });
        }
        if (serverurl.isEmpty()) {
            return;
        }
        if (username.isEmpty()) {
            Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the other collect flows, this one also requires a cost type before anything is
        // sent.
        if (costtype.isEmpty()) {
            Toast.makeText(mContext, "费用类型不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (batchnumber.isEmpty()) {
            // A random UUID has 36 characters including four hyphens, so the generated batch
            // number is 32 hex characters.
            batchnumber = UUID.randomUUID().toString().replace("-", "");// 如果没有就用生成的随机数
        }
        SiitConfigModel configModel = new SiitConfigModel();
        configModel.setServerurl(serverurl);
        configModel.setUseraccount(username);
        configModel.setOpentype(optype);
        configModel.setBatchnumber(batchnumber);
        configModel.setCosttype(costtype);
        configModel.setAngleNum(anglenum);
        // The server is asked for file information first; the camera opens only from
        // finishFileInfo, once that reply has been parsed.
        SiitUpload up = new SiitUpload(mContext);
        up.setFileInfoListen(new SiitUpload.FileInfoListen() {
            @Override
            public void starFileInfo(String callBack) {
            }

            @Override
            public void finishFileInfo(String json) {
                PLog.i(json);
                try {
                    // This local jsonObject shadows the method parameter and holds the server's
                    // reply, not the caller's input.
                    JSONObject jsonObject = new JSONObject(json);
                    // Process "2" forces OCR type and auto-OCR to "2", while ocrshowtype, checkurl
                    // and checktype come from the server reply. A missing key yields "".
                    configModel.setProcess("2");
                    configModel.setOpenautoocr("2");
                    configModel.setOcrtype("2");
                    configModel.setOcrshowtype(jsonObject.optString("ocrshowtype"));
                    configModel.setCheckurl(jsonObject.optString("checkurl"));
                    configModel.setChecktype(jsonObject.optString("checktype"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "服务器返回解析异常", Toast.LENGTH_SHORT).show();
                    // When the reply cannot be parsed, a toast is shown and neither the OCR
                    // package nor the camera is started.
                    return;
                }
                decompreszip();
                Intent in = new Intent();
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.setClass(mContext, SiitActivityCamera.class);
                in.putExtra("configModel", configModel);
                mContext.startActivity(in);
            }

            @Override
            public void errorFileInfo(String error) {
                // The server's error text is shown as it is, in a long toast.
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        });
        // Only sends the request; all further work happens in the listener above.
        up.getFileInfo(configModel);
    }

    /**
     * 附件拍照上传
     */
    public void startCollectUpload(JSONObject jsonObject, SiitCollectCallBack collectCallBack) {
        if (detecTion(jsonObject, collectCallBack)) {
            return;
        }
        String customercode = jsonObject.optString("customcode", "");
        String serverurl = jsonObject.optString("serverurl", "");
        String username = jsonObject.optString("username", "");
        if (customercode.isEmpty()) {
            Toast.makeText(mContext, "客户编码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (serverurl.isEmpty()) {
            serverurl = getUrl(customercode, new Runnable() {
                @Override
                public void run() {
                    startCollectUpload(jsonObject, collectCallBack);
                }
            });
        }
        if (serverurl.isEmpty()) {
            return;
        }
        if (username.isEmpty()) {
            Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        SiitConfigModel configModel = new SiitConfigModel();
        configModel.setServerurl(serverurl);
        configModel.setUseraccount(username);
        configModel.setCustomcode(customercode);
        // A new random batch number is made on each call, so each attachment upload starts its own
        // batch; any batchnumber in the input is not read.
        configModel.setBatchnumber(UUID.randomUUID().toString().replace("-", ""));
        configModel.setOcrtype("");
        // Process "3" with annex enabled lets the camera flow accept attachments. The OCR type is
        // blank, so no invoice type is set.
        configModel.setProcess("3");
        configModel.setAnnex(true);
        Intent in = new Intent();
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setClass(mContext, SiitActivityCamera.class);
        in.putExtra("configModel", configModel);
        mContext.startActivity(in);
    }

    /**
     * 启动相机拍照
     */
    public void startCamera(JSONObject jsonObject, SiitCollectCallBack collectCallBack) {
        if (detecTion(jsonObject, collectCallBack)) {
            return;
        }
        // optString without a fallback gives "" for a missing key, so only the exact string "0"
        // limits the camera to one shot.
        String mode = jsonObject.optString("mode");//0 只能拍摄一张，其他 可以拍摄多张
        String isAutoClip = jsonObject.optString("isAutoClip");//边框自动识别开关
        SiitConfigModel configModel = new SiitConfigModel();
        configModel.setOcrtype("");
        // For example, mode "0" gives 1 image, while "1", "2" or a missing mode gives 99.
        configModel.setImgNum(mode.equals("0") ? 1 : 99);
        // Process "5" sets no server address, user or batch, so this flow only captures images.
        configModel.setProcess("5");
        configModel.setCameratype(isAutoClip);
        Intent in = new Intent();
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setClass(mContext, SiitActivityCamera.class);
        in.putExtra("configModel", configModel);
        mContext.startActivity(in);
    }

    /**
     * 拍照/调用OCR 发票识别
     */
    public void startTakePhoto(JSONObject jsonObject, StartSDKCallBack startSDKCallBack) {
        // This overload stores a StartSDKCallBack, so the outcome is later reported through
        // setStartSDKResult rather than the collect callback.
        if (detecTion(jsonObject, startSDKCallBack)) {
            return;
        }
        PLog.i(jsonObject);
        String serverurl = jsonObject.optString("serverurl");
        // uploadtype defaults to "1" and becomes the OCR type, but getConfigInfo overwrites it
        // with "2" once the server replies.
        String type = jsonObject.optString("uploadtype", "1");//发票类型
        String optype = jsonObject.optString("opentype", "1");//操作类型
        String checkurl = jsonObject.optString("checkurl", "");
        String customercode = jsonObject.optString("customcode");
        jsonObject.optString("guestcode");

        // barcode and typecode are read from the nested param object, not from the top level of
        // the input.
        JSONObject param = jsonObject.optJSONObject("param");
        String barcode = param.optString("barcode", "");
        param.optString("fordername", "siit");
        String typecode = param.optString("typecode", "");
        String cameratype = jsonObject.optString("cameratype");//是否开启边框识别

        SiitConfigModel configModel = new SiitConfigModel();
        configModel.setServerurl(serverurl);
        configModel.setCustomcode(customercode);
        configModel.setTypecode(typecode);
        configModel.setOpentype(optype);
        configModel.setCheckurl(checkurl);
        configModel.setOcrtype(type);
        configModel.setBarcode(barcode);
        configModel.setCameratype(cameratype);
        // The whole input JSON is passed as text, so getConfigInfo can Base64-encode it into
        // plugparam.
        getConfigInfo(jsonObject.toString(), configModel);
    }

    /**
     * 查询发票影像
     */
    public void startQueryImage(JSONObject jsonObject, SiitCollectCallBack collectCallBack) {
        if (detecTion(jsonObject, collectCallBack)) {
            return;
        }
        String customercode = jsonObject.optString("customcode", "");
        String username = jsonObject.optString("username", "");
        String batchnumber = jsonObject.optString("batchnumber", "");
        String serverurl = jsonObject.optString("serverurl", "");
        if (customercode.isEmpty()) {
            Toast.makeText(mContext, "客户编码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (serverurl.isEmpty()) {
            serverurl = getUrl(customercode, new Runnable() {
                @Override
                public void run() {
                    startQueryImage(jsonObject, collectCallBack);
                }
            });
        }
        if (serverurl.isEmpty()) {
            return;
        }
        if (username.isEmpty()) {
            Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (batchnumber.isEmpty()) {
            Toast.makeText(mContext, "发票唯一标记不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        SiitConfigModel configModel = new SiitConfigModel();
        configModel.setServerurl(serverurl);
        configModel.setUseraccount(username);
        // These fixed values set up a view-only display: opentype "2", OCR type "2" and show type
        // "1".
        configModel.setOpentype("2");
        configModel.setOcrtype("2");
        configModel.setOcrshowtype("1");
        configModel.setBatchnumber(batchnumber);
        SiitUpload up = new SiitUpload(mContext);
        up.setFileInfoListen(new SiitUpload.FileInfoListen() {
            @Override
            public void starFileInfo(String callBack) {
            }

            @Override
            public void finishFileInfo(String json) {
                try {
                    // The cast requires "images" to be an array. When the key is absent, opt
                    // returns null and the "no image" toast branch runs.
                    JSONArray jsonArray = (JSONArray) new JSONObject(json).opt("images");
                    List<PhotoModel> list = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is re-parsed from its string form, so every entry must
                            // itself be a JSON object.
                            JSONObject object = new JSONObject(jsonArray.get(i).toString());
                            PhotoModel photoModel = new PhotoModel();
                            photoModel.setPointimage(object.optString("pointimage", ""));
                            photoModel.setSmallimage(object.optString("smallurl", ""));
                            // All photos share one local folder: SdPath + BASE_PATH + the batch
                            // number + "/".
                            photoModel.setPath(ToolsConf.SdPath + ToolsConf.BASE_PATH + configModel.getBatchnumber() + "/");
                            photoModel.setImgtype(object.optString("imagetype", "0"));
                            // The info value is kept as its JSON text.
                            photoModel.setImageInfo(object.opt("info").toString());
                            photoModel.setConfigModel(configModel);
                            list.add(photoModel);
                        }
                        Intent in = new Intent();
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.setClass(mContext, SiitActivityShowImg.class);
                        // The list goes into the Intent as one Serializable extra, read by
                        // SiitActivityShowImg under "listbean".
                        in.putExtra("listbean", (Serializable) list);
                        mContext.startActivity(in);
                    } else {
                        Toast.makeText(mContext, "没有影像信息", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged: no toast appears and no activity opens.
                    e.printStackTrace();
                }
            }

            @Override
            public void errorFileInfo(String error) {
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        });
        up.getImageList(configModel);
    }

    /**
     * 删除单号对应的发票影像
     */
    public void startAccountInvoice(JSONObject jsonObject, SiitCollectCallBack collectCallBack) {
        if (detecTion(jsonObject, collectCallBack)) {
            return;
        }
        String customercode = jsonObject.optString("customcode", "");
        String username = jsonObject.optString("username", "");
        String batchnumber = jsonObject.optString("batchnumber", "");
        String serverurl = jsonObject.optString("serverurl", "");
        if (customercode.isEmpty()) {
            Toast.makeText(mContext, "客户编码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (serverurl.isEmpty()) {
            serverurl = getUrl(customercode, new Runnable() {
                @Override
                public void run() {
                    startAccountInvoice(jsonObject, collectCallBack);
                }
            });
        }
        if (serverurl.isEmpty()) {
            return;
        }
        if (username.isEmpty()) {
            Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (batchnumber.isEmpty()) {
            Toast.makeText(mContext, "发票唯一标记不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        SiitUpload up = new SiitUpload(mContext);
        // Success is reported as result "1" with an empty message, and failure as "2" with the
        // error text. Both are built by SiitOCRTxt.ObjectToResultString and sent straight to the
        // collect callback passed in.
        up.setDeleteListen(new SiitUpload.DeleteListen() {
            @Override
            public void finishDelete(PhotoModel photoModel) {
                collectCallBack.collectBackMsg(SiitOCRTxt.ObjectToResultString("1", ""));
            }

            @Override
            public void errorDelete(String error) {
                collectCallBack.collectBackMsg(SiitOCRTxt.ObjectToResultString("2", error));
            }

            // Attachment deletions are not reported by this flow.
            @Override
            public void finishDelete(AttachmentsModel attachmentsModel) {
            }
        });
        SiitConfigModel configModel = new SiitConfigModel();
        configModel.setServerurl(serverurl);
        configModel.setUseraccount(username);
        configModel.setBatchnumber(batchnumber);
        // The PhotoModel carries only the config model with server, user and batch number; no
        // image key is set.
        PhotoModel photoModel = new PhotoModel();
        photoModel.setConfigModel(configModel);
        up.deleteFile(photoModel);
    }

    /**
     * The customer's server address stored under its code. When none is stored it is looked up,
     * "" is returned at once, and then runs on the main looper once the address has been stored.
     */
    public String getUrl(String code, Runnable then) {
        // Addresses are cached per customer code, and this read also overwrites the shared
        // serverurl field.
        serverurl = SpUtil.getString(mContext, code, "");
        if (!serverurl.isEmpty()) {
            return serverurl;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        // The ticket is the MD5 of the time, the code and a fixed key joined in that order, so it
        // changes with every timestamp.
        String time = RxDataTool.getTime();
        FormBody formBody = new FormBody.Builder()
                .add("customercode", code)
                .add("time", time)
                .add("ticket", RxEncryptTool.encryptMD5ToString(time + code + "YOUR_TICKET_KEY"))
                .build();
        Request request = new Request.Builder().url("http://appconfig.example/AppConfig/customer/findAppInfoByCode.do").post(formBody).build();
        // enqueue delivers the callbacks on an OkHttp worker thread, which is why toasts go
        // through postToast and the follow-up is posted to a Handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToast("服务器连接失败，请检查网络是否正常", Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can only be read once; an empty body ends the callback without
                // any message.
                String resultString = response.body().string();
                if (!resultString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        serverurl = jsonObject.optString("serverpath", "");
                        // Only a reply with result "1" and a non-empty serverpath caches the
                        // address and schedules the Runnable. Otherwise errmsg is toasted, the
                        // Runnable never runs, and the flow that called getUrl stays stopped.
                        if (result.equals("1") && !serverurl.isEmpty()) {
                            SpUtil.putString(mContext, code, serverurl);
                            // The Runnable goes to the main looper because the re-invoked entry
                            // points show toasts and start activities.
                            new Handler(Looper.getMainLooper()).post(then);
                        } else {
                            postToast(errmsg, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postToast("服务器返回数据异常", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        return serverurl;
    }

    /**
     * 查询单号 获取图片列表
     *
     * @param url        请求地址
     * @param barcode
     * @param useraccout
     */
    private void getBarcodeinfo(String url, String barcode, String useraccout) {
        // Sends a GET with the barcode and user account as headers. With result "1" it opens the
        // image list with a new, empty PhotoModel; any other result shows a toast.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("barcode", barcode)
                .header("useraccount", useraccout)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToast("服务器连接失败，请检查网络是否正常", Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultString = response.body().string();
                if (!resultString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        String result = jsonObject.optString("result", "");
                        if (result.equals("1")) {
                            PhotoModel photoModel = new PhotoModel();
                            Intent in = new Intent();
                            in.setClass(mContext, SiitActivityImgList.class);
                            in.putExtra("PhotoModel", photoModel);
                            mContext.startActivity(in);
                        } else {
                            postToast("该客户编码无法获取服务器地址", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postToast("服务器返回数据异常", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * 对本地拍摄图片 进行提交、删除、缓存清理等操作
     *
     * @param jsonObject 传入的 json 对象
     * @param callback   返回回调
     */

    public void EditTakePhoto(JSONObject jsonObject, StartSDKCallBack callback) {
        // A null callback keeps whatever callback was stored before, so results may go to an
        // earlier caller.
        if (callback != null) {
            this.startSDKCallBack = callback;
        }
        // This path does its own null check and, unlike detecTion, checks no storage permission.
        if (jsonObject == null) {
            if (callback != null) {
                callback.startResult("启动参数不能为空");
            }
            return;
        }
        String customercode = jsonObject.optString("customcode");// 客户编码
        String optype = jsonObject.optString("opentype");// 操作类型 1 提交，2删除，3清除图片
        String barcode = jsonObject.optString("barcode");//单号
        String username = jsonObject.optString("username");//用户名
        String type = jsonObject.optString("typecode");//票据类型
        String serverurl = jsonObject.optString("serverurl");//服务器地址
        String isforce = jsonObject.optString("isforce", "");//跳过识别标识

        if (customercode.isEmpty()) {
            // Missing fields are reported through the callback as JSON of the form
            // {"result":"2","errmsg":...}, not as toasts.
            setStartSDKResult(JsonMsg("2", "customer客户编码不能为空"));
            return;
        }
        if (barcode.isEmpty()) {
            setStartSDKResult(JsonMsg("2", "barcode不能为空"));
            return;
        }
        if (optype.isEmpty()) {
            setStartSDKResult(JsonMsg("2", "opentype不能为空"));
            return;
        }
        if (serverurl.isEmpty()) {
            // A stored address is tried before any network lookup, so a cached customer skips
            // getUrl.
            serverurl = SpUtil.getString(mContext, customercode, "");
        }
        if (serverurl.isEmpty()) {
            // As with the other entry points, a successful lookup re-runs this method with the
            // same JSON and callback, and that pass finds the address in storage.
            this.serverurl = getUrl(customercode, new Runnable() {
                @Override
                public void run() {
                    EditTakePhoto(jsonObject, callback);
                }
            });
        } else {
            // opentype "1" submits, "2" deletes on the server and then locally, "3" clears the
            // local folder for the barcode, and any other value is reported as an unknown type.
            if ("1".equals(optype)) {
                SubmitBarcode(barcode, username, serverurl, isforce);
            } else if ("2".equals(optype)) {
                DeleteBarcode(barcode, type, username, serverurl);
            } else if ("3".equals(optype)) {
                File photoDir = new File(Environment.getExternalStorageDirectory().getPath() + "/photograph");
                // The guard refuses any barcode that resolves outside photoDir. For example,
                // "../x" and "." both fail, and the failure is reported just like a failed delete.
                if (isWithin(photoDir, new File(photoDir, barcode))
                        && RxFileTool.delAllFile(Environment.getExternalStorageDirectory().getPath() + "/photograph/" + barcode)) {
                    setStartSDKResult(JsonMsg("1", "缓存清除成功"));
                } else {
                    setStartSDKResult(JsonMsg("2", "缓存清除失败"));
                }
            } else {
                setStartSDKResult(JsonMsg("2", "没有此操作类型"));
                return;
            }
        }
    }

    /**
     * 删除服务器图片 及 本地缓存图片
     *
     * @param barcode  服务器单号文件夹
     * @param typecode 类型文件夹
     * @param useraccount 用户账号
     * @param url      服务器设置地址
     */
    public void DeleteBarcode(String barcode, String typecode, String useraccount, String url) {
        // Starts the OCR package unzip in the background alongside the delete request.
        decompreszip();
        try {
            // Cuts the address after its last "SiitApp", so "host/SiitApp/api" becomes
            // "host/SiitApp". With no "SiitApp", lastIndexOf gives -1, substring throws, and the
            // address stays unchanged.
            url = url.substring(0, url.lastIndexOf("SiitApp")) + "SiitApp";
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        // A GET request whose parameters travel as headers; imgkey is always sent empty.
        Request request = new Request.Builder()
                .url(url + "/app/info/deleteInfo.do")
                .header("barcode", barcode)
                .header("userAccount", useraccount)
                .header("imgkey", "")
                .header("typecode", typecode)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This callback runs on the OkHttp worker thread, and the exception text is passed
                // on as errmsg.
                setStartSDKResult(JsonMsg("2", e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = response.body().string();
                if (!jsonString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        if (result.equals("1")) {
                            // Local files are removed only after the server reports success. The
                            // target is the barcode folder, or its typecode subfolder, under
                            // "photograph" in the app's external files directory.
                            File photoDir = new File(mContext.getExternalFilesDir(null), "photograph");
                            File target = typecode.isEmpty() ? new File(photoDir, barcode) : new File(photoDir, barcode + "/" + typecode);
                            // A barcode or typecode that escapes photoDir is reported as invalid,
                            // and nothing local is deleted.
                            if (!isWithin(photoDir, target)) {
                                setStartSDKResult(JsonMsg("2", "单号不合法"));
                                return;
                            }
                            if (!typecode.isEmpty()) {
                                // getExternalFilesDir creates the folder when it does not exist
                                // before delAllFile clears it.
                                RxFileTool.delAllFile(mContext.getExternalFilesDir("/photograph/" + barcode + "/" + typecode).getPath());
                            } else {
                                RxFileTool.delAllFile(mContext.getExternalFilesDir("/photograph/" + barcode).getPath());
                            }
                            // Success is reported whether or not delAllFile removed anything.
                            setStartSDKResult(JsonMsg("1", ""));
                        } else {
                            setStartSDKResult(JsonMsg("2", errmsg));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setStartSDKResult(JsonMsg("2", "返回数据异常"));
                    }
                } else {
                    setStartSDKResult(JsonMsg("2", "返回数据为空"));
                }
            }
        });
    }

    /**
     * 提交图片 到服务器 进行分析保存
     *
     * @param barcode 单号
     * @param useraccount 用户账号
     * @param url     服务器地址
     * @param isforce 是否跳过识别阶段
     */
    public void SubmitBarcode(String barcode, String useraccount, String url, String isforce) {
        try {
            // Same trimming as DeleteBarcode, except that an address with no "SiitApp" gets one
            // appended: "host/api" becomes "host/api/SiitApp".
            url = url.substring(0, url.lastIndexOf("SiitApp")) + "SiitApp";
        } catch (Exception e) {
            e.printStackTrace();
            url = url + "/SiitApp";
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        // isforce is passed through as a header and is "" when the caller gave none.
        Request request = new Request.Builder()
                .url(url + "/app/info/commitInfo.do")
                .header("barcode", barcode)
                .header("isforce", isforce)
                .header("userAccount", useraccount).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                postResult(JsonMsg("2", "服务器访问失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = response.body().string();
                if (!jsonString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String result = jsonObject.optString("result");
                        jsonObject.optString("errmsg");
                        File photoDir = new File(mContext.getExternalFilesDir(null), "photograph");
                        // The local barcode folder is cleared only when the server returns result
                        // "1" and the barcode resolves inside the photograph folder.
                        if ("1".equals(result) && isWithin(photoDir, new File(photoDir, barcode))) {
                            RxFileTool.delAllFile(mContext.getExternalFilesDir("/photograph/" + barcode).getPath());
                        }
                        // The caller receives the server's full reply, not a JsonMsg wrapper, and
                        // it is delivered on the main looper.
                        postResult(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postResult(JsonMsg("2", "服务器返回异常"));
                    }
                } else {
                    postResult(JsonMsg("2", "服务器返回为空"));
                }
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the target must start with base plus a
     * separator, so it has to lie strictly inside base. For example, with base /a/photograph,
     * /a/photograph/1 passes, while /a/photograph itself and /a/photographX/1 fail. A null base,
     * such as unavailable external storage, or an IOException also gives false.
     */
    private static boolean isWithin(File base, File target) {
        if (base == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            return target.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE, for the calling process or this app.
     */
    public static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 解压 OCR 资源包
     */
    public void decompreszip() {
        // Each call copies and unzips the package again. The work runs through TaskScheduler off
        // the calling thread, and onSuccess ignores the result, so a failed unzip goes unreported.
        TaskScheduler.execute(new Task<Boolean>() {
            @Override
            public Boolean doInBackground() throws InterruptedException {
                // The asset is copied into the "hello" subfolder of the app's external files
                // directory and unpacked into that directory's root.
                String destPath = mContext.getExternalFilesDir("hello").getPath() + "/photosdk/libs/ocr.zip";
                PLog.i(destPath);
                try {
                    RxZipTool.copyBigDataToSD(mContext, "photosdk/libs/ocr.zip", destPath);
                    return RxZipTool.unzipFile(destPath, mContext.getExternalFilesDir("").getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onSuccess(Boolean result) {

            }

        });
    }

    /**
     * Returns true when the caller must stop. The callback is stored before the permission check,
     * so even a refused call replaces the earlier callback. With a null callback, permission is
     * not checked at all, and a null JSON object stops the call silently.
     */
    private boolean detecTion(JSONObject jsonObject, SiitCollectCallBack collectCallBack) {
        if (collectCallBack != null) {
            this.CollectCallBack = collectCallBack;
            if (!PhotoSDkApi.hasExternalStoragePermission(mContext)) {
                collectCallBack.collectBackMsg("存储权限未开启");
                return true;
            }
        }
        if (jsonObject == null) {
            if (collectCallBack != null) {
                collectCallBack.collectBackMsg("启动参数不能为空");
            }
            return true;
        }
        return false;
    }

    /**
     * Same checks as the collect overload, but the result goes to a StartSDKCallBack, and a
     * missing permission also shows a toast.
     */
    private boolean detecTion(JSONObject jsonObject, StartSDKCallBack startSDKCallBack) {
        if (startSDKCallBack != null) {
            this.startSDKCallBack = startSDKCallBack;
            if (!PhotoSDkApi.hasExternalStoragePermission(mContext)) {
                startSDKCallBack.startResult("存储权限未开启");
                Toast.makeText(mContext, "存储权限未开启！", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        if (jsonObject == null) {
            if (startSDKCallBack != null) {
                startSDKCallBack.startResult("启动参数不能为空");
            }
            return true;
        }
        return false;
    }

    /**
     * 获取 单号配置信息
     */
    public void getConfigInfo(String userInfo, SiitConfigModel configModel) {
        String orBarcode = configModel.getBarcode();
        PLog.i(orBarcode + " 传入参数： " + userInfo);
        // plugparam is the Base64 form of the caller's whole input JSON and is stored on the
        // config model.
        String plugparam = RxEncodeTool.getBase64(userInfo);
        OkHttpClient okHttpClient = new OkHttpClient();
        // A GET to the server address plus "/app/getImgs.do", with the barcode and typecode sent
        // as headers.
        Request request = new Request.Builder()
                .url(configModel.getServerurl() + "/app/getImgs.do")
                .addHeader("barcode", configModel.getBarcode())// 扫码 或者输入的单号
                .addHeader("typecode", configModel.getTypecode())//配置的单号 类型文件夹
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToast("服务器连接失败，请检查网络是否正常", Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultString = response.body().string();
                PLog.i(resultString);
                if (!resultString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        String checkurl = jsonObject.optString("checkurl", "");
                        String checktype = jsonObject.optString("checktype", "");
                        String username = jsonObject.optString("loginname", "");
                        String userpwd = jsonObject.optString("loginkey", "");
                        jsonObject.optString("openocr", "");
                        // The server may name a different barcode than the one requested; when it
                        // names none, the requested one is kept. That barcode picks the local
                        // image folder.
                        String barcode = jsonObject.optString("barcode", configModel.getBarcode());// 服务器接口返回的是哪个单号。
                        JSONArray jsonArray = jsonObject.optJSONArray("images");
                        configModel.setPlugparam(plugparam);
                        configModel.setCheckurl(checkurl);
                        configModel.setChecktype(checktype);
                        // The login name and key returned by the server replace whatever the
                        // caller supplied.
                        configModel.setUseraccount(username);
                        configModel.setLoginkey(userpwd);
                        configModel.setOcrtype("2");
                        configModel.setProcess("4");
                        File filesDir = mContext.getExternalFilesDir(null);
                        // The folder BASE_PATH + barcode + "/" + typecode must resolve inside the
                        // app's external files directory; otherwise a toast is shown and no
                        // activity opens.
                        if (!isWithin(filesDir, new File(filesDir, ToolsConf.BASE_PATH + barcode + "/" + configModel.getTypecode()))) {
                            postToast("服务器返回数据异常", Toast.LENGTH_SHORT);
                            return;
                        }
                        // getExternalFilesDir creates the folder when needed, and its path becomes
                        // the config model's local path.
                        File imgfile = mContext.getExternalFilesDir(ToolsConf.BASE_PATH + barcode + "/" + configModel.getTypecode());
                        PLog.i(imgfile.getPath());
                        configModel.setPath(imgfile.getPath());
                        List<PhotoModel> list = new ArrayList<>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Each server image keeps its server index as upIndex, while index
                            // records its position i in this list. Every entry is marked with
                            // status "1".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                String imgkey = object.optString("imgkey");
                                JSONArray imginfo = object.optJSONArray("info");
                                int index = object.optInt("index");
                                String samlimgurl = object.optString("smallimage");
                                String pointimg = object.optString("pointimage");
                                String imgType = object.optString("imgType");
                                PhotoModel photoModel = new PhotoModel();

                                photoModel.setImgtype(imgType);
                                // The info array is kept twice as the same JSON text, once as
                                // image info and once as array info.
                                photoModel.setImageInfo(imginfo.toString());
                                photoModel.setImgArrayInfo(imginfo.toString());
                                photoModel.setImgkey(imgkey);
                                photoModel.setSmallimage(samlimgurl);
                                photoModel.setPointimage(pointimg);
                                photoModel.setUpIndex(index);
                                photoModel.setIndex(i);
                                photoModel.setStatus("1");
                                photoModel.setConfigModel(configModel);
                                list.add(photoModel);
                            }
                        }
                        // The image list opens even when the server returned no images, in which
                        // case it receives an empty list.
                        Intent in = new Intent();
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.setClass(mContext, SiitActivityTpImgList.class);
                        in.putExtra("configModel", configModel);
                        in.putExtra("listbean", (ArrayList) list);
                        mContext.startActivity(in);
                        // errmsg is shown after the activity starts, even when the reply carried
                        // images.
                        if (!errmsg.isEmpty()) {
                            postToast(errmsg, Toast.LENGTH_LONG);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        postToast("服务器返回数据异常", Toast.LENGTH_SHORT);
                    }
                } else {
                    postToast("服务器返回数据为空", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /*********************************** 回调 定义 *******************************************/
    public interface StartSDKCallBack {
        /**
         * Receives either a JSON string with result and errmsg, or plain text from the null and
         * permission checks.
         */
        void startResult(String msg);
    }

    /**
     * Builds the result JSON, for example JsonMsg("1", "") gives {"result":"1","errmsg":""}.
     */
    private String JsonMsg(String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", key);
            jsonObject.put("errmsg", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Shows the toast on the main looper: the OkHttp callbacks run on worker threads that have none.
     */
    private void postToast(final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, duration).show();
            }
        });
    }

    /**
     * Hands the result to the callback on the main looper.
     */
    private void postResult(final String json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setStartSDKResult(json);
            }
        });
    }

    /**
     * Receives plain text from detecTion and result strings from SiitOCRTxt.ObjectToResultString
     * in startAccountInvoice.
     */
    public interface SiitCollectCallBack {
        /**
         * 收集跳转 结果回调
         *
         * @param msg
         */
        void collectBackMsg(String msg);
    }


}
