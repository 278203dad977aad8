package com.nornenix.common.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * 图片加载类
 */
public class ShowImgUtils {
    public static void Imageloader(Context context, final String imgurl, final ImageView fj_item1) {
        RequestOptions options = new RequestOptions()
                .signature(new ObjectKey(System.currentTimeMillis() + ""));
        // The timestamp signature differs on every call, so Glide never reuses a cached result and
        // always reloads the file, even when the path is unchanged.
        Glide.with(context).load(getImageContentUri(context, imgurl)).apply(options).into(fj_item1);
    }

    public static void Imageloader(Context context, final String imgurl, final ImageView fj_item1, String t) {
        RequestOptions options = new RequestOptions()
                .signature(new ObjectKey(System.currentTimeMillis() + ""));
        // The extra String parameter only selects this overload; the path is loaded directly
        // without a MediaStore lookup.
        Glide.with(context).load(imgurl).apply(options).into(fj_item1);
    }

    public static void Imageloader(Context context, final Integer resid, final ImageView fj_item1) {
        Glide.with(context).load(resid).into(fj_item1);
    }

    /**
     * Returns a Uri for a file path: the existing MediaStore row if one matches DATA, otherwise
     * the file's own Uri for an existing file, otherwise null.
     */
    public static Uri getImageContentUri(Context context, String imageFilePath) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imageFilePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A missing file yields null, which is then passed to Glide as the load source. An
            // existing file is loaded by its file Uri: MediaStore refuses a new row's DATA path.
            if (new File(imageFilePath).exists()) {
                return Uri.fromFile(new File(imageFilePath));
            } else {
                return null;
            }
        }
    }
}
