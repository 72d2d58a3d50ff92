package com.pelratix.aifeng.mehooh.utils;

import android.os.Environment;

/**
 * Folders on external storage for saved images and downloaded emoji; App creates them at start.
 */
public class Constants {
    public static String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mehooh/image/";
    public static String EMOJ_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mehooh/emoj/";
}
