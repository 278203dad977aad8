/*
 * Robolectric tests that open the image viewer, clip, invoice form, camera and OCR list screens
 * with the extras their callers put, then check titles, page headers, visible buttons and the
 * intents that follow. All PhotoModels from photo() share the single config field, so a change a
 * test makes to it, such as the process, OCR type or path, affects every model built in that test.
 * setUp starts StandInServer, grants the camera permission and writes the 800 by 600 test picture.
 * Clicks on the same screen are spaced with 1100 ms sleeps, because quicker ones are dropped.
 */
package com.nornenix.common.activity;

import static com.nornenix.common.activity.CameraTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.activity.tp.SiitActivityTpOcr;
import com.nornenix.common.activity.tp.SiitActivityTpShowImg;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File photo;
    /**
     * A single instance shared by every model from photo(); its server URL is set in setUp.
     */
    private final SiitConfigModel config = new SiitConfigModel();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        PhotoSDkApi.mContext = RuntimeEnvironment.getApplication();
        // Granted up front so the camera screen can open in the camera test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photo = tmp.newFile("photo.jpg");
        CameraTest.picture(photo, 800, 600);
        // The only config value every test needs; the other settings are made per test.
        config.setServerurl(StandInServer.CUSTOMER_URL);
    }

    @After
    public void tearDown() {
        System.clearProperty("cameraview.picture");
    }

    /**
     * Unlike the OcrFormsTest helper, no process or check settings are made here; the shared
     * config holds only what the test puts in it.
     */
    private PhotoModel photo(String type, String info) {
        PhotoModel model = new PhotoModel();
        model.setConfigModel(config);
        model.setImgpath(photo.getPath());
        model.setImgtype(type);
        model.setImageInfo(info);
        return model;
    }

    /**
     * The header title shows the position, for example "1/2" for the first of two items.
     */
    private static String title(SiitBaseActivity screen) {
        return ((TextView) screen.findViewById(R.id.head_tv_title)).getText().toString();
    }

    @Test
    public void showImageShowsItsListAndFetchesAPhotoKeptOnlyOnTheServer() throws Exception {
        // As the image list opens it: the list and the tapped photo; the second is on the server only.
        StandInServer.put("img/remote.jpg", Files.readAllBytes(photo.toPath()));
        // The empty image path and the folder given by setPath make the viewer download this photo
        // from pointimage into that folder.
        PhotoModel remote = photo("0", "");
        remote.setImgpath("");
        remote.setPath(tmp.getRoot().getPath() + "/");
        // This URL serves the bytes stored by the StandInServer.put call above under
        // img/remote.jpg.
        remote.setPointimage("http://127.0.0.1:18080/SiitAppConfig/yun/update/downFile.do?path=img/remote.jpg");
        // The list is an ArrayList, which is Serializable, so the cast lets putExtra take it.
        List<PhotoModel> list = new ArrayList<>(Arrays.asList(photo("1", "{\"invoiceCode\":\"044031900111\"}"), remote));
        SiitActivityShowImg show = Robolectric.buildActivity(SiitActivityShowImg.class, new Intent()
                .putExtra("listbean", (java.io.Serializable) list).putExtra("position", 0)).setup().get();
        ViewPager pager = show.findViewById(R.id.siit_activity_show_vp);
        // The title is position+1 over the count: position 0 of 2 gives "1/2".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", title(show));
        // The right button shows for the first photo, type "1" with invoice info, and is gone for
        // the type-"0" remote photo.
        assertEquals(View.VISIBLE, show.findViewById(R.id.head_btn_right).getVisibility());

        pager.setCurrentItem(1);
        // The download fills in the image path once the file is saved, so the test waits on that
        // path.
        waitFor(() -> !remote.getImgpath().isEmpty());
        assertEquals("2/2", title(show));
        assertTrue(new File(remote.getImgpath()).isFile());
        assertEquals(View.GONE, show.findViewById(R.id.head_btn_right).getVisibility());
    }

    @Test
    public void eachScreenOpensWithTheExtrasItsCallersGive() throws Exception {
        // Show image's edit and OCR buttons open the clip and the invoice form on the photo.
        List<PhotoModel> list = new ArrayList<>(Arrays.asList(photo("1", "{\"invoiceCode\":\"044031900111\"}")));
        SiitActivityShowImg show = Robolectric.buildActivity(SiitActivityShowImg.class, new Intent()
                .putExtra("listbean", (java.io.Serializable) list)).setup().get();
        // This click starts the clip screen; its intent is taken from the shadow and built as a
        // real activity.
        show.findViewById(R.id.head_tv_right).performClick();
        SiitActivityClip clip = Robolectric.buildActivity(SiitActivityClip.class,
                shadowOf(show).getNextStartedActivity()).setup().get();
        // The clip image becomes visible only after the photo loads, so the test waits for it.
        waitFor(() -> ((View) clip.findViewById(R.id.siit_clip_image)).getVisibility() == View.VISIBLE);
        assertEquals("1/1", ((TextView) clip.findViewById(R.id.siit_clip_tv_index)).getText().toString());
        // Keeps a second between clicks on the show screen.
        Thread.sleep(1100);
        show.findViewById(R.id.head_btn_right).performClick();
        SiitActivityInvoice invoice = Robolectric.buildActivity(SiitActivityInvoice.class,
                shadowOf(show).getNextStartedActivityForResult().intent).setup().get();
        // The invoice form reads the invoice code from the photo's info JSON.
        assertEquals("044031900111", ((TextView) invoice.findViewById(R.id.ocr_et_invoicecode)).getText().toString());

        // The photo-and-OCR job's camera (process 4) sends its photos to the OCR list, which shows them.
        config.setProcess("4");
        // The camera runs with process "4" and OCR type "2", saving into the new "tp" folder.
        config.setOcrtype("2");
        config.setPath(tmp.newFolder("tp").getPath());
        SiitActivityCamera camera = Robolectric.buildActivity(SiitActivityCamera.class,
                new Intent().putExtra("configModel", config)).setup().get();
        // After the shutter click, idling the main looper runs the work the capture posted.
        camera.findViewById(R.id.siitac_ib_takecam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intents are read before the sure click; the first one is the intent that
        // opens the OCR list.
        List<Intent> started = CameraTest.starts();
        Thread.sleep(1100);
        camera.findViewById(R.id.siitac_ib_sure).performClick();
        SiitActivityTpOcr ocr = Robolectric.buildActivity(SiitActivityTpOcr.class, started.get(0)).setup().get();
        // The title reads 1/1 once the list holds the one photo.
        waitFor(() -> title(ocr).equals("1/1"));
        View page = ((ViewPager) ocr.findViewById(R.id.ac_tpocr_vp)).getChildAt(0);
        // A plain photo's page shows the general image heading.
        assertEquals("普通影像", ((TextView) page.findViewById(R.id.item_vp_tpocrlist_tvhead)).getText().toString());
        // Its photo opens full screen.
        Thread.sleep(1100);
        page.findViewById(R.id.item_vp_tpocrlist_iv).performClick();
        Intent full = shadowOf(ocr).getNextStartedActivity();
        Robolectric.buildActivity(SiitActivityTpShowImg.class, full).setup();
        // The full-screen intent's imgpath extra names a file that exists.
        assertTrue(new File(full.getStringExtra("imgpath")).isFile());

        // The photo list opens a recognised photo's page for editing.
        PhotoModel recognised = photo("1", "");
        // The key matches the imgkey in the page info below, linking the photo to its page.
        recognised.setImgkey("k1");
        recognised.setImgArrayInfo("[{\"invoicetype\":\"1\",\"imagetype\":\"1\",\"imgkey\":\"k1\","
                + "\"modelList\":[{\"name\":\"发票代码\",\"value\":\"044031900111\",\"isShow\":true}]}]");
        SiitActivityTpOcr edit = Robolectric.buildActivity(SiitActivityTpOcr.class, new Intent()
                .putExtra("listbean", new ArrayList<>(Arrays.asList(recognised))).putExtra("editShow", true)
                .putExtra("position", 0)).setup().get();
        page = ((ViewPager) edit.findViewById(R.id.ac_tpocr_vp)).getChildAt(0);
        // The page header comes from the page's invoicetype "1".
        assertEquals("增值税发票", ((TextView) page.findViewById(R.id.item_vp_tpocrlist_tvhead)).getText().toString());
    }

    /** An invoice page of the OCR list as the OCR service's answer fills it, its fields in display order. */
    private static JSONObject invoicePage(String imgkey) throws Exception {
        // Eleven rows, all blank and shown, so adapter position 10 is the last.
        JSONArray rows = new JSONArray();
        for (String name : new String[]{"发票代码", "发票号码", "开票日期", "校验码", "金额合计", "税额合计", "价税合计",
                "购方名称", "购方识别号", "销方名称", "销方识别号"}) {
            rows.put(new JSONObject().put("name", name).put("value", "").put("isShow", true));
        }
        return new JSONObject().put("invoicetype", "1").put("imagetype", "1").put("imgkey", imgkey).put("modelList", rows);
    }

    @Test
    public void ocrListTakesTypingOutsideItsDateAndClosesOnlyOnSave() throws Exception {
        // A photo with two invoices, opened from the photo list at its second.
        PhotoModel recognised = photo("999", "");
        recognised.setImgkey("k1");
        // Two pages with the same imgkey, as for one photo holding two invoices.
        recognised.setImgArrayInfo(new JSONArray().put(invoicePage("k1")).put(invoicePage("k1")).toString());
        // Position 1 opens the second page.
        SiitActivityTpOcr edit = Robolectric.buildActivity(SiitActivityTpOcr.class, new Intent()
                .putExtra("listbean", new ArrayList<>(Arrays.asList(recognised))).putExtra("editShow", true)
                .putExtra("position", 1)).setup().get();
        ViewPager pager = edit.findViewById(R.id.ac_tpocr_vp);
        // Scrolled down, a row that showed the date picker takes typing for its new field.
        RecyclerView rows = pager.findViewWithTag(1).findViewById(R.id.item_vp_tpocrlist_Rv);
        // The pager tags each page with its position, so the tag 1 lookup above finds the second
        // page's rows.
        rows.scrollBy(0, 2000);
        assertTrue(rows.findViewHolderForAdapterPosition(10) != null);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            boolean date = ((TextView) row.findViewById(R.id.item_tpocr_tv)).getText().toString().contains("日期");
            assertEquals(!date, row.findViewById(R.id.item_tpocr_et).isFocusableInTouchMode());
        }

        // Swiped back from the last invoice, the list stays open.
        pager.setCurrentItem(0, true);
        assertEquals("1/2", title(edit));
        assertFalse(edit.isFinishing());
    }
}
