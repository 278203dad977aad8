/*
 * Broadcast receiver that forwards each intent's boolean "data" extra, defaulting to false, and
 * its "msg" string extra to a callback.
 */
package com.nornenix.common.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收者
 *
 */
public class SiitReceiver extends BroadcastReceiver {
    public DataCallBack mDataCallBack;

    public interface DataCallBack {
        public void onDataChanged(boolean success, String errorMessage);
    }

    public SiitReceiver() {
    }

    public SiitReceiver(DataCallBack dataCallBack) {
        this.mDataCallBack = dataCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Built with the no-argument constructor and never assigned, the public callback stays
        // null and broadcasts are dropped.
        if (mDataCallBack == null) {
            return;
        }
        mDataCallBack.onDataChanged(intent.getBooleanExtra("data",false),intent.getStringExtra("msg"));
    }
}
