// Stand-in for DKPlayer's VideoView: keeps the URL and the play state, draws nothing.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {
    String url;
    boolean playing;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only marks this view as current and playing; unlike the library, nothing is opened, decoded
     * or drawn.
     */
    public void start() {
        VideoViewManager manager = VideoViewManager.instance();
        if (manager.current != null && manager.current != this) {
            manager.release();
        }
        manager.current = this;
        playing = true;
    }
}
