package com.nornenix.common.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：透明状态栏、状态栏文字深浅、状态栏高度
 */
public class QMUIStatusBarHelper {

    /**
     * The content is laid out under a transparent status bar; the screens pad their head by
     * getStatusbarHeight.
     */
    public static void translucent(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with the system-bar-backgrounds flag on and the
        // translucent-status flag off.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // The new flags are ORed into the current ones, so an earlier light-mode flag stays.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar text and icons, for light heads.
     */
    public static void setStatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Each mode changes only the light-status-bar bit. It works in either order with
        // translucent.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * White status bar text and icons, for dark screens such as the camera.
     */
    public static void setStatusBarDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static int getStatusbarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The result is 0 when the system has no such dimen. The heads then get no extra padding.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
