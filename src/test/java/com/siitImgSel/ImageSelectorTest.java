/*
 * Drives the image picker end to end under Robolectric. Three fake media rows and a granted
 * image-read permission feed the list screen, and a recording loader captures which paths get
 * displayed. The picker is started from a plain activity through ISNav.toListActivity, and
 * ISListActivity is then built from the recorded start-for-result intent, so the config reaches it
 * inside that intent. Clicks on the grid then check the two-image limit, deselection and the paths
 * returned as the activity result.
 */
package com.siitImgSel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.nornenix.common.MediaStoreRows;
import com.nornenix.common.R;
import com.siitImgSel.config.ISListConfig;
import com.siitImgSel.ui.ISListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    static final List<String> PATHS = Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg");

    @Test
    public void picksNoMoreThanMaxNumAndReturnsThePathsAsResult() {
        // The later check on shown requires the list to display these rows in exactly this order.
        MediaStoreRows.install(new Object[]{PATHS.get(0)}, new Object[]{PATHS.get(1)}, new Object[]{PATHS.get(2)});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        List<String> shown = new ArrayList<>();
        // The loader draws nothing and only records each requested path, so shown reflects the
        // order in which grid items were bound.
        ISNav.getInstance().init((context, path, imageView) -> shown.add(path));

        // As the camera's gallery button opens it.
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        ISListConfig config = new ISListConfig.Builder().multiSelect(true).rememberSelected(false)
                .needCrop(false).needCamera(false).maxNum(2).build();
        ISNav.getInstance().toListActivity(camera, config, 1);
        ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        ISListActivity list = Robolectric.buildActivity(ISListActivity.class, started.intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.siit_is_recycler);
        // Runs the work posted to the main looper, so the load and binding have happened before
        // shown is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PATHS, shown);

        // Trace with maxNum 2: positions 0 and 1 select a.jpg and b.jpg. The click on 2 is refused
        // with a toast and leaves c.jpg unchecked. Unchecking 0 then frees a slot, so 2 can be
        // selected, leaving b.jpg and c.jpg.
        click(rv, 0);
        click(rv, 1);
        click(rv, 2);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertTrue(checkBox(rv, 0).isChecked());
        assertFalse(checkBox(rv, 2).isChecked());
        click(rv, 0);
        click(rv, 2);
        assertFalse(checkBox(rv, 0).isChecked());
        assertTrue(checkBox(rv, 2).isChecked());

        list.findViewById(R.id.siit_is_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(Arrays.asList("/sdcard/b.jpg", "/sdcard/c.jpg"),
                shadowOf(list).getResultIntent().getStringArrayListExtra("result"));
        assertTrue(list.isFinishing());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position not laid out, which would throw
     * here. Idling after each click lets posted updates and toasts land before the next step.
     */
    private static void click(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBox checkBox(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.siit_is_item_check);
    }
}
