/*
 * Drives the optypes the page sends through the Android bridge of a WebActivity started under
 * Robolectric, with Page as a shadow, and reads with answer what the app sent back for that
 * optype. StandInServer is started before each test. A file a test puts on it is fetched by
 * passing DOWN plus the same key as the download address. Helpers build the bridge message,
 * single-entry zip packages, RSA-encrypted fields and the scan round trip. Where one test sends an
 * optype a second time, it clears Page.scripts in between so the reply read next belongs to the
 * second call.
 */
package com.nornenix.mobileoffice;

import static com.nornenix.mobileoffice.Page.answer;
import static com.nornenix.mobileoffice.Page.waitFor;
import static com.nornenix.mobileoffice.Page.webToApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.AppTools;
import com.nornenix.common.tools.SpUtil;
import com.nornenix.common.tools.ToolsConf;
import com.nornenix.mobileoffice.tools.TopWindowUtils;
import com.nornenix.mobileoffice.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** Each optype of the page bridge (Android.webToApp) on the running WebActivity, and what appToWeb gets back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class WebActivityBridgeTest {
    /**
     * Download address prefix. A test puts bytes on StandInServer under a key such as
     * img/start.jpg and passes DOWN plus that same key as downurl, so the app fetches exactly
     * those bytes.
     */
    private static final String DOWN = "http://office-portal.example/SiitAppConfig/yun/update/downFile.do?path=";
    /**
     * The Robolectric application, used to grant permissions and to reach the shadows of the
     * package manager, the content resolver and started activities.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so a test can put its own files on the server before it starts
        // the activity.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds one bridge message. params is spliced in as raw JSON text, not quoted: params
     * {"downurl":"u"} with optype UPDATE_APP gives
     * {"optype":"UPDATE_APP","params":{"downurl":"u"}}. Optypes that take no params are written
     * out as literals instead.
     */
    private static String call(String optype, String params) {
        return "{\"optype\":\"" + optype + "\",\"params\":" + params + "}";
    }

    /**
     * Builds an in-memory zip that holds one entry with the given name and UTF-8 content.
     */
    static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream before toByteArray, and closing is what writes the
        // zip's central directory; bytes read earlier would not form a complete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * The schemejson extra of the starting intent decides the answer. With none, params is an
     * empty string. With JSON text, params is that JSON as an object. With text that is not JSON,
     * params is the error string.
     */
    @Test
    public void gxydbgWeakupAnswersTheSchemeJsonTheAppWasStartedWith() throws Exception {
        WebActivity activity = Page.start().get();
        webToApp(activity, "{\"optype\":\"GXYDBGWEAKUP\"}");
        assertEquals("", answer("GXYDBGWEAKUP").getString("params"));

        activity = Page.start(new Intent().putExtra("schemejson", "{\"page\":\"invoice\"}")).get();
        webToApp(activity, "{\"optype\":\"GXYDBGWEAKUP\"}");
        assertEquals("invoice", answer("GXYDBGWEAKUP").getJSONObject("params").getString("page"));

        activity = Page.start(new Intent().putExtra("schemejson", "page=invoice")).get();
        webToApp(activity, "{\"optype\":\"GXYDBGWEAKUP\"}");
        assertEquals("json异常", answer("GXYDBGWEAKUP").getString("params"));
    }

    /**
     * UPDATE_STARTPAGE downloads the image into the image folder as start.jpg and keeps showtime,
     * as a string, under showTime.
     */
    @Test
    public void updateStartpageSavesTheStartImage() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 8x8 JPEG, so the served bytes form a valid image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        StandInServer.put("img/start.jpg", jpeg.toByteArray());
        WebActivity activity = Page.start().get();
        webToApp(activity, call("UPDATE_STARTPAGE", "{\"showtime\":\"3\",\"downurl\":\"" + DOWN + "img/start.jpg\"}"));
        assertTrue(answer("UPDATE_STARTPAGE").getJSONObject("params").getBoolean("result"));
        assertTrue(new File(activity.getExternalFilesDir("image"), "start.jpg").length() > 0);
        assertEquals("3", SpUtil.getString(activity, "showTime"));
    }

    /**
     * The archive entry www/index.html ends up in the www external files folder. The package is
     * therefore unpacked relative to the external files root, keeping the paths inside the zip.
     */
    @Test
    public void updateAppUnzipsTheWebPackage() throws Exception {
        StandInServer.put("web/bridge.zip", zip("www/index.html", "<html>bridge</html>"));
        WebActivity activity = Page.start().get();
        webToApp(activity, call("UPDATE_APP", "{\"downurl\":\"" + DOWN + "web/bridge.zip\"}"));
        assertTrue(answer("UPDATE_APP").getJSONObject("params").getBoolean("result"));
        assertEquals("<html>bridge</html>", new String(Files.readAllBytes(
                new File(activity.getExternalFilesDir("www"), "index.html").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Two failures in one activity. Port 1 on the loopback address refuses the connection, giving
     * result false and an errmsg that starts with the download-failure text. Bytes that are no zip
     * download fine but give the package-parse error instead.
     */
    @Test
    public void updateAppReportsAServerThatIsDownAndAPackageThatIsNoZip() throws Exception {
        WebActivity activity = Page.start().get();
        webToApp(activity, call("UPDATE_APP", "{\"downurl\":\"http://127.0.0.1:1/SiitApp/www.zip\"}"));
        JSONObject params = answer("UPDATE_APP").getJSONObject("params");
        assertFalse(params.getBoolean("result"));
        assertTrue(params.getString("errmsg").startsWith("下载失败"));

        StandInServer.put("web/broken.zip", "no zip".getBytes(StandardCharsets.UTF_8));
        // Cleared so the reply read next belongs to the second UPDATE_APP.
        Page.scripts.clear();
        webToApp(activity, call("UPDATE_APP", "{\"downurl\":\"" + DOWN + "web/broken.zip\"}"));
        params = answer("UPDATE_APP").getJSONObject("params");
        assertFalse(params.getBoolean("result"));
        assertEquals("更新包解析错误", params.getString("errmsg"));
    }

    /**
     * TopWindowUtils is reached only through static calls, so its window is not tied to one
     * activity or test; dismissing at the start and the end keeps other tests from seeing it.
     * Showing first on an activity that is already finishing, and then on a new one, must still
     * leave the window shown.
     */
    @Test
    public void updateProgressShowsOnTheScreenAfterOneThatWasClosing() throws Exception {
        TopWindowUtils.dismiss();
        WebActivity closing = Page.start().get();
        closing.finish();
        TopWindowUtils.show(closing, "正在更新 1%");
        TopWindowUtils.show(Page.start().get(), "正在更新 2%");
        assertTrue(TopWindowUtils.isShow());
        TopWindowUtils.dismiss();
    }

    /**
     * OFFICES_LOOK downloads the file into officeFile under its given name and starts
     * AnnexActivity with that path in the filePath extra. The start follows the download, so the
     * test polls for it.
     */
    @Test
    public void officesLookDownloadsTheFileAndOpensAnnexActivity() throws Exception {
        StandInServer.put("files/plan.docx", "plan".getBytes(StandardCharsets.UTF_8));
        WebActivity activity = Page.start().get();
        webToApp(activity, call("OFFICES_LOOK", "{\"img\":{\"name\":\"plan.docx\",\"uid\":\"u1\",\"url\":\"" + DOWN + "files/plan.docx\"}}"));
        Intent[] started = new Intent[1];
        // The one-element array lets the polling lambda hand the started intent out.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AnnexActivity.class.getName(), started[0].getComponent().getClassName());
        File file = new File(started[0].getStringExtra("filePath"));
        assertEquals(new File(activity.getExternalFilesDir("officeFile"), "plan.docx"), file);
        assertEquals("plan", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // AnnexActivity shows the file in a Tencent WebView that is the first child of
        // ac_annex_ly. Its inner Android WebView is where the file Uri must be loaded.
        AnnexActivity annex = Robolectric.buildActivity(AnnexActivity.class, started[0]).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                ((android.view.ViewGroup) annex.findViewById(R.id.ac_annex_ly)).getChildAt(0)).getView();
        assertEquals(Uri.fromFile(file).toString(), shadowOf(web).getLastLoadedUrl());

        // a download from the page in between leaves u1 with its own file
        StandInServer.put("files/later.pdf", "later".getBytes(StandardCharsets.UTF_8));
        // DownloadListener arguments are url, user agent, Content-Disposition, MIME type and
        // content length.
        shadowOf(Page.web(activity)).getDownloadListener().onDownloadStart(DOWN + "files/later.pdf", "", "attachment; filename=later.pdf", "application/pdf", 5);
        // This wait also takes the viewer start of this download off the queue, so the next
        // getNextStartedActivity belongs to the second OFFICES_LOOK.
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        webToApp(activity, call("OFFICES_LOOK", "{\"img\":{\"name\":\"plan.docx\",\"uid\":\"u1\",\"url\":\"" + DOWN + "files/plan.docx\"}}"));
        // Read without polling: the second look for u1 starts the viewer at once, and it must
        // point at the first plan.docx path, not at later.pdf.
        assertEquals(file.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("filePath"));
    }

    /**
     * CHANGENAVCOLOR_APP paints head_title_ly. A six-digit hex comes back with full alpha added,
     * so #3366CC is read as 0xFF3366CC.
     */
    @Test
    public void changeNavColorPaintsTheTitleBar() throws Exception {
        WebActivity activity = Page.start().get();
        webToApp(activity, call("CHANGENAVCOLOR_APP", "{\"navcolorhex\":\"#3366CC\"}"));
        assertTrue(answer("CHANGENAVCOLOR_APP").getJSONObject("params").getBoolean("result"));
        assertEquals(0xFF3366CC, ((ColorDrawable) activity.findViewById(R.id.head_title_ly).getBackground()).getColor());
    }

    /**
     * ORG_JUD_WEBORMOBILE takes no params and answers the fixed string androidmobile in content.
     */
    @Test
    public void orgJudWebOrMobileAnswersAndroid() throws Exception {
        webToApp(Page.start().get(), "{\"optype\":\"ORG_JUD_WEBORMOBILE\"}");
        assertEquals("androidmobile", answer("ORG_JUD_WEBORMOBILE").getJSONObject("params").getString("content"));
    }

    /** The page asks for a scan; the scan kit's screen reads a code that goes back to the page. */
    private void scan(String optype, int requestCode, String code) throws Exception {
        // CAMERA is granted first so the scan request can go on to open the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WebActivity activity = Page.start().get();
        webToApp(activity, "{\"optype\":\"" + optype + "\"}");
        // The scanner is started for a result, with the request code the caller expects for this
        // optype.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanKitActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The ScanKitActivity built below reports the code set in this property. Clearing it in
        // finally keeps it out of later tests, even if building the scanner throws.
        System.setProperty("hms.scan.value", code);
        try {
            Activity scanner = Robolectric.buildActivity(ScanKitActivity.class, started.intent).setup().get();
            // Hands the scanner's result code and intent back to WebActivity as its activity
            // result, as the system would once the scanner finishes.
            shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            System.clearProperty("hms.scan.value");
        }
        // For both scan optypes, the scanned text arrives unchanged in params.content.
        assertEquals(code, answer(optype).getJSONObject("params").getString("content"));
    }

    /**
     * SCAN_LOGIN is started with the QR-code request code.
     */
    @Test
    public void scanLoginAnswersTheQrCode() throws Exception {
        scan("SCAN_LOGIN", ToolsConf.Result_QrCode, "login:ticket-1");
    }

    /**
     * SCAN_BARCODE is started with the barcode request code.
     */
    @Test
    public void scanBarcodeAnswersTheBarcode() throws Exception {
        scan("SCAN_BARCODE", ToolsConf.Result_TmCode, "6901234567892");
    }

    /**
     * UpdateUrlCustomCode, with a server address and customer code demo, fetches the package the
     * test put as web/demo.zip and replies under the UPDATE_APP optype rather than its own.
     * Afterwards the page loads the unpacked index.html, the address is kept as customerserver,
     * and a non-empty updatemd5 is stored.
     */
    @Test
    public void updateUrlCustomCodeLoadsTheCustomersWebPackage() throws Exception {
        StandInServer.put("web/demo.zip", zip("www/index.html", "<html>demo</html>"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebActivity activity = Page.start().get();
        webToApp(activity, call("UpdateUrlCustomCode", "{\"serverurl\":\"" + StandInServer.CUSTOMER_URL + "\",\"customercode\":\"demo\"}"));
        assertTrue(answer("UPDATE_APP").getJSONObject("params").getBoolean("result"));
        File index = new File(activity.getExternalFilesDir("www"), "index.html");
        waitFor(() -> ("file://" + index).equals(shadowOf(Page.web(activity)).getLastLoadedUrl()));
        assertEquals(StandInServer.CUSTOMER_URL, SpUtil.getString(activity, "customerserver"));
        assertFalse(SpUtil.getString(activity, "updatemd5").isEmpty());
    }

    /**
     * CLEAR_APP must drop the cookie set for the portal host, so getCookie returns null
     * afterwards.
     */
    @Test
    public void clearAppDropsTheCookies() throws Exception {
        WebActivity activity = Page.start().get();
        android.webkit.CookieManager.getInstance().setCookie("http://office-portal.example", "token=t1");
        // the page's calls come on the bridge's own thread
        Thread bridge = new Thread(() -> webToApp(activity, "{\"optype\":\"CLEAR_APP\"}"));
        bridge.start();
        // join waits for the bridge thread, so the reply and the cookies are checked only after
        // CLEAR_APP has run.
        bridge.join();
        assertTrue(answer("CLEAR_APP").getJSONObject("params").getBoolean("result"));
        assertEquals(null, android.webkit.CookieManager.getInstance().getCookie("http://office-portal.example"));
    }

    /**
     * SHAREPDF answers the path of a PDF that another app shared. A file Uri in the starting
     * ACTION_SEND intent is answered as its own path.
     */
    @Test
    public void sharePdfAnswersThePdfSharedToTheApp() throws Exception {
        File pdf = new File(app.getExternalFilesDir("share"), "start.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        ActivityController<WebActivity> controller = Page.start(send);
        webToApp(controller.get(), "{\"optype\":\"SHAREPDF\"}");
        assertEquals(pdf.getPath(), answer("SHAREPDF").getJSONObject("params").getString("pdfpath"));

        // shared from another app while it runs: a content Uri, copied under the app's files
        Page.scripts.clear();
        Uri uri = Uri.parse("content://com.example.mail.files/attachments/later.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("%PDF-later".getBytes(StandardCharsets.UTF_8)));
        // newIntent delivers the second share to the running activity. A content Uri has no file
        // path, so the app copies its stream into a file named after the Uri's last segment,
        // later.pdf, and answers the path of that copy.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri));
        File copy = new File(answer("SHAREPDF").getJSONObject("params").getString("pdfpath"));
        assertEquals("later.pdf", copy.getName());
        assertEquals("%PDF-later", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * GETSHAREPDF reads a PDF under the share folder and answers its name and its Base64 content.
     */
    @Test
    public void getSharePdfAnswersItsBase64() throws Exception {
        File pdf = new File(app.getExternalFilesDir("share"), "bill.pdf");
        Files.write(pdf.toPath(), "%PDF-bill".getBytes(StandardCharsets.UTF_8));
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        WebActivity activity = Page.start().get();
        // a file outside share/ gets no answer, as an empty path gets none
        webToApp(activity, call("GETSHAREPDF", "{\"pdfpath\":\"" + notes + "\"}"));
        webToApp(activity, call("GETSHAREPDF", "{\"pdfpath\":\"" + pdf + "\"}"));
        JSONObject params = answer("GETSHAREPDF").getJSONObject("params");
        assertEquals("bill.pdf", params.getString("pdfname"));
        // Decoding the answer must give back exactly the bytes that were written, %PDF-bill.
        assertEquals("%PDF-bill", new String(Base64.decode(params.getString("pdfbase64"), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /**
     * A connected Wi-Fi network is set as the active one, and GetNetWorkState answers networkstate
     * 1 for it.
     */
    @Test
    public void getNetWorkStateAnswersWifi() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        webToApp(Page.start().get(), "{\"optype\":\"GetNetWorkState\"}");
        assertEquals("1", answer("GetNetWorkState").getJSONObject("params").getString("networkstate"));
    }

    @Test
    public void apnsMessageAnswersThePushToken() throws Exception {
        // RegId is a static field, so the value set here is what APNSMESSAGE answers as
        // pushdevicetoken; phonemodel must equal Build.MODEL.
        AppTools.RegId = "reg-1";
        webToApp(Page.start().get(), "{\"optype\":\"APNSMESSAGE\"}");
        JSONObject params = answer("APNSMESSAGE").getJSONObject("params");
        assertEquals("reg-1", params.getString("pushdevicetoken"));
        assertEquals(android.os.Build.MODEL, params.getString("phonemodel"));
    }

    /**
     * DeleteFile removes a file only inside officeFile. A path elsewhere gets result false and
     * stays on disk.
     */
    @Test
    public void deleteFileRemovesTheFile() throws Exception {
        // After the start, whose daily cleanup empties officeFile/.
        WebActivity activity = Page.start().get();
        File file = new File(app.getExternalFilesDir("officeFile"), "old.docx");
        Files.write(file.toPath(), new byte[]{1});
        webToApp(activity, call("DeleteFile", "{\"downurl\":\"" + file + "\"}"));
        assertTrue(answer("DeleteFile").getJSONObject("params").getBoolean("result"));
        assertFalse(file.exists());

        // a file outside officeFile/ stays
        File kept = new File(app.getExternalFilesDir("share"), "kept.pdf");
        Files.write(kept.toPath(), new byte[]{1});
        Page.scripts.clear();
        webToApp(activity, call("DeleteFile", "{\"downurl\":\"" + kept + "\"}"));
        assertFalse(answer("DeleteFile").getJSONObject("params").getBoolean("result"));
        assertTrue(kept.exists());
    }

    /**
     * SELECTIMAGE opens the camera screen with a SiitConfigModel that allows 99 images, and
     * answers each photo as a path relative to the page.
     */
    @Test
    public void selectImageTakesPhotosWithTheCameraAndAnswersTheirPaths() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        WebActivity activity = Page.start().get();
        webToApp(activity, "{\"optype\":\"SELECTIMAGE\"}");
        Intent camera = shadowOf(app).getNextStartedActivity();
        SiitConfigModel config = (SiitConfigModel) camera.getSerializableExtra("configModel");
        assertEquals(99, config.getImgNum());
        Page.takePhoto(camera);
        String photo = answer("SELECTIMAGE").getJSONObject("params").getJSONArray("content").getString(0);
        // ./image/ is eight characters long, so substring(8) below leaves the bare file name:
        // ./image/a.jpg gives a.jpg.
        assertTrue(photo.startsWith("./image/"));
        // where SELECTIMAGEBASE64 reads it
        assertTrue(new File(activity.getExternalFilesDir("/www/image/"), photo.substring(8)).length() > 0);
    }

    /**
     * SELECTIMAGEBASE64 resolves ./image/name against www/image in external files and answers the
     * file in Base64. A missing file gets the file-missing errmsg.
     */
    @Test
    public void selectImageBase64AnswersThePhotoOrThatItIsMissing() throws Exception {
        WebActivity activity = Page.start().get();
        Files.write(new File(activity.getExternalFilesDir("/www/image/"), "p2.jpg").toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        webToApp(activity, call("SELECTIMAGEBASE64", "{\"fileurl\":\"./image/p2.jpg\"}"));
        String base64 = answer("SELECTIMAGEBASE64").getJSONObject("params").getString("content");
        assertEquals("jpeg", new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));

        Page.scripts.clear();
        webToApp(activity, call("SELECTIMAGEBASE64", "{\"fileurl\":\"./image/none.jpg\"}"));
        assertEquals("文件不存在！", answer("SELECTIMAGEBASE64").getJSONObject("params").getString("errmsg"));

        // only the files of www/image/
        Files.write(new File(activity.getExternalFilesDir("www"), "p3.jpg").toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        Page.scripts.clear();
        // ./image/../p3.jpg would resolve to www/p3.jpg, which exists, yet the answer is still the
        // file-missing error.
        webToApp(activity, call("SELECTIMAGEBASE64", "{\"fileurl\":\"./image/../p3.jpg\"}"));
        assertEquals("文件不存在！", answer("SELECTIMAGEBASE64").getJSONObject("params").getString("errmsg"));
    }

    /**
     * INVOKE_SERVICE sends the package name and version number 1. With version 2 of that package
     * put on the server, it answers result 1, status 1 and a download link ending in that apk's
     * path.
     */
    @Test
    public void invokeServicePostsTheParamsAndAnswersTheServer() throws Exception {
        StandInServer.put("apk/com.example.tool-2.apk", new byte[]{1});
        webToApp(Page.start().get(), call("INVOKE_SERVICE", "{\"packagename\":\"com.example.tool\",\"appverisonnum\":1}"));
        JSONObject params = answer("INVOKE_SERVICE").getJSONObject("params");
        assertEquals(1, params.getInt("result"));
        assertEquals("1", params.getString("status"));
        assertTrue(params.getString("downurl").endsWith("path=apk/com.example.tool-2.apk"));
    }

    /**
     * WeChat_INVOICE keeps the page's access_token in a static field of WXEntryActivity.
     */
    @Test
    public void weChatInvoiceAnswersTheCardsChosenInWeChat() throws Exception {
        WebActivity activity = Page.start().get();
        webToApp(activity, call("WeChat_INVOICE", "{\"access_token\":\"wx-token\"}"));
        assertEquals("wx-token", WXEntryActivity.access_token);

        // WeChat answers the card request through WXEntryActivity
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.cardItemList = "[{\"card_id\":\"pWxInvoiceCard0001\",\"encrypt_code\":\"code-1\",\"app_id\":\"WECHAT_APP_ID_PLACEHOLDER\"}]";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=WECHAT_APP_ID_PLACEHOLDER";
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        JSONObject content = answer("WeChat_INVOICE").getJSONObject("params").getJSONObject("content");
        assertEquals("pWxInvoiceCard0001", content.getJSONArray("item_list").getJSONObject(0).getString("card_id"));
    }

    @Test
    public void alipayInvoiceOpensAlipayAndTakesItsReturn() throws Exception {
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Scheme");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(alipay, filter);
        ActivityController<WebActivity> controller = Page.start();
        webToApp(controller.get(), call("Alipay_INVOICE", "{\"isv_token\":\"tk1\",\"serial_no\":\"sn1\"}"));
        String opened = shadowOf(controller.get()).getNextStartedActivity().getDataString();
        // The token and serial number sit URL-encoded inside the link's query:
        // isv_token=tk1&isv_serial_no=sn1 appears as isv_token%3Dtk1%26isv_serial_no%3Dsn1.
        assertTrue(opened, opened.startsWith("alipays://platformapi/startapp?") && opened.contains("isv_token%3Dtk1%26isv_serial_no%3Dsn1"));

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("gxydbweb://invoice?packageId=pkg-1&encryptedUid=uid%25201"));
        assertEquals(WebActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        controller.newIntent(back);
        JSONObject params = answer("Alipay_INVOICE").getJSONObject("params");
        assertEquals("pkg-1", params.getString("package_id"));
        assertEquals("uid 1", params.getString("encrypted_uid"));

        // a return without encryptedUid
        Page.scripts.clear();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gxydbweb://invoice?packageId=pkg-2")));
        // A return without encryptedUid still answers its package_id.
        assertEquals("pkg-2", answer("Alipay_INVOICE").getJSONObject("params").getString("package_id"));
    }

    /**
     * ISGXZNBG takes no params and answers the app's version name in appversion.
     */
    @Test
    public void isGxznbgAnswersTheAppVersion() throws Exception {
        webToApp(Page.start().get(), "{\"optype\":\"ISGXZNBG\"}");
        assertEquals("1.0", answer("ISGXZNBG").getJSONObject("params").getString("appversion"));
    }

    /**
     * Encrypts text for the ADD_CABINET fields. The PEM resource is stripped of its dashed BEGIN
     * and END lines and of all whitespace, then Base64-decoded into an X.509 public key; the RSA
     * ciphertext is returned in Base64.
     */
    private static String rsa(String text) throws Exception {
        String pem;
        try (InputStream in = WebActivityBridgeTest.class.getResourceAsStream("/rsa_public.pem")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        }
        // PKCS#1 v1.5 encryption pads with random bytes, so two calls on the same text give
        // different ciphertexts.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(pem))));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * ADD_CABINET gets ip, port and alias encrypted and checks that a device answers there.
     * CABINET_PORT on loopback is reached and gives result true; port 1 is not reached and gives
     * result false with the connect-failure errmsg.
     */
    @Test
    public void addCabinetChecksTheDeviceOnTheNetwork() throws Exception {
        WebActivity activity = Page.start().get();
        String port = String.valueOf(StandInServer.CABINET_PORT);
        webToApp(activity, call("ADD_CABINET", "{\"ip\":\"" + rsa("127.0.0.1") + "\",\"port\":\"" + rsa(port) + "\",\"alias\":\"" + rsa("柜1") + "\"}"));
        assertTrue(answer("ADD_CABINET").getJSONObject("params").getBoolean("result"));

        Page.scripts.clear();
        webToApp(activity, call("ADD_CABINET", "{\"ip\":\"" + rsa("127.0.0.1") + "\",\"port\":\"" + rsa("1") + "\",\"alias\":\"" + rsa("柜2") + "\"}"));
        JSONObject params = answer("ADD_CABINET").getJSONObject("params");
        assertFalse(params.getBoolean("result"));
        assertEquals("无法连接设备网络", params.getString("errmsg"));
    }
}
