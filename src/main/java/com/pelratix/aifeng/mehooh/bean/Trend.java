package com.pelratix.aifeng.mehooh.bean;

/**
 * A posted "dynamic": its author and text; imgs holds comma-separated image URLs.
 */
public class Trend {
    private String avatar, nick, idcode, content, imgs;

    public String getAvatar() { return avatar; }

    public String getNick() { return nick; }

    public String getIdcode() { return idcode; }

    public String getContent() { return content; }

    public String getImgs() { return imgs; }
}
