// Stand-in for TUIKit's CustomFaceGroup: a named group of custom faces shown in pages of rows x columns.
package com.tencent.qcloud.tim.uikit.component.face;

import java.util.ArrayList;
import java.util.List;

public class CustomFaceGroup {
    private int pageColumnCount = 4, pageRowCount = 2, faceGroupId;
    private String faceIconPath, faceIconName;
    private final List<CustomFace> customFaceList = new ArrayList<>();

    public void setPageColumnCount(int pageColumnCount) {
        this.pageColumnCount = pageColumnCount;
    }

    public int getPageColumnCount() {
        return pageColumnCount;
    }

    /**
     * Stored but never read in this stub, while TUIKit lays a group's faces out in pages with this
     * many rows.
     */
    public void setPageRowCount(int pageRowCount) {
        this.pageRowCount = pageRowCount;
    }

    public void setFaceGroupId(int faceGroupId) {
        this.faceGroupId = faceGroupId;
    }

    public void setFaceIconPath(String faceIconPath) {
        this.faceIconPath = faceIconPath;
    }

    public void setFaceIconName(String faceIconName) {
        this.faceIconName = faceIconName;
    }

    public String getFaceIconName() {
        return faceIconName;
    }

    public void addCustomFace(CustomFace face) {
        customFaceList.add(face);
    }

    public List<CustomFace> getCustomFaceList() {
        return customFaceList;
    }
}
