package com.pelratix.aifeng.mehooh.bean;

import java.util.List;

/**
 * A profile card (user/getUserSpace.cs, user/getUserByTim.cs): the user, their trends and the
 * trends count.
 */
public class NameCardBean {
    private UserBean user;
    private List<Trend> trendsList;
    private int total;

    public UserBean getUser() { return user; }

    public List<Trend> getTrendsList() { return trendsList; }

    public int getTotal() { return total; }
}
