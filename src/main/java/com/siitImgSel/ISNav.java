package com.siitImgSel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.siitImgSel.common.ImageLoader;
import com.siitImgSel.config.ISListConfig;
import com.siitImgSel.ui.ISListActivity;

/**
 * Entry of the image selector: init hands in the app's image loader, toListActivity opens the
 * device's image list. The picked paths come back to onActivityResult as RESULT_OK with the
 * string list extra "result".
 */
public class ISNav {

    private static final ISNav instance = new ISNav();
    private ImageLoader imageLoader;

    public static ISNav getInstance() {
        return instance;
    }

    public void init(ImageLoader loader) {
        this.imageLoader = loader;
    }

    public void displayImage(Context context, String path, ImageView imageView) {
        // Before init nothing is drawn, so the thumbnails stay blank.
        if (imageLoader != null) {
            imageLoader.displayImage(context, path, imageView);
        }
    }

    public void toListActivity(Activity source, ISListConfig config, int requestCode) {
        Intent intent = new Intent(source, ISListActivity.class);
        intent.putExtra(ISListActivity.EXTRA_CONFIG, config);
        // The caller's onActivityResult gets this requestCode back. Back gives RESULT_CANCELED
        // with no "result" list.
        source.startActivityForResult(intent, requestCode);
    }
}
