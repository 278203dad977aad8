/*
 * Keeps a single static dialog. show first cancels any open one, so at most one is visible, and
 * cancel clears the reference, after which setProgress does nothing.
 */
package com.nornenix.mobileoffice.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of the APK download: shown, moved on (0 to 100) and cancelled on the main thread.
 */
public class ProgressDialogUtils {

    private static ProgressDialog progressDialog;

    public static void showHorizontalProgressDialog(Context context, String title, boolean cancelable) {
        cancel();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a max of 100, setProgress takes a whole percentage, so a 0.25 download fraction
        // must be passed as 25.
        progressDialog.setMax(100);
        progressDialog.setTitle(title);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void setProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
