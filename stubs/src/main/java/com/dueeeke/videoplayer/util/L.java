// Stand-in for DKPlayer's log helper L.
package com.dueeeke.videoplayer.util;

import android.util.Log;

public class L {
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String msg) {
        if (debug) {
            Log.i("DKPlayer", msg);
        }
    }
}
