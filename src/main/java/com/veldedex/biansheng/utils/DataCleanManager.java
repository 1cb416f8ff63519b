package com.veldedex.biansheng.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's cache: its cache folder, and its external cache folder when external storage is mounted.
 */
public class DataCleanManager {

    /** The size of the cache in bytes. */
    public static long getTotalCacheSizeLong(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (FileUtils.isSDCardAvailable()) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return size;
    }

    public static void clearAllCache(Context context) {
        FileUtils.deleteDir(context.getCacheDir());
        if (FileUtils.isSDCardAvailable()) {
            FileUtils.deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * A byte count for display: "512B", "1.50KB", "2.25MB", "1.00GB" (two decimals from KB up).
     */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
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
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
