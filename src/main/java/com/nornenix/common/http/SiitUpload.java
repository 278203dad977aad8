/*
 * Wraps a set of asynchronous OkHttp calls to a configured server: a multipart upload of a JPEG or
 * PDF, deletion by key, fetching info and image lists, committing a barcode task, posting a file
 * for OCR, and downloading an image to local storage. Each public request method builds its own
 * client and enqueues one call. In OkHttp's callback thread it turns the JSON body into a success
 * or error code plus a payload and hands both to sendMsg. mHandler is created with the instance
 * and maps each code to one method on one of the listener fields, so listener methods run on the
 * creating thread's Looper, not on OkHttp's threads. A listener that is still null when its
 * message is dispatched makes that message be dropped, and one listener per kind serves every call
 * of that kind.
 */
package com.nornenix.common.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.nornenix.common.R;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.RxDataTool;
import com.nornenix.common.tools.RxEncryptTool;
import com.nornenix.common.tools.RxImageTool;
import com.nornenix.common.tools.ocr.SiitOCRTxt;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍: 文件上传
 */

public class SiitUpload {
    /**
     * Used only to look up the localized error strings sent when a response body is empty or a
     * downloaded image cannot be saved.
     */
    private Context mContext;
    /**
     * Receives codes 2 and 3 from uploadFile. There is one field per kind, so a later setter call
     * replaces the listener for every request still in flight.
     */
    private UploadListen upLoadListen;
    /**
     * Receives codes 4, 5 and 13 from both deleteFile overloads.
     */
    private DeleteListen deleteListen;
    /**
     * Shared by getFileInfo, getImageList and getConfigInfo, which all report through codes 6 and
     * 7, so the callback alone does not tell which of those requests answered.
     */
    private FileInfoListen fileInfoListen;
    /**
     * Receives codes 8 and 9 from DownFile.
     */
    private DownFileListen downFileListen;
    /**
     * Receives codes 11 and 12 from submitBarcode.
     */
    private SubmitBarcodeListen barcodeListen;
    /**
     * Receives codes 14 and 15 from uploadOcr.
     */
    private UploadOcrListen uploadOcrListen;

    /**
     * Constructing the object also runs the mHandler initializer on the calling thread, so that
     * thread must already have a Looper, as the main thread does.
     */
    public SiitUpload(Context context) {
        this.mContext = context;
    }
    //设置文件上传时候的回调监听
    public void setUpLoadListen(UploadListen listen) {
        // Takes effect for any message dispatched after this call, because mHandler reads the
        // field only when it handles each message, not when the request is sent.
        this.upLoadListen = listen;
    }
    //设置文件删除时候的回调监听
    public void setDeleteListen(DeleteListen listen) {
        this.deleteListen = listen;
    }
    //设置文件获取时候的回调监听
    public void setFileInfoListen(FileInfoListen listen) {
        this.fileInfoListen = listen;
    }
    //设置文件下载时候的回调监听
    public void setDownFileListen(DownFileListen listen) {
        this.downFileListen = listen;
    }
    //设置提交条码时候的回调监听
    public void setBarcodeListen(SubmitBarcodeListen listen) {
        this.barcodeListen = listen;
    }
    //设置OCR识别时候的回调监听
    public void setUploadOcrListen(UploadOcrListen listen) {
        this.uploadOcrListen = listen;
    }

    /**
     * filetype  String 文件类型 1:图片(JPEG)   2:PDF
     */
    public void uploadFile(PhotoModel imgmodel, AttachmentsModel attachmentsModel) {
        // Which model is non-null picks every value below. imgmodel wins if both are given, and
        // passing two nulls throws a NullPointerException in the attachment branch.
        File file;
        String data;
        MediaType mMediaType;
        String useraccount;
        String barcode;
        String typecode;
        String process;
        String serverurl;
        String filetype;
        if (imgmodel != null) {
            file = new File(imgmodel.getImgpath());
            // The whole model is turned into a string by SiitOCRTxt and sent as the form's data
            // part, next to the file itself.
            data = SiitOCRTxt.upObjectToString(imgmodel);
            mMediaType = MediaType.parse("image/jpeg; charset=utf-8");
            useraccount = imgmodel.getConfigModel().getUseraccount();
            barcode = imgmodel.getConfigModel().getBarcode();
            typecode = imgmodel.getTypecode();
            process = imgmodel.getConfigModel().getProcess();
            serverurl = imgmodel.getConfigModel().getServerurl();
            // Example: a PhotoModel sends its image path as image/jpeg with filetype header 1, and
            // an AttachmentsModel sends its file path as application/pdf with filetype 2.
            filetype = "1";
        } else {
            file = new File(attachmentsModel.getFilePath());
            data = SiitOCRTxt.upObjectToString(attachmentsModel);
            mMediaType = MediaType.parse("application/pdf; charset=utf-8");
            useraccount = attachmentsModel.getConfigModel().getUseraccount();
            barcode = attachmentsModel.getConfigModel().getBarcode();
            typecode = attachmentsModel.getTypecode();
            process = attachmentsModel.getConfigModel().getProcess();
            serverurl = attachmentsModel.getConfigModel().getServerurl();
            filetype = "2";
        }
        // A File-backed body is read from disk only when OkHttp writes the request, so the file
        // must still exist when the call runs, not just when this line executes.
        RequestBody resquestBody = RequestBody.create(mMediaType, file);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("file", file.getName(), resquestBody);//file为要上传的文件变量名，自定义
        // FORM makes the body multipart/form-data; without this call the builder would produce
        // multipart/mixed.
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("data", data);
        RequestBody multipartBody = builder.build();//文件上传明确完毕
        //建造http客户端
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        //启动client的构建并获取实体
        OkHttpClient client = clientBuilder.build();
        //建造调用开始进入启动
        Request.Builder requestBuilder = new Request.Builder()
                .url(serverurl + "/app/server/uploadImage.do")
                .header("useraccount", useraccount)
                .header("optype", process)
                .header("barcode", barcode)
                .header("typecode", typecode)
                .header("filetype", filetype)
                .post(multipartBody);//添加请求体是同时也设上头
        //构建完毕，进入执行
        Call call = client.newCall(requestBuilder.build());
        //http调用开启添加回调：回调中不能把耗时工作带入，会阻塞
        call.enqueue(new Callback() {
            // With retryOnConnectionFailure off, there is one connection attempt. A network error
            // or any of the 30-second timeouts set above becomes code 2 carrying the exception
            // text.
            @Override
            public void onFailure(Call call, final IOException e) {
                sendMsg(2, e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The whole body is read into a string, and only its content decides the outcome
                // that follows.
                String json = response.body().string();
                if (!json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        // Only a result field equal to the string 1 counts as success. A missing
                        // field defaults to empty and takes the error branch with errmsg, which
                        // can itself be empty.
                        if (result.equals("1")) {
                            // finishUpload receives the raw JSON body text, so the listener parses
                            // any fields it needs itself.
                            sendMsg(3, json);
                        } else {
                            sendMsg(2, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not a JSON object is reported as the body text followed
                        // by the exception text, both through errorUpload.
                        sendMsg(2, json + e.toString());
                    }
                } else {
                    // An empty body is treated as an error too and is shown with a localized
                    // message, not left silent.
                    sendMsg(2, mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }


    /**
     * 删除文件
     */
    public void deleteFile(PhotoModel imgmodel) {
        //http客户端
        OkHttpClient client = new OkHttpClient();
        //建造请求，并入列执行
        Request request = new Request.Builder()
                .url(imgmodel.getConfigModel().getServerurl() + "/app/server/deleteImage.do")
                .header("barcode", imgmodel.getConfigModel().getBarcode())
                .header("md5", imgmodel.getMd5())
                .header("imgkey", imgmodel.getImgkey())
                .header("batchnumber", imgmodel.getConfigModel().getBatchnumber())
                .header("filetype", "1")
                .build();
        //创建/Call
        Call call = client.newCall(request);
        //加入队列,异步操作,并设置回调
        call.enqueue(new Callback() {
            // The request above sets no body, so OkHttp sends it as a GET with every value in
            // headers. filetype 1 marks an image, and only this overload also sends the
            // batchnumber.
            @Override
            public void onFailure(Call call, final IOException e) {
                // Failures from both delete overloads share code 4, so errorDelete receives only
                // text and cannot tell which model failed.
                sendMsg(4, e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String json = response.body().string();
                if (!json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        if (result.equals("1")) {
                            // On success the same PhotoModel instance, not text, is sent as code 5
                            // so the handler picks finishDelete(PhotoModel). The message is built
                            // here by hand because sendMsg only carries strings.
                            Message message = new Message();
                            message.what = 5;
                            message.obj = imgmodel;
                            mHandler.sendMessage(message);
                        } else {
                            sendMsg(4, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsg(4, json + e.toString());
                    }
                } else {
                    sendMsg(4, mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }

    /**
     * 删除文件
     */
    public void deleteFile(AttachmentsModel attachmentsModel) {
        //http客户端
        OkHttpClient client = new OkHttpClient();
        //建造请求，并入列执行
        Request request = new Request.Builder()
                .url(attachmentsModel.getConfigModel().getServerurl() + "/app/server/deleteImage.do")
                .header("barcode", attachmentsModel.getConfigModel().getBarcode())
                .header("md5", "")
                .header("imgkey", attachmentsModel.getImgkey())
                .header("filetype", "2")
                .build();
        //创建/Call
        Call call = client.newCall(request);
        //加入队列,异步操作,并设置回调
        call.enqueue(new Callback() {
            // Same exchange as the photo overload, but the headers carry filetype 2 and no
            // batchnumber.
            @Override
            public void onFailure(Call call, final IOException e) {
                sendMsg(4, e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String json = response.body().string();
                if (!json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        if (result.equals("1")) {
                            Message message = new Message();
                            // Code 13 routes the AttachmentsModel to the other finishDelete
                            // overload. Errors still go to code 4.
                            message.what = 13;
                            message.obj = attachmentsModel;
                            mHandler.sendMessage(message);
                        } else {
                            sendMsg(4, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsg(4, json + e.toString());
                    }
                } else {
                    sendMsg(4, mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }

    /**
     * 获取条码的模板信息
     */
    public void getFileInfo(SiitConfigModel configModel) {
        //http客户端
        OkHttpClient client = new OkHttpClient();
        //建造请求，并入列执行
        Request request = new Request.Builder()
                .url(configModel.getServerurl() + "/app/server/getInfo.do")
                .header("useraccount", configModel.getUseraccount())
                .header("barcode", configModel.getBarcode())
                .build();
        //创建/Call
        Call call = client.newCall(request);
        //加入队列,异步操作,并设置回调
        call.enqueue(new Callback() {
            // Asks the info endpoint about one barcode under the account. getConfigInfo calls the
            // same endpoint without the barcode header.
            @Override
            public void onFailure(Call call, final IOException e) {
                sendMsg(6, e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String json = response.body().string();
                // Only this request logs the raw body before it is parsed.
                PLog.i(json);
                if (!json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        if (result.equals("1")) {
                            // Success sends the full body as code 7, the same code that
                            // getImageList and getConfigInfo use.
                            sendMsg(7, json);
                        } else {
                            sendMsg(6, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsg(6, json + e.toString());
                    }
                } else {
                    sendMsg(6, mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }

    /**
     * 提交任务
     */
    public void submitBarcode(SiitConfigModel configModel) {
        //http客户端
        OkHttpClient client = new OkHttpClient();
        //建造请求，并入列执行
        Request request = new Request.Builder()
                .url(configModel.getServerurl() + "/app/commitInfo.do")
                .header("barcode", configModel.getBarcode())
                .header("typeflag", "")
                .header("useraccount", configModel.getUseraccount())
                .build();
        //创建/Call
        Call call = client.newCall(request);
        //加入队列,异步操作,并设置回调
        call.enqueue(new Callback() {
            // Goes to /app/commitInfo.do, outside the /app/server path the other requests use. It
            // is sent as a GET carrying barcode, useraccount and typeflag headers.
            @Override
            public void onFailure(Call call, final IOException e) {
                sendMsg(11, e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String json = response.body().string();
                if (!json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        if (result.equals("1")) {
                            // On success finishSubmit receives the errmsg field, not the body. If
                            // the server sends no errmsg, that is an empty string through
                            // optString's default.
                            sendMsg(12, errmsg);
                        } else {
                            sendMsg(11, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsg(11, json + e.toString());
                    }
                } else {
                    sendMsg(11, mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }

    /**
     * 获取批次下的图片列表
     */
    public void getImageList(SiitConfigModel configModel) {
        //http客户端
        OkHttpClient client = new OkHttpClient();
        //建造请求，并入列执行
        Request request = new Request.Builder()
                .url(configModel.getServerurl() + "/app/server/getImage.do")
                .header("useraccount", configModel.getUseraccount())
                .header("batchnumber", configModel.getBatchnumber())
                .build();
        //创建/Call
        Call call = client.newCall(request);
        //加入队列,异步操作,并设置回调
        call.enqueue(new Callback() {
            // Lists images by batchnumber instead of barcode, and reports through fileInfoListen
            // with the same codes as the info requests.
            @Override
            public void onFailure(Call call, final IOException e) {
                sendMsg(6, e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String json = response.body().string();
                if (!json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        if (result.equals("1")) {
                            sendMsg(7, json);
                        } else {
                            sendMsg(6, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsg(6, json + e.toString());
                    }
                } else {
                    sendMsg(6, mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }

    /**
     * 获取账号的配置信息
     */
    public void getConfigInfo(SiitConfigModel configModel) {
        //http客户端
        OkHttpClient client = new OkHttpClient();
        //建造请求，并入列执行
        Request request = new Request.Builder()
                .url(configModel.getServerurl() + "/app/server/getInfo.do")
                .header("useraccount", configModel.getUseraccount())
                .build();
        //创建/Call
        Call call = client.newCall(request);
        //加入队列,异步操作,并设置回调
        call.enqueue(new Callback() {
            // Same endpoint as getFileInfo but with only the useraccount header. Success and
            // failure arrive through codes 7 and 6 like the other two info calls.
            @Override
            public void onFailure(Call call, final IOException e) {
                sendMsg(6, e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String json = response.body().string();
                if (!json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = jsonObject.optString("result", "");
                        String errmsg = jsonObject.optString("errmsg", "");
                        if (result.equals("1")) {
                            sendMsg(7, json);
                        } else {
                            sendMsg(6, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsg(6, json + e.toString());
                    }
                } else {
                    sendMsg(6, mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }

    //upload ocr request
    public void uploadOcr(PhotoModel imgmodel, AttachmentsModel attachmentsModel) {
        File file;
        MediaType mMediaType;
        // As in uploadFile, a non-null imgmodel selects its image as a JPEG body, and otherwise
        // the attachment's file is sent as PDF.
        if (imgmodel != null) {
            file = new File(imgmodel.getImgpath());
            mMediaType = MediaType.parse("image/jpeg; charset=utf-8");
            imgmodel.getConfigModel().getServerurl();
        } else {
            file = new File(attachmentsModel.getFilePath());
            mMediaType = MediaType.parse("application/pdf; charset=utf-8");
            attachmentsModel.getConfigModel().getServerurl();
        }
        String data = "SDKApp" + RxDataTool.getTime() + "1SiitOcrImage";
        RxEncryptTool.encryptMD5ToString(data);

        RequestBody resquestBody = RequestBody.create(mMediaType, file);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("file", file.getName(), resquestBody);//file为要上传的文件变量名，自定义
        builder.setType(MultipartBody.FORM);
        // Unlike uploadFile, this form carries only the file part, with no data part and no
        // account or barcode headers.
        RequestBody multipartBody = builder.build();//文件上传明确完毕
        //建造http客户端
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        //启动client的构建并获取实体
        OkHttpClient client = clientBuilder.build();

        //建造调用开始进入启动
        Request.Builder requestBuilder = new Request.Builder()
                .url("http://ocr-service.example:9999/ocrserviceR/ocrTask/ocrService.do")
                .header("ocrtype", "1")
                .post(multipartBody);//添加请求体是同时也设上头
        //构建完毕，进入执行
        Call call = client.newCall(requestBuilder.build());
        //http调用开启添加回调：回调中不能把耗时工作带入，会阻塞
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Each timeout is 60 seconds here, twice those of uploadFile. Network failures and
                // timeouts become code 15.
                sendMsg(15, e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String json = response.body().string();
                if (!json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        PLog.i(jsonObject);
                        // This service uses a different envelope: code 0 means success, and
                        // message carries the error text.
                        String result = jsonObject.optString("code", "");
                        String errmsg = jsonObject.optString("message", "");
                        if (result.equals("0")) {
                            // A missing or non-object result field throws JSONException, which the
                            // catch below reports as code 15 with the body text.
                            JSONObject subobject = jsonObject.getJSONObject("result");
                            // optString gives the text form of whatever sits under results, so an
                            // absent key yields empty and is reported as an error. An empty array
                            // yields [] and passes this check, and getJSONArray then throws if the
                            // value is not an array.
                            if (!subobject.optString("results").isEmpty()) {
                                JSONArray jasonArray = subobject.getJSONArray("results");
                                // finishOcr receives the results array serialized back into JSON
                                // text, for the listener to parse.
                                sendMsg(14, jasonArray.toString());
                            }else{
                                sendMsg(15, errmsg);
                            }

                        } else {
                            // A non-zero code, or no code at all, ends here with the message field
                            // as the error text.
                            sendMsg(15, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsg(15, json + e.toString());
                    }
                } else {
                    sendMsg(15, mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }

    /**
     * 下载图片并保存到本地
     */
    public void DownFile(final PhotoModel photoModel) {
        // Builds a plain GET of the URL held in pointimage, with no account or barcode headers and
        // 30-second timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(photoModel.getPointimage()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network failures use code 8, the same code as a failed save below.
                sendMsg(8, e.toString());
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {//回调的方法执行在子线程
                // The stream is decoded into a Bitmap first and the response is closed only
                // afterwards, because decoding reads straight from the open body stream.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                String imgname = "";
                // The file name comes from imgkey, or from md5 when imgkey is empty, in which case
                // md5 is also written back as the imgkey. Example: md5 abc with an empty imgkey
                // gives abc.jpg, and imgkey becomes abc.
                if (photoModel.getImgkey().isEmpty()) {
                    imgname = photoModel.getMd5() + ".jpg";
                    photoModel.setImgkey(photoModel.getMd5());
                } else {
                    imgname = photoModel.getImgkey() + ".jpg";
                }
                // The image is stored in the directory held by the model's path field, joined to
                // the name with a slash.
                String path = photoModel.getPath() + "/" + imgname;
                if (RxImageTool.save(bitmap, path, Bitmap.CompressFormat.JPEG)) {
                    // imgpath changes only after a successful save. The same mutated model
                    // instance then reaches finishDown through code 9.
                    photoModel.setImgpath(path);
                    Message message = new Message();
                    message.what = 9;
                    message.obj = photoModel;
                    mHandler.sendMessage(message);
                } else {
                    // A save that reports failure is sent as code 8 with a localized message, so
                    // errorDown cannot tell it apart from a network error by code alone.
                    sendMsg(8, mContext.getString(R.string.siit_str_downerr));
                }
            }
        });
    }

    /**
     * 回掉接口
     */
    public interface UploadListen {
        /**
         * finishUpload receives the raw JSON body (code 3). errorUpload receives the server's
         * errmsg, the exception text, or the body plus parse error (code 2).
         */
        void finishUpload(String msg);

        void starUpload(String msg);

        void errorUpload(String msg);
    }

    /**
     * 回掉接口
     */
    public interface DeleteListen {
        /**
         * The handler chooses between these two overloads by code, 5 for a photo and 13 for an
         * attachment. Each receives the model instance that was passed to deleteFile.
         */
        void finishDelete(PhotoModel imgmodel);

        void finishDelete(AttachmentsModel attachmentsModel);

        void errorDelete(String msg);
    }

    /**
     * 回掉接口
     */
    public interface FileInfoListen {
        /**
         * Shared by three request methods. finishFileInfo receives the full JSON body, and
         * errorFileInfo receives errmsg or exception text.
         */
        void finishFileInfo(String msg);

        void starFileInfo(String msg);

        void errorFileInfo(String msg);
    }

    /**
     * 回掉接口
     */
    public interface DownFileListen {
        /**
         * finishDown receives the caller's own model with imgpath set, and with imgkey filled in
         * when it was empty.
         */
        void finishDown(PhotoModel imgmodel);

        void errorDown(String msg);
    }

    /**
     * 回掉接口
     */
    public interface SubmitBarcodeListen {

        /**
         * finishSubmit receives the server's errmsg text, not the body. errorSubmit receives
         * errmsg, exception text, or the localized empty-body message.
         */
        void finishSubmit(String msg);

        void errorSubmit(String msg);
    }

    public interface UploadOcrListen {

        /**
         * finishOcr receives the results array as JSON text. errorOcr receives the message field,
         * exception text, or the body followed by the parse error.
         */
        void finishOcr(String msg);

        void errorOcr(String msg);
    }

    /**
     * Handler异步处理
     */
    Handler mHandler = new Handler() {
        // Runs on the Looper of the thread that built this object. Each what code maps to one
        // listener method, and a null listener makes that message be dropped.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The casts rely on what each sender puts in obj: a PhotoModel for 5 and 9, an
            // AttachmentsModel for 13, and a String for every other handled code.
            switch (msg.what) {
                case 0:
                    if (upLoadListen != null) {
                        upLoadListen.starUpload((String) msg.obj);
                    }
                    break;
                case 2:
                    if (upLoadListen != null) {
                        upLoadListen.errorUpload((String) msg.obj);
                    }
                    break;
                case 3:
                    if (upLoadListen != null) {
                        upLoadListen.finishUpload((String) msg.obj);
                    }
                    break;
                case 4:
                    if (deleteListen != null) {
                        deleteListen.errorDelete((String) msg.obj);
                    }
                    break;
                case 5:
                    if (deleteListen != null) {
                        deleteListen.finishDelete((PhotoModel) msg.obj);
                    }
                    break;
                case 6:
                    if (fileInfoListen != null) {
                        fileInfoListen.errorFileInfo((String) msg.obj);
                    }
                    break;
                case 7:
                    if (fileInfoListen != null) {
                        fileInfoListen.finishFileInfo((String) msg.obj);
                    }
                    break;
                case 8:
                    if (downFileListen != null) {
                        downFileListen.errorDown((String) msg.obj);
                    }
                    break;
                case 9:
                    if (downFileListen != null) {
                        downFileListen.finishDown((PhotoModel) msg.obj);
                    }
                    break;
                case 11:
                    if (barcodeListen != null) {
                        barcodeListen.errorSubmit((String) msg.obj);
                    }
                    break;
                case 12:
                    if (barcodeListen != null) {
                        barcodeListen.finishSubmit((String) msg.obj);
                    }
                    break;
                case 13:
                    if (deleteListen != null) {
                        deleteListen.finishDelete((AttachmentsModel) msg.obj);
                    }
                    break;
                case 14:
                    if (uploadOcrListen != null) {
                        uploadOcrListen.finishOcr((String) msg.obj);
                    }
                    break;
                case 15:
                    if (uploadOcrListen != null) {
                        uploadOcrListen.errorOcr((String) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Called from OkHttp's callback threads. sendMessage only queues the message, so the listener
     * runs later on the handler's thread, after the network callback has returned.
     */
    private void sendMsg(int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }
}
