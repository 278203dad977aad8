// Stand-in for the Huawei scan kit's camera screen (com.huawei.hms.hmsscankit, a device): it "reads"
// the text given in the system property hms.scan.value and answers it as an HmsScan, or cancels
// when none is given.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = System.getProperty("hms.scan.value");
        if (value == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan(value)));
        }
        finish();
    }
}
