// Stand-in for the Tencent IM SDK's IMFunc: phone brand checks from Build.
package com.tencent.imsdk.utils;

import android.os.Build;

public class IMFunc {
    private static boolean brand(String name) {
        return name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandXiaoMi() {
        return brand("xiaomi");
    }

    public static boolean isBrandHuawei() {
        return brand("huawei");
    }

    public static boolean isBrandVivo() {
        return brand("vivo");
    }
}
