/*
 * Walks the internal and external cache directories recursively: getFolderSize sums file lengths,
 * and deleteDir removes everything beneath a directory while keeping the directory itself.
 */
package com.misaren.tomatoaspect.utils;

import android.content.Context;

import com.misaren.tomatoaspect.MainApp;

import java.io.File;

/**
 * 应用缓存（内部与外部缓存目录）的大小与清除
 */
public class DataCleanManager {

    /**
     * 缓存大小，取整后带单位：B、KB、MB、GB
     */
    public static String getTotalCacheSize() {
        Context context = MainApp.getInstance();
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // Each unit truncates: 1,536 bytes gives 1KB and 5,000,000 bytes gives 4MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return size / 1024 + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 still fits in an int, so these comparisons don't overflow.
            return size / (1024 * 1024) + "MB";
        }
        return size / (1024 * 1024 * 1024) + "GB";
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        // A null directory, such as an unavailable external cache, counts as 0.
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

    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                }
                // Subdirectories are emptied first because delete fails on a non-empty directory;
                // delete results are ignored.
                child.delete();
            }
        }
    }
}
