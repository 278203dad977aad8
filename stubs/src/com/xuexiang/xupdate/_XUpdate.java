// Replacement of XUpdate's _XUpdate (com.xuexiang.xupdate, not served): hands a downloaded APK to the
// system installer as an ACTION_VIEW intent through the app's FileProvider (<package>.image_provider).
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class _XUpdate {

    public static void startInstallApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".image_provider", apkFile),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
