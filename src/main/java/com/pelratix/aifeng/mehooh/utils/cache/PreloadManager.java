package com.pelratix.aifeng.mehooh.utils.cache;

import android.content.Context;

/**
 * Video preloading for the video pager in its plainest form: there is no cache, so the player
 * plays the original URL and pausing or resuming the preload has nothing to do.
 */
public class PreloadManager {
    private static PreloadManager instance;

    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) instance = new PreloadManager();
        return instance;
    }

    public void resumePreload(int position, boolean isReverseScroll) {
    }

    public void pausePreload(int position, boolean isReverseScroll) {
    }

    public String getPlayUrl(String rawUrl) {
        return rawUrl;
    }

    public void removeAllPreloadTask() {
    }
}
