package com.nornenix.common.activity;

import static com.nornenix.common.JobSupport.await;
import static com.nornenix.common.JobSupport.held;
import static com.nornenix.common.JobSupport.jpeg;
import static com.nornenix.common.JobSupport.photo;
import static com.nornenix.common.JobSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.common.JobSupport;
import com.nornenix.common.MediaStoreRows;
import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.adapter.SiitAdapterImgList;
import com.nornenix.common.http.SiitCheckInvoice;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.ocr.Xmlutil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    private Application app;
    private final AtomicReference<String> back = new AtomicReference<>();

    /** The device's document store: one PDF. */
    @Before
    public void setUp() throws Exception {
        app = JobSupport.setUp();
    }

    /** A PDF on the device, in the media store; returns its path. */
    private String documents(String pdf) throws Exception {
        String path = new File(app.getExternalFilesDir(null), pdf).getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[200]);
        }
        MediaStoreRows.install(new Object[]{1, "application/pdf", 200L, 0, path});
        return path;
    }

    private static SiitConfigModel config(String barcode) {
        SiitConfigModel config = new SiitConfigModel();
        config.setServerurl(StandInServer.CUSTOMER_URL);
        config.setUseraccount("u1");
        config.setBarcode(barcode);
        return config;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent in) {
        return Robolectric.buildActivity(screen, in).setup().get();
    }

    private static int items(Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** An invoice as the OCR screens fill it, checked on the customer server. */
    private static PhotoModel invoice(String checktype, String code, String number, String checkcode, String amount)
            throws Exception {
        SiitConfigModel config = new SiitConfigModel();
        config.setChecktype(checktype);
        config.setCheckurl(StandInServer.CUSTOMER_URL);
        PhotoModel pm = new PhotoModel();
        pm.setConfigModel(config);
        pm.setImageInfo(new JSONObject().put("invoiceCode", code).put("invoiceNum", number).put("iCheckCode", checkcode)
                .put("invoiceDate", code.length() == 10 ? "2019年06月10日" : "2019年03月05日").put("amount", amount).toString());
        return pm;
    }

    /** SiitCheckInvoice.check as the invoice screen calls it first; what its listener gets. */
    private String check(PhotoModel pm) throws Exception {
        back.set(null);
        SiitCheckInvoice check = new SiitCheckInvoice(app);
        check.setCheckListen(new SiitCheckInvoice.CheckListen() {
            public void starCheck(String msg) {
                back.set(msg);
            }

            public void errorCheck(String msg) {
                back.set("error " + msg);
            }

            public void finishCheck(String msg) {
                back.set("done " + msg);
            }
        });
        check.check(pm, true, "");
        await(() -> back.get() != null);
        return back.get();
    }

    private static void typeCode(SiitActivityCheckDialog dialog, String code) throws Exception {
        ((EditText) dialog.findViewById(R.id.siit_check_code)).setText(code);
        dialog.findViewById(R.id.siit_check_ok).performClick();
        TextView error = dialog.findViewById(R.id.siit_check_error);
        await(() -> dialog.isFinishing() || !error.getText().toString().startsWith("正在"));
    }

    @Test
    public void checkDialogRetriesAWrongCodeWithANewCaptcha() throws Exception {
        PhotoModel pm = invoice("1", "4403191130", "87654321", "", "1000.00");
        Intent in = new Intent().putExtra("imagecode", check(pm)).putExtra("PhotoModel", pm);
        SiitActivityCheckDialog dialog = open(SiitActivityCheckDialog.class, in);
        typeCode(dialog, "abcd");
        assertEquals("验证码错误", ((TextView) dialog.findViewById(R.id.siit_check_error)).getText().toString());
        assertFalse(dialog.isFinishing());

        // The dialog fetches a new captcha and clears the code field for it.
        EditText code = dialog.findViewById(R.id.siit_check_code);
        await(() -> code.getText().length() == 0);
        // A code with XML markup characters reaches the server as typed, and is refused the same way.
        typeCode(dialog, "a<b&c");
        assertEquals("验证码错误", ((TextView) dialog.findViewById(R.id.siit_check_error)).getText().toString());
        await(() -> code.getText().length() == 0);
        typeCode(dialog, StandInServer.captcha());
        assertTrue(dialog.isFinishing());
        assertEquals(2, shadowOf(dialog).getResultCode());
        // Kind 01 is checked on its amount; the callers read the result from Xmlutil.
        assertEquals("01", Xmlutil.fplx);
        assertEquals("1130.00", new JSONObject(Xmlutil.invoiceresult).getString("totalamount"));
    }

    @Test
    public void checkDialogShowsOnlyTheErrorWhenTheServerCannotBeReached() throws Exception {
        PhotoModel pm = invoice("1", "4403191130", "87654321", "", "1000.00");
        String captcha = check(pm);
        // The server is gone once the captcha is shown.
        pm.getConfigModel().setCheckurl("http://127.0.0.1:1");
        SiitActivityCheckDialog dialog = open(SiitActivityCheckDialog.class,
                new Intent().putExtra("imagecode", captcha).putExtra("PhotoModel", pm));
        typeCode(dialog, StandInServer.captcha());
        assertEquals("无法连接服务器，请检查网络", ((TextView) dialog.findViewById(R.id.siit_check_error)).getText().toString());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void checkTypeTwoChecksWithoutACaptcha() throws Exception {
        String done = check(invoice("2", "044031900111", "12345678", "11223344556677889900", "100.00"));
        JSONObject info = new JSONArray(done.substring(5)).getJSONObject(0).getJSONObject("object").getJSONObject("info");
        assertEquals("103.00", info.getString("totalMoneyLower"));
        assertEquals("error 查无此票", check(invoice("2", "044031900111", "12345678", "11223344556677000000", "100.00")));
    }

    @Test
    public void fileSelectorHandsADevicePdfToTheFileListWhichUploadsAndDeletesIt() throws Exception {
        String barcode = "FS" + System.nanoTime();
        String pdf = documents("bill.pdf");
        SiitConfigModel config = config(barcode);
        config.setAnnex(true);
        SiitActivityFileList list = open(SiitActivityFileList.class, new Intent().putExtra("configModel", config));
        await(() -> items(list, R.id.siit_acImglist_recy) == 2);
        // The group's add button offers photo or file; the file selector lists the device's PDF.
        row(list.findViewById(R.id.siit_acImglist_recy), 0).findViewById(R.id.siit_rvitem_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.siit_dialog_btnpdf).performClick();
        Intent in = shadowOf(list).getNextStartedActivity();
        SiitActivityFileSelector selector = open(SiitActivityFileSelector.class, in);
        await(() -> items(selector, R.id.siit_ac_rv_pdf) == 1);
        row(selector.findViewById(R.id.siit_ac_rv_pdf), 0).performClick();
        selector.findViewById(R.id.head_tv_right).performClick();
        assertEquals(Arrays.asList(pdf), shadowOf(selector).getResultIntent().getStringArrayListExtra("resultMsg"));

        assertEquals(3, items(list, R.id.siit_acImglist_recy));
        list.findViewById(R.id.head_tv_right).performClick();
        await(list::isFinishing);
        assertEquals("01:0/1 02:0/0", held(barcode));

        SiitActivityFileList again = open(SiitActivityFileList.class, new Intent().putExtra("configModel", config));
        await(() -> items(again, R.id.siit_acImglist_recy) == 3);
        // A click on the uploaded PDF shows it.
        row(again.findViewById(R.id.siit_acImglist_recy), 1).findViewById(R.id.item_image_iv).performClick();
        Intent shown = shadowOf(again).getNextStartedActivity();
        assertEquals(SiitActivityPdfWeb.class.getName(), shown.getComponent().getClassName());
        assertEquals("bill.pdf", ((AttachmentsModel) shown.getSerializableExtra("bean")).getFileName());
        row(again.findViewById(R.id.siit_acImglist_recy), 1).findViewById(R.id.item_image_del).performClick();
        await(() -> items(again, R.id.siit_acImglist_recy) == 2);
        assertEquals("01:0/0 02:0/0", held(barcode));
    }

    @Test
    public void userFileListUploadsListsAndDeletes() throws Exception {
        String barcode = "UF" + System.nanoTime();
        Intent in = new Intent().putExtra("configModel", config(barcode));
        SiitActivityUserFileList list = open(SiitActivityUserFileList.class, in);
        await(() -> items(list, R.id.siit_acImglist_recy) == 2);
        SiitSDKObServernotice.getInstance().notifyObserver(0, photo(jpeg("u.jpg")));
        list.findViewById(R.id.head_tv_right).performClick();
        await(list::isFinishing);
        assertEquals("01:1/0 02:0/0", held(barcode));

        SiitActivityUserFileList again = open(SiitActivityUserFileList.class, in);
        await(() -> items(again, R.id.siit_acImglist_recy) == 3);
        row(again.findViewById(R.id.siit_acImglist_recy), 1).findViewById(R.id.item_image_del).performClick();
        await(() -> items(again, R.id.siit_acImglist_recy) == 2);
        assertEquals("01:0/0 02:0/0", held(barcode));

        // A PDF picked for the group shows on a click.
        AttachmentsModel pdf = new AttachmentsModel();
        pdf.setFilePath(new File(app.getExternalFilesDir(null), "note.pdf").getPath());
        SiitSDKObServernotice.getInstance().notifyObserver(3, pdf);
        row(again.findViewById(R.id.siit_acImglist_recy), 1).findViewById(R.id.item_image_iv).performClick();
        Intent shown = shadowOf(again).getNextStartedActivity();
        assertEquals(SiitActivityPdfWeb.class.getName(), shown.getComponent().getClassName());
        assertEquals(pdf.getFilePath(), ((AttachmentsModel) shown.getSerializableExtra("bean")).getFilePath());
    }

    @Test
    public void imgListShowsTheFirstGroupAndUploadsANewPhoto() throws Exception {
        String barcode = "IL" + System.nanoTime();
        Intent in = new Intent().putExtra("configModel", config(barcode));
        PhotoSDkApi.init(app).CollectCallBack = back::set;
        SiitActivityImgList list = open(SiitActivityImgList.class, in);
        // Loading until the server answers.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        SiitSDKObServernotice.getInstance().notifyObserver(0, photo(jpeg("i.jpg")));
        list.findViewById(R.id.head_tv_right).performClick();
        await(() -> back.get() != null);
        assertEquals("1", new JSONObject(back.get()).getString("result"));
        assertEquals("01:1/0 02:0/0", held(barcode));

        // Opened again it lists and downloads the server's photo; its delete button deletes it.
        SiitActivityImgList again = open(SiitActivityImgList.class, in);
        await(() -> items(again, R.id.siit_acImglist_recy) == 1);
        RecyclerView rv = again.findViewById(R.id.siit_acImglist_recy);
        PhotoModel shown = ((SiitAdapterImgList) rv.getAdapter()).getPhotoModelList().get(0);
        await(() -> new File(shown.getImgpath()).exists());
        row(rv, 0).findViewById(R.id.item_image_del).performClick();
        await(() -> items(again, R.id.siit_acImglist_recy) == 0);
        assertEquals("01:0/0 02:0/0", held(barcode));
    }

    @Test
    public void eachScreenOpensWithTheExtrasItsCallersGive() throws Exception {
        AttachmentsModel pdf = new AttachmentsModel();
        pdf.setDownUrl(StandInServer.CUSTOMER_URL + "/app/server/downImage.do?imgkey=k");
        SiitActivityPdfWeb web = open(SiitActivityPdfWeb.class, new Intent().putExtra("bean", pdf));
        // The viewer's fixed address; Robolectric's WebView fetches nothing.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.siit_ac_webview)).getLastLoadedUrl()
                .startsWith("http://203.0.113.139:8081/imageCenter/js/pdf/web/viewer2.html?file=http%3A%2F%2F127.0.0.1"));
        // WebActivity's file chooser opens the selector without extras.
        documents("paper.pdf");
        SiitActivityFileSelector selector = open(SiitActivityFileSelector.class, new Intent());
        await(() -> items(selector, R.id.siit_ac_rv_pdf) == 1);
        // SiitActivityFileList, UserFileList, ImgList, CheckDialog and tp.SiitActivityTpImgList open in their tests.
    }
}
