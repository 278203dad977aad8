package com.nornenix.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.SpUtil;
import com.nornenix.common.tools.ToolsConf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the SDK's job tests share: the running stand-in, a fresh SDK state, waiting on the main looper. */
public final class JobSupport {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private JobSupport() {
    }

    /** Starts the stand-in and resets the SDK's statics. */
    public static Application setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant every job answers "存储权限未开启" and stops; the permission test denies it
        // on its own.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // PhotoSDkApi, SpUtil and ToolsConf keep the first test's context, preferences and storage for the JVM's life.
        PhotoSDkApi.init(app);
        // Set after init, because init keeps the context it first saw and this test's application
        // would otherwise go unused.
        PhotoSDkApi.mContext = app;
        // Points the SDK's shared-storage root at this test's external storage.
        ToolsConf.SdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // SpUtil caches its preferences in the static "sp". Clearing it makes the next call open
        // this test's preferences. The field name must match SpUtil.
        java.lang.reflect.Field sp = SpUtil.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, null);
        return app;
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 s. The 20 ms sleep lets OkHttp threads post their answers between
        // idles.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Also runs what the answering code posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small JPEG photo in the app's files. */
    public static String jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 x 30 bitmap at JPEG quality 90, kept small to keep uploads quick.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The stand-in's files of a barcode by type code, as its getInfo.do lists them: "01:2/0 02:0/1" (photos/PDFs). */
    public static String held(String barcode) throws Exception {
        Request request = new Request.Builder().url(StandInServer.CUSTOMER_URL + "/app/server/getInfo.do")
                .header("barcode", barcode).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONArray files = new JSONObject(response.body().string()).getJSONArray("files");
            StringBuilder held = new StringBuilder();
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                // Entries are separated by single spaces, with none before the first. No files
                // give "".
                held.append(i == 0 ? "" : " ").append(f.getString("typecode")).append(':')
                        .append(f.getJSONArray("images").length()).append('/').append(f.getJSONArray("attachments").length());
            }
            return held.toString();
        }
    }

    /** A new photo as the camera and clip screens make it. */
    public static PhotoModel photo(String path) {
        PhotoModel photo = new PhotoModel();
        photo.setImgpath(path);
        // Type "0" is what camera and gallery photos carry; invoices carry "1".
        photo.setImgtype("0");
        return photo;
    }

    /** A list row, scrolled to and laid out (an open photo row is as tall as the list). */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // An exact 1080 x 1920 measure and layout make the RecyclerView bind rows. Without them
        // findViewHolderForAdapterPosition returns null and this throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
