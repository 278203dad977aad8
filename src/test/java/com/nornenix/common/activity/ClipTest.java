/*
 * Runs the clip screen that follows the camera in the upload and account jobs. Native graphics are
 * used, so cropping, rotation and colour filters change real pixels. setUp starts StandInServer
 * and has the camera take an 800 x 600 JPEG coloured red 60, green 90, blue 120. shootAndClip
 * takes one picture, confirms it and builds the clip activity from the intent captured by
 * CameraTest.starts. Tests then edit the photo and check the image the server received or the file
 * handed to the invoice form. Two BitmapUtils size and quality limits are also checked.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.BitmapUtils;
import com.nornenix.common.views.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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
        // The monitor is installed before the clicks, so the clip intent is captured as it was
        // parcelled at start.
        List<Intent> started = CameraTest.starts();
        camera.findViewById(R.id.siitac_ib_takecam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sure click would be dropped within a second of the shot click.
        Thread.sleep(1100);
        camera.findViewById(R.id.siitac_ib_sure).performClick();
        // The first start recorded after the monitor is installed must be the clip screen.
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
        // The photo loads into the crop view asynchronously.
        waitFor(() -> crop.getDrawable() != null);
        // The whole photo is the first frame; the user drags its corners to a trapezoid, which is
        // warped to its lower edge's width and its left edge's height: 600 x 300 of the 800 x 600 photo,
        // and turned a quarter by the rotate button: 300 x 600.
        Point[] full = crop.getCropPoints();
        // Corner 2 of the full frame is its bottom-right, so it gives the frame's width and
        // height. With 800 x 600 the trapezoid is (200,150), (600,150), (700,450), (100,450).
        int w = full[2].x, h = full[2].y;
        crop.setCropPoints(new Point[]{new Point(w / 4, h / 4), new Point(w * 3 / 4, h / 4),
                new Point(w * 7 / 8, h * 3 / 4), new Point(w / 8, h * 3 / 4)});
        clip.findViewById(R.id.siit_clip_btn_xz).performClick();
        Thread.sleep(1100);
        clip.findViewById(R.id.head_tv_right).performClick();

        waitFor(() -> answers.size() == 1);
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("1", answer.getString("result"));
        // Fetches the stored image back by the imgkey the job answered.
        byte[] uploaded = new OkHttpClient().newCall(new Request.Builder().url(StandInServer.CUSTOMER_URL
                + "/app/server/downImage.do?imgkey=" + answer.getString("imgkey")).build()).execute().body().bytes();
        Bitmap photo = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // A tolerance of 3 pixels leaves room for rounding in the warp and the JPEG encoding.
        assertEquals(300, photo.getWidth(), 3);
        assertEquals(600, photo.getHeight(), 3);
        waitFor(clip::isFinishing);
    }

    @Test
    public void photoHelpersKeepToTheirLimits() throws Exception {
        // A square photo just over the 1800 limit is read at half size.
        File square = tmp.newFile("square.jpg");
        CameraTest.picture(square, 2000, 2000);
        // 2000 is over the 1800 limit, so the picture is read at sample size 2 and its width
        // halves to 1000.
        assertEquals(1000, BitmapUtils.getSampleBitmap(square.getPath()).getWidth());
        // A noisy photo still over 700 KB at the lowest quality gets a quality of 0 or more.
        int[] noise = new int[3600 * 2700];
        // A fixed seed makes the noise, and so the compressed size, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            int bits = random.nextInt(8);
            // Each bit of a random 0 to 7 switches one channel fully on. For example, 5 (binary
            // 101) gives red 255, green 0, blue 255.
            noise[i] = Color.rgb((bits & 1) * 255, (bits >> 1 & 1) * 255, (bits >> 2) * 255);
        }
        Bitmap noisy = Bitmap.createBitmap(noise, 3600, 2700, Bitmap.Config.ARGB_8888);
        assertTrue(BitmapUtils.compressQuality(noisy) >= 0);
    }

    private static int preview(CropImageView crop) {
        Bitmap shown = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        // Reads the centre pixel of the bitmap the crop view is currently showing.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static View typeChoice() {
        // The first shown dialog that has the second choice button, or null while no such dialog
        // is up.
        return ShadowDialog.getShownDialogs().stream().<View>map(d -> d.findViewById(R.id.siit_dialog_btn2))
                .filter(v -> v != null).findFirst().orElse(null);
    }

    @Test
    public void rotatedBrightenedPhotoGoesToOcrAndTheTypeChoiceOpensTheInvoiceForm() throws Exception {
        PhotoSDkApi.init(app).startCollectAccount(new JSONObject().put("customcode", "demo")
                .put("serverurl", StandInServer.CUSTOMER_URL).put("username", "u1").put("costtype", "01"), answers::add);
        // The account job opens the camera asynchronously, so the test waits for the start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        SiitActivityClip clip = shootAndClip(shadowOf(app).getNextStartedActivity());
        CropImageView crop = clip.findViewById(R.id.siit_clip_image);
        waitFor(() -> crop.getDrawable() != null);
        // Installed after the clip screen is up, so the first capture is whatever the type choice
        // starts.
        List<Intent> started = CameraTest.starts();

        clip.findViewById(R.id.siit_clip_btn_xz).performClick();
        Thread.sleep(1100);
        clip.findViewById(R.id.siit_clip_btn_ld).performClick();
        ((SeekBar) clip.findViewById(R.id.siit_clip_SeekBarld)).setProgress(254);
        Thread.sleep(1100);
        clip.findViewById(R.id.siit_clip_ib_ok).performClick();
        Thread.sleep(1100);
        // Contrast moved on the brightened preview, then cancelled: the brightness stays, applied once.
        clip.findViewById(R.id.siit_clip_btn_dbd).performClick();
        ((SeekBar) clip.findViewById(R.id.siit_clip_SeekBardbd)).setProgress(200);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        // The contrast preview is built on the brightened image, so its red here is expected near
        // 42.
        assertEquals(42, Color.red(preview(crop)), 8);
        clip.findViewById(R.id.siit_clip_ib_close).performClick();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling contrast restores the brightened preview: red 120 is twice the photo's 60, so
        // the brightness was applied once.
        assertEquals(120, Color.red(preview(crop)), 8);
        clip.findViewById(R.id.head_tv_right).performClick();

        // The OCR service recognises nothing, so the user is asked for the type.
        waitFor(() -> typeChoice() != null);
        Thread.sleep(1100);
        // Waits a second before this click, since a click within a second of the last would be
        // dropped.
        typeChoice().performClick();
        Intent invoice = started.get(0);
        assertEquals(SiitActivityInvoice.class.getName(), invoice.getComponent().getClassName());
        PhotoModel photo = (PhotoModel) invoice.getSerializableExtra("PhotoModel");
        assertEquals("1", photo.getImgtype());
        // Turned a quarter and twice as bright.
        Bitmap saved = BitmapFactory.decodeFile(photo.getImgpath());
        // The quarter turn makes the 800 x 600 photo 600 x 800, and (300, 400) is its centre.
        assertEquals(600, saved.getWidth());
        assertEquals(800, saved.getHeight());
        assertEquals(120, Color.red(saved.getPixel(300, 400)), 8);
    }
}
