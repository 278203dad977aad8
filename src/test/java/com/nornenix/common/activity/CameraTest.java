/*
 * Runs the camera screen in Robolectric, where the camera takes the JPEG named by the
 * cameraview.picture system property. setUp writes that file as a fresh 800 x 600 picture for each
 * test, and tearDown clears the property. Each test starts the camera through
 * PhotoSDkApi.startCamera with answers::add as the callback. It builds the started activity,
 * clicks its buttons and decodes the callback's JSON into PhotoModel lists. The static starts,
 * picture and waitFor helpers are reused by ClipTest.
 */
package com.nornenix.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.common.PhotoSDkApi;
import com.nornenix.common.R;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.views.ScanCanvasView;
import com.siitImgSel.ui.ISListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Every callback answer, in order, so a count shows how many times the job answered.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The SDK reads its context from this static field, so each test points it at the current
        // application.
        PhotoSDkApi.mContext = app;
        picture(tmp.newFile("photo.jpg"), 800, 600);
    }

    @After
    public void tearDown() {
        System.clearProperty("cameraview.picture");
    }

    /**
     * The activities started from now on, as Android hands them over: parcelled at startActivity, so
     * a list the starter clears afterwards (as SiitActivityCamera.toClip does) still arrives whole.
     */
    static List<Intent> starts() {
        List<Intent> started = new ArrayList<>();
        // Returning null from onStartActivity lets the start go ahead normally, so the shadow
        // application still records it. The copy kept here is read back from a parcel written at
        // that moment.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                // Rewinds so that createFromParcel reads from the start of what writeToParcel just
                // wrote.
                parcel.setDataPosition(0);
                started.add(Intent.CREATOR.createFromParcel(parcel));
                parcel.recycle();
                return null;
            }
        });
        return started;
    }

    /** Writes a plain JPEG (red 60, green 90, blue 120) of the size and has the camera stand-in take it. */
    static void picture(File jpeg, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(60, 90, 120));
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera used in tests reads this path when a picture is taken. The property is global
        // to the JVM, which is why tearDown clears it.
        System.setProperty("cameraview.picture", jpeg.getPath());
    }

    private SiitActivityCamera startCamera(String mode) throws Exception {
        // Mode "0" answers after one shot; mode "1" collects shots until the sure button.
        PhotoSDkApi.init(app).startCamera(new JSONObject().put("mode", mode), answers::add);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SiitActivityCamera.class, started).setup().get();
    }

    /** Idles the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // Stops after 20 seconds, and the final assert then fails instead of hanging. The
        // condition is checked once more, so a change at the last moment still counts.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void singleShotGoesToTheCallbackAsPhotoList() throws Exception {
        SiitActivityCamera camera = startCamera("0");
        camera.findViewById(R.id.siitac_ib_takecam).performClick();
        // The shot is handled on the main looper, so the test idles it before reading the answers.
        idle();
        assertEquals(1, answers.size());
        List<PhotoModel> list = new Gson().fromJson(answers.get(0), new TypeToken<List<PhotoModel>>() {}.getType());
        assertEquals(1, list.size());
        // Where SELECTIMAGEBASE64 looks for the "./image/" names that SELECTIMAGE hands the page.
        File taken = new File(list.get(0).getImgpath());
        assertTrue(taken.isFile());
        assertEquals(app.getExternalFilesDir("/www/image/"), taken.getParentFile());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void autoCropKeepsItsOverlayAndTheWakeWordListensBesideTheCamera() throws Exception {
        // Together with CAMERA from setUp, this grants microphone access as well.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PhotoSDkApi.init(app).startCamera(new JSONObject().put("mode", "0").put("isAutoClip", "1"), answers::add);
        SiitActivityCamera camera = Robolectric.buildActivity(SiitActivityCamera.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Camera and microphone granted: the wake word is listened for as well.
        assertTrue(ShadowLog.getLogsForTag("PLog").stream().anyMatch(l -> l.msg.contains("kws-file")));

        // A frame with no usable document (the stand-in finds the whole frame) keeps the border overlay shown.
        TextView hint = camera.findViewById(R.id.capture_hint_text);
        waitFor(() -> {
            // Each pass moves the main looper's clock on by 100 ms so that delayed frame checks
            // run; a plain idle runs only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return camera.getString(R.string.move_closer).contentEquals(hint.getText());
        });
        ViewGroup preview = camera.findViewById(R.id.siitac_camera);
        // The overlay has to be the preview's last child, which puts it above the camera view.
        assertTrue(preview.getChildAt(preview.getChildCount() - 1) instanceof ScanCanvasView);
    }

    @Test
    public void multiModeTakesSeveralUntilSure() throws Exception {
        SiitActivityCamera camera = startCamera("1");
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1100); // SiitBaseActivity drops a click within a second of the last
            camera.findViewById(R.id.siitac_ib_takecam).performClick();
            idle();
        }
        // In mode "1" the two shots are only collected, and nothing is answered yet.
        assertEquals(0, answers.size());
        Thread.sleep(1100);
        camera.findViewById(R.id.siitac_ib_sure).performClick();
        // Sure answers straight away, so no idle or wait comes before the assert.
        assertEquals(1, answers.size());
        List<PhotoModel> list = new Gson().fromJson(answers.get(0), new TypeToken<List<PhotoModel>>() {}.getType());
        assertEquals(2, list.size());
    }

    @Test
    public void galleryImportGoesThroughTheSelectorAndComesBackAsPhotoList() throws Exception {
        SiitActivityCamera camera = startCamera("1");
        camera.findViewById(R.id.siitac_btn_xc).performClick();
        ShadowActivity.IntentForResult selector = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ISListActivity.class.getName(), selector.intent.getComponent().getClassName());
        // The selector's answer (ImageSelectorTest follows the picking): two paths in "result".
        String picked = System.getProperty("cameraview.picture");
        Intent result = new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(picked, picked)));
        // Delivers the selector's answer to the camera's onActivityResult as if the user had
        // picked.
        shadowOf(camera).receiveResult(selector.intent, Activity.RESULT_OK, result);

        // Imported pictures are processed in the background, so the test waits for the single
        // answer.
        waitFor(() -> answers.size() == 1);
        List<PhotoModel> photos = new Gson().fromJson(answers.get(0), new TypeToken<List<PhotoModel>>() {}.getType());
        assertEquals(2, photos.size());
        for (PhotoModel photo : photos) {
            assertTrue(new File(photo.getImgpath()).isFile());
            assertEquals("0", photo.getImgtype());
        }
        assertTrue(camera.isFinishing());
    }
}
