/*
 * Shows a PDF attachment by loading a remote HTML viewer page in a WebView and passing the
 * attachment's encoded location as its file query parameter. initView sets up the WebView for
 * JavaScript and zoom, reads the attachment model from the "bean" intent extra and picks either
 * its local path or its download URL; the back button finishes the activity.
 */
package com.nornenix.common.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornenix.common.R;
import com.nornenix.common.model.AttachmentsModel;

import java.net.URLEncoder;

public class SiitActivityPdfWeb extends SiitBaseActivity {
    private WebView webView;
    private AttachmentsModel model;
    private String url = "";
    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_web);
    }

    @Override
    public void initView() {
        headTitle.setText("PDF");
        headTvRight.setVisibility(View.GONE);
        headBtnLeft.setOnClickListener(this);
        webView = findById(R.id.siit_ac_webview);
        WebSettings webSettings = webView.getSettings();
        // 设置webview
        webSettings.setJavaScriptEnabled(true);
        // File access stays on for the WebView, but pages loaded from file URLs may not reach
        // other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        model = (AttachmentsModel) getIntent().getSerializableExtra("bean");
        try {
            if(model.getDownUrl().isEmpty()){
                url = "file://" +  URLEncoder.encode(model.getFilePath(), "utf-8");
            } else {
                url = URLEncoder.encode(model.getDownUrl(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl("http://203.0.113.139:8081/imageCenter/js/pdf/web/viewer2.html?file=" + url);
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.head_btn_left) {
            finish();
        }

    }
    @Override
    public void doBusiness(Context mContext) {

    }
}
