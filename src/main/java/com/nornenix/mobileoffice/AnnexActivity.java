package com.nornenix.mobileoffice;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.nornenix.mobileoffice.databinding.SiitActivityAnnexBinding;
import com.nornenix.mobileoffice.tools.WebViewPools;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * Shows a downloaded office file (extra "filePath") in an X5 WebView inside ac_annex_ly; the status
 * bar takes the page's navigation colour (extra "color", empty for the default). The served X5 SDK
 * has no file reader (its TbsReaderView refuses to start), so the file is loaded as a page.
 */
public class AnnexActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SiitActivityAnnexBinding binding = SiitActivityAnnexBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String color = getIntent().getStringExtra("color");
        // A null or empty extra keeps the theme's bar colour. Otherwise it must be a form
        // Color.parseColor accepts, such as "#RRGGBB", or it throws.
        if (color != null && !color.isEmpty()) {
            getWindow().setStatusBarColor(Color.parseColor(color));
        }
        webView = WebViewPools.getInstance().acquireWebView(this);
        webView.getSettings().setAllowFileAccess(true);
        binding.acAnnexLy.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The "filePath" extra must be present: new File(null) throws. Uri.fromFile escapes
        // characters such as spaces in the path.
        webView.loadUrl(Uri.fromFile(new File(getIntent().getStringExtra("filePath"))).toString());
    }

    @Override
    protected void onDestroy() {
        // WebViewPools takes no view back, so this screen destroys the one it acquired.
        webView.destroy();
        super.onDestroy();
    }
}
