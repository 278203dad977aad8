/*
 * Exercises WebActivity and the older TestWebActivity under Robolectric, with Page as a shadow and
 * StandInServer started before each test. Tests start the screen, then drive the WebView's own
 * callbacks directly: the chrome client's file chooser, the web client's onPageFinished and the
 * download listener. Values the page would keep in localStorage are put into Page.storage before
 * onPageFinished, which is when the app reads them. Results are checked through started intents,
 * files in the app's external folders, the loaded URL, and replies read with answer or found in
 * Page.scripts.
 */
package com.nornenix.mobileoffice;

import static com.nornenix.mobileoffice.Page.answer;
import static com.nornenix.mobileoffice.Page.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nornenix.common.activity.SiitActivityFileSelector;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.SpUtil;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.mobileoffice.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** WebActivity's jobs beside the bridge: the start, the page's file chooser and downloads, updates, the phone check, back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class WebActivityTest {
    /**
     * The Robolectric application, used for permissions, folders and the package manager.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The launcher intent resolves to WebActivity. Starting it must load the bundled asset page
     * and register the Android JavaScript interface that page calls.
     */
    @Test
    public void launcherOpensWebActivityWithItsPage() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WebActivity.class.getName(), launcher.getComponent().getClassName());
        File yesterdays = new File(app.getExternalFilesDir("officeFile"), "yesterday.pdf");
        Files.write(yesterdays.toPath(), new byte[]{1});
        WebView web = Page.web(Page.start(launcher).get());
        assertFalse("the day's first start clears officeFile/", yesterdays.exists());
        // The loaded URL has the form file:android_asset/..., with no slashes after file:.
        assertEquals("file:android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(app.getAssets().open("www/index.html").readAllBytes(), StandardCharsets.UTF_8).contains("Android.webToApp"));
        assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
    }

    /**
     * TestWebActivity keeps its WebView as the second child of siit_ac_wbly, and its bridge is its
     * own JSInterface class. WXEntryActivity writes a weixin.txt under the root folder whose text
     * includes oncreate.
     */
    @Test
    public void olderScreenAndWeChatEntryOpen() throws Exception {
        TestWebActivity older = Robolectric.buildActivity(TestWebActivity.class).setup().get();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) ((android.view.ViewGroup) older.findViewById(R.id.siit_ac_wbly)).getChildAt(1)).getView();
        // Started with no schemejson, its GXYDBGWEAKUP answers an empty one.
        Page.scripts.clear();
        ((TestWebActivity.JSInterface) shadowOf(web).getJavascriptInterface("Android")).webToApp("{\"optype\":\"GXYDBGWEAKUP\"}");
        assertEquals("", Page.answer("GXYDBGWEAKUP").getString("params"));

        Page.start();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(new String(Files.readAllBytes(new File(entry.getExternalFilesDir("root"), "weixin.txt").toPath()), StandardCharsets.UTF_8).contains("oncreate"));
    }

    @Test
    public void olderScreenKeepsThePagesFilesInTheirFolders() throws Exception {
        StandInServer.put("files/plan.docx", "plan".getBytes(StandardCharsets.UTF_8));
        StandInServer.put("files/later.pdf", "later".getBytes(StandardCharsets.UTF_8));
        Page.start();
        ActivityController<TestWebActivity> controller = Robolectric.buildActivity(TestWebActivity.class).setup();
        TestWebActivity older = controller.get();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) ((android.view.ViewGroup) older.findViewById(R.id.siit_ac_wbly)).getChildAt(1)).getView();
        TestWebActivity.JSInterface bridge = (TestWebActivity.JSInterface) shadowOf(web).getJavascriptInterface("Android");
        Page.scripts.clear();
        // DeleteFile deletes in officeFile/ only, GETSHAREPDF reads in share/ only (no answer, as to an empty path);
        // an answer with an apostrophe in it reaches the page
        File kept = new File(app.getExternalFilesDir("share"), "bob's.pdf");
        Files.write(kept.toPath(), new byte[]{1});
        bridge.webToApp("{\"optype\":\"DeleteFile\",\"params\":{\"downurl\":\"" + kept + "\"}}");
        assertFalse(Page.answer("DeleteFile").getJSONObject("params").getBoolean("result"));
        assertTrue(kept.exists());
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), new byte[]{1});
        bridge.webToApp("{\"optype\":\"GETSHAREPDF\",\"params\":{\"pdfpath\":\"" + notes + "\"}}");
        bridge.webToApp("{\"optype\":\"GETSHAREPDF\",\"params\":{\"pdfpath\":\"" + kept + "\"}}");
        // The name comes back with its apostrophe intact, so passing the reply into the page did
        // not break on it.
        assertEquals("bob's.pdf", Page.answer("GETSHAREPDF").getJSONObject("params").getString("pdfname"));
        Files.write(new File(app.getExternalFilesDir("www"), "p3.jpg").toPath(), new byte[]{1});
        // ./image/../p3.jpg points at www/p3.jpg, outside www/image, and is answered as missing.
        bridge.webToApp("{\"optype\":\"SELECTIMAGEBASE64\",\"params\":{\"fileurl\":\"./image/../p3.jpg\"}}");
        assertEquals("文件不存在！", Page.answer("SELECTIMAGEBASE64").getJSONObject("params").getString("errmsg"));

        // CLEAR_APP from the bridge's own thread
        Thread clear = new Thread(() -> bridge.webToApp("{\"optype\":\"CLEAR_APP\"}"));
        clear.start();
        clear.join();
        assertTrue(Page.answer("CLEAR_APP").getJSONObject("params").getBoolean("result"));

        // a preview, a download from the page, the same preview again; then a download named with ../
        String look = "{\"optype\":\"OFFICES_LOOK\",\"params\":{\"img\":{\"name\":\"plan.docx\",\"uid\":\"u1\",\"url\":\"http://office-portal.example/SiitAppConfig/yun/update/downFile.do?path=files/plan.docx\"}}}";
        bridge.webToApp(look);
        Intent[] started = new Intent[1];
        // Polling ends at the viewer start for the first look; the array carries its intent out of
        // the lambda.
        waitFor(() -> (started[0] = shadowOf(older).getNextStartedActivity()) != null);
        String url = "http://office-portal.example/SiitAppConfig/yun/update/downFile.do?path=files/later.pdf";
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment; filename=later.pdf", "application/pdf", 5);
        // This wait drains the viewer start of the download, so the next start read belongs to the
        // second look.
        waitFor(() -> shadowOf(older).getNextStartedActivity() != null);
        bridge.webToApp(look);
        // The second look reopens u1's first file, not the later download.
        assertEquals(started[0].getStringExtra("filePath"), shadowOf(older).getNextStartedActivity().getStringExtra("filePath"));
        // The name ../../escape.pdf would climb out of officeFile:
        // <ext>/officeFile/../../escape.pdf is escape.pdf in the parent of <ext>. The app refuses
        // it with result false under OFFICES_LOOK, and nothing is written there.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment; filename=../../escape.pdf", "application/pdf", 5);
        assertFalse(Page.answer("OFFICES_LOOK").getJSONObject("params").getBoolean("result"));
        assertFalse(new File(older.getExternalFilesDir(null).getParentFile(), "escape.pdf").exists());

        // Alipay's return without encryptedUid
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gxydbweb://invoice?packageId=pkg-2")));
        assertEquals("pkg-2", Page.answer("Alipay_INVOICE").getJSONObject("params").getString("package_id"));
    }

    /** The page's &lt;input type=file&gt; asks the app for files of the given type. */
    private static List<Uri> choose(WebView web, String accept) {
        // Collects what the chooser callback delivers: the first chosen Uri, or null when it
        // delivers none.
        List<Uri> chosen = new ArrayList<>();
        // FileChooserParams is abstract. This one asks to open one file of the single accept type,
        // without capture, and gives no title, filename hint or intent.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen.add(uris == null ? null : uris[0]), new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{accept};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        return chosen;
    }

    /**
     * An image accept type goes to the camera. With isAutoClip 0 in localStorage, the camera
     * config allows one image with camera type 0. The photo saved under www/image comes back to
     * the page as a content Uri of the app's FileProvider.
     */
    @Test
    public void fileChooserTakesImagesWithTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        WebActivity activity = Page.start().get();
        WebView web = Page.web(activity);
        Page.storage.put("isAutoClip", "0");
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/www/index.html");
        List<Uri> chosen = choose(web, "image/*");
        Intent camera = shadowOf(app).getNextStartedActivity();
        SiitConfigModel config = (SiitConfigModel) camera.getSerializableExtra("configModel");
        assertEquals(1, config.getImgNum());
        assertEquals("0", config.getCameratype());
        Page.takePhoto(camera);
        // The photo's name is read from the folder listing, taking its first entry.
        String photo = activity.getExternalFilesDir("/www/image/").list()[0];
        assertEquals("content://com.nornenix.mobileoffice.image_provider/external_files/www/image/" + photo, chosen.get(0).toString());
    }

    /**
     * Any other accept type opens SiitActivityFileSelector for a result with the file request
     * code. The path it returns in resultMsg is answered as a content Uri. form.pdf is never
     * written, so that Uri comes from the path alone.
     */
    @Test
    public void fileChooserPicksOtherFilesWithTheFileSelector() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebActivity activity = Page.start().get();
        List<Uri> chosen = choose(Page.web(activity), "application/pdf");
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SiitActivityFileSelector.class.getName(), selector.intent.getComponent().getClassName());
        assertEquals(ToolsConf.Result_FileCode, selector.requestCode);
        File pdf = new File(activity.getExternalFilesDir("officeFile"), "form.pdf");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(pdf.getPath());
        shadowOf(activity).receiveResult(selector.intent, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultMsg", paths));
        assertEquals("content://com.nornenix.mobileoffice.image_provider/external_files/officeFile/form.pdf", chosen.get(0).toString());
    }

    /**
     * A page download is saved in officeFile under its Content-Disposition file name and opened in
     * AnnexActivity. A name that climbs out with ../ is refused, replying result false under
     * OFFICES_LOOK.
     */
    @Test
    public void downloadFromThePageOpensTheFileKeptInItsFolder() throws Exception {
        StandInServer.put("files/report.pdf", "%PDF-report".getBytes(StandardCharsets.UTF_8));
        WebActivity activity = Page.start().get();
        String url = "http://office-portal.example/SiitAppConfig/yun/update/downFile.do?path=files/report.pdf";
        shadowOf(Page.web(activity)).getDownloadListener().onDownloadStart(url, "", "attachment; filename=report.pdf", "application/pdf", 11);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AnnexActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("%PDF-report", new String(Files.readAllBytes(new File(activity.getExternalFilesDir("officeFile"), "report.pdf").toPath()), StandardCharsets.UTF_8));

        shadowOf(Page.web(activity)).getDownloadListener().onDownloadStart(url, "", "attachment; filename=../../escape.pdf", "application/pdf", 11);
        JSONObject params = answer("OFFICES_LOOK").getJSONObject("params");
        assertFalse(params.getBoolean("result"));
        assertFalse(new File(activity.getExternalFilesDir(null).getParentFile(), "escape.pdf").exists());
    }

    /**
     * With version 999 of the app's own apk on the server, starting WebActivity brings up an
     * update dialog. Confirming it downloads the apk into ApkFile and starts a VIEW intent with
     * the package-archive MIME type, on a Uri ending in that file's path.
     */
    @Test
    public void appUpdateAsksThenDownloadsAndInstallsTheApk() throws Exception {
        StandInServer.put("apk/com.nornenix.mobileoffice-999.apk", "apk-999".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebActivity activity = Page.start().get();
        // Polled, because the dialog appears only after the version check has run.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Takes the downloaded apk as the first entry of ApkFile.
        File apk = activity.getExternalFilesDir("ApkFile").listFiles()[0];
        assertTrue(install[0].getData().toString().endsWith("/ApkFile/" + apk.getName()));
        assertEquals("apk-999", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** The page has logged in: its localStorage holds the account, and the app reads it when the page is done. */
    private static WebView login(WebActivity activity, String user) {
        // Sets customer, username and token as the page holds them after login; finishing on the
        // #/parcel route is when the app reads them.
        Page.storage.put("customer", "demo");
        Page.storage.put("username", user);
        Page.storage.put("token", "token-" + user);
        WebView web = Page.web(activity);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/www/index.html#/parcel");
        return web;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void phoneCheckLogsOutAPhoneOverTheAccountsLimit() throws Exception {
        // nanoTime makes the user name new on each run, so a binding already kept under an earlier
        // name cannot change the outcome.
        String user = "user" + System.nanoTime();
        SpUtil.putString(app, "phoneid", "phone-1");
        login(Page.start().get(), user);
        // the customer "demo" allows one phone an account: the stand-in binds the first
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get("standin.state");
        waitFor(() -> state.get("phones") != null && ((Map<String, Object>) state.get("phones")).containsKey("demo/" + user));

        // another phone: its own id, and no token kept from a login
        SpUtil.putString(app, "phoneid", "phone-2");
        SpUtil.putString(app, "usertoken", "");
        WebActivity second = Page.start().get();
        WebView web = login(second, user);
        // The second phone is refused: the page is reloaded with totalcount=1, usertoken stays
        // empty, and a script empties the page's token.
        waitFor(() -> "file:android_asset/www/index.html?totalcount=1".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("", SpUtil.getString(second, "usertoken"));
        assertTrue(Page.scripts.contains("javascript:localStorage.setItem('token','');"));
    }

    /**
     * Back calls goBack while the page is on a route other than #/parcel and the WebView can go
     * back. On #/parcel it finishes the activity instead, even though canGoBack is still true, so
     * the route decides.
     */
    @Test
    public void backGoesBackInThePageAndLeavesFromItsHome() throws Exception {
        ActivityController<WebActivity> controller = Page.start();
        WebView web = Page.web(controller.get());
        web.loadUrl("file:///android_asset/www/index.html#/invoice");
        shadowOf(web).setCanGoBack(true);
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(controller.get().isFinishing());

        web.loadUrl("file:///android_asset/www/index.html#/parcel");
        controller.get().onBackPressed();
        // Still one goBack call: the second back press did not go back in the page.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(controller.get().isFinishing());
    }
}
