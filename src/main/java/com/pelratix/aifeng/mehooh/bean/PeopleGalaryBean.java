/*
 * Holds the read-only data of another user's album, including whether it was bought.
 */
package com.pelratix.aifeng.mehooh.bean;

/**
 * Someone's album (album/getListByUserId.cs); isPurchase 0 = not bought.
 */
public class PeopleGalaryBean {
    private String id, name, cover, isPublic;
    /**
     * isPurchase is an int flag, while isPublic stays a string code.
     */
    private int num, isPurchase;

    public String getId() { return id; }

    public String getName() { return name; }

    public int getNum() { return num; }

    public String getCover() { return cover; }

    public String getIsPublic() { return isPublic; }

    public int getIsPurchase() { return isPurchase; }
}
