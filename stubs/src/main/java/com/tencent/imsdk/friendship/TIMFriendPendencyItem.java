// Stand-in for the Tencent IM SDK's TIMFriendPendencyItem: one friend request (type 1 received, 2 sent); the stand-in keeps no wording.
package com.tencent.imsdk.friendship;

public class TIMFriendPendencyItem {
    private final String identifier, nickname;
    private final int type;

    public TIMFriendPendencyItem(String identifier, String nickname, int type) {
        this.identifier = identifier;
        this.nickname = nickname;
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddWording() {
        return "";
    }

    public int getType() {
        return type;
    }
}
