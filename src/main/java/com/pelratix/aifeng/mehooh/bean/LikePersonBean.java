package com.pelratix.aifeng.mehooh.bean;

/**
 * A row of the like lists (favorite/*.cs); userid is the person shown.
 */
public class LikePersonBean {
    private String userid, avatar, country, nick, idcode, grade, sex, birthday;

    public String getUserid() { return userid; }

    public String getAvatar() { return avatar; }

    public String getCountry() { return country; }

    public String getNick() { return nick; }

    public String getIdcode() { return idcode; }

    public String getGrade() { return grade; }

    public String getSex() { return sex; }

    public String getBirthday() { return birthday; }
}
