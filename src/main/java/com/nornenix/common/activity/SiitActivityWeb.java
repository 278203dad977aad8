/*
 * Shows the siit_activity_web layout and nothing more: initView, widgetClick and doBusiness have
 * empty bodies.
 */
package com.nornenix.common.activity;

import android.content.Context;
import android.view.View;

import com.nornenix.common.R;

public class SiitActivityWeb extends SiitBaseActivity {

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_web);
    }

    @Override
    public void initView() {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
