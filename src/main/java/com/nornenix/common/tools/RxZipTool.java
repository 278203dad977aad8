package com.nornenix.common.tools;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包：下载保存（进度发给界面）、从 assets 复制、解压
 */
public class RxZipTool {

    /**
     * Handler message that carries the download progress text in obj; WebActivity shows it in
     * its top window.
     */
    public static final int MSG_PROGRESS = 4;

    /**
     * Saves the downloaded stream to path. With a known total (bytes, above 0) each new whole
     * percent is sent to the handler as MSG_PROGRESS with "正在更新 N%".
     */
    public static void saveZip(InputStream in, String path, long total, Handler handler) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // The product is computed in long, so large downloads don't overflow. Integer
                    // division floors, so with total 1000 a done of 999 shows 99. Bytes beyond
                    // total show above 100.
                    int percent = (int) (done * 100 / total);
                    // Only changes are sent, which is at most 101 messages when total is right.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // handler is used only when total is above 0. With total 0 or below, it
                        // may be null.
                        handler.obtainMessage(MSG_PROGRESS, "正在更新 " + percent + "%").sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset (a path under assets/) to destPath, creating its directories.
     */
    public static void copyBigDataToSD(Context context, String assetName, String destPath) throws IOException {
        // saveFile closes the asset stream.
        RxFileTool.saveFile(context.getAssets().open(assetName), destPath);
    }

    /**
     * Unpacks the zip into destDir, keeping its folders (www/index.html lands in destDir/www)
     * and replacing files already there. False when the file holds no zip entry (not a zip); a
     * missing file throws.
     */
    public static boolean unzipFile(String zipPath, String destDir) throws IOException {
        File dir = new File(destDir);
        boolean unpacked = false;
        // A missing zip throws FileNotFoundException here.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                unpacked = true;
                // Entries are written in archive order. A later entry with the same name
                // overwrites an earlier one.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip may list a file without its folder entry, or before it.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    // read ends at the end of the current entry, and getNextEntry moves to the
                    // next. Only out is closed here, so zip stays open.
                    while ((len = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
        // This is true even for a zip that holds only folders.
        return unpacked;
    }
}
