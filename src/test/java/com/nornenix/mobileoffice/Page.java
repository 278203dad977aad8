package com.nornenix.mobileoffice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.activity.SiitActivityCamera;
import com.nornenix.common.tools.SpUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The H5 page for tests of WebActivity: a WebView shadow that keeps every script the app asks it to
 * evaluate, answers the page's localStorage and isAutoClip reads from {@link #storage}, and reports
 * a page as fully loaded. Tests name it in @Config(shadows = Page.class).
 */
@Implements(WebView.class)
public class Page extends ShadowWebView {
    /**
     * Copy-on-write lets answer iterate while other threads add scripts, without a concurrent
     * modification error.
     */
    static final List<String> scripts = new CopyOnWriteArrayList<>();
    static final Map<String, String> storage = new HashMap<>();
    /**
     * Captures the key in getItem('key') or getAttribute('key'), the reads the app makes of the
     * page.
     */
    private static final Pattern READ = Pattern.compile("(?:getItem|getAttribute)\\('(\\w+)'\\)");

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        Matcher m = READ.matcher(script);
        if (callback != null && m.find()) {
            String value = storage.get(m.group(1));
            // As a real WebView, the callback gets a JSON value: a quoted string, or null when the
            // key is absent.
            callback.onReceiveValue(value == null ? "null" : JSONObject.quote(value));
        }
    }

    /** As on a device, a load from another thread than the main one (such as the page bridge's) throws. */
    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
        }
        super.loadUrl(url);
    }

    @Implementation
    protected int getProgress() {
        // A full progress makes the app treat every page as finished loading.
        return 100;
    }

    /** Starts WebActivity as the launcher does, with statics of earlier tests cleared. */
    static ActivityController<WebActivity> start(Intent intent) throws Exception {
        scripts.clear();
        storage.clear();
        reset(SpUtil.class, "sp", null);
        reset(PhotoSDkApi.class, "instans", null);
        // The cache is set to an empty map, not null, unlike the other two fields.
        reset(FileProvider.class, "sCache", new HashMap<>());
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    static ActivityController<WebActivity> start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Singletons keep the first test's application or its folders: each start drops them. */
    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The system WebView inside the activity's X5 WebView. */
    static WebView web(WebActivity activity) {
        try {
            Field f = WebActivity.class.getDeclaredField("webView");
            f.setAccessible(true);
            return (WebView) ((com.tencent.smtt.sdk.WebView) f.get(activity)).getView();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page calls Android.webToApp(json). */
    static void webToApp(WebActivity activity, String json) {
        ((WebActivity.JSInterface) shadowOf(web(activity)).getJavascriptInterface("Android")).webToApp(json);
    }

    /** Waits for the app's appToWeb call answering optype and returns its JSON. */
    static JSONObject answer(String optype) throws Exception {
        String[] found = new String[1];
        waitFor(() -> {
            for (String s : scripts) {
                // The app's JSON sits inside a quoted script string, so its quotes appear escaped
                // with backslashes.
                if (s.startsWith("javascript:appToWeb(") && s.contains("\\\"optype\\\":\\\"" + optype + "_CALLBACK\\\"")) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        // Drops the prefix and the closing parenthesis, leaving a quoted string literal.
        String quoted = found[0].substring("javascript:appToWeb(".length(), found[0].length() - 1);
        // Wrapping the literal in brackets parses it as a one-item JSON array, which unescapes it.
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }

    /** The SDK's camera screen as the app opened it: one photo taken (the stand-in camera's picture), then done. */
    static void takePhoto(Intent camera) throws Exception {
        SiitActivityCamera screen = Robolectric.buildActivity(SiitActivityCamera.class, camera).setup().get();
        long clicked = System.currentTimeMillis();
        screen.findViewById(R.id.siitac_ib_takecam).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // the screen takes another click only a second after the last
        waitFor(() -> !saving.isShowing() && System.currentTimeMillis() - clicked > 1000);
        // If the screen finished on its own after the shot, there is nothing to confirm.
        if (!screen.isFinishing()) {
            screen.findViewById(R.id.siitac_ib_sure).performClick();
        }
    }

    /** Runs the main looper until the condition holds, while background threads do their part. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Conditions are checked against a 15 second deadline.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked once more after the main looper idles, before the deadline
            // can fail the test.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The pause gives background threads time to post their work to the main looper.
            Thread.sleep(20);
        }
    }
}
