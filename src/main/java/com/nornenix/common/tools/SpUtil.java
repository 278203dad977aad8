/*
 * Wraps one SharedPreferences file for typed reads and writes. It also stores Serializable
 * objects, lists and maps as Base64 text of their Java serialized form under a string key. The
 * object helpers all go through put and get, which use putString and getString, so an object entry
 * is an ordinary string entry. Every write commits before returning. Object reads return null when
 * the key is missing or holds an empty string, which is how removeSaveValue clears an entry.
 */
package com.nornenix.common.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SpUtil {
    public static final String SPName = "mobileoffice";
    //配置版本
    public static final String configVersion = "configversion";
    public static final String AppVersion = "AppVersion";
    public static final String imgmd5 = "imgmd5";
    //在线引导页
    public static final String Listimg = "listimg";
    public static final String showTime = "showTime";
    public static final String isfirst = "isfirst";
    //token
    public static final String Token = "usertoken";
    public static final String PhoneId = "phoneid";
    public static final String serverUrl = "serverUrl";
    public static final String expirationTime = "expirationTime";

    //标题颜色
    public static final String titlecolor1 = "titlecolor1";
    public static final String titlecolor2 = "titlecolor2";
    public static final String titlecolor3 = "titlecolor3";
    public static final String titlecolor4 = "titlecolor4";


    /**
     * Cached after the first getSp call; later calls ignore their Context, so every method works
     * on the file opened through that first one.
     */
    private static SharedPreferences sp;

    private static SharedPreferences getSp(Context context){
        if(sp == null){
            sp = context.getSharedPreferences(SPName, Context.MODE_MULTI_PROCESS);
        }
        return sp;
    }

    public static void putString(Context context,String key,String value){
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes, and its boolean result is not passed back to the
        // caller.
        editor.commit();
    }

    public static String getString(Context context,String key){
        SharedPreferences sp = getSp(context);
        // A missing key yields an empty string, not null; get relies on this and treats empty as
        // absent.
        return sp.getString(key, "");
    }

    public static String getString(Context context,String key,String defaultValue){
        SharedPreferences sp = getSp(context);
        return sp.getString(key,defaultValue);
    }

    public static void putBoolean(Context context,String key,boolean value){
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context,String key,boolean defaultValue){
        SharedPreferences sp = getSp(context);
        return sp.getBoolean(key, defaultValue);
    }

    public static void putLong(Context context,String key,long value){
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context,String key,long defaultValue){
        SharedPreferences sp = getSp(context);
        return sp.getLong(key, defaultValue);
    }

    public static void putInt(Context context,String key,int value){
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context,String key,int defaultValue){
        SharedPreferences sp = getSp(context);
        return sp.getInt(key, defaultValue);
    }

    // ==================== 存取对象 ==========================
    /**
     * 保存Serializable数据 到 SP里面。
     *
     * @param context 上下文
     * @param key 键
     * @param data 要保存的数据
     */
    public static <T extends Serializable> void putObject(Context context, String key, T data) {
        // Any serialization failure, such as a non-serializable field inside data, is printed and
        // swallowed, and the old stored value stays in place.
        try {
            put(context,key,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取保存在 SP里面的 Serializable对象.
     *
     * @return SP中存在以key为键的数据就返回 Serializable对象(需自行强转),否则返回null.
     */
    public static <T extends Serializable> T getObject(Context context, String key) {
        T obj = null;
        try {
            // The cast is unchecked because of erasure, so a stored object of another type is not
            // caught here; it fails with ClassCastException where the caller uses the result.
            obj = (T) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 保存List<Serializable> 到 SP里面。
     *
     * @param context 上下文
     * @param key 键
     * @param datas 要保存的List
     */
    public static void putList(Context context, String key, List<? extends Serializable> datas) {
        try {
            put(context,key, datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取保存在 SP里面的 List<Serializable>对象.
     *
     * @return SP中存在以key为键的数据就返回List<Serializable>对象(需自行强转),否则返回null.
     */
    public static <E extends Serializable> List<E> getList(Context context, String key) {
        List<E> list = null;
        try {
            // Here the cast does check List, so a stored non-List throws inside the try. That case
            // and any decode failure clear the key, so the next call returns null.
            list = (List<E>) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
            removeSaveValue(context,key);
        }
        return list;
    }

    /**
     * 保存Map<Serializable, Serializable> 到 SP里面。
     *
     * @param context 上下文
     * @param key 键
     * @param datas 要保存的Map
     * @param <K> : 需要保存的Map 中的Key 的数据类型
     * @param <V> : 需要保存的Map 中的value 的数据类型
     */
    public static <K extends Serializable, V extends Serializable> void putMap(Context context, String key, Map<K, V> datas) {
        try {
            put(context,key, datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取保存在 SP里面的 Map<Serializable, Serializable>对象.
     *
     * @return SP中存在以key为键的数据就返回Map<Serializable, Serializable>对象(需自行强转),否则返回null.
     */
    public static <K extends Serializable, V extends Serializable> Map<K, V> getMap(Context context, String key) {
        Map<K, V> map = null;
        try {
            // The cast checks only Map, so a non-Map value is caught here and null is returned,
            // but unlike getList the stored entry is kept.
            map = (Map<K, V>) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private static void put(Context context,String key,Object object) throws IOException {
        // A null object writes nothing, so the previous value under key survives; removeSaveValue
        // is the way to clear one.
        if (object == null) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        // Base64.DEFAULT wraps the text with a newline every 76 characters, and the DEFAULT decode
        // in get skips them. Base64 output is ASCII, so the default charset round-trips it.
        String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        baos.close();
        oos.close();
        // The write comes last, after serialization has succeeded, so a failure above never stores
        // a partial value.
        putString(context,key,objectVal);
    }

    private static Object get(Context context, String key) throws IOException, ClassNotFoundException {
            String object = getString(context,key);
            // Empty covers both a missing key, for which getString returns empty, and an entry
            // cleared by removeSaveValue.
            if (TextUtils.isEmpty(object))return null;
            byte[] buffer = Base64.decode(object.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // readObject needs the stored class on the classpath; otherwise ClassNotFoundException
            // reaches the calling helper's catch.
            Object obj = ois.readObject();
            bais.close();
            ois.close();
            return obj;
    }

    /**
     * 移除以 key为键的数据(置为空字符串).
     */
    public static void removeSaveValue(Context context,String key) {
        // Stores an empty string rather than removing the key; getString(context, key) still
        // returns empty, and the object getters return null.
        putString(context,key,"");
    }


}
