/*
 * Builds fixed directory paths under the external storage root. Each level appends to the one
 * above, so the web cache path is the app directory plus /.cache/.web.
 */
package com.lorvebex.fantasy.webview;

import android.content.Context;
import android.os.Environment;

/**
 * 获取文件存放路径
AppPath 应用根目录：/sdcard/demo/com.lorvebex.fantasy
CachePath 缓存文件根目录：/sdcard/demo/com.lorvebex.fantasy/.cache
WebPath Web（H5）文件缓存：/sdcard/demo/com.lorvebex.fantasy/.cache/.web
 */
public class CachePaths {
    /**
     * 获取根目录
     */
    public static String getAppDirectory(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/demo/com.lorvebex.fantasy";
    }

    /**
     * 获取缓存根目录
     */
    public static String getCacheDirectory(Context context){
        return getAppDirectory(context) + "/.cache";
    }

    /**
     * 获取Web资原缓存目录
     */
    public static String getWebCacheDirectory(Context context) {
        return getCacheDirectory(context) + "/.web";
    }
}
