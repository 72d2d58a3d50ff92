/*
 * Holds the read-only data of one swipe-deck card: its ids, display fields, and sex and grade as
 * raw strings. There are no setters or constructor arguments.
 */
package com.pelratix.aifeng.mehooh.bean;

/**
 * A card of the random swipe deck (favorite/getRandList.cs).
 */
public class EncounterUserBean {
    /**
     * Every field is a String, birthday, sex and grade included, so callers compare codes as text.
     */
    private String id, tim_identifier, nick, idcode, avatar, birthday, country, signature, sex, grade;

    public String getId() { return id; }

    public String getTim_identifier() { return tim_identifier; }

    public String getNick() { return nick; }

    public String getIdcode() { return idcode; }

    public String getAvatar() { return avatar; }

    public String getBirthday() { return birthday; }

    public String getCountry() { return country; }

    public String getSignature() { return signature; }

    public String getSex() { return sex; }

    public String getGrade() { return grade; }
}
