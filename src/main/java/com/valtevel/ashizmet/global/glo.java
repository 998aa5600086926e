package com.valtevel.ashizmet.global;

import android.content.Context;

import com.valtevel.ashizmet.R;

// Uygulama geneli değerler: ayarlar GloPreferences'ta, ziyaret bilgileri bellekte
public class glo {

    // Kontrol sonucu renkleri (R.color.uygun / uygundegil / uygulamayok ile aynı)
    public static final int UYGUN = 0xFF68FFB4;
    public static final int UYGUNDEGIL = 0xFFFF66FF;
    public static final int UYGULAMAYOK = 0xFFF8FF8D;

    private static final String[] bakimAylari = {"", "OCAK", "ŞUBAT", "MART", "NİSAN", "MAYIS", "HAZİRAN",
            "TEMMUZ", "AĞUSTOS", "EYLÜL", "EKİM", "KASIM", "ARALIK"};

    // Bellekte tutulanlar
    private static String cariUnvan = "";
    private static String emirTip = "";
    private static int emirID = -1;
    private static int bkmKriterBarkodTip = 0;
    private static String perBakimSayi = "";
    private static volatile boolean servisCalis = true;
    private static volatile boolean gpsServisCalis = false;
    private static volatile boolean isGpsEnabled = false;
    private static volatile boolean isNetworkEnabled = false;

    // ---- Sunucu adresi ve adresler ----

    // Kayıtlı sunucu adresi (host:port); yoksa GloPre_ServerUrlBulunamadi metni
    public static String getServerUrl(Context con) {
        return new GloPreferences(con).GetString("ServerUrl", con.getString(R.string.GloPre_ServerUrlBulunamadi));
    }

    public static void setServerUrl(String serverUrl, Context con) {
        new GloPreferences(con).SetString("ServerUrl", serverUrl);
    }

    // Adres yoksa "" döner; gönderen sınıflar "Hata:" ile cevap verir
    private static String url(Context con, String yol) {
        String serverUrl = getServerUrl(con);
        if (serverUrl == null || serverUrl.isEmpty() || serverUrl.contentEquals(con.getString(R.string.GloPre_ServerUrlBulunamadi)))
            return "";
        return "http://" + serverUrl + "/ashizmet/" + yol + "/";
    }

    public static String getExecSql(Context con) {
        return url(con, "execsql");
    }

    public static String getJsonAlUrl(Context con) {
        return url(con, "jsonal");
    }

    public static String getJsonGonderUrl(Context con) {
        return url(con, "jsongonder");
    }

    public static String getResimEkleUrl(Context con) {
        return url(con, "resimekle");
    }

    public static String getMobilYetkiVer(Context con) {
        return url(con, "mobilyetkiver");
    }

    // ---- Ayarlar (GloPreferences) ----

    public static String getOnEk(Context con) {
        return new GloPreferences(con).GetString("OnEk", "");
    }

    public static void setOnEk(String onEk, Context con) {
        new GloPreferences(con).SetString("OnEk", onEk);
    }

    public static String getCihazID(Context con) {
        return new GloPreferences(con).GetString("CihazID", "CihazIDBulunamadi");
    }

    public static void setCihazID(String cihazID, Context con) {
        new GloPreferences(con).SetString("CihazID", cihazID);
    }

    public static String getSirket(Context con) {
        return new GloPreferences(con).GetString("Sirket", "");
    }

    public static void setSirket(String sirket, Context con) {
        new GloPreferences(con).SetString("Sirket", sirket);
    }

    public static int getPerID(Context con) {
        return new GloPreferences(con).GetInt("PerID", -1);
    }

    public static void setPerID(int perID, Context con) {
        new GloPreferences(con).SetInt("PerID", perID);
    }

    public static String getPerAdi(Context con) {
        return new GloPreferences(con).GetString("PerAdi", con.getString(R.string.PerAdiBulunamadi));
    }

    public static String getMobilKontrol(Context con) {
        return new GloPreferences(con).GetString("MobilKontrol", "");
    }

    public static void setMobilKontrol(String mobilKontrol, Context con) {
        new GloPreferences(con).SetString("MobilKontrol", mobilKontrol);
    }

    public static void setTesisBarkodTip(int tesisBarkodTip, Context con) {
        new GloPreferences(con).SetInt("TesisBarkodTip", tesisBarkodTip);
    }

    public static void setTesisBarkodGrup(String tesisBarkodGrup, Context con) {
        new GloPreferences(con).SetString("TesisBarkodGrup", tesisBarkodGrup);
    }

    public static int getTesisID(Context con) {
        return new GloPreferences(con).GetInt("TesisID", -1);
    }

    public static void setTesisID(int tesisID, Context con) {
        new GloPreferences(con).SetInt("TesisID", tesisID);
    }

    public static String getTesisAdi(Context con) {
        return new GloPreferences(con).GetString("TesisAdi", "");
    }

    public static void setTesisAdi(String tesisAdi, Context con) {
        new GloPreferences(con).SetString("TesisAdi", tesisAdi);
    }

    public static int getCariID(Context con) {
        return new GloPreferences(con).GetInt("CariID", -1);
    }

    public static void setCariID(int cariID, Context con) {
        new GloPreferences(con).SetInt("CariID", cariID);
    }

    public static int getGidSncID(Context con) {
        return new GloPreferences(con).GetInt("GidSncID", -1);
    }

    public static void setGidSncID(int gidSncID, Context con) {
        new GloPreferences(con).SetInt("GidSncID", gidSncID);
    }

    // Arka plan güncelleme aralığı (dakika)
    public static int getServisSure(Context con) {
        return new GloPreferences(con).GetInt("ServisSure", 5);
    }

    public static void setServisSure(int servisSure, Context con) {
        new GloPreferences(con).SetInt("ServisSure", servisSure);
    }

    // ---- Bellekte tutulanlar ----

    public static String getCariUnvan() {
        return cariUnvan;
    }

    public static void setCariUnvan(String unvan) {
        cariUnvan = unvan;
    }

    // "A" arıza, "B" bakım, "I" iş emri; emir yoksa ""
    public static String getEmirTip() {
        return emirTip == null ? "" : emirTip;
    }

    public static void setEmirTip(String tip) {
        emirTip = tip;
    }

    public static int getEmirID() {
        return emirID;
    }

    public static void setEmirID(int id) {
        emirID = id;
    }

    public static int getBkmKriterBarkodTip() {
        return bkmKriterBarkodTip;
    }

    public static void setBakimKrtBarkodTip(int barkodTip) {
        bkmKriterBarkodTip = barkodTip;
    }

    public static String getPerBakimSayi() {
        return perBakimSayi;
    }

    public static void setPerBakimSayi(String bakimSayi) {
        perBakimSayi = bakimSayi;
    }

    // true: güncelleme çalışmıyor, başlatılabilir
    public static boolean getServisCalis() {
        return servisCalis;
    }

    public static void setServisCalis(boolean calis) {
        servisCalis = calis;
    }

    public static boolean getGPSServisCalis() {
        return gpsServisCalis;
    }

    public static void setGPSServisCalis(boolean calis) {
        gpsServisCalis = calis;
    }

    public static boolean getIsGpsEnabled() {
        return isGpsEnabled;
    }

    public static void setIsGpsEnabled(boolean enabled) {
        isGpsEnabled = enabled;
    }

    public static boolean getIsNetworkEnabled() {
        return isNetworkEnabled;
    }

    public static void setIsNetworkEnabled(boolean enabled) {
        isNetworkEnabled = enabled;
    }

    // Bakım ayı adı (1..12), diğerleri ""
    public static String getbakimAyStr(int ay) {
        return (ay >= 1 && ay <= 12) ? bakimAylari[ay] : "";
    }
}
