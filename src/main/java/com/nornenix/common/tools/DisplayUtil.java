/*
 * Static helpers that read the display metrics of the context's resources.
 */
package com.nornenix.common.tools;

import android.content.Context;

/**
 * 屏幕尺寸与 dp 换算
 */
public class DisplayUtil {

    /**
     * Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
