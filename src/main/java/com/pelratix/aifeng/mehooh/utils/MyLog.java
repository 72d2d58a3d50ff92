/*
 * Thin wrapper over android.util.Log whose e, i and d calls print only while the static DEBUG flag
 * is true.
 */
package com.pelratix.aifeng.mehooh.utils;

import android.util.Log;

/**
 * Log wrapper; DEBUG false silences it.
 */
public class MyLog {
    /**
     * Public and non-final, so logging can be switched off at run time.
     */
    public static boolean DEBUG = true;

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }
}
