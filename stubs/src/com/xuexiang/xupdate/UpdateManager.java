// Replacement of XUpdate's UpdateManager (com.xuexiang.xupdate, not served): downloads an APK
// through the registered IUpdateHttpService and reports to the listener on the main thread.
package com.xuexiang.xupdate;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

/**
 * Offers only a direct APK download, unlike XUpdate's UpdateManager, which also checks versions
 * and prompts: the file goes through the registered IUpdateHttpService into apkCacheDir, each
 * callback is re-posted to the main thread, and a true onCompleted opens the system installer.
 */
public class UpdateManager {

    private final Context context;
    private final String apkCacheDir;

    private UpdateManager(Context context, String apkCacheDir) {
        this.context = context;
        this.apkCacheDir = apkCacheDir;
    }

    /**
     * Downloads url into the APK folder under its last path segment; a listener whose onCompleted
     * answers true leaves the install to this class.
     */
    public void download(String url, final OnFileDownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        String name = Uri.parse(url).getLastPathSegment();
        XUpdate.get().httpService.download(url, apkCacheDir, name == null ? "update.apk" : name,
                new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        main.post(listener::onStart);
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        main.post(() -> listener.onProgress(progress, total));
                    }

                    @Override
                    public void onSuccess(File file) {
                        main.post(() -> {
                            if (listener.onCompleted(file)) {
                                _XUpdate.startInstallApk(context, file);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        main.post(() -> listener.onError(throwable));
                    }
                });
    }

    public static class Builder {

        private final Context context;
        private String apkCacheDir;

        Builder(Context context) {
            this.context = context;
            this.apkCacheDir = context.getCacheDir().getPath();
        }

        public Builder apkCacheDir(String apkCacheDir) {
            this.apkCacheDir = apkCacheDir;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(context, apkCacheDir);
        }
    }
}
