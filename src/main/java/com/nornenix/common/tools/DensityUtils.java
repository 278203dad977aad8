/*
 * Forwards to DisplayUtil.dip2px, so both give the same rounded pixels.
 */
package com.nornenix.common.tools;

import android.content.Context;

/**
 * dp 换算
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }
}
