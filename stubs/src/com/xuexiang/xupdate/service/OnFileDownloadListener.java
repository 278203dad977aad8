// Replacement of XUpdate's OnFileDownloadListener (com.xuexiang.xupdate, not served): called on the main thread.
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {

    void onStart();

    /**
     * @param progress the share done, 0 to 1
     */
    void onProgress(float progress, long total);

    /**
     * @return true to have the APK installed for you
     */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
