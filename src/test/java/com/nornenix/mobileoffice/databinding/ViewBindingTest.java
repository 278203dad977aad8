/*
 * Checks each listed view binding by calling its static inflate(LayoutInflater) through
 * reflection, using an inflater built from the Robolectric application. For every public field of
 * the binding, it asserts that the value is a non-null View and that the binding's root finds that
 * same instance by its id. Failure messages carry the binding class and field name.
 */
package com.nornenix.mobileoffice.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import androidx.viewbinding.ViewBinding;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {

    /**
     * Any class added here needs a public static inflate(LayoutInflater) method and only
     * View-typed public fields, or the reflective call or the cast below fails.
     */
    private static final Class<?>[] BINDINGS = {
            ActivityMsgdetailBinding.class, ActivityWebBinding.class, CommonMiniBinding.class,
            FirsttipsDialogBinding.class, ItemCompanynameBinding.class, SiitActivityAnnexBinding.class,
            SiitActivityFindBinding.class, SiitActivityLoadBinding.class, SiitActivityQrcodeBinding.class,
            SiitActivitySettingBinding.class, SiitActivityShareBinding.class};

    @Test
    public void eachBindingInflatesItsLayoutAndBindsEveryView() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        for (Class<?> type : BINDINGS) {
            // bind() throws when a view is missing or of another type than the binding casts to
            ViewBinding binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            View root = binding.getRoot();
            for (Field field : type.getFields()) {
                // The cast throws ClassCastException for any public field that is not a View,
                // which fails the test.
                View view = (View) field.get(binding);
                assertNotNull(type.getSimpleName() + "." + field.getName(), view);
                // assertSame needs the exact instance. findViewById returns the first match in the
                // tree, so a field holding a different view that shares the id fails here.
                assertSame(type.getSimpleName() + "." + field.getName(), view, root.findViewById(view.getId()));
            }
        }
    }
}
