/*
 * Builds the SDK's package directory path under the app's internal files directory once, then
 * keeps it in a static cache for later calls.
 */
package com.garvotor.sdk.protocols;

import android.content.Context;

import java.io.File;

/**
 * 通信协议公用的常量类
 * 
 *
 */
public class CommonConstants {

    /**
     * 当前SDK的英文命名
     */
    public static final String SDKNAME_EN = "qhopensdk";
    
    /**
     * 动态库子目录
     */
    public static final String PRO_PACKAGE_DIR = "pro";
    /**
     * 动态库解压后的子目录
     */
    public static final String PRO_PACKAGE_RES_UNZIP_DIR = "res";
    
    
    /**
     * Stays null until the first call; after that, the path built from the first Context is
     * returned for every later Context.
     */
    private static String PRO_INTERNAL_STORAGE_BASE = null;
    
    /**
     * 获取内存基本路径
     * 
     * @param context
     * @return 内存基本路径
     */
    public static String getProInternalStorageBase(Context context) {
        // 形如：<files目录>/qhopensdk/pro/
        if (PRO_INTERNAL_STORAGE_BASE == null) {
            // For example, a files directory of /data/files gives /data/files/qhopensdk/pro/,
            // which ends with a separator.
            PRO_INTERNAL_STORAGE_BASE = context.getFilesDir().getAbsolutePath()
                    + File.separator + SDKNAME_EN + File.separator
                    + PRO_PACKAGE_DIR + File.separator;
        }
        return PRO_INTERNAL_STORAGE_BASE;
    }
}
