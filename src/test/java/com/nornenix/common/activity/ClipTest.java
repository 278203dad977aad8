package com.nornenix.common.activity;

import static com.nornenix.common.activity.CameraTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.views.CropImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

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
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // rotation and the colour filter draw for real
public class ClipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PhotoSDkApi.mContext = app;
        CameraTest.picture(tmp.newFile("photo.jpg"), 800, 600);
    }

    @After
    public void tearDown() {
        System.clearProperty("cameraview.picture");
    }

    /** Takes one picture on the camera the job opened and goes on to the clip screen. */
    private SiitActivityClip shootAndClip(Intent cameraIntent) throws Exception {
        SiitActivityCamera camera = Robolectric.buildActivity(SiitActivityCamera.class, cameraIntent).setup().get();
        List<Intent> started = CameraTest.starts();
        camera.findViewById(R.id.siitac_ib_takecam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100);
        camera.findViewById(R.id.siitac_ib_sure).performClick();
        Intent clip = started.get(0);
        assertEquals(SiitActivityClip.class.getName(), clip.getComponent().getClassName());
        return Robolectric.buildActivity(SiitActivityClip.class, clip).setup().get();
    }

    @Test
    public void clipCropsToTheGivenCornersAndUploadsTheWarpedPhoto() throws Exception {
        PhotoSDkApi.init(app).startCollectUpload(new JSONObject().put("customcode", "demo")
                .put("serverurl", StandInServer.CUSTOMER_URL).put("username", "u1"), answers::add);
        SiitActivityClip clip = shootAndClip(shadowOf(app).getNextStartedActivity());
        CropImageView crop = clip.findViewById(R.id.siit_clip_image);
        waitFor(() -> crop.getDrawable() != null);
        // The whole photo is the first frame; the user drags its corners to a trapezoid, which is
        // warped to its lower edge's width and its left edge's height: 600 x 300 of the 800 x 600 photo.
        Point[] full = crop.getCropPoints();
        int w = full[2].x, h = full[2].y;
        crop.setCropPoints(new Point[]{new Point(w / 4, h / 4), new Point(w * 3 / 4, h / 4),
                new Point(w * 7 / 8, h * 3 / 4), new Point(w / 8, h * 3 / 4)});
        clip.findViewById(R.id.head_tv_right).performClick();

        waitFor(() -> answers.size() == 1);
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("1", answer.getString("result"));
        byte[] uploaded = new OkHttpClient().newCall(new Request.Builder().url(StandInServer.CUSTOMER_URL
                + "/app/server/downImage.do?imgkey=" + answer.getString("imgkey")).build()).execute().body().bytes();
        Bitmap photo = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(600, photo.getWidth(), 3);
        assertEquals(300, photo.getHeight(), 3);
        waitFor(clip::isFinishing);
    }

    private static View typeChoice() {
        return ShadowDialog.getShownDialogs().stream().<View>map(d -> d.findViewById(R.id.siit_dialog_btn2))
                .filter(v -> v != null).findFirst().orElse(null);
    }

    @Test
    public void rotatedBrightenedPhotoGoesToOcrAndTheTypeChoiceOpensTheInvoiceForm() throws Exception {
        PhotoSDkApi.init(app).startCollectAccount(new JSONObject().put("customcode", "demo")
                .put("serverurl", StandInServer.CUSTOMER_URL).put("username", "u1").put("costtype", "01"), answers::add);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        SiitActivityClip clip = shootAndClip(shadowOf(app).getNextStartedActivity());
        CropImageView crop = clip.findViewById(R.id.siit_clip_image);
        waitFor(() -> crop.getDrawable() != null);
        List<Intent> started = CameraTest.starts();

        clip.findViewById(R.id.siit_clip_btn_xz).performClick();
        Thread.sleep(1100);
        clip.findViewById(R.id.siit_clip_btn_ld).performClick();
        ((SeekBar) clip.findViewById(R.id.siit_clip_SeekBarld)).setProgress(254);
        Thread.sleep(1100);
        clip.findViewById(R.id.siit_clip_ib_ok).performClick();
        Thread.sleep(1100);
        clip.findViewById(R.id.head_tv_right).performClick();

        // The OCR service recognises nothing, so the user is asked for the type.
        waitFor(() -> typeChoice() != null);
        Thread.sleep(1100);
        typeChoice().performClick();
        Intent invoice = started.get(0);
        assertEquals(SiitActivityInvoice.class.getName(), invoice.getComponent().getClassName());
        PhotoModel photo = (PhotoModel) invoice.getSerializableExtra("PhotoModel");
        assertEquals("1", photo.getImgtype());
        // Turned a quarter and twice as bright.
        Bitmap saved = BitmapFactory.decodeFile(photo.getImgpath());
        assertEquals(600, saved.getWidth());
        assertEquals(800, saved.getHeight());
        assertEquals(120, Color.red(saved.getPixel(300, 400)), 8);
    }
}
