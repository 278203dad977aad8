/*
 * Static helpers that read device and app facts through Android system services: app version name
 * and code, a device identifier, whether the device has a telephony radio, the active network
 * type, and whether the app is started for the first time on the current day. getIMEI picks
 * between the IMEI and the Android ID using isPhone and the SDK level, and isTodayFirstStartApp
 * keeps its state in SpUtil under the key startAppTime.
 */
package com.nornenix.common.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppTools {

    //华为
    public static final String PHONE_HUAWEI = "huawei";
    public static final String PHONE_NOVA = "nova";
    //荣耀
    public static final String PHONE_HONOR = "honor";
    //小米
    public static final String PHONE_XIAOMI = "xiaomi";
    //OPPO
    public static final String PHONE_OPPO = "oppo";
    //VIVO
    public static final String PHONE_VIVO = "vivo";
    //魅族
    public static final String PHONE_MEIZU = "meizu";
    //三星
    public static final String PHONE_SAMSUNG = "samsung";
    //一加
    public static final String PHONE_OnePlus = "oneplus";


    public static String RegId = "";

    /**
     * Falls back to "0" when the package manager cannot find this app's own package.
     */
    public static String getAppVersion(Context context){
        String VersionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            VersionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
        }
        return VersionName;
    }

    /**
     * 获取手机的IMEI号码
     *
     * @param context
     * @return
     */


    public static String getIMEI(Context context) {
        // Stays the empty string when any exception is thrown on the way, for example a
        // SecurityException when the phone-state permission is missing.
        String imei = "";
        try {
            //如果是手机，则取它的IMEI,如果不是手机，则取它的安卓安卓id
            if (isPhone(context)) {
                // From API 29 (Android 10) ordinary apps can no longer read the IMEI, so phones on
                // those versions also get the Android ID.
                if (Build.VERSION.SDK_INT < 29){
                    imei = getDeviceIdIMEI(context);
                } else {
                    imei = getAndroidId(context);
                }
            } else {
                imei = getAndroidId(context);
            }
        } catch (Exception e) {
            e.toString();
        }
        return imei;
    }
    /**
     * 判断是不是手机
     *
     * @param context
     * @return true表示是手机，false表示不是手机
     */
    public static boolean isPhone(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE is reported by devices with no voice radio, such as Wi-Fi-only tablets;
        // GSM, CDMA and SIP types all count as phones.
        int type = telephonyManager.getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 获取手机系统内置的AndroidId码
     * @param c
     * @return
     */
    public static String getAndroidId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * 获取手机IMEI
     * @param context
     * @return
     */
    public static String getDeviceIdIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 获取网络状态
     *
     * @param context
     * @return -1：没有网络  0：移动网络  1：WIFI网络
     */
    public static int getNetWorkState(Context context) {
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection, and any type other than Wi-Fi or mobile, such
        // as Ethernet, also yields -1.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        return -1;
    }

    /**
     *  判断是当天第一次打开app
     * @param context
     * @return
     */
    public static boolean isTodayFirstStartApp(Context context){
        String yyyyMMdd = SpUtil.getString(context, "startAppTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(new Date());
        // The stored value is the last start day as yyyy-MM-dd in the default time zone; the first
        // call on a new day overwrites it with today and returns true, and later calls that day
        // return false.
        if (!TextUtils.isEmpty(currentDate) && !yyyyMMdd.equals(currentDate)){
            SpUtil.putString(context, "startAppTime", currentDate);
            return true;
        }
        return false;
    }

    /**
     * 获取app版本号
     * @param context
     * @return
     * @throws NameNotFoundException
     */
    public static int getVersionCode(Context context) throws NameNotFoundException {
        // Looks up the fixed package com.nornenix.mobileoffice rather than the context's own
        // package, so it throws NameNotFoundException when that package is not installed.
        return context.getPackageManager().getPackageInfo("com.nornenix.mobileoffice", 0).versionCode;
    }

    /**
     * 获取app版本名
     * @param context
     * @return
     * @throws NameNotFoundException
     */
    public static String getVersionName(Context context) throws NameNotFoundException {
        return context.getPackageManager().getPackageInfo("com.nornenix.mobileoffice", 0).versionName;
    }
}
