package com.valtevel.ashizmet.global;

import android.content.Context;
import android.content.SharedPreferences;

// Uygulama ayarları: "GlobalPre" paylaşılan tercih dosyası
public class GloPreferences {

    // Listelerde satır arka plan renkleri (position % 2)
    public static int[] rowColors = new int[]{0xFF303030, 0xFF424242};

    private final SharedPreferences pref;

    public GloPreferences(Context con) {
        pref = con.getSharedPreferences("GlobalPre", Context.MODE_PRIVATE);
    }

    public String GetString(String key, String def) {
        return pref.getString(key, def);
    }

    public void SetString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public int GetInt(String key, int def) {
        return pref.getInt(key, def);
    }

    public void SetInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    // 0: ML Kit, 1: ZXing, 2: Google kod tarayıcı
    public int getBarkodOkuyucuTip() {
        return GetInt("BarkodOkuyucuTip", 0);
    }
}
