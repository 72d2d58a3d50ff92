// Stand-in for TUIKit's CustomFace: one custom face; its asset path may be an http URL.
package com.tencent.qcloud.tim.uikit.component.face;

public class CustomFace {
    private String assetPath, faceName;
    private int faceWidth, faceHeight;

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public void setFaceWidth(int faceWidth) {
        this.faceWidth = faceWidth;
    }

    public void setFaceHeight(int faceHeight) {
        this.faceHeight = faceHeight;
    }
}
