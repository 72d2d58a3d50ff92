// Stand-in for TUIKit's TUIKitConfigs: the kit's settings (here the custom faces).
package com.tencent.qcloud.tim.uikit.config;

public class TUIKitConfigs {
    private static TUIKitConfigs configs;
    private CustomFaceConfig customFaceConfig;

    public static TUIKitConfigs getConfigs() {
        if (configs == null) configs = new TUIKitConfigs();
        return configs;
    }

    public TUIKitConfigs setCustomFaceConfig(CustomFaceConfig customFaceConfig) {
        this.customFaceConfig = customFaceConfig;
        return this;
    }

    public CustomFaceConfig getCustomFaceConfig() {
        return customFaceConfig;
    }
}
