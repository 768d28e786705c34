package com.tencent.imsdk.utils;

import android.os.Build;

/** Stand-in for the Tencent IM SDK's brand checks: they read the phone's manufacturer and brand. */
public class IMFunc {
    public static boolean isBrandHuawei() {
        return isBrand("huawei") || isBrand("honor");
    }

    public static boolean isBrandXiaoMi() {
        return isBrand("xiaomi") || isBrand("redmi");
    }

    public static boolean isBrandOppo() {
        return isBrand("oppo") || isBrand("realme") || isBrand("oneplus");
    }

    public static boolean isBrandVivo() {
        return isBrand("vivo");
    }

    public static boolean isBrandMeizu() {
        return isBrand("meizu");
    }

    private static boolean isBrand(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
