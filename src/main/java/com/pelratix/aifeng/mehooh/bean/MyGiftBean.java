/*
 * Holds the read-only data of one owned item: image URL, name, raw imgurls string and owned count.
 */
package com.pelratix.aifeng.mehooh.bean;

/**
 * An owned gift or emoji pack (user/getUserGiftlist.cs).
 */
public class MyGiftBean {
    private String gifturl, giftname, imgurls;
    /**
     * An int, so it reads 0 until set.
     */
    private int giftnum;

    public String getGifturl() { return gifturl; }

    public String getGiftname() { return giftname; }

    public String getImgurls() { return imgurls; }

    public int getGiftnum() { return giftnum; }
}
