package com.nornenix.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    @Test
    public void storedListsAndMapsComeBackAndABrokenListIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        SpUtil.putList(context, "list", new ArrayList<>(Arrays.asList("a", "b")));
        HashMap<String, Integer> map = new HashMap<>();
        map.put("k", 7);
        SpUtil.putMap(context, "map", map);
        List<String> list = SpUtil.getList(context, "list");
        Map<String, Integer> back = SpUtil.getMap(context, "map");
        assertEquals(Arrays.asList("a", "b"), list);
        assertEquals(Integer.valueOf(7), back.get("k"));

        SpUtil.putString(context, "list", "bm90IGFuIG9iamVjdA==");
        assertNull(SpUtil.getList(context, "list"));
        assertEquals("", SpUtil.getString(context, "list", "default"));
    }
}
