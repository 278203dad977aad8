/*
 * Robolectric tests of the SDK screens around a job's files: the invoice check and its captcha
 * dialog, the file selector, the three file lists (FileList, UserFileList, ImgList) and the PDF
 * viewer. JobSupport sets up the application, and its held(barcode) reports what StandInServer
 * keeps for a job as strings such as "01:2/1 02:0/0". Photos and PDFs reach an open list through
 * SiitSDKObServernotice.notifyObserver, so the list updates without a camera or picker. Each job
 * gets a barcode with a System.nanoTime suffix, so server state from earlier tests or calls never
 * adds to the counts.
 */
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
import android.widget.ListView;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    /**
     * The application from JobSupport.setUp; documents() writes its PDFs under its external files
     * folder.
     */
    private Application app;
    /**
     * Holds the latest message from a check listener or collect callback; null means none yet, so
     * waits poll it for a value.
     */
    private final AtomicReference<String> back = new AtomicReference<>();

    /** The device's document store: one PDF. */
    @Before
    public void setUp() throws Exception {
        // Runs the shared job setup before each test and keeps the application it returns.
        app = JobSupport.setUp();
    }

    /** A PDF on the device, in the media store; returns its path. */
    private String documents(String pdf) throws Exception {
        // The PDF is written under the application's external files folder, a real path the
        // screens can open.
        String path = new File(app.getExternalFilesDir(null), pdf).getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Writes 200 zero bytes, matching the size 200 in the store row below.
            out.write(new byte[200]);
        }
        // Installs one store row with the mime type application/pdf, size 200 and the file's path,
        // so every document query returns this file.
        MediaStoreRows.install(new Object[]{1, "application/pdf", 200L, 0, path});
        // Tests compare this path with what the selector hands back.
        return path;
    }

    /**
     * The barcode names the job on the server; held(barcode) later reads its counts.
     */
    private static SiitConfigModel config(String barcode) {
        SiitConfigModel config = new SiitConfigModel();
        config.setServerurl(StandInServer.CUSTOMER_URL);
        config.setUseraccount("u1");
        config.setBarcode(barcode);
        return config;
    }

    /**
     * setup() runs create, start and resume before the screen is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent in) {
        return Robolectric.buildActivity(screen, in).setup().get();
    }

    /**
     * -1 when no adapter is set yet, so a wait for 0 rows never passes before the list exists.
     */
    private static int items(Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** An invoice as the OCR screens fill it, checked on the customer server. */
    private static PhotoModel invoice(String checktype, String code, String number, String checkcode, String amount)
            throws Exception {
        // Only the check type and check URL are set; the check reads the invoice from the info
        // JSON.
        SiitConfigModel config = new SiitConfigModel();
        config.setChecktype(checktype);
        config.setCheckurl(StandInServer.CUSTOMER_URL);
        PhotoModel pm = new PhotoModel();
        pm.setConfigModel(config);
        // The date follows the code length: a 10-digit code such as 4403191130 gets 2019年06月10日,
        // any other gets 2019年03月05日.
        pm.setImageInfo(new JSONObject().put("invoiceCode", code).put("invoiceNum", number).put("iCheckCode", checkcode)
                .put("invoiceDate", code.length() == 10 ? "2019年06月10日" : "2019年03月05日").put("amount", amount).toString());
        return pm;
    }

    /** SiitCheckInvoice.check as the invoice screen calls it first; what its listener gets. */
    private String check(PhotoModel pm) throws Exception {
        // Cleared first, so the wait below sees only this call's message.
        back.set(null);
        SiitCheckInvoice check = new SiitCheckInvoice(app);
        check.setCheckListen(new SiitCheckInvoice.CheckListen() {
            // The start message is kept bare: the dialog tests pass it on as the imagecode
            // captcha.
            public void starCheck(String msg) {
                back.set(msg);
            }

            public void errorCheck(String msg) {
                // Errors and results get "error " and "done " prefixes, so one string tells the
                // three callbacks apart.
                back.set("error " + msg);
            }

            public void finishCheck(String msg) {
                back.set("done " + msg);
            }
        });
        // Called with true and "", the same arguments the invoice screen uses for its first check.
        check.check(pm, true, "");
        await(() -> back.get() != null);
        return back.get();
    }

    private static void typeCode(SiitActivityCheckDialog dialog, String code) throws Exception {
        ((EditText) dialog.findViewById(R.id.siit_check_code)).setText(code);
        // The click sends the code; the answer arrives asynchronously and sets the error line.
        dialog.findViewById(R.id.siit_check_ok).performClick();
        TextView error = dialog.findViewById(R.id.siit_check_error);
        // Stops waiting when the dialog finishes or its error line no longer shows the in-progress
        // text beginning with 正在.
        await(() -> dialog.isFinishing() || !error.getText().toString().startsWith("正在"));
    }

    @Test
    public void checkDialogRetriesAWrongCodeWithANewCaptcha() throws Exception {
        // Check type "1" with a 10-digit code and no check code takes the captcha path.
        PhotoModel pm = invoice("1", "4403191130", "87654321", "", "1000.00");
        // The captcha returned by check() opens the dialog as the imagecode extra.
        Intent in = new Intent().putExtra("imagecode", check(pm)).putExtra("PhotoModel", pm);
        SiitActivityCheckDialog dialog = open(SiitActivityCheckDialog.class, in);
        typeCode(dialog, "abcd");
        assertEquals("验证码错误", ((TextView) dialog.findViewById(R.id.siit_check_error)).getText().toString());
        // A wrong code keeps the dialog open.
        assertFalse(dialog.isFinishing());

        // The dialog fetches a new captcha and clears the code field for it.
        EditText code = dialog.findViewById(R.id.siit_check_code);
        // The refreshed captcha clears the code field, which the test waits for before typing
        // again.
        await(() -> code.getText().length() == 0);
        // A code with XML markup characters reaches the server as typed, and is refused the same way.
        typeCode(dialog, "a<b&c");
        assertEquals("验证码错误", ((TextView) dialog.findViewById(R.id.siit_check_error)).getText().toString());
        await(() -> code.getText().length() == 0);
        // StandInServer.captcha() gives the code the server accepts.
        typeCode(dialog, StandInServer.captcha());
        assertTrue(dialog.isFinishing());
        // A successful check closes the dialog with result code 2.
        assertEquals(2, shadowOf(dialog).getResultCode());
        // Kind 01 is checked on its amount; the callers read the result from Xmlutil.
        assertEquals("01", Xmlutil.fplx);
        // The result is read from Xmlutil's static fields, so it stays set after the dialog
        // closes.
        assertEquals("1130.00", new JSONObject(Xmlutil.invoiceresult).getString("totalamount"));
    }

    @Test
    public void checkDialogShowsOnlyTheErrorWhenTheServerCannotBeReached() throws Exception {
        PhotoModel pm = invoice("1", "4403191130", "87654321", "", "1000.00");
        // The captcha is fetched while the check URL still answers.
        String captcha = check(pm);
        // The server is gone once the captcha is shown.
        pm.getConfigModel().setCheckurl("http://127.0.0.1:1");
        // The dialog reads the check URL from the PhotoModel's config, so it now points at an
        // address where nothing answers.
        SiitActivityCheckDialog dialog = open(SiitActivityCheckDialog.class,
                new Intent().putExtra("imagecode", captcha).putExtra("PhotoModel", pm));
        typeCode(dialog, StandInServer.captcha());
        // On the connection error the dialog shows only that message and stays open.
        assertEquals("无法连接服务器，请检查网络", ((TextView) dialog.findViewById(R.id.siit_check_error)).getText().toString());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void checkTypeTwoChecksWithoutACaptcha() throws Exception {
        // Check type "2" goes straight to the result with no captcha, and the listener gets "done
        // " plus a JSON array.
        String done = check(invoice("2", "044031900111", "12345678", "11223344556677889900", "100.00"));
        // substring(5) drops the five-character "done " prefix before parsing.
        JSONObject info = new JSONArray(done.substring(5)).getJSONObject(0).getJSONObject("object").getJSONObject("info");
        assertEquals("103.00", info.getString("totalMoneyLower"));
        // Changing the last six digits of the check code makes the server find no invoice, which
        // arrives through errorCheck.
        assertEquals("error 查无此票", check(invoice("2", "044031900111", "12345678", "11223344556677000000", "100.00")));
    }

    @Test
    public void fileSelectorHandsADevicePdfToTheFileListWhichUploadsAndDeletesIt() throws Exception {
        // The nanoTime suffix gives this job its own server state.
        String barcode = "FS" + System.nanoTime();
        String pdf = documents("bill.pdf");
        SiitConfigModel config = config(barcode);
        // Annexes are turned on for this job's config.
        config.setAnnex(true);
        SiitActivityFileList list = open(SiitActivityFileList.class, new Intent().putExtra("configModel", config));
        // Before anything is added the list shows 2 rows, for the job's two empty groups 01 and
        // 02.
        await(() -> items(list, R.id.siit_acImglist_recy) == 2);
        // The group's add button offers photo or file; the file selector lists the device's PDF.
        row(list.findViewById(R.id.siit_acImglist_recy), 0).findViewById(R.id.siit_rvitem_add).performClick();
        // The latest dialog is the add button's photo-or-file choice; its PDF button starts the
        // selector.
        ShadowDialog.getLatestDialog().findViewById(R.id.siit_dialog_btnpdf).performClick();
        Intent in = shadowOf(list).getNextStartedActivity();
        SiitActivityFileSelector selector = open(SiitActivityFileSelector.class, in);
        await(() -> items(selector, R.id.siit_ac_rv_pdf) == 1);
        // Selecting the row and pressing the header confirm returns its path in the resultMsg
        // list.
        row(selector.findViewById(R.id.siit_ac_rv_pdf), 0).performClick();
        selector.findViewById(R.id.head_tv_right).performClick();
        assertEquals(Arrays.asList(pdf), shadowOf(selector).getResultIntent().getStringArrayListExtra("resultMsg"));

        // The list now shows the PDF as a third row.
        assertEquals(3, items(list, R.id.siit_acImglist_recy));
        list.findViewById(R.id.head_tv_right).performClick();
        await(list::isFinishing);
        // The counts read photos/PDFs per group: one PDF in group 01 and no photos, the same
        // reading that fileListsUploadThePdfAfterTheirPhotos confirms.
        assertEquals("01:0/1 02:0/0", held(barcode));

        SiitActivityFileList again = open(SiitActivityFileList.class, new Intent().putExtra("configModel", config));
        // Reopened, the list loads the job from the server, PDF included.
        await(() -> items(again, R.id.siit_acImglist_recy) == 3);
        // A click on the uploaded PDF shows it.
        row(again.findViewById(R.id.siit_acImglist_recy), 1).findViewById(R.id.item_image_iv).performClick();
        Intent shown = shadowOf(again).getNextStartedActivity();
        assertEquals(SiitActivityPdfWeb.class.getName(), shown.getComponent().getClassName());
        assertEquals("bill.pdf", ((AttachmentsModel) shown.getSerializableExtra("bean")).getFileName());
        // Deleting removes the PDF from the server as well as from the list.
        row(again.findViewById(R.id.siit_acImglist_recy), 1).findViewById(R.id.item_image_del).performClick();
        await(() -> items(again, R.id.siit_acImglist_recy) == 2);
        assertEquals("01:0/0 02:0/0", held(barcode));
    }

    /** Checks a tab of the selector; the rows its new list shows. */
    private static int tab(SiitActivityFileSelector selector, int button) throws Exception {
        // The adapter is captured first because checking a tab puts in a new adapter; waiting for
        // a different instance shows the query has finished.
        RecyclerView rv = selector.findViewById(R.id.siit_ac_rv_pdf);
        RecyclerView.Adapter<?> before = rv.getAdapter();
        ((RadioButton) selector.findViewById(button)).setChecked(true);
        await(() -> rv.getAdapter() != before);
        return items(selector, R.id.siit_ac_rv_pdf);
    }

    /** Picks a folder in the selector's folder list, a second after the last click (the screen drops quicker ones). */
    private static void folder(SiitActivityFileSelector selector, int position) throws Exception {
        // Keeps a second between clicks on the selector.
        Thread.sleep(1100);
        selector.findViewById(R.id.siit_btnAlbumSelected).performClick();
        // The popup's ListView is measured and laid out by hand at 720 by 720 so it has child
        // views to click.
        ListView folders = (ListView) shadowOf(selector.getApplication()).getLatestPopupWindow().getContentView();
        folders.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 720, 720);
        folders.getChildAt(position).performClick();
    }

    @Test
    public void fileSelectorTabsAndFoldersListEachFileOnce() throws Exception {
        // The store holds one PDF, so every query returns that one file.
        documents("twice.pdf");
        SiitActivityFileSelector selector = open(SiitActivityFileSelector.class, new Intent());
        await(() -> items(selector, R.id.siit_ac_rv_pdf) == 1);
        // The stand-in store answers every tab's query with the one file.
        assertEquals(1, tab(selector, R.id.siitac_rb_word));
        assertEquals(1, tab(selector, R.id.siitac_rb_pdf));
        assertEquals(1, tab(selector, R.id.siitac_rb_word));
        assertEquals(1, tab(selector, R.id.siitac_rb_pdf));
        // A cleared search shows all files; then the WeChat folder (empty here) and all files again.
        EditText search = selector.findViewById(R.id.search_et);
        // Typing and then clearing the search restores the full list.
        search.setText("twice");
        search.setText("");
        // Folder 1 lists nothing here and folder 0 lists all files again.
        folder(selector, 1);
        assertEquals(0, items(selector, R.id.siit_ac_rv_pdf));
        folder(selector, 0);
        assertEquals(1, items(selector, R.id.siit_ac_rv_pdf));
    }

    /** New photos, then a PDF, in a file list's first group; what the server holds after the upload. */
    private String uploadPhotosAndAPdf(Class<? extends Activity> screen, int photos) throws Exception {
        // The nanoTime suffix gives each call its own job, so the three calls do not add up.
        String barcode = "PP" + System.nanoTime();
        Activity list = open(screen, new Intent().putExtra("configModel", config(barcode)));
        await(() -> items(list, R.id.siit_acImglist_recy) == 2);
        for (int i = 0; i < photos; i++) {
            // Code 0 adds a photo; code 3 below adds the PDF as an AttachmentsModel.
            SiitSDKObServernotice.getInstance().notifyObserver(0, photo(jpeg("p" + i + ".jpg")));
        }
        AttachmentsModel pdf = new AttachmentsModel();
        pdf.setFilePath(documents("p.pdf"));
        SiitSDKObServernotice.getInstance().notifyObserver(3, pdf);
        // Saving uploads the list and finishes the screen, which the wait detects.
        list.findViewById(R.id.head_tv_right).performClick();
        await(list::isFinishing);
        return held(barcode);
    }

    @Test
    public void fileListsUploadThePdfAfterTheirPhotos() throws Exception {
        // One photo then the PDF gives 01:1/1 and two give 01:2/1; UserFileList behaves the same
        // way.
        assertEquals("01:1/1 02:0/0", uploadPhotosAndAPdf(SiitActivityFileList.class, 1));
        assertEquals("01:2/1 02:0/0", uploadPhotosAndAPdf(SiitActivityFileList.class, 2));
        assertEquals("01:1/1 02:0/0", uploadPhotosAndAPdf(SiitActivityUserFileList.class, 1));
    }

    @Test
    public void fileListRowsShowTheirOwnGroupAndCheckMark() throws Exception {
        SiitActivityFileList list = open(SiitActivityFileList.class, new Intent().putExtra("configModel", config("RS" + System.nanoTime())));
        await(() -> items(list, R.id.siit_acImglist_recy) == 2);
        // A checked type-"1" photo, sent with code 1, should show the check mark.
        PhotoModel invoice = photo(jpeg("r1.jpg"));
        invoice.setImgtype("1");
        invoice.setIscheck(true);
        SiitSDKObServernotice.getInstance().notifyObserver(1, invoice);
        RecyclerView rv = list.findViewById(R.id.siit_acImglist_recy);
        // Laid out upward from the closed second group, the open first group's photo stays open.
        row(rv, 2);
        assertEquals(View.VISIBLE, row(rv, 1).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.item_image_checkflag).getVisibility());

        // Replaced by a plain photo, the row shows no check mark.
        PhotoModel plain = photo(jpeg("r2.jpg"));
        // Index 1 with code 2 puts the plain photo in place of the invoice in row 1.
        plain.setIndex(1);
        SiitSDKObServernotice.getInstance().notifyObserver(2, plain);
        SiitSDKObServernotice.getInstance().notifyObserver(0, photo(jpeg("r3.jpg")));
        // After the code-0 add, row 1 holds the plain photo, so no check mark shows.
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.item_image_checkflag).getVisibility());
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
        // One photo in group 01 and no PDFs.
        assertEquals("01:1/0 02:0/0", held(barcode));

        SiitActivityUserFileList again = open(SiitActivityUserFileList.class, in);
        // Reopened from the server, the list shows the photo as a third row.
        await(() -> items(again, R.id.siit_acImglist_recy) == 3);
        row(again.findViewById(R.id.siit_acImglist_recy), 1).findViewById(R.id.item_image_del).performClick();
        await(() -> items(again, R.id.siit_acImglist_recy) == 2);
        assertEquals("01:0/0 02:0/0", held(barcode));

        // A PDF picked for the group shows on a click.
        AttachmentsModel pdf = new AttachmentsModel();
        // This file is never written; the viewer intent only carries its path.
        pdf.setFilePath(new File(app.getExternalFilesDir(null), "note.pdf").getPath());
        SiitSDKObServernotice.getInstance().notifyObserver(3, pdf);
        row(again.findViewById(R.id.siit_acImglist_recy), 1).findViewById(R.id.item_image_iv).performClick();
        Intent shown = shadowOf(again).getNextStartedActivity();
        assertEquals(SiitActivityPdfWeb.class.getName(), shown.getComponent().getClassName());
        // The PDF's own path reaches the viewer unchanged.
        assertEquals(pdf.getFilePath(), ((AttachmentsModel) shown.getSerializableExtra("bean")).getFilePath());
    }

    @Test
    public void imgListShowsTheFirstGroupAndUploadsANewPhoto() throws Exception {
        String barcode = "IL" + System.nanoTime();
        Intent in = new Intent().putExtra("configModel", config(barcode));
        // The collect callback writes the upload answer into back.
        PhotoSDkApi.init(app).CollectCallBack = back::set;
        SiitActivityImgList list = open(SiitActivityImgList.class, in);
        // Loading until the server answers.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Two photos are added before the save.
        SiitSDKObServernotice.getInstance().notifyObserver(0, photo(jpeg("i.jpg")));
        SiitSDKObServernotice.getInstance().notifyObserver(0, photo(jpeg("j.jpg")));
        list.findViewById(R.id.head_tv_right).performClick();
        await(() -> back.get() != null);
        // The answer JSON carries result "1" on success.
        assertEquals("1", new JSONObject(back.get()).getString("result"));
        assertEquals("01:2/0 02:0/0", held(barcode));

        // Opened again it lists and downloads the server's photos; a delete button deletes its photo.
        SiitActivityImgList again = open(SiitActivityImgList.class, in);
        // The image list has no group-header rows: its 2 rows are the two uploaded photos.
        await(() -> items(again, R.id.siit_acImglist_recy) == 2);
        RecyclerView rv = again.findViewById(R.id.siit_acImglist_recy);
        // Row 1's photo is downloaded; the wait ends once its file is on disk.
        PhotoModel shown = ((SiitAdapterImgList) rv.getAdapter()).getPhotoModelList().get(1);
        await(() -> new File(shown.getImgpath()).exists());
        // Deleting row 0 also removes it on the server, leaving one photo.
        row(rv, 0).findViewById(R.id.item_image_del).performClick();
        await(() -> items(again, R.id.siit_acImglist_recy) == 1);
        assertEquals("01:1/0 02:0/0", held(barcode));
        // The photo that moved up opens the viewer at its own place and deletes itself.
        row(rv, 0).findViewById(R.id.item_image_iv).performClick();
        // The photo that moved up from position 1 now opens the viewer at position 0.
        assertEquals(0, shadowOf(again).getNextStartedActivity().getIntExtra("position", -1));
        row(rv, 0).findViewById(R.id.item_image_del).performClick();
        await(() -> items(again, R.id.siit_acImglist_recy) == 0);
        assertEquals("01:0/0 02:0/0", held(barcode));
    }

    @Test
    public void listsTakeServerImagesWithoutInfoAndToastAnAnswerWithoutFiles() throws Exception {
        // Image URLs on the customer server; each ends in its imgkey.
        String down = StandInServer.CUSTOMER_URL + "/app/server/downImage.do?imgkey=";
        // One group, 01, with image a (no info), image b (an empty info object) and no
        // attachments.
        String answer = new JSONObject().put("files", new JSONArray().put(new JSONObject().put("typecode", "01")
                .put("images", new JSONArray().put(new JSONObject().put("imgkey", "a").put("pointimage", down + "a"))
                        .put(new JSONObject().put("imgkey", "b").put("pointimage", down + "b").put("info", new JSONObject())))
                .put("attachments", new JSONArray()))).toString();
        Intent in = new Intent().putExtra("configModel", config("NI" + System.nanoTime()));
        SiitActivityImgList list = open(SiitActivityImgList.class, in);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // As the server answers it: the first image has no recognition info.
        list.finishFileInfo(answer);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Both images are listed, the one without info included.
        assertEquals(2, items(list, R.id.siit_acImglist_recy));
        // An answer without files is shown as an error.
        list.finishFileInfo("{}");
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_tips);
        assertTrue(tip.getText().toString().startsWith("java.lang.NullPointerException"));
        SiitActivityFileList files = open(SiitActivityFileList.class, in);
        await(() -> items(files, R.id.siit_acImglist_recy) == 2);
        files.finishFileInfo(answer);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // FileList takes both images into its rows, alongside the group rows.
        assertEquals(5, items(files, R.id.siit_acImglist_recy));
        SiitActivityUserFileList user = open(SiitActivityUserFileList.class, in);
        await(() -> items(user, R.id.siit_acImglist_recy) == 2);
        user.finishFileInfo(answer);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // UserFileList handles the same answer with the same row count.
        assertEquals(5, items(user, R.id.siit_acImglist_recy));
    }

    @Test
    public void eachScreenOpensWithTheExtrasItsCallersGive() throws Exception {
        AttachmentsModel pdf = new AttachmentsModel();
        // The viewer builds its page address from this download URL.
        pdf.setDownUrl(StandInServer.CUSTOMER_URL + "/app/server/downImage.do?imgkey=k");
        SiitActivityPdfWeb web = open(SiitActivityPdfWeb.class, new Intent().putExtra("bean", pdf));
        // The viewer's fixed address; Robolectric's WebView fetches nothing.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.siit_ac_webview)).getLastLoadedUrl()
                .startsWith("http://203.0.113.139:8081/imageCenter/js/pdf/web/viewer2.html?file=http%3A%2F%2F127.0.0.1"));
        // WebActivity's file chooser opens the selector without extras.
        documents("paper.pdf");
        // The selector opens with an empty intent and still lists the device's one PDF.
        SiitActivityFileSelector selector = open(SiitActivityFileSelector.class, new Intent());
        await(() -> items(selector, R.id.siit_ac_rv_pdf) == 1);
        // SiitActivityFileList, UserFileList, ImgList, CheckDialog and tp.SiitActivityTpImgList open in their tests.
    }
}
