package com.siitImgSel.common;

import android.content.Context;
import android.widget.ImageView;

/**
 * The app's image loading, handed to ISNav.init; the image list shows each thumbnail through it.
 */
public interface ImageLoader {
    /**
     * It is called on every bind, so one ImageView may get another path later.
     */
    void displayImage(Context context, String path, ImageView imageView);
}
