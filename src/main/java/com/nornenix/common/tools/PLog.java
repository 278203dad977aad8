package com.nornenix.common.tools;

/**
 * 日志：i、d、a 三个级别，长消息由 BaseLog 分段交给系统日志
 */
public class PLog {
    private static final String TAG = "PLog";

    public static void i(Object msg) {
        // String.valueOf turns a null message into "null", so logging null does not throw here.
        BaseLog.printDefault(3, TAG, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        BaseLog.printDefault(3, tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        BaseLog.printDefault(2, TAG, String.valueOf(msg));
    }

    /**
     * The loudest level. It logs as an error, not as wtf, which some builds and test hosts treat
     * as fatal.
     */
    public static void a(Object msg) {
        BaseLog.printDefault(5, TAG, String.valueOf(msg));
    }
}
