/*
 * Robolectric tests that drive the invoice, train and other-ticket OCR forms, each built on a
 * PhotoModel from photo() and passed in the "PhotoModel" extra. Each test sets field text, presses
 * the header save through save() and then asserts one of three outcomes: the toast, the activity
 * started for the check, or the result and upload answer the form leaves behind. setUp starts
 * StandInServer, points PhotoSDkApi at the Robolectric application and routes its CollectCallBack
 * into answers, so tests that upload wait on that list. rules() and save() share the toast shadow:
 * each save resets it before clicking, so a returned message always belongs to that click.
 */
package com.nornenix.common.activity;

import static com.nornenix.common.activity.CameraTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.ocr.SiitOCRTxt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OcrFormsTest {

    /**
     * The rule gives each test a fresh folder, so photo.jpg and broken.jpg never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by CollectCallBack; upload tests wait until it holds one answer and read it as JSON
     * with a "result" key.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Every PhotoModel from photo() points at this file unless a test replaces its image path.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Started before each test; the configs below send both the upload and the check to
        // StandInServer.CUSTOMER_URL.
        StandInServer.start();
        // mContext is assigned before init, and the object init returns gets the callback, so each
        // collect answer is appended to answers.
        PhotoSDkApi.mContext = RuntimeEnvironment.getApplication();
        PhotoSDkApi.init(PhotoSDkApi.mContext).CollectCallBack = answers::add;
        photo = tmp.newFile("photo.jpg");
        // Writes an 800 by 600 picture into the empty temporary file, so the forms have a real
        // image to load.
        CameraTest.picture(photo, 800, 600);
    }

    @After
    public void tearDown() {
        // Clears the JVM-wide system property so it does not reach later tests in the same run.
        System.clearProperty("cameraview.picture");
    }

    /** A photo of the collect-account job (process 2, upload to the customer server) with its OCR answer. */
    private PhotoModel photo(String type, String info) {
        // Process "2" and check type "1" are the defaults here; single tests override the process
        // (train, "1") or the check type ("2").
        SiitConfigModel config = new SiitConfigModel();
        config.setProcess("2");
        config.setServerurl(StandInServer.CUSTOMER_URL);
        config.setCheckurl(StandInServer.CUSTOMER_URL);
        config.setChecktype("1");
        config.setOcrshowtype("1");
        config.setUseraccount("u1");
        PhotoModel model = new PhotoModel();
        model.setConfigModel(config);
        model.setImgpath(photo.getPath());
        model.setImgtype(type);
        model.setImageInfo(info);
        return model;
    }

    /**
     * Reads the custom toast layout's tip text; it throws if no toast was shown, so save() checks
     * for null first.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_tips)).getText().toString();
    }

    /** Presses the header's save, a second after the last click (the screens drop faster ones), and gives the toast. */
    private static String save(SiitBaseActivity form) throws InterruptedException {
        // Without the reset, an older toast would be read as this click's answer.
        ShadowToast.reset();
        // Sleeps 1100 ms, just over the one-second gap the screens need between clicks; a quicker
        // click would be dropped silently.
        Thread.sleep(1100);
        form.findViewById(R.id.head_tv_right).performClick();
        // An empty string means the save raised no toast, as in a valid save that goes on to a
        // check or finishes.
        return ShadowToast.getLatestToast() == null ? "" : toast();
    }

    /** Each rule: field, a value it refuses, the message, a value it takes. */
    private static void rules(SiitBaseActivity form, Object[][] rules) throws InterruptedException {
        // Each rule breaks one field, expects its message and then restores a valid value, so the
        // next rule starts from a form where only its own field fails.
        for (Object[] rule : rules) {
            // The resource id was autoboxed into the Object array and is unboxed back to int here.
            EditText field = form.findViewById((int) rule[0]);
            field.setText((String) rule[1]);
            assertEquals(rule[2], save(form));
            field.setText((String) rule[3]);
        }
    }

    /** The invoice form on an OCR answer for the stand-in's invoice 044031900111. */
    private SiitActivityInvoice invoiceForm(PhotoModel model) throws Exception {
        // The twenty-digit check code and the dated invoiceDate let the test see how the form
        // reshapes OCR values before showing them.
        model.setImageInfo(new JSONObject()
                .put("invoiceType", "04").put("invoiceCode", "044031900111").put("invoiceNum", "12345678")
                .put("iCheckCode", "11223344556677889900").put("invoiceDate", "2019年03月05日")
                .put("amount", "100.00").put("taxAmount", "3.00").put("totalAmount", "103.00").toString());
        // setup() runs create, start and resume, so the form has read the extra and filled its
        // fields before it is returned.
        return Robolectric.buildActivity(SiitActivityInvoice.class, new Intent().putExtra("PhotoModel", model)).setup().get();
    }

    @Test
    public void invoiceFormFillsTheOcrAnswerChecksItsRulesAndStartsTheCheck() throws Exception {
        // The empty info given to photo() is replaced inside invoiceForm.
        SiitActivityInvoice form = invoiceForm(photo("1", ""));
        // Only the last six digits of the twenty-digit code are shown: 11223344556677889900 gives
        // 889900.
        assertEquals("889900", ((EditText) form.findViewById(R.id.ocr_et_Checkcode)).getText().toString());
        // The date is shown as yyyyMMdd: the OCR date for 5 March 2019 becomes 20190305.
        assertEquals("20190305", ((EditText) form.findViewById(R.id.ocr_et_years)).getText().toString());

        // Refused values: an 11-digit code (10 or 12 are taken), a 7-digit number, 20190230 (30
        // February does not exist), 012.50 with a leading zero, an empty tax and 1.005 with three
        // decimals.
        rules(form, new Object[][]{
                {R.id.ocr_et_invoicecode, "04403190011", "发票代码应为10位或12位", "044031900111"},
                {R.id.ocr_et_invoicenumber, "1234567", "发票号码应为8位", "12345678"},
                {R.id.ocr_et_years, "20190230", "日期格式不正确", "20190305"},
                {R.id.ocr_et_jamount, "012.50", "金额格式不正确", "100.00"},
                {R.id.ocr_et_taxamount, "", "税额不能为空", "3.00"},
                {R.id.ocr_et_totalamount, "1.005", "价税合计格式不正确", "103.00"}});

        // Valid: the check asks the tax office for a captcha and opens its dialog.
        save(form);
        // The check runs off the click; waitFor polls until the form has started an activity for
        // its result.
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult check = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SiitActivityCheckDialog.class.getName(), check.intent.getComponent().getClassName());
        // The imagecode extra carries the captcha that the check fetched before opening the
        // dialog.
        assertFalse(check.intent.getStringExtra("imagecode").isEmpty());
        PhotoModel checked = (PhotoModel) check.intent.getSerializableExtra("PhotoModel");
        // The dialog gets the PhotoModel with the form's values written back into its info JSON.
        assertEquals("044031900111", new JSONObject(checked.getImageInfo()).getString("invoiceCode"));
    }

    @Test
    public void invoiceFormAutoCheckFillsInWhatTheTaxOfficeKnowsAndUploads() throws Exception {
        PhotoModel model = photo("1", "");
        // With check type "2" the check runs with no captcha (see
        // SdkScreensTest.checkTypeTwoChecksWithoutACaptcha), so no dialog opens and the form goes
        // straight on to upload.
        model.getConfigModel().setChecktype("2");
        SiitActivityInvoice form = invoiceForm(model);
        save(form);
        // This save gives no toast; the test waits for the single upload answer instead.
        waitFor(() -> answers.size() == 1);
        // The seller name was never typed: it comes from the check's answer.
        assertEquals("示例销方有限公司", ((EditText) form.findViewById(R.id.ocr_et_outname)).getText().toString());
        assertEquals("1", new JSONObject(answers.get(0)).getString("result"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void formsSayWhyTheyCannotSaveOverInfoThatIsNotJson() throws Exception {
        // The invoice form's check stops with its error, and its loading dialog goes.
        SiitActivityInvoice invoice = Robolectric.buildActivity(SiitActivityInvoice.class,
                new Intent().putExtra("PhotoModel", photo("1", "044031900111 12345678"))).setup().get();
        // These parallel arrays hold values that pass every invoice rule, so save gets past
        // validation and the check itself meets the non-JSON info.
        int[] fields = {R.id.ocr_et_invoicecode, R.id.ocr_et_invoicenumber, R.id.ocr_et_years, R.id.ocr_et_jamount,
                R.id.ocr_et_taxamount, R.id.ocr_et_totalamount};
        String[] values = {"044031900111", "12345678", "20190305", "100.00", "3.00", "103.00"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) invoice.findViewById(fields[i])).setText(values[i]);
        }
        // The info "044031900111 12345678" is not JSON, so parsing it fails; the toast is the
        // check-error prefix followed by the exception text.
        assertTrue(save(invoice).startsWith("查验出错：org.json.JSONException"));
        // The loading dialog shown for the check is dismissed on this error path as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The train form's save.
        PhotoModel model = photo("2", "G6012 深圳北-广州南");
        // The train form runs with process "1".
        model.getConfigModel().setProcess("1");
        SiitActivityTrain train = Robolectric.buildActivity(SiitActivityTrain.class,
                new Intent().putExtra("PhotoModel", model)).setup().get();
        fields = new int[]{R.id.trainocr_et_cc, R.id.trainocr_et_start, R.id.trainocr_et_end, R.id.trainocr_et_years,
                R.id.trainocr_et_num, R.id.trainocr_et_money, R.id.trainocr_et_xibie, R.id.trainocr_et_name};
        values = new String[]{"G6012", "深圳北", "广州南", "20190305", "05车12A号", "74.50", "二等座", "张三"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) train.findViewById(fields[i])).setText(values[i]);
        }
        // Unlike the invoice form, the train form toasts the bare exception text with no prefix.
        assertTrue(save(train).startsWith("org.json.JSONException"));
    }

    @Test
    public void trainFormTakesWhatTheUserTypesWhenOcrFindsNothingAndSavesBack() throws Exception {
        PhotoModel model = photo("2", "");
        model.getConfigModel().setProcess("1");
        // As the camera's train mode opens it: the photo alone, recognised on the screen.
        SiitActivityTrain form = Robolectric.buildActivity(SiitActivityTrain.class,
                new Intent().putExtra("PhotoModel", model)).setup().get();
        // With empty info the form recognises the photo itself after it opens, so the test waits
        // for the toast that reports nothing was found.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("未识别到内容", toast());
        // The fields not covered by rules below get valid values here first.
        int[] fields = {R.id.trainocr_et_start, R.id.trainocr_et_end, R.id.trainocr_et_num, R.id.trainocr_et_money};
        String[] values = {"深圳北", "广州南", "05车12A号", "74.50"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        // The second rule restores the date to the invalid 20190230 on purpose, so the last rule
        // starts from a bad date and finally leaves 20190305.
        rules(form, new Object[][]{
                {R.id.trainocr_et_cc, "", "车次不能为空", "G6012"},
                {R.id.trainocr_et_years, "", "乘车日期不能为空", "20190230"},
                {R.id.trainocr_et_xibie, "", "席别不能为空", "二等座"},
                {R.id.trainocr_et_name, "", "姓名不能为空", "张三"},
                {R.id.trainocr_et_years, "20190230", "日期格式不正确", "20190305"}});
        // A valid save shows no toast, so save returns "".
        assertEquals("", save(form));
        // Result code 1, with the form's values as JSON in the "info" extra under keys such as
        // trainnum and traindate.
        assertEquals(1, shadowOf(form).getResultCode());
        JSONObject info = new JSONObject(shadowOf(form).getResultIntent().getStringExtra("info"));
        assertEquals("G6012", info.getString("trainnum"));
        assertEquals("20190305", info.getString("traindate"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void otherTicketFormAsksForItsRequiredFieldsAndUploads() throws Exception {
        // As the clip screen's type choice "other" opens it.
        PhotoModel model = photo("3", "");
        // typetoJson builds the type-"3" field list from the empty object "{}", so every row
        // starts blank.
        model.setOcrInfo(SiitOCRTxt.typetoJson("3", "{}"));
        SiitActivityOcrInfo form = Robolectric.buildActivity(SiitActivityOcrInfo.class,
                new Intent().putExtra("PhotoModel", model)).setup().get();
        RecyclerView rows = form.findViewById(R.id.siit_ac_ocrinfo_Rv);
        // Rules fire in row order: the date row (position 2) first, then the amount row (position
        // 3), each refused while empty.
        assertEquals("开票日期不能为空", save(form));
        // field() also asserts the row's input layout is visible, so these rows take typed text
        // rather than a picker.
        field(rows, 2).setText("2019年03月05日");
        assertEquals("金额不能为空", save(form));
        field(rows, 3).setText("88.00");
        field(rows, 1).setText("12345678");
        // With the number, date and amount filled, the save no longer stops on a rule and goes on
        // to the upload.
        save(form);

        waitFor(() -> answers.size() == 1);
        assertEquals("1", new JSONObject(answers.get(0)).getString("result"));
        assertTrue(form.isFinishing());
    }

    /** The info form on the OCR service's answer for the stand-in's invoice 044031900111, its fields in display order. */
    private SiitActivityOcrInfo ocrInvoiceForm() throws Exception {
        // Each entry is label, key, value; the order fixes adapter positions, so position 10 is
        // the seller's tax id.
        String[][] fields = {{"发票代码", "invoiceCode", "044031900111"}, {"发票号码", "invoiceNum", "12345678"},
                {"开票日期", "invoiceDate", "2019年03月05日"}, {"发票校验码", "iCheckCode", "889900"},
                {"合计金额", "amount", "100.00"}, {"合计税额", "taxAmount", "3.00"}, {"价税合计", "totalAmount", "103.00"},
                {"购方名称", "inName", "示例购方有限公司"}, {"购方识别号", "inAccount", "914403000000000011"},
                {"销方名称", "outName", "示例销方有限公司"}, {"销方识别号", "outAccount", "914403000000000022"}};
        JSONArray info = new JSONArray();
        for (String[] field : fields) {
            info.put(new JSONObject().put("name", field[0]).put("key", field[1]).put("value", field[2]));
        }
        PhotoModel model = photo("3", "");
        // ocrInfo is an array with one page of invoice type 04 whose info array lists the rows.
        model.setOcrInfo(new JSONArray().put(new JSONObject().put("imagetype", "1").put("invoiceType", "04")
                .put("info", info)).toString());
        return Robolectric.buildActivity(SiitActivityOcrInfo.class, new Intent().putExtra("PhotoModel", model)).setup().get();
    }

    @Test
    public void infoFormOnAnOcrInvoiceTakesTypingOutsideItsDateAndStartsTheCheck() throws Exception {
        SiitActivityOcrInfo form = ocrInvoiceForm();
        // Scrolled down, a row that showed the date picker takes typing for its new field.
        RecyclerView rows = form.findViewById(R.id.siit_ac_ocrinfo_Rv);
        // Scrolling 2000 px brings the last rows on screen, so recycled views are rebound to new
        // fields.
        rows.scrollBy(0, 2000);
        // Position 10 is the last of the 11 rows, so the scroll has reached the end.
        assertTrue(rows.findViewHolderForAdapterPosition(10) != null);
        // Of all the rows on screen, only those whose label contains the date word are not
        // focusable in touch mode, so a recycled date row must give up the picker setting when
        // rebound.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            boolean date = ((TextView) row.findViewById(R.id.siit_item_ocr_tv)).getText().toString().contains("日期");
            assertEquals(!date, row.findViewById(R.id.siit_item_ocr_et).isFocusableInTouchMode());
        }

        // Kind 04 with its six-digit check code: the check asks for a captcha and opens its dialog.
        save(form);
        // As in the invoice form, the check opens the dialog for a result asynchronously.
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        assertEquals(SiitActivityCheckDialog.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void otherTicketFormGoesOnWhenItsPhotoDoesNotDecode() throws Exception {
        PhotoModel model = photo("3", "");
        // broken.jpg is an empty file, so the image decode has no data to work with.
        model.setImgpath(tmp.newFile("broken.jpg").getPath());
        model.setOcrInfo(SiitOCRTxt.typetoJson("3", "{}"));
        SiitActivityOcrInfo form = Robolectric.buildActivity(SiitActivityOcrInfo.class,
                new Intent().putExtra("PhotoModel", model)).setup().get();
        // The sleep lets background work run; idling the main looper then runs whatever it posted
        // back before the save.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Despite the failed decode, the form still validates and refuses the empty date.
        assertEquals("开票日期不能为空", save(form));
    }

    /** The row's input, shown so that the user can type in it. */
    private static EditText field(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only positions
        // on screen can be used.
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_tpocr_ly).getVisibility());
        return row.findViewById(R.id.siit_item_ocr_et);
    }
}
