package com.pelratix.aifeng.mehooh.bean;

/**
 * A gift of the goods catalogue (goods/getlist.cs type 2).
 */
public class GiftBean {
    private String id, cover;
    private int price;

    public String getId() { return id; }

    public String getCover() { return cover; }

    public int getPrice() { return price; }
}
