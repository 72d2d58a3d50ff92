/*
 * Measures and empties two cache folders, the internal one and the external one. getTotalCacheSize
 * sums the recursive size of both and formats it for display, and clearAllCache deletes their
 * contents. Both methods tolerate a missing external cache, since getExternalCacheDir may return
 * null.
 */
package com.pelratix.aifeng.mehooh.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    public static void clearAllCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long size(File file) {
        // A null or absent folder counts as zero, which covers a missing external cache.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable folder or on an I/O error, and such a folder
        // then adds nothing to the total.
        if (children != null) for (File child : children) size += size(child);
        return size;
    }

    /**
     * Deletes what dir holds, keeping dir itself.
     */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children are emptied first because File.delete removes a directory only when it is
            // empty. A failed delete is ignored.
            delete(child);
            child.delete();
        }
    }
}
