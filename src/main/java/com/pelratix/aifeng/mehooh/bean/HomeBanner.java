/*
 * Holds the image URL of one banner, with only a getter.
 */
package com.pelratix.aifeng.mehooh.bean;

/**
 * A banner image.
 */
public class HomeBanner {
    private String imgurl;

    public String getImgurl() { return imgurl; }
}
