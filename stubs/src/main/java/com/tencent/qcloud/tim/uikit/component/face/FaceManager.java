// Stand-in for TUIKit's FaceManager: holds the custom face groups of TUIKit's configs for the chat input.
package com.tencent.qcloud.tim.uikit.component.face;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;

import java.util.ArrayList;
import java.util.List;

public class FaceManager {
    private static final List<CustomFaceGroup> groups = new ArrayList<>();

    /** Takes the face groups from TUIKit.getConfigs(); faces are loaded by URL when shown. */
    public static void loadFaceFiles() {
        groups.clear();
        CustomFaceConfig config = TUIKit.getConfigs().getCustomFaceConfig();
        if (config != null) groups.addAll(config.getFaceGroups());
    }

    public static List<CustomFaceGroup> getCustomFaceList() {
        return groups;
    }
}
