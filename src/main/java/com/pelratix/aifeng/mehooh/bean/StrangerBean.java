/*
 * Holds the row data that StrangerAdapter binds; there, a sex of "1" and a grade of "0" or empty
 * decide the icons.
 */
package com.pelratix.aifeng.mehooh.bean;

/**
 * A row of the "meet" user list (user/search.cs).
 */
public class StrangerBean {
    /**
     * birthday is kept as text and turned into an age by Tool.getAge in the adapter.
     */
    private String id, avatar, nick, idcode, country, sex, grade, birthday;

    public String getId() { return id; }

    public String getAvatar() { return avatar; }

    public String getNick() { return nick; }

    public String getIdcode() { return idcode; }

    public String getCountry() { return country; }

    public String getSex() { return sex; }

    public String getGrade() { return grade; }

    public String getBirthday() { return birthday; }
}
