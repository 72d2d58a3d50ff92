// Stand-in for TUIKit's ContactItemBean: a friend in the contact list.
package com.tencent.qcloud.tim.uikit.modules.contact;

import java.io.Serializable;

public class ContactItemBean implements Serializable {
    private final String id, nickname, avatarUrl;

    public ContactItemBean(String id, String nickname, String avatarUrl) {
        this.id = id;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Always empty in this stub; TUIKit's bean returns the friend's stored remark.
     */
    public String getRemark() {
        return "";
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
