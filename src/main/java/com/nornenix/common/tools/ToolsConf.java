/*
 * Holds shared constants: result codes, storage paths under external storage, server endpoints,
 * image action codes and image size limits.
 */
package com.nornenix.common.tools;

import android.os.Environment;

/**
 * 相关配置
 */


public class ToolsConf {

    // 二维码条形码结果标识码
    public static int Result_QrCode = 1;
    public static int Result_TmCode = 2;
    public static int Result_FileCode = 3;


    /**
     * SDCARD路径
     */
    public static String SdPath = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    /**
     * 主目录
     */
    public static String BASE_PATH = "/photograph/";


    /**
     * 缓存的相片位置
     */
    public static final String IMAGE = BASE_PATH + "image/";

    /**
     * These paths are computed once, when the class loads, from the external storage directory at
     * that moment.
     */
    public static String DB_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/";
    public static String DB_NAME = "hello.zip";

    /**
     * Built from SdPath, so it ends in /hello/ under external storage.
     */
    public static String ZipPath = SdPath + "/hello/";

    public static String Down_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Download/siitmobile.txt";

    /**
     * behindUrl and uploadUrl below hold only a path with a leading slash, unlike this full
     * address.
     */
    public static final String cloudUrl = "http://appconfig.example/SiitAppConfig/customer/findAppInfoByCode.do";
    public static final String behindUrl = "/appserver/allService";


    public static final String uploadUrl = "/app/img-upload.do";

    /**
     * Codes 0 to 4 are distinct, so they can act as switch cases.
     */
    public static final int SiitImg_Add =0;
    public static final int SiitImg_OcrSave =1;
    public static final int SiitImg_Edit =2;
    public static final int Siitpdf_Add =3;
    public static final int SiitwxInvoice =4;

    public static final int Qualitynum =95;
    public static final int MaxWidth =1920;
    public static final int MaxHeight =1100;

}
