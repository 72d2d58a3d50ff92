// Stand-in for DKPlayer's VideoViewManager: passes the log setting on and drives the VideoView that last started.
package com.dueeeke.videoplayer.player;

import com.dueeeke.videoplayer.util.L;

public class VideoViewManager {
    private static final VideoViewManager INSTANCE = new VideoViewManager();
    VideoView current;

    /**
     * Only the log flag is applied; the rest of the config is not kept.
     */
    public static void setConfig(VideoViewConfig videoViewConfig) {
        L.setDebug(videoViewConfig.logEnabled);
    }

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    /**
     * Pause and resume only flip the flag of the current view; no playback exists here.
     */
    public void pause() {
        if (current != null) {
            current.playing = false;
        }
    }

    public void resume() {
        if (current != null) {
            current.playing = true;
        }
    }

    public void release() {
        if (current != null) {
            current.playing = false;
            current = null;
        }
    }
}
