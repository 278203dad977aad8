// Stand-in for the Huawei scan kit (com.huawei.hms.hmsscankit, a camera device service): startScan
// opens the stand-in ScanKitActivity for result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

public class ScanUtil {

    /**
     * The result intent holds the code as an HmsScan under "SCAN_RESULT".
     *
     * @param options scan formats; the stand-in reads any
     */
    public static void startScan(Activity activity, int requestCode, Object options) {
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
    }
}
