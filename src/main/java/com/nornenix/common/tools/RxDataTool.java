package com.nornenix.common.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间字符串：服务端用它和 ticket 一起校验请求
 */
public class RxDataTool {

    /**
     * Fourteen digits from year to second in the device's time zone, e.g. "20240131235959".
     */
    public static String getTime() {
        // A new formatter is made each call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * The same form in Beijing time (UTC+8), whatever the device's time zone.
     */
    public static String getBjTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // This is a fixed offset with no daylight saving, so it stays correct on devices in any
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date());
    }
}
