package com.pelratix.aifeng.mehooh.helper;

import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

/**
 * The TUIKit settings handed to TUIKit.init; MainActivity sets the custom faces later.
 */
public class ConfigHelper {

    public TUIKitConfigs getConfigs() {
        return TUIKitConfigs.getConfigs();
    }
}
