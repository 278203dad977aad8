/*
 * Writes a message to android.util.Log in chunks of at most MAX_LENGTH characters, so each logcat
 * entry stays under its size limit, with the log level chosen by a numeric code.
 */
package com.nornenix.common.tools;

import android.util.Log;

/**
    日志类中的方法都会调用此类，防止循环依赖
 */
public class BaseLog {
    private static final int MAX_LENGTH = 4000;

    /**
     * 每隔MAX_LENGTH个字符，打印一次
     */
    public static void printDefault(int type, String tag, String msg) {
        int index = 0;
        int length = msg.length();
        // Example: 9000 characters give two full 4000-character chunks, then the 1000-character
        // rest; exactly 8000 characters give two chunks and then an empty one.
        int countOfSub = length / MAX_LENGTH;

        if (countOfSub > 0) {
            for (int i = 0; i < countOfSub; i++) {
                String sub = msg.substring(index, index + MAX_LENGTH);
                printSub(type, tag, sub);
                index += MAX_LENGTH;
            }
            printSub(type, tag, msg.substring(index, length));
        } else {
            printSub(type, tag, msg);
        }
    }

    // 子方法，调用系统log打印；type 1~6 依次对应 v、d、i、w、e、wtf
    private static void printSub(int type, String tag, String sub) {
        // Codes outside 1 to 6 print nothing.
        switch (type) {
            case 1:
                Log.v(tag, sub);
                break;
            case 2:
                Log.d(tag, sub);
                break;
            case 3:
                Log.i(tag, sub);
                break;
            case 4:
                Log.w(tag, sub);
                break;
            case 5:
                Log.e(tag, sub);
                break;
            case 6:
                Log.wtf(tag, sub);
                break;
        }
    }
}
