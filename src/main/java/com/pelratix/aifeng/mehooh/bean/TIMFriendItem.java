/*
 * Holds one friend-request row, with every field set once in the constructor and only read
 * afterwards.
 */
package com.pelratix.aifeng.mehooh.bean;

/**
 * A friend request row: who, with what wording, and its type (1 received, 2 sent, 3 accepted).
 */
public class TIMFriendItem {
    private String identifier, nickname, avatar, addWording;
    /**
     * The 1/2/3 code is a plain int, and nothing here checks its range.
     */
    private int type;

    public TIMFriendItem(String identifier, String nickname, String avatar, String addWording, int type) {
        this.identifier = identifier;
        this.nickname = nickname;
        this.avatar = avatar;
        this.addWording = addWording;
        this.type = type;
    }

    public String getIdentifier() { return identifier; }

    public String getNickname() { return nickname; }

    public String getAvatar() { return avatar; }

    public String getAddWording() { return addWording; }

    public int getType() { return type; }
}
