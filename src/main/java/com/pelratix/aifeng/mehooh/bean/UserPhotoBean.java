package com.pelratix.aifeng.mehooh.bean;

/**
 * A photo of an album (album/getPhotolist.cs); an item without id is the "add" cell.
 */
public class UserPhotoBean {
    private String id, photourl;

    public UserPhotoBean() {
    }

    public String getId() { return id; }

    public String getPhotourl() { return photourl; }
}
