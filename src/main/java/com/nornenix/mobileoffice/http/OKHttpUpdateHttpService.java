/*
 * Calls onStart on the calling thread, then runs the request through OkHttp's async queue, so
 * onProgress, onSuccess and onError arrive on an OkHttp worker thread. The body streams in 8 KB
 * chunks into path/fileName, and onSuccess comes only after both streams have closed.
 */
package com.nornenix.mobileoffice.http;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * XUpdate's HTTP service over okhttp3: downloads the APK, reporting the share done as it goes.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void download(String url, String path, String fileName, final DownloadCallback callback) {
        callback.onStart();
        final File file = new File(path, fileName);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is turned into an IOException so it takes the same onError
                    // path as a read failure, while try-with-resources still closes the body.
                    if (!response.isSuccessful()) {
                        throw new IOException("下载失败 HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // contentLength is -1 when the server sends no length, and then no
                            // progress is reported. Otherwise the fraction runs from 0 to 1: for
                            // example, 2,097,152 of 8,388,608 bytes gives 0.25.
                            if (total > 0) {
                                callback.onProgress(done / (float) total, total);
                            }
                        }
                    }
                    callback.onSuccess(file);
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        });
    }
}
