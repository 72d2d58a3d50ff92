/*
 * Holds the read-only data of one visitor row, with the same string fields as StrangerBean.
 */
package com.pelratix.aifeng.mehooh.bean;

/**
 * A visitor row (user/getVisitorlist.cs).
 */
public class VistorBean {
    /**
     * birthday, sex and grade are raw strings, as in the other person rows.
     */
    private String id, avatar, country, nick, idcode, grade, sex, birthday;

    public String getId() { return id; }

    public String getAvatar() { return avatar; }

    public String getCountry() { return country; }

    public String getNick() { return nick; }

    public String getIdcode() { return idcode; }

    public String getGrade() { return grade; }

    public String getSex() { return sex; }

    public String getBirthday() { return birthday; }
}
