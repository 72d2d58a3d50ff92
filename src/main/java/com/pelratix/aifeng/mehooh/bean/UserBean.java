/*
 * Serves as both the Gson parse target and the xUtils row, and every column name equals its field
 * name. Setters exist only for nick, avatar, signature, birthday, height, language, country, city
 * and amount. Other fields change only through parsing or loading from the table. A setter changes
 * only this object; nothing here writes it back to the table.
 */
package com.pelratix.aifeng.mehooh.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The logged-in user: parsed by Gson from the server and stored as the single row of the "user"
 * table (TuikitSqlUtil reads the same row).
 */
@Table(name = "user")
public class UserBean {
    /**
     * The primary key is not generated by the database, so a row must carry the server id before
     * it is saved.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "idcode")
    private String idcode;
    @Column(name = "nick")
    private String nick;
    @Column(name = "avatar")
    private String avatar;
    @Column(name = "sex")
    private String sex;
    @Column(name = "grade")
    private String grade;
    @Column(name = "signature")
    private String signature;
    @Column(name = "birthday")
    private String birthday;
    @Column(name = "height")
    private String height;
    @Column(name = "language")
    private String language;
    @Column(name = "country")
    private String country;
    @Column(name = "city")
    private String city;
    /**
     * amount is held as text, so it must be parsed before any arithmetic.
     */
    @Column(name = "amount")
    private String amount;
    @Column(name = "characters")
    private String characters;
    /**
     * Dates are plain strings, and no format is enforced here.
     */
    @Column(name = "enddate")
    private String enddate;
    @Column(name = "vipenddate")
    private String vipenddate;
    /**
     * Gson matches this field by its Java name and the table by its column name; both spellings,
     * timSigature included, must keep matching their sources.
     */
    @Column(name = "timIdentifier")
    private String timIdentifier;
    @Column(name = "timSigature")
    private String timSigature;
    /**
     * The counts are ints, so an unset count reads as 0.
     */
    @Column(name = "visitornum")
    private int visitornum;
    @Column(name = "albumnum")
    private int albumnum;
    @Column(name = "giftnum")
    private int giftnum;

    public String getId() { return id; }

    public String getIdcode() { return idcode; }

    public String getNick() { return nick; }

    /**
     * Changes only this object; nothing here saves it to the table.
     */
    public void setNick(String nick) { this.nick = nick; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getSex() { return sex; }

    public String getGrade() { return grade; }

    public String getSignature() { return signature; }

    public void setSignature(String signature) { this.signature = signature; }

    public String getBirthday() { return birthday; }

    public void setBirthday(String birthday) { this.birthday = birthday; }

    public String getHeight() { return height; }

    public void setHeight(String height) { this.height = height; }

    public String getLanguage() { return language; }

    public void setLanguage(String language) { this.language = language; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getCharacters() { return characters; }

    public String getEnddate() { return enddate; }

    public String getVipenddate() { return vipenddate; }

    public String getTimIdentifier() { return timIdentifier; }

    public String getTimSigature() { return timSigature; }

    public int getVisitornum() { return visitornum; }

    public int getAlbumnum() { return albumnum; }

    public int getGiftnum() { return giftnum; }
}
