/*
 * Drives the SDK's public jobs end to end against the local server that StandInServer starts. Each
 * test starts a job through PhotoSDkApi and takes the screen it launched from the shadowed
 * application. It builds that activity with Robolectric, plays the user's clicks, then checks the
 * callback's answer and the server's files with JobSupport.held. Callbacks write into the shared
 * back reference, and the main looper has to run before they arrive, so tests poll it with
 * JobSupport.await. Barcodes and batch numbers get a nanoTime suffix, so each test works on its
 * own server records.
 */
package com.nornenix.common;

import static com.nornenix.common.JobSupport.await;
import static com.nornenix.common.JobSupport.held;
import static com.nornenix.common.JobSupport.jpeg;
import static com.nornenix.common.JobSupport.photo;
import static com.nornenix.common.JobSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.nornenix.common.activity.SiitActivityCamera;
import com.nornenix.common.activity.SiitActivityFileList;
import com.nornenix.common.activity.SiitActivityShowImg;
import com.nornenix.common.activity.tp.SiitActivityTpImgList;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.SpUtil;
import com.nornenix.common.tools.ToolsConf;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoSDkApiTest {
    private Application app;
    private PhotoSDkApi api;
    /**
     * Holds the last message reported by a job or an upload. await only checks for non-null, so a
     * test clears it (getAndSet, or the set(null) in edit) before waiting for the next answer.
     */
    private final AtomicReference<String> back = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        app = JobSupport.setUp();
        // Keeps the instance init returns, so this test's job calls go through it.
        api = PhotoSDkApi.init(app);
    }

    private Intent started(Class<?> screen) {
        // Each call takes one recorded start off the queue, so a test must take the screens in the
        // order they were started; it fails unless the next one is the given class.
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), in.getComponent().getClassName());
        return in;
    }

    /** As the clip screen uploads a photo, answering into back. */
    private void upload(String path, SiitConfigModel config) throws Exception {
        PhotoModel photo = photo(path);
        // The config supplies the server URL, account and barcode or batch; the type code is also
        // copied onto the photo itself.
        photo.setConfigModel(config);
        photo.setTypecode(config.getTypecode());
        SiitUpload upload = new SiitUpload(app);
        // finishUpload stores the server's raw answer. errorUpload stores it prefixed with "error
        // ", so a failed upload still ends the wait but then fails any later parse as JSON.
        upload.setUpLoadListen(new SiitUpload.UploadListen() {
            public void finishUpload(String msg) {
                back.set(msg);
            }

            public void starUpload(String msg) {
            }

            public void errorUpload(String msg) {
                back.set("error " + msg);
            }
        });
        upload.uploadFile(photo, null);
        // The upload answers off the main thread, so the looper is idled until the listener has
        // filled back.
        await(() -> back.get() != null);
    }

    @Test
    public void collectBarcodeListsTheServersFilesUploadsAPhotoAndDeletesIt() throws Exception {
        // A barcode new to the server, so both of its groups start with no files.
        String barcode = "CB" + System.nanoTime();
        JSONObject start = new JSONObject().put("customcode", "demo").put("serverurl", StandInServer.CUSTOMER_URL)
                .put("username", "u1").put("barcode", barcode);
        api.startCollectBarcode(start, back::set);
        Intent in = started(SiitActivityFileList.class);
        SiitConfigModel config = (SiitConfigModel) in.getSerializableExtra("configModel");
        assertEquals(barcode, config.getBarcode());
        assertEquals("1", config.getProcess());
        SiitActivityFileList list = Robolectric.buildActivity(SiitActivityFileList.class, in).setup().get();
        RecyclerView rv = list.findViewById(R.id.siit_acImglist_recy);
        // The account's two groups, empty.
        await(() -> rv.getAdapter().getItemCount() == 2);

        // The clip screen reports a new photo for the group last touched: one in each.
        SiitSDKObServernotice.getInstance().notifyObserver(0, photo(jpeg("a.jpg")));
        // After a.jpg joins group one the rows are header 01, photo, header 02, so position 2 is
        // group 02's title. Clicking it makes that group the target of the next notice, and b.jpg
        // brings the count to 4.
        row(rv, 2).findViewById(R.id.siit_rvitem_tv).performClick();
        SiitSDKObServernotice.getInstance().notifyObserver(0, photo(jpeg("b.jpg")));
        assertEquals(4, rv.getAdapter().getItemCount());
        // The header's right button submits: the new photos are uploaded, the job answers its
        // success text through back and the screen finishes.
        list.findViewById(R.id.head_tv_right).performClick();
        await(() -> back.get() != null);
        assertEquals("提交成功", back.get());
        assertTrue(list.isFinishing());
        // Each of groups 01 and 02 now holds one photo and no PDFs on the server.
        assertEquals("01:1/0 02:1/0", held(barcode));

        // Opened again it lists each group's photo once; a delete button deletes it on the server.
        api.startCollectBarcode(start, back::set);
        list = Robolectric.buildActivity(SiitActivityFileList.class, started(SiitActivityFileList.class)).setup().get();
        RecyclerView rv2 = list.findViewById(R.id.siit_acImglist_recy);
        // Waiting for at least four rows and then asserting exactly four makes a duplicated
        // listing fail instead of time out.
        await(() -> rv2.getAdapter().getItemCount() >= 4);
        assertEquals(4, rv2.getAdapter().getItemCount());
        // Position 3 is group 02's photo (rows: header 01, photo, header 02, photo). Its delete
        // button removes it from the list and from the server.
        row(rv2, 3).findViewById(R.id.item_image_del).performClick();
        await(() -> rv2.getAdapter().getItemCount() == 3);
        assertEquals("01:1/0 02:0/0", held(barcode));
    }

    @Test
    public void collectAccountOpensTheCameraWithTheAccountsServerSettings() throws Exception {
        api.startCollectAccount(new JSONObject().put("customcode", "demo").put("serverurl", StandInServer.CUSTOMER_URL)
                .put("username", "autocheck").put("costtype", "差旅").put("batchnumber", "B1"), back::set);
        // The camera is started asynchronously, so the test waits until a start has been recorded
        // before taking it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        SiitConfigModel config = (SiitConfigModel) started(SiitActivityCamera.class).getSerializableExtra("configModel");
        assertEquals("2", config.getProcess());
        assertEquals("2", config.getChecktype());
        assertEquals("2", config.getOcrshowtype());
        assertEquals(StandInServer.CUSTOMER_URL, config.getCheckurl());
        assertEquals("B1", config.getBatchnumber());
        assertEquals("差旅", config.getCosttype());
    }

    @Test
    public void collectUploadFindsTheServerByCustomerCodeThenOpensTheCamera() throws Exception {
        JSONObject start = new JSONObject().put("customcode", "demo").put("username", "u1");
        // Without a server URL it looks it up (findAppInfoByCode.do, with its ticket), stores it and goes on.
        api.startCollectUpload(start, back::set);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The looked-up URL is stored in SpUtil under the customer code. That is why the second
        // call below can be taken at once, with no await.
        assertEquals(StandInServer.CUSTOMER_URL, SpUtil.getString(app, "demo"));
        started(SiitActivityCamera.class);

        api.startCollectUpload(start, back::set);
        SiitConfigModel config = (SiitConfigModel) started(SiitActivityCamera.class).getSerializableExtra("configModel");
        assertEquals(StandInServer.CUSTOMER_URL, config.getServerurl());
        assertEquals("3", config.getProcess());
        assertTrue(config.isAnnex());
        // The start JSON names no batch, so the job makes up a 32-character batch number.
        assertEquals(32, config.getBatchnumber().length());
        // Opening the camera does not answer the callback.
        assertEquals(null, back.get());
    }

    @Test
    public void queryImageShowsTheBatchsUploadsAndAccountInvoiceDeletesThem() throws Exception {
        String batch = "QB" + System.nanoTime();
        SiitConfigModel config = new SiitConfigModel();
        config.setServerurl(StandInServer.CUSTOMER_URL);
        config.setUseraccount("u1");
        config.setBatchnumber(batch);
        upload(jpeg("q.jpg"), config);
        // Result "1" is the upload's success. getAndSet clears back so that the next await waits
        // for a fresh answer.
        assertEquals("1", new JSONObject(back.getAndSet(null)).getString("result"));

        JSONObject start = new JSONObject().put("customcode", "demo").put("serverurl", StandInServer.CUSTOMER_URL)
                .put("username", "u1").put("batchnumber", batch);
        api.startQueryImage(start, back::set);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        List<PhotoModel> shown = (List<PhotoModel>) started(SiitActivityShowImg.class).getSerializableExtra("listbean");
        assertEquals(1, shown.size());
        // Each listed image points at the server's downImage.do rather than at a local file.
        assertTrue(shown.get(0).getPointimage().startsWith(StandInServer.CUSTOMER_URL + "/app/server/downImage.do"));

        // The first call removes the batch's uploads and answers result "1". The second finds
        // nothing to remove and answers "2".
        api.startAccountInvoice(start, back::set);
        await(() -> back.get() != null);
        assertEquals("1", new JSONObject(back.getAndSet(null)).getString("result"));
        // Nothing left: the delete fails and the query shows nothing.
        api.startAccountInvoice(start, back::set);
        await(() -> back.get() != null);
        assertEquals("2", new JSONObject(back.get()).getString("result"));
        api.startQueryImage(start, back::set);
        // With nothing left the query only shows a toast, so the test waits on the toast text and
        // then checks that no screen was started.
        await(() -> "没有影像信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void takePhotoListsTheServersImagesAndReturnsWhatTheListUploaded() throws Exception {
        String barcode = "TP" + System.nanoTime();
        JSONObject start = new JSONObject().put("serverurl", StandInServer.CUSTOMER_URL).put("customcode", "demo")
                .put("param", new JSONObject().put("barcode", barcode).put("typecode", "01"));
        api.startTakePhoto(start, back::set);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent in = started(SiitActivityTpImgList.class);
        SiitConfigModel config = (SiitConfigModel) in.getSerializableExtra("configModel");
        // The start JSON names no user, so this account is one the job obtains for itself.
        assertEquals("tpuser", config.getUseraccount());
        assertEquals("4", config.getProcess());
        // A new barcode has no images on the server, so the list starts empty.
        assertEquals(0, ((List<?>) in.getSerializableExtra("listbean")).size());
        SiitActivityTpImgList list = Robolectric.buildActivity(SiitActivityTpImgList.class, in).setup().get();

        // The OCR screen reports a recognised invoice; the list uploads it with the server's login ticket.
        PhotoModel photo = photo(jpeg("tp.jpg"));
        // The job's final answer reports this imgkey, which lets the test match the returned entry
        // to this photo.
        photo.setImgkey("K" + barcode);
        photo.setImgArrayInfo(new JSONArray().put(new JSONObject().put("invoicetype", "1").put("imagetype", "1")
                .put("invoiceCode", "044031900111")).toString());
        SiitSDKObServernotice.getInstance().notifyObserver(0, photo);
        // Status "1" marks the photo as uploaded. The upload runs off the main thread, so the test
        // waits for the status to change.
        await(() -> "1".equals(photo.getStatus()));
        // With every photo uploaded, back finishes the list and answers the job with a data array
        // of the uploaded photos.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals("K" + barcode, new JSONObject(back.get()).getJSONArray("data").getJSONObject(0).getString("imgkey"));
        // Its copy of the result stays in the app's own files, out of shared storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AOCR_Test").exists());
        assertEquals(1, new File(app.getFilesDir(), "AOCR_Test").list().length);

        // Opened again, it lists the server's image with its invoice info.
        api.startTakePhoto(start, back::set);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        in = started(SiitActivityTpImgList.class);
        List<PhotoModel> images = (List<PhotoModel>) in.getSerializableExtra("listbean");
        assertEquals(1, images.size());
        // Imgtype "1" is how the server's image with invoice info comes back.
        assertEquals("1", images.get(0).getImgtype());
        ActivityController<SiitActivityTpImgList> shown = Robolectric.buildActivity(SiitActivityTpImgList.class, in).setup();
        list = shown.get();
        // The list shows the invoice's fields; its delete button deletes it on the server.
        assertTrue(new JSONArray(images.get(0).getImgArrayInfo()).getJSONObject(0).getJSONArray("modelList")
                .toString().contains("044031900111"));
        RecyclerView rv = list.findViewById(R.id.siit_acImglist_recy);
        row(rv, 0).findViewById(R.id.item_tpimg_del).performClick();
        await(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals("01:0/0 02:0/0", held(barcode));
        // An upload the server refuses is not reported as done: leaving asks to upload it again.
        ((SiitConfigModel) in.getSerializableExtra("configModel")).setLoginkey("expired");
        PhotoModel refused = photo(jpeg("refused.jpg"));
        SiitSDKObServernotice.getInstance().notifyObserver(0, refused);
        // Status "3" marks the refused upload. Because it is still pending, back does not finish
        // the screen.
        await(() -> "3".equals(refused.getStatus()));
        list.onBackPressed();
        assertFalse(list.isFinishing());
        // Closed, it takes no more camera notices.
        shown.pause().stop().destroy();
        SiitSDKObServernotice.getInstance().notifyObserver(1, photo(jpeg("late.jpg")));
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void editTakePhotoSubmitsDeletesAndClearsABarcode() throws Exception {
        String barcode = "ET" + System.nanoTime();
        SiitConfigModel config = new SiitConfigModel();
        config.setServerurl(StandInServer.CUSTOMER_URL);
        config.setBarcode(barcode);
        config.setTypecode("01");
        // Puts one type-01 photo on the server for this barcode.
        upload(jpeg("e.jpg"), config);
        // A local copy in the camera's per-barcode folder, which the submit below is expected to
        // remove.
        File local = new File(app.getExternalFilesDir("/photograph/" + barcode), "e.jpg");
        assertTrue(local.createNewFile());
        JSONObject edit = new JSONObject().put("customcode", "demo").put("serverurl", StandInServer.CUSTOMER_URL + "/app")
                .put("barcode", barcode).put("username", "u1").put("typecode", "01");

        // edit.put changes and returns the same object, so every field set here carries into later
        // calls. Opentype "1" answers result "1" and deletes the local copy, and "2" then deletes
        // the barcode's server files. A second "1" finds nothing and answers "2".
        assertEquals("1", edit(edit.put("opentype", "1")).getString("result"));
        assertFalse(local.exists());
        assertEquals("1", edit(edit.put("opentype", "2")).getString("result"));
        assertEquals("01:0/0 02:0/0", held(barcode));
        assertEquals("2", edit(edit.put("opentype", "1")).getString("result"));

        // The clear empties the folder the file lists download into; the camera's photos stay.
        File cached = new File(ToolsConf.SdPath + ToolsConf.BASE_PATH + barcode, "c.jpg");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        File taken = new File(app.getExternalFilesDir("/photograph/" + barcode), "t.jpg");
        assertTrue(taken.createNewFile());
        // Opentype "3" answers its success text and empties only the download folder.
        assertEquals("缓存清除成功", edit(edit.put("opentype", "3")).getString("errmsg"));
        assertFalse(cached.exists());
        assertTrue(taken.exists());
        // An unknown opentype is reported through errmsg rather than thrown.
        assertEquals("没有此操作类型", edit(edit.put("opentype", "9")).getString("errmsg"));
        // Without a callback a refused call throws nothing.
        api.EditTakePhoto(new JSONObject().put("customcode", "demo"), null);
        // The server down; no OkHttp thread is left in a looper of its own.
        JSONObject down = edit(edit.put("opentype", "1").put("serverurl", "http://127.0.0.1:1/SiitApp"));
        assertEquals("服务器访问失败", down.getString("errmsg"));
        // Polls the live threads until none whose name starts with OkHttp has a Looper.loop frame
        // on its stack.
        await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("OkHttp")
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))));

        // Without a server URL it looks up the customer's server and then runs with it.
        edit.remove("serverurl");
        // With no serverurl the job looks up the customer's server and still runs. There is
        // nothing left to submit, so it answers "2".
        assertEquals("2", edit(edit).getString("result"));
        assertEquals(StandInServer.CUSTOMER_URL, SpUtil.getString(app, "demo"));
    }

    private JSONObject edit(JSONObject edit) throws Exception {
        // Cleared first so that await waits for this call's answer, not the previous one's.
        back.set(null);
        api.EditTakePhoto(edit, back::set);
        await(() -> back.get() != null);
        return new JSONObject(back.get());
    }

    @Test
    public void jobsStopWithoutStoragePermissionOrAKnownCustomer() throws Exception {
        // Without storage read permission the job answers at once, so no await is needed before
        // the assert.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        api.startCollectBarcode(new JSONObject(), back::set);
        assertEquals("存储权限未开启", back.get());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        api.startCollectUpload(new JSONObject().put("customcode", "nobody").put("username", "u1"), back::set);
        // An unknown customer code ends in a toast. Nothing is stored under the code (SpUtil gives
        // ""), and no screen is started.
        await(() -> "客户编码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SpUtil.getString(app, "nobody"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
