// Replacement of XUpdate's IUpdateHttpService (com.xuexiang.xupdate, not served): the download that
// the app supplies; only the file download is used.
package com.xuexiang.xupdate.proxy;

import java.io.File;

public interface IUpdateHttpService {

    /**
     * Downloads url to path/fileName, calling back on any thread.
     */
    void download(String url, String path, String fileName, DownloadCallback callback);

    interface DownloadCallback {

        void onStart();

        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
