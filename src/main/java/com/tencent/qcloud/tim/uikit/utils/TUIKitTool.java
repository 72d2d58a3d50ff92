/*
 * Builds signed POST parameters for server requests, and resolves the request URL and the app
 * version they carry. getParams adds a timestamp, a fixed platform tag, the version name and the
 * data string as body parameters, then signs them with an MD5 over a secret wrapped around those
 * name and value pairs in a fixed order.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

public class TUIKitTool {
    /**
     * 公共方法里设置params
     *
     * @param string 请求数据
     * @return 带签名的请求参数
     */
    public static RequestParams getParams(String string, Context context, String url) {
        // One millisecond value feeds both the timestamp parameter and the signature, so the two
        // always match.
        Long currentTimeStamp = System.currentTimeMillis();//Long型时间戳
        String currentTimeStampString = String.valueOf(currentTimeStamp);//转换成String,md5用
        String versionName = TUIKitTool.getVersion(context);
        RequestParams params = new RequestParams(serverUrl(url));
        // Connection timeout in milliseconds, i.e. 15 seconds.
        params.setConnectTimeout(15000);
        params.addBodyParameter("timestamp", currentTimeStamp + "");
        params.addBodyParameter("plat", "app_user_version");
        params.addBodyParameter("v", TUIKitTool.getVersion(context));
        params.addBodyParameter("data", string);
        //sign使用md5,格式：密钥+各参数名与参数值依次拼接+密钥
        params.addBodyParameter("sign", MD5.md5("YOUR_APP_SECRET" + "timestamp" + currentTimeStampString + "plat" + "app_user_version" + "v" + versionName + "data" + string + "YOUR_APP_SECRET"));
        return params;
    }

    /** Maps a written URL onto the base in the system property mehooh.server, path and query kept; unset, the URL stays. */
    public static String serverUrl(String url) {
        String base = System.getProperty("mehooh.server");
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return base == null || base.isEmpty() ? url : base.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    /**
     * 公共方法里设置version
     *
     * @return 版本名，获取失败时为空字符串
     */
    public static String getVersion(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
