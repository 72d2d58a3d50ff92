package com.pelratix.aifeng.mehooh.bean;

/**
 * One of the user's own albums (album/getlist.cs); isPublic "2" = paid.
 */
public class GalaryBean {
    private String id, name, cover, isPublic;
    private int num;

    public String getId() { return id; }

    public String getName() { return name; }

    public int getNum() { return num; }

    public String getCover() { return cover; }

    public String getIsPublic() { return isPublic; }
}
