// Stand-in for DKPlayer's VideoViewConfig: the global player settings.
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {
    final boolean logEnabled;
    final PlayerFactory playerFactory;

    /**
     * The factory is only stored here; nothing in this stub decodes with it.
     */
    private VideoViewConfig(Builder builder) {
        logEnabled = builder.logEnabled;
        playerFactory = builder.playerFactory;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean logEnabled;
        private PlayerFactory playerFactory;

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
