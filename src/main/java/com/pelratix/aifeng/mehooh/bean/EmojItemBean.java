/*
 * Holds the read-only data of one emoji pack, and implements Serializable so it can be passed as
 * an Intent extra.
 */
package com.pelratix.aifeng.mehooh.bean;

import java.io.Serializable;

/**
 * Emoji pack from goods/getlist.cs type 1, or an owned pack from user/getUserGiftlist.cs.
 */
public class EmojItemBean implements Serializable {
    /**
     * imgurls is held as one unsplit string.
     */
    private String id, goodsid, title, cover, introduction, imgurls;
    private int price, num;

    public String getId() { return id; }

    public String getGoodsid() { return goodsid; }

    public String getTitle() { return title; }

    public String getCover() { return cover; }

    public String getIntroduction() { return introduction; }

    public int getPrice() { return price; }

    public String getImgurls() { return imgurls; }

    public int getNum() { return num; }
}
