package com.pelratix.aifeng.mehooh.bean;

/**
 * A created billing order (order/add.cs).
 */
public class OrderBean {
    private String orderno;

    public String getOrderno() { return orderno; }
}
