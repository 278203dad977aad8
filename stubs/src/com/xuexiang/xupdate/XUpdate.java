// Replacement of XUpdate (com.xuexiang.xupdate, not served): only what the app calls. The APK is
// downloaded by the app's IUpdateHttpService (okhttp3) and installed by the system (see _XUpdate).
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

public class XUpdate {

    private static final XUpdate INSTANCE = new XUpdate();

    IUpdateHttpService httpService;

    public static XUpdate get() {
        return INSTANCE;
    }

    /**
     * Silent install is the device's part: the APK always goes to the system installer.
     */
    public XUpdate supportSilentInstall(boolean silentInstall) {
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    /**
     * Keeps nothing; XUpdate's own init stores the application context.
     */
    public void init(Application application) {
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
