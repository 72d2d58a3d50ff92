package com.pelratix.aifeng.mehooh.bean;

import java.io.Serializable;

/**
 * A video of video/getlist.cs. An item made with the no-arg constructor has no id: the "record
 * new video" cell.
 */
public class HomeVideo implements Serializable {
    private String id, userid, title, videocover, videourl, nick, idcode, avatar, grade;

    public HomeVideo() {
    }

    public String getId() { return id; }

    public String getUserid() { return userid; }

    public String getTitle() { return title; }

    public String getVideocover() { return videocover; }

    public String getVideourl() { return videourl; }

    public String getNick() { return nick; }

    public String getIdcode() { return idcode; }

    public String getAvatar() { return avatar; }

    public String getGrade() { return grade; }
}
