package com.pelratix.aifeng.mehooh.utils;

/**
 * Push sender IDs and vendor app credentials, all compile-time constants; a zero ID or empty
 * string leaves that vendor unconfigured here.
 */
public class PrivateConstants {

    public static final long GOOGLE_FCM_PUSH_BUZID = 8730; //Fcm发送者ID
    public static final long HW_PUSH_BUZID = 0; //华为定义活动PushId
    public static final long XM_PUSH_BUZID = 0; //小米定义活动PushId
    public static final long VIVO_PUSH_BUZID = 0; //VIVO定义活动PushId
    public static final long MZ_PUSH_BUZID = 0; //魅族定义活动PushId
    /**
     * App-华为配置
     */
    public static final String HW_PUSH_APPID = "";   //华为appid
    public static final String XM_PUSH_APPID = "";       //小米AppId
    public static final String XM_PUSH_APPKEY = "";      //小米AppKey
    public static final String VIVO_PUSH_APPID = "";         //Vivo AppID
    public static final String VIVO_PUSH_APPKEY = "";      //Vivo AppKey
    public static final String MZ_PUSH_APPID = "";           //魅族 AppID
    public static final String MZ_PUSH_APPKEY = "";          //魅族 AppKey

    public static final String BUGLY_APPID = ""; //腾讯Bugly Appid
}
