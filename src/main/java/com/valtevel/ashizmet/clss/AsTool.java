package com.valtevel.ashizmet.clss;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

// Kurulu uygulamanın sürüm bilgileri
public class AsTool {

    public static String getApkVersiyonName(Context con) {
        PackageInfo pi = paketBilgisi(con);
        return pi == null ? "" : pi.versionName;
    }

    public static int getApkVersionNo(Context con) {
        PackageInfo pi = paketBilgisi(con);
        return pi == null ? 0 : pi.versionCode;
    }

    private static PackageInfo paketBilgisi(Context con) {
        try {
            return con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
