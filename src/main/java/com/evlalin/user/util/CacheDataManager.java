/*
 * Adds up the bytes under the internal and external cache folders and formats the total for
 * display, or deletes everything they contain. Both walks go into subfolders. Either folder may be
 * missing or null, for example when external storage is not available. In that case it counts as 0
 * bytes and is skipped when clearing.
 */
package com.evlalin.user.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class CacheDataManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null; getFolderSize treats that as 0.
        cacheSize += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * Deletes what the folder holds; the folder itself stays.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Goes deepest first because File.delete only removes an empty folder; for a plain
            // file the recursive call returns at once and delete removes it.
            deleteDir(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when the folder cannot be read; that folder then adds 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes as KB, MB, GB or TB with two decimals, e.g. 0 gives "0.00KB".
     */
    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Starts in KB, so anything under 1024 bytes shows as a fraction, for example 512 bytes
        // gives "0.50KB".
        double value = size / 1024;
        int unit = 0;
        // Divides by 1024 while the value is 1024 or more, for example 1,572,864 bytes is 1536 KB
        // and then 1.5 MB. It stops at TB, so larger sizes show as more than 1024TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounds half up to two decimals and uses toPlainString to avoid exponent notation, so 1.5
        // MB gives "1.50MB".
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
