/*
 * Pulls data from a remote server and mirrors it into local SQLite tables through SqlTablolar.
 * Each request is an HTTP POST whose "SQL" parameter carries a stored-procedure call, built from
 * the device id, company schema name and personnel id that SabitleriAl copies from glo into
 * fields. MobilKontrol is the broad sync: it fetches one JSON object keyed by data group, maps
 * each key to a table, primary key and operation code, and passes each array to JsonParse_v64.
 * JsonParse_v64 inserts, updates or deletes rows by KayitState, queues acknowledgements in
 * JsonGonderilecek and refreshes the facilities it touched. It also counts new orders into
 * emrlist, which Bildirim turns into notifications. The remaining methods fetch one group at a
 * time, hand raw JSON back to callers, or run a query on an IO thread and deliver the answer on
 * the UI thread.
 */
package com.valtevel.ashizmet.clss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySqlAl {
    /**
     * Prefix for log tags; some methods append their own name, giving tags such as
     * "MySqlAl>CihazYetkiAl".
     */
    private String TAG = "MySqlAl>";
    private final Context con;
    /**
     * Device id, company schema name and personnel id are loaded by SabitleriAl and reused when
     * building server calls, so they hold whatever glo returned at the last SabitleriAl call.
     */
    private String cihazID;
    private int perID = 0;
    /**
     * Per-run list of notification entries, each with EmirTur, Adet and ID keys. MobilKontrol,
     * ArizaAl, BakimAl and IsEmriAl replace it with an empty list, JsonParse_v64 appends to it,
     * and Bildirim reads it.
     */
    private List<HashMap<String, String>> emrlist;
    private String sirket;
    /**
     * Shared SqlTablolar instance that many methods replace with a new one before use. A nested
     * call, such as TesisUygunsuzluklariAl from inside JsonParse_v64, therefore swaps the instance
     * that the outer method keeps using afterwards.
     */
    private SqlTablolar sqlTablo;
    public static List<String> list;

    /**
     * Loads the constants right away, so every method can use cihazID, sirket and perID even if it
     * never calls SabitleriAl itself.
     */
    public MySqlAl(Context context) {
        con = context;
        SabitleriAl();
    }

    /**
     * Copies device id, company name and personnel id from glo. Methods call this again at their
     * start so that changes made after construction, for example by CihazYetkileriAl, are picked
     * up.
     */
    private void SabitleriAl() {
        cihazID = glo.getCihazID(con);
        sirket = glo.getSirket(con);
        perID = glo.getPerID(con);
    }

    /**
     * Turns a server text field into a double. The placeholder "--" and the empty string become 0;
     * anything else goes to Double.parseDouble, so "12.5" gives 12.5 and non-numeric text throws
     * NumberFormatException. A null argument throws on contentEquals.
     */
    public double dblGetir(String dblDeger) {
        double rDeger;
        if (dblDeger.contentEquals("--") || dblDeger.contentEquals("")) {
            rDeger = 0;
        } else {
            rDeger = Double.parseDouble(dblDeger);
        }
        return rDeger;
    }

    /**
     * Same rule as dblGetir for integers: "--" or "" gives 0 and "7" gives 7. "3.0" or other
     * non-integer text throws NumberFormatException from Integer.parseInt.
     */
    public int intGetir(String intDeger) {
        int rDeger;
        if (intDeger.contentEquals("--") || intDeger.contentEquals("")) {
            rDeger = 0;
        } else {
            rDeger = Integer.parseInt(intDeger);
        }
        return rDeger;
    }

    /**
     * Only the "--" placeholder is changed, to ""; empty and all other strings come back
     * unchanged.
     */
    public String strGetir(String strDeger) {
        String rDeger;
        if (strDeger.contentEquals("--")) {
            rDeger = "";
        } else {
            rDeger = strDeger;
        }
        return rDeger;
    }

    /**
     * Cihaz bilgisini sunucuya gönderiyor.
     */
    public void CihazYetkiAl() {
        // OnEk is a preference prefix placed before the fixed schema name in the procedure call,
        // and the device id goes both into the call text and into a separate cihazId parameter.
        GloPreferences preferences=new GloPreferences(con);
        HttpPostHelper helper = new HttpPostHelper(con, glo.getMobilYetkiVer(con));
        helper.addParam("SQL", "CALL " + preferences.GetString("OnEk", "") +
                "ashizmet.mbl64_cihazbilgisi('64','" + glo.getCihazID(con) + "')");

        helper.addParam("cihazId", glo.getCihazID(con));

        // The post completes asynchronously through the callback, so this method returns before
        // the server answers; the response is only logged and does not change local state.
        helper.sendPost(new HttpPostHelper.PostCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG + "CihazYetkiAl","Başarılı cevap: " + response);

            }

            @Override
            public void onError(Exception e) {
                Log.e("CihazYetkiAl","Hata oluştu", e);
            }
        });
    }

    /**
     * Runs synchronously and returns null on success, otherwise a message. It asks the server for
     * this device's settings, stores them through glo and then copies the personnel name from the
     * local Personel table into the PerAdi preference.
     */
    public String CihazYetkileriAl() throws InterruptedException {
        sqlTablo = new SqlTablolar(con);
        String sonuc = null;
        GloPreferences preferences=new GloPreferences(con);
        HashMap<String, String> vList = new HashMap<>();
        vList.put("SQL","CALL " + preferences.GetString("OnEk", "") +
                "ashizmet.mbl64_cihazbilgisi('910','" + glo.getCihazID(con) + "')");
        // The sonuc and izin parameters go to the ExecSql endpoint as given; this call differs
        // from the order fetches, which send izin "0".
        vList.put("sonuc","2");
        vList.put("izin","1");
        String veri=new HttpUrlPost(con,glo.getExecSql(con),vList).httpPost();
        Log.d("MySqlAl>CihazYetkileriAl>veri = ", veri);
        // Responses containing "Hata: " are treated as server errors and returned with a prefix
        // instead of being parsed.
        if (!veri.contains("Hata: ")) {
            try {
                // This local shadows the field, so the field keeps its old value until SabitleriAl
                // runs again; only the stored value is updated, through glo.setPerID.
                int perID = 0;
                JSONArray arr = (new JSONArray(veri));
                // Each row overwrites the stored settings, so with several rows the last one
                // decides. An empty array leaves perID at 0, which leads to the settings message
                // below.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);

                    perID = intGetir(c.getString("PerID"));
                    glo.setPerID(perID,con);
                    glo.setSirket(c.getString("Sirket"),con);
                    glo.setTesisBarkodTip(intGetir(c.getString("TesisBarkodTip")),con);
                    glo.setTesisBarkodGrup(c.getString("BarkodGrup"),con);
                    // MobilKontrol is trimmed before it is stored, so trailing spaces from the
                    // server do not reach the stored setting.
                    glo.setMobilKontrol(c.getString("MobilKontrol").trim(), con);
                }

                // 0 (no row, or "--"/"" turned to 0 by intGetir) and -1 both mean the device has
                // no assigned personnel, so the caller gets "Yetki Ayarlarını Yapınız..." instead
                // of a name lookup.
                if (perID != 0 && perID != -1) {
                    SQLiteDatabase db = sqlTablo.getWritableDatabase();
                    String sql = "SELECT AdiSoyadi FROM Personel WHERE PerID = " + perID;
                    Cursor cr = db.rawQuery(sql, null);

                    while (cr.moveToNext()) {
                        // The preference is written only when it differs from the local name. When
                        // PerAdi was never set, the comparison uses the not-found resource string
                        // as the default.
                        if (!preferences.GetString("PerAdi", con.getString(R.string.PerAdiBulunamadi))
                                .contentEquals(cr.getString(cr.getColumnIndex("AdiSoyadi")))) {
                            preferences.SetString("PerAdi", cr.getString(cr.getColumnIndex("AdiSoyadi")));
                        }
                    }
                    db.close();
                    cr.close();
                } else {
                    sonuc= "Yetki Ayarlarını Yapınız...";
                }
            } catch (Exception e) {
                e.printStackTrace();
                sonuc = "MySqlAl>Cihaz Yetkileri JSON Hata:" + e.getMessage();
            }
        } else {
            sonuc = "MySqlAl>Cihaz Yetkileri " + veri;
        }
        // Only failures are logged; a null result means success.
        if (sonuc != null) {
            Log.e("MySqlAl>ChzYetkileriAl", sonuc);
        }
        return sonuc;
    }

    /**
     * Ana GUncelleme Fonksiyonu
     */
    public void MobilKontrol(boolean getAll) throws InterruptedException {
        // Sync entry point. getAll true leaves islem empty and receives every changed group.
        // getAll false sends "301,302,303", the same operation codes that the key mapping below
        // assigns to ikazemir, ariza and bakim, so only the three order groups are requested.
        String hata = null;
        String jsonVeri;
        // Reset so that orders counted in an earlier run are not announced again by the Bildirim
        // call at the end.
        emrlist = new ArrayList<>();
        HashMap<String, String> arr = new HashMap<>();
        if (getAll) {
            arr.put("serino", glo.getCihazID(con));
            arr.put("sirket", glo.getSirket(con));
            arr.put("islem", "");
            arr.put("perid",String.valueOf(glo.getPerID(con)));
            Log.i("MySqlAl>MobilKontrol>","getAll=true TÜM TABLO DEĞİŞENLERİ VE ARIZA/BAKIM/İSEMİR ALINDI");
        } else {
            arr.put("serino", glo.getCihazID(con));
            arr.put("sirket", glo.getSirket(con));
            arr.put("islem", "301,302,303");
            arr.put("perid",String.valueOf(glo.getPerID(con)));
            Log.i("MySqlAl>MobilKontrol>","getAll=false ARIZA/BAKIM/İSEMİR ALINDI");
        }
        // Unlike most methods here, this posts to the JsonAlUrl endpoint and expects a JSON object
        // whose keys name the data groups.
        jsonVeri = new HttpUrlPost(con,glo.getJsonAlUrl(con), arr).httpPost();
        // When the response is neither a JSON object nor an array, the whole block is skipped:
        // nothing is logged and no notification is shown.
        if (isJSONValid(jsonVeri)){
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    // Declared outside the loop, so a key that matches none of the checks below
                    // keeps the previous key's table, key and code, or null, null and -1 when it
                    // comes first.
                    String tblAdi = null, pkAdi = null;
                    int islemKodu = -1;
                    JSONObject obje = new JSONObject(jsonVeri);

                    // Keys are processed in the iteration order that JSONObject provides, one data
                    // group per key.
                    Iterator<String> keys = obje.keys();
                    while (keys.hasNext()) {
                        String currentDynamicKey = keys.next();
                        JSONArray childArray = obje.optJSONArray(currentDynamicKey);
                        // Once a group has returned an error, the loop stops before handling the
                        // next key, so the remaining groups wait for a later sync.
                        if (hata != null) {
                            break;
                        }

                        /* Cari Tabloları */
                        if (currentDynamicKey.contentEquals("cari")) {
                            // Each group selects a local table, its primary-key column and an
                            // operation code. The code is sent back to the server in the
                            // acknowledgement queued by MobilKontrol_JsonGonderEkle.
                            tblAdi = "Cari";
                            pkAdi = "CariID";
                            islemKodu = 101;
                        }

                        /* Tesis Tabloları */
                        if (currentDynamicKey.contentEquals("tesis")) {
                            tblAdi = "Tesis";
                            pkAdi = "TesisID";
                            islemKodu = 201;
                        }
                        if (currentDynamicKey.contentEquals("tesis_barkod")) {
                            tblAdi = "TesisBarkod";
                            pkAdi = "BarkodID";
                            islemKodu = 202;
                        }
                        /* Arıza Bakım Emir Tabloları */
                        if (currentDynamicKey.contentEquals("ikazemir")) {
                            // The three order groups share table ArzBkmEmr; JsonParse_v64 tells
                            // them apart with the EmirTip values 'I', 'A' and 'B' in its where
                            // clauses.
                            tblAdi = "ArzBkmEmr";
                            pkAdi = "EmirID";
                            islemKodu = 301;
                        }
                        if (currentDynamicKey.contentEquals("ariza")) {
                            tblAdi = "ArzBkmEmr";
                            pkAdi = "EmirID";
                            islemKodu = 302;
                        }
                        if (currentDynamicKey.contentEquals("bakim")) {
                            tblAdi = "ArzBkmEmr";
                            pkAdi = "EmirID";
                            islemKodu = 303;
                        }

                        /* Stok Tablosu */
                        if (currentDynamicKey.contentEquals("dp_stok")) {
                            tblAdi = "Stok";
                            pkAdi = "StokID";
                            islemKodu = 401;
                        }
                        /* Personel Tablosu */
                        if (currentDynamicKey.contentEquals("personel")) {
                            tblAdi = "Personel";
                            pkAdi = "PerID";
                            islemKodu = 501;
                        }

                        /* Bakım Kriter Tabloları */
                        if (currentDynamicKey.contentEquals("bakimkriter_grup")) {
                            tblAdi = "BakimKriterGrup";
                            pkAdi = "GrupID";
                            islemKodu = 601;
                        }
                        if (currentDynamicKey.contentEquals("bakimkriter_kriter")) {
                            tblAdi = "BakimKriterleri";
                            pkAdi = "KriterID";
                            islemKodu = 602;
                        }
                        if (currentDynamicKey.contentEquals("bakimkriter_kriter_tip")) {
                            tblAdi = "BakimKriterAsansorTip";
                            pkAdi = "ID";
                            islemKodu = 603;
                        }
                        if (currentDynamicKey.contentEquals("bakimkriter_sebep")) {
                            tblAdi = "BakimKriterSebep";
                            pkAdi = "SebepID";
                            islemKodu = 604;
                        }
                        if (currentDynamicKey.contentEquals("bakimkriter_standart")) {
                            tblAdi = "BakimKriterStandart";
                            pkAdi = "KrtStdID";
                            islemKodu = 605;
                        }
                        if (currentDynamicKey.contentEquals("bakimkriter_kontrol")) {
                            tblAdi = "TeknikSorunlar";
                            pkAdi = "TsrID";
                            islemKodu = 606;
                        }

                        /* Genel Kod ve Sonuç Tabloları */
                        if (currentDynamicKey.contentEquals("sonuc")) {
                            tblAdi = "Sonuc";
                            pkAdi = "SonucID";
                            islemKodu = 701;
                        }
                        if (currentDynamicKey.contentEquals("kodlar")) {
                            tblAdi = "Kodlar";
                            pkAdi = "KodID";
                            islemKodu = 801;
                        }

                        /* Tesis Özellik Tabloları */
                        if (currentDynamicKey.contentEquals("tesis_ozellik_marka")) {
                            tblAdi = "TesisOzellikMarka";
                            pkAdi = "MarkaID";
                            islemKodu = 901;
                        }
                        if (currentDynamicKey.contentEquals("tesis_ozellik_model")) {
                            tblAdi = "TesisOzellikModel";
                            pkAdi = "ModelID";
                            islemKodu = 902;
                        }

                        /* Cihaz Yetkisi */
                        if (currentDynamicKey.contentEquals("Cihaz_Yetkisi")) {
                            // No table is set because JsonParse_v64 handles this key by reloading
                            // personnel permissions instead of writing rows.
                            tblAdi = null;
                            pkAdi = "KayitId";
                            islemKodu = 904;
                        }

                        /* Kayıt Yoksa */
                        if (currentDynamicKey.contentEquals("kayityok")) {
                            // A kayityok key carries no rows to store, so it is skipped without
                            // calling JsonParse_v64 and without queuing any acknowledgement.
                            continue;
                        }

                        // Each group's result replaces hata; null means the group was stored, and
                        // a non-null value ends the loop at the next iteration.
                        hata = JsonParse_v64(currentDynamicKey,islemKodu, childArray, tblAdi, pkAdi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one thrown inside JsonParse_v64 that it does not
                    // catch itself, ends the whole sync with a "ROOT JSON" message.
                    hata = "MySqlAl>MobilKontrol ROOT JSON Hata: " + e.getMessage();
                }
            } else {
                hata = "MySqlAl>MobilKontrol " + jsonVeri;
            }
            //Hata Varsa Bildir
            if (hata != null) {
                // Errors are only logged, and Bildirim runs anyway, so orders counted before a
                // failure are still announced.
                Log.e("MySqlAl>MobilKontrol ", hata);
            }
            //Bildirim Gönder
            Bildirim();
        }
    }

    /**
     * Gelen JSON dizisini ilgili tabloya işler
     */
    private String JsonParse_v64(String currentDynamicKey,int islemKodu, JSONArray childArray, String tblAdi, String pkAdi) throws InterruptedException {
        // Applies one group's rows to the local database. For each row it converts the JSON object
        // into ContentValues, reads KayitState (1 or 2 insert or update, 3 delete), MaxKontrolID
        // and MaxTarih, strips those control columns and writes the table. When MaxKontrolID is
        // positive it also queues an acknowledgement. Order groups additionally count new orders,
        // start work-time records and collect facility ids for a refresh after the loop. Returns
        // the last result it recorded, or null.
        sqlTablo = new SqlTablolar(con);
        InternetKontrol internetKontrol=new InternetKontrol(con);

        String hata = null;
        int kayitID = 0;
        int kodu = 0;
        int islemTipi = 0;
        // The "-1" seed keeps the list valid inside SQL IN clauses and lets the check after the
        // loop see whether any facility was added. For example, orders for facilities 9 and 11
        // give "-1,9,11".
        StringBuilder TesisIds = new StringBuilder("-1");
        // New-order counters per kind; after the loop each non-zero counter becomes one emrlist
        // entry.
        int acil = 0, ariza = 0, bakim = 0, ikaz = 0;

        try {
            for (int i = 0; i < childArray.length(); i++) {
                JSONObject obj = childArray.getJSONObject(i);
                Gson gS = new Gson();
                HashMap<String, Object> map = new HashMap<>();
                // Parses the row into a generic map; the loop below copies each value under its
                // JSON key.
                Map<String, Object> tmpMap = gS.fromJson(obj.toString(), map.getClass());
                ContentValues cv = new ContentValues();

                /* JSON verisini ContentValues'e dönüştür */
                for (Map.Entry<String, Object> entry : tmpMap.entrySet()) {
                    // Integer values keep their type. Anything else is cast to String, so such
                    // values must arrive as JSON strings. A null becomes "", so columns get an
                    // empty string rather than SQL NULL.
                    if (entry.getValue() instanceof Integer) {
                        cv.put(entry.getKey(), (Integer) entry.getValue());
                    } else {
                        cv.put(entry.getKey(), entry.getValue() == null ? "" : (String) entry.getValue());
                    }
                }

                /* işlemTipi ve kontrolID bilgilerini al */
                islemTipi = cv.getAsInteger("KayitState");
                kodu = cv.getAsInteger("MaxKontrolID");
                String maxTarih = cv.getAsString("MaxTarih");

                /* Gereksiz sütunları temizle */
                cv.remove("MaxKontrolID");
                cv.remove("KayitState");
                // MaxTarih is removed only when an acknowledgement will carry it. With
                // MaxKontrolID 0 or less it stays in cv and is written to the table like any other
                // column.
                if (kodu > 0) cv.remove("MaxTarih");

                /* Bakım emri için özel kontrol */
                boolean bakimEmri = currentDynamicKey.contentEquals("bakim");
                // Rows from any group other than bakim, ariza and ikazemir take this branch,
                // including the empty key used by BakimKriterAsansorTip_v64.
                if (!bakimEmri && !currentDynamicKey.contentEquals("ariza") && !currentDynamicKey.contentEquals("ikazemir")) {
                    /* Diğer tablolar için işlemler */
                    if (currentDynamicKey.contentEquals("Cihaz_Yetkisi")) {
                        // The record id is kept only for the acknowledgement; nothing is written
                        // to a table for this group.
                        kayitID = cv.getAsInteger(pkAdi);
                        // internet varsa personel yetkilerini güncelle
                        if (internetKontrol.InternetVarmi(false)) {
                            // Permission reload is skipped when there is no connection, but the
                            // acknowledgement below is still queued.
                            PersonelYetkiAl();
                        }
                    } else {
                        // New and changed rows both go through UpdateOrInsert, keyed on the
                        // primary-key column; a Tesis row with TesisID 9 uses the clause "TesisID
                        // = 9".
                        if (islemTipi == 1 || islemTipi == 2) { // Yeni kayıt veya güncelle
                            kayitID = cv.getAsInteger(pkAdi);
                            hata = sqlTablo.UpdateOrInsert(cv, tblAdi, pkAdi, pkAdi + " = " + kayitID);
                        }
                    }

                    // Deletions take the id from the KayitID column rather than from the
                    // primary-key column.
                    if (islemTipi == 3) { // Silme işlemi
                        kayitID = cv.getAsInteger("KayitID");
                        hata = sqlTablo.TabloKaydiSil(tblAdi, pkAdi + " = " + kayitID);
                    }

                    /* MaxKontrolID kontrolü */
                    if (kodu > 0) {
                        BakimYapilmayanAsansorSayisi();
                        // The acknowledgement carries this row's write result, which becomes "OK"
                        // when null. Its own return value then replaces hata.
                        hata = MobilKontrol_JsonGonderEkle(islemKodu, "J", kayitID, islemTipi, "-1", "mobil_kontrol", hata,kodu,maxTarih);
                    }
                } else { // Bakım, Arıza veya İkaz Emri
                    // For new or changed fault orders, the existence check runs before the write,
                    // so only orders that were not stored yet raise a counter.
                    if (currentDynamicKey.contentEquals("ariza")) {
                        if (islemTipi == 1 || islemTipi == 2) {
                            kayitID = cv.getAsInteger(pkAdi);
                            int cnt = sqlTablo.TabloKontrolEtSorgu(
                                    "SELECT EmirTip, EmirID FROM " + tblAdi + " WHERE EmirTip = 'A' AND " + pkAdi + " = " + kayitID);
                            if (cnt <= 0) {
                                String ack = cv.getAsString("EmirAciklama");
                                // A description that starts with "ACİL KURTARMA" counts as an
                                // emergency rescue; every other new fault counts as an ordinary
                                // fault.
                                if (ack.indexOf("ACİL KURTARMA") == 0) {
                                    acil++;
                                } else {
                                    ariza++;
                                }
                            }
                            int tesisId = cv.getAsInteger("TesisID");
                            cnt = sqlTablo.TabloKontrolEtSorgu("SELECT TesisID FROM Tesis WHERE TesisID = " + tesisId);
                            // The facility id is added for the refresh after the loop. The same id
                            // can appear more than once, for example "-1,9,9" when two orders
                            // share facility 9.
                            if (cnt >= 0) {
                                TesisIds.append(",").append(tesisId);
                            }
                            // Only brand-new orders (state 1) start a work-time record; updates
                            // (state 2) do not.
                            if (islemTipi == 1) {
                                IslemSureBildirim(tesisId, "A", kayitID);
                            }
                            // EmirTip is part of the where clause, so fault, maintenance and work
                            // orders with the same EmirID stay separate rows in the shared table.
                            hata = sqlTablo.UpdateOrInsert(cv, tblAdi, pkAdi, "EmirTip = 'A' AND " + pkAdi + " = " + kayitID);
                        }
                        if (islemTipi == 3) {
                            kayitID = cv.getAsInteger("KayitID");
                            hata = sqlTablo.TabloKaydiSil(tblAdi, "EmirTip = 'A' AND " + pkAdi + " = " + kayitID);
                        }
                        if (kodu > 0) {
                            hata = MobilKontrol_JsonGonderEkle(islemKodu, "J", kayitID, islemTipi, "-1", "mobil_kontrol", hata,kodu,maxTarih);
                        }
                        String tesisID = cv.getAsString("TesisID");
                        // After inserts and updates, the facility's technical-issue rows are
                        // reloaded for the order's BakimAyi; deletions skip the reload.
                        if (islemTipi != 3) {
                            try {
                                TesisUygunsuzluklariAl(tesisID, cv.getAsInteger("BakimAyi"));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (currentDynamicKey.contentEquals("bakim")) {
                        // Maintenance orders follow the fault flow with EmirTip 'B', plus a
                        // plan-date window that decides whether the row is kept.
                        if (islemTipi == 1 || islemTipi == 2) {
                            kayitID = cv.getAsInteger(pkAdi);
                            int cnt = sqlTablo.TabloKontrolEtSorgu(
                                    "SELECT EmirTip, EmirID FROM " + tblAdi + " WHERE EmirTip = 'B' AND " + pkAdi + " = " + kayitID);
                            if (cnt <= 0) {
                                bakim++;
                            }
                            int tesisId = cv.getAsInteger("TesisID");
                            cnt = sqlTablo.TabloKontrolEtSorgu("SELECT TesisID FROM Tesis WHERE TesisID = " + tesisId);
                            if (cnt >= 0) {
                                TesisIds.append(",").append(tesisId);
                            }
                            if (islemTipi == 1) {
                                IslemSureBildirim(tesisId, "B", kayitID);
                            }
                            String planTarih = cv.getAsString("PlanTarih");
                            GloPreferences gloPre = new GloPreferences(con);
                            // Replaces the shared instance again; the writes below use the new
                            // one.
                            sqlTablo = new SqlTablolar(con);
                            // PlanTarih must be "yyyy-MM-dd"; otherwise ParseException is thrown,
                            // caught at the bottom, and the remaining rows of this group are
                            // skipped.
                            Date planlanantarih = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(planTarih);
                            System.out.println("Date:" + planlanantarih.toString() + "arzBkmId:" + kayitID + "tablo:" + tblAdi);
                            // PLNTARIH is how many days before the plan date an order may appear.
                            // It defaults to "0", and a non-numeric value throws
                            // NumberFormatException.
                            int gun = Integer.parseInt(gloPre.GetString("PLNTARIH", "0"));
                            System.out.println("Gun:" + gun);
                            Calendar takvimAl = Calendar.getInstance();
                            Calendar planTakvim = Calendar.getInstance();
                            planTakvim.setTime(planlanantarih);
                            // Moves the plan date back by that many days. For example, with
                            // PLNTARIH "3", an order planned 10 days ahead gets a threshold 7 days
                            // ahead.
                            planTakvim.add(Calendar.DAY_OF_MONTH, -gun);
                            Date tarihKontrol = planTakvim.getTime();
                            System.out.println("COMPAREDATE:"+takvimAl.getTime().compareTo(tarihKontrol)+"\n"+takvimAl.getTime().after(tarihKontrol));
                            // If now is earlier than the threshold, the order is not due yet: it
                            // is removed locally and the counter raised above is undone. Otherwise
                            // it is stored. In the example above the order is removed, while one
                            // planned 2 days ahead would be kept.
                            if(takvimAl.getTime().compareTo(tarihKontrol) < 0) {
                                sqlTablo.TabloKaydiSil(tblAdi, "EmirTip = 'B' AND " + pkAdi + " = " + kayitID);
                                // A counter that ends at zero or below is not reported, because
                                // only positive counts become emrlist entries.
                                bakim--;
                            }else {
                                hata = sqlTablo.UpdateOrInsert(cv, tblAdi, pkAdi, "EmirTip = 'B' AND " + pkAdi + " = " + kayitID);
                            }
                        }
                        if (islemTipi == 3) {
                            kayitID = cv.getAsInteger("KayitID");
                            hata = sqlTablo.TabloKaydiSil(tblAdi, "EmirTip = 'B' AND " + pkAdi + " = " + kayitID);
                        }
                        if (kodu > 0) {
                            hata = MobilKontrol_JsonGonderEkle(islemKodu, "J", kayitID, islemTipi, "-1", "mobil_kontrol", hata,kodu,maxTarih);
                        }
                        String tesisID = cv.getAsString("TesisID");
                        if (islemTipi != 3) {
                            try {
                                TesisUygunsuzluklariAl(tesisID, cv.getAsInteger("BakimAyi"));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (currentDynamicKey.contentEquals("ikazemir")) {
                        // Work orders use EmirTip 'I'; the check for IsEmirTip 3 below pulls part
                        // details before the order itself is written.
                        if (islemTipi == 1 || islemTipi == 2) {
                            kayitID = cv.getAsInteger(pkAdi);
                            int cnt = sqlTablo.TabloKontrolEtSorgu(
                                    "SELECT EmirTip, EmirID FROM " + tblAdi + " WHERE EmirTip = 'I' AND " + pkAdi + " = " + kayitID);
                            if (cnt <= 0) {
                                ikaz++;
                            }
                            int tesisId = cv.getAsInteger("TesisID");
                            cnt = sqlTablo.TabloKontrolEtSorgu("SELECT TesisID FROM Tesis WHERE TesisID = " + tesisId);
                            if (cnt >= 0) {
                                TesisIds.append(",").append(tesisId);
                            }
                            if (islemTipi == 1) {
                                IslemSureBildirim(tesisId, "I", kayitID);
                            }
                            // The part-detail rows for the order's SyRevID are fetched and stored
                            // before the order row is written.
                            if (cv.getAsInteger("IsEmirTip") == 3) sy_MontajDetay(cv.getAsInteger("SyRevID"));
                            hata = sqlTablo.UpdateOrInsert(cv, tblAdi, pkAdi, "EmirTip = 'I' AND " + pkAdi + " = " + kayitID);
                        }
                        if (islemTipi == 3) {
                            kayitID = cv.getAsInteger("KayitID");
                            hata = sqlTablo.TabloKaydiSil(tblAdi, "EmirTip = 'I' AND " + pkAdi + " = " + kayitID);
                        }
                        if (kodu > 0) {
                            hata = MobilKontrol_JsonGonderEkle(islemKodu, "J", kayitID, islemTipi, "-1", "mobil_kontrol", hata,kodu,maxTarih);
                        }
                        String tesisID = cv.getAsString("TesisID");
                        if (islemTipi != 3) {
                            try {
                                TesisUygunsuzluklariAl(tesisID, cv.getAsInteger("BakimAyi"));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            hata = "JSON Parse Hata: " + e.getMessage();
            e.printStackTrace();
        } catch (ParseException e) {
            hata = "Tarih Parse Hata: " + e.getMessage();
            e.printStackTrace();
        }
        // Tesisleri güncelle
        if (!TesisIds.toString().contentEquals("-1")) {
            String tesisHata = TesisVeriAl_v64(TesisIds.toString());
            if (tesisHata == null) {
                CariKontrol(TesisIds.toString());
                tesisHata = TesisBarkodKontrol(TesisIds.toString());
            }
            if (hata == null) hata = tesisHata;
        }
        // Bildirim listesine ekle
        HashMap<String, String> list;
        // Each kind gets a fixed ID from 1 to 4, which Bildirim passes on as the notification id,
        // so the same kind reuses the same id.
        if (acil > 0) {
            list = new HashMap<>();
            list.put("EmirTur", "ACİL KURTARMA");
            list.put("Adet", String.valueOf(acil));
            list.put("ID", "1");
            emrlist.add(list);
        }
        if (ariza > 0) {
            list = new HashMap<>();
            list.put("EmirTur", "Arıza");
            list.put("Adet", String.valueOf(ariza));
            list.put("ID", "2");
            emrlist.add(list);
        }
        if (bakim > 0) {
            list = new HashMap<>();
            list.put("EmirTur", "Bakım");
            list.put("Adet", String.valueOf(bakim));
            list.put("ID", "3");
            emrlist.add(list);
        }
        if (ikaz > 0) {
            list = new HashMap<>();
            list.put("EmirTur", "İş Emri");
            list.put("Adet", String.valueOf(ikaz));
            list.put("ID", "4");
            emrlist.add(list);
        }
        return hata;
    }

    /**
     * Fetches the part-detail rows for an installation revision and upserts them into
     * sy_IsEmirParcaDetay. Errors are printed but not returned.
     */
    private void sy_MontajDetay(int syRevID){
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        PostHttp HeaderPost = new PostHttp(con);
        SqlTablolar sqlTblo = new SqlTablolar(con);

        hPList.add(new BasicNameValuePair("SQL", "CALL " +
                sirket + ".mbl7020_al_sy_parcadetay('7020','" + syRevID + "');"));
        String jsonVeri="";
        try {
            // An interrupted request leaves jsonVeri empty, which fails isJSONValid, so nothing is
            // stored.
            jsonVeri = HeaderPost.httpPost(2, hPList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        Gson gS = new Gson();
                        HashMap<String, Object> map = new HashMap<>();
                        Map<String, Object> tmpMap = gS.fromJson(c.toString(), map.getClass());
                        ContentValues cv = new ContentValues();
                        for (Map.Entry<String, Object> entry : tmpMap.entrySet()) {
                            if (entry.getValue() instanceof Integer) {
                                cv.put(entry.getKey(), (Integer) entry.getValue());
                            } else {
                                cv.put(entry.getKey(), entry.getValue() == null ? "" : (String) entry.getValue());
                            }
                        }
                        sqlTblo.UpdateOrInsert(cv, "sy_IsEmirParcaDetay", "syRevDetayID",
                                "syRevDetayID =" + cv.getAsInteger("SyRevDetayID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared form of the JSON-to-ContentValues conversion used inline elsewhere: Integer values
     * keep their type, null becomes "", and everything else is cast to String.
     */
    private ContentValues JsonCvGetir(JSONObject c) {
        /* JSON verisini ContentValues'e dönüştür */
        Gson gS = new Gson();
        HashMap<String, Object> map = new HashMap<>();
        Map<String, Object> tmpMap = gS.fromJson(c.toString(), map.getClass());
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> entry : tmpMap.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                cv.put(entry.getKey(), (Integer) entry.getValue());
            } else {
                cv.put(entry.getKey(), entry.getValue() == null ? "" : (String) entry.getValue());
            }
        }
        return cv;
    }

    /**
     * Tablo tipleri gonderilecek işlem kayıt tablosuna ekleniyor
     */
    private String MobilKontrol_JsonGonderEkle(int tpl, String tip, int id, int platform, String spText, String tbl, String hata,int jKodu,String maxTarih) {
        // Queues an acknowledgement in JsonGonderilecek. It builds a server function call from the
        // device id, operation code, platform list, record id, control id and status, and stores
        // it with the table name and MaxTarih. The upsert key is table plus MaxKontrolID, so a
        // repeated control id replaces its earlier entry.
        String sqlTxt = null;
        SqlTablolar sqlTblo = new SqlTablolar(con);
        // A null write result is reported to the server as "OK".
        if (hata == null) hata = "OK";
        String kayitID = spText;
        // -1 gelirse ID olarak şimdiki zaman kullanılıyor
        if (spText.contentEquals("-1")) kayitID = String.valueOf(System.currentTimeMillis());
        // Insert and update states map to "1,2"; every other state, including delete (3), maps to
        // "3".
        String platformList = (platform == 1 || platform == 2) ? "1,2" : "3";
        // The sirket field is refreshed here. An empty or null name is replaced by a fixed
        // placeholder, so the call text always has a schema part.
        sirket =glo.getSirket(con);
        if(sirket == null || sirket.isEmpty()) {
            sirket = "SirketIsmiBulunamadi";
        }
        // The status text is placed inside single quotes in the call.
        sqlTxt = "SELECT " + sirket + ".mbl64_gonder_mobil_kontrol('64','" +
                cihazID + "','" + tpl + "','" + platformList + "','" + id + "','" + jKodu + "','" + hata + "') as id";

        //Sqlite DataBase guncelleme
        ContentValues cv = new ContentValues();
        cv.put("Tip", tip);
        cv.put("ID", kayitID);
        cv.put("Tablo", tbl);
        cv.put("SPText", sqlTxt);
        cv.put("Hata", hata);
        cv.put("MaxKontrolID", jKodu);
        cv.put("MaxTarih", maxTarih);
        String snc = sqlTblo.UpdateOrInsert(cv, "JsonGonderilecek", "MaxKontrolID", "Tablo = '" + tbl + "' AND MaxKontrolID = " + jKodu);
        return snc;
    }

    /**
     * Biriken emir bildirimlerini gösteriyor
     */
    private void Bildirim() {
        // Shows one notification per emrlist entry. The list must already exist, which the four
        // fetch methods that call this ensure by resetting it first.
        HashMap<String, String> map;

        for (int i = 0; i < emrlist.size(); i++) {
            map = emrlist.get(i);
            String BildirimTip = map.get("EmirTur");
            int BildirimSayi = Integer.parseInt(map.get("Adet"));
            int BildirimID = Integer.parseInt(map.get("ID"));
            // Adet and ID were written from int values by JsonParse_v64, so parseInt reads them
            // back without error.
            Mesaj.YBildirim(con,BildirimTip,BildirimSayi,BildirimID);
            // Each notification is followed by a 5.5 second SystemClock.sleep that blocks the
            // calling thread, so four entries hold it for about 22 seconds.
            Log.w("BildirimID/BildirimTip", BildirimID +" / "+ BildirimTip);
            // bildirimler arasında bekleniyor
            SystemClock.sleep(5500);
        }
    }

    /**
     * JSON Kodları
     */
    private String KodlarJsonParse_v64(JSONArray jsonArr) {
        // Maps code rows field by field: intGetir and strGetir turn "--" into 0 or "". States 1
        // and 2 upsert, and state 3 deletes. hata keeps only the latest write's result, and the
        // first exception stops the loop.
        sqlTablo = new SqlTablolar(con);
        String hata = null;
        try {
                JSONObject c;
                int islemTipi, kayitID, kodTip, ustID;
                for (int i = 0; i < jsonArr.length(); i++) {
                    c = jsonArr.getJSONObject(i);
                    islemTipi = intGetir(c.getString("KayitState"));
                    kayitID = intGetir(c.getString("KodID"));
                    kodTip = intGetir(c.getString("KodTipi"));
                    ustID = intGetir(c.getString("UstID"));
                    String aciklama = strGetir(c.getString("KodAciklama"));

                    ContentValues cv = new ContentValues();
                    cv.put("KodID",kayitID);
                    cv.put("KodTipi",kodTip);
                    cv.put("UstID",ustID);
                    cv.put("KodAciklama",aciklama);

                    if (islemTipi == 1 || islemTipi == 2) {
                        hata = sqlTablo.UpdateOrInsert(cv, "Kodlar", "KodID", "KodID = " + kayitID);
                    }
                    if (islemTipi == 3) {
                        hata = sqlTablo.TabloKaydiSil("Kodlar", "KodID = " + kayitID);
                    }
                }

        } catch (Exception e) {
            hata = "MySqlAl>KodlarJSONParse_v64 Hata: " + e.getMessage();
            e.printStackTrace();
        }
        return hata;
    }

    /**
     * Tesislerde geçen ama yerelde olmayan carileri alıyor
     */
    public String CariKontrol(String guncelleKontrolStr) {
        // Finds customers referenced by the given facilities but missing from the local Cari table
        // and fetches them. It returns null in every case.
        SqlTablolar sqlTbl = new SqlTablolar(con);
        SQLiteDatabase db = sqlTbl.getReadableDatabase();
        Cursor cr;
        int cariID;
        StringBuilder cariIDList = new StringBuilder("-1");
        // The argument goes straight into IN (...), so it must be a comma-separated id list such
        // as "-1,9,11".
        String sql = "SELECT t.[CariID] FROM Tesis t WHERE TesisID IN (" +
                guncelleKontrolStr + ")  AND CariID NOT IN ( SELECT CariID FROM Cari c);";
        Log.v("CariKontrol>sql =", sql);
        cr = db.rawQuery(sql, null);
        while (cr.moveToNext()) {
            cariID = cr.getInt(cr.getColumnIndexOrThrow("CariID"));
            cariIDList.append(",").append(cariID);
        }
        // The "-1" seed acts as a sentinel: the fetch runs only when at least one missing CariID
        // was appended.
        if (!cariIDList.toString().contentEquals("-1")) {
            CariVeriAl(cariIDList.toString());
        }
        // The cursor and database are closed only after CariVeriAl's network call has returned.
        cr.close();
        db.close();
        return null;
    }

    /**
     * Fetches the listed customers and upserts each by CariID after removing the control columns.
     * Failures are only printed and never reach the caller.
     */
    public void CariVeriAl(String cariIDList) {
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        PostHttp HeaderPost = new PostHttp(con);

        SqlTablolar sqlTbl = new SqlTablolar(con);
        // Uses the sirket field as loaded by the last SabitleriAl call.
        hPList.add(new BasicNameValuePair("SQL","CALL " + sirket + ".mbl64_al_cari('64','" + cariIDList + "');"));
        String jsonVeri="";
        try {
            jsonVeri = HeaderPost.httpPost(2, hPList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        Gson gS = new Gson();
                        HashMap<String, Object> map = new HashMap<>();
                        Map<String, Object> tmpMap = gS.fromJson(c.toString(), map.getClass());
                        ContentValues cv = new ContentValues();
                        for (Map.Entry<String, Object> entry : tmpMap.entrySet()) {
                            if (entry.getValue() instanceof Integer) {
                                cv.put(entry.getKey(), (Integer) entry.getValue());
                            } else {
                                cv.put(entry.getKey(), entry.getValue() == null ? "" : (String) entry.getValue());
                            }
                        }
                        cv.remove("MaxKontrolID");
                        cv.remove("KayitState");
                        sqlTbl.UpdateOrInsert(cv, "Cari", "CariID", "CariID = " + cv.getAsInteger("CariID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String hata = "MySqlAl>CariVeriAl JSON Hata: " + e.getMessage();
                }
            } else {
                String hataMsg = "MySqlAl>CariVeriAl " + jsonVeri;
            }
        }
    }

    /**
     * Virgülle ayrılmış tesis ID listesindeki tesisleri alıyor (örn. "9,11")
     */
    public String TesisVeriAl_v64(String tesisIDList) {
        // Fetches the listed facilities, for example "9,11", and upserts them into Tesis by
        // TesisID. It returns the last upsert result, or an error message for an invalid or "Hata:
        // " response.
        String hata = null;
        // Reloads the constants first because this method is also called from JsonParse_v64 after
        // settings may have changed.
        SabitleriAl();
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        hPList.add(new BasicNameValuePair("SQL","call " + sirket +
                ".mbl64_al_tesis('713','" + tesisIDList + "')"));
        PostHttp HeaderPost = new PostHttp(con);

        String jsonVeri=null;
        try {
            jsonVeri = HeaderPost.httpPost(2, hPList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {

                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        Gson gS = new Gson();
                        HashMap<String, Object> map = new HashMap<>();
                        Map<String, Object> tmpMap = gS.fromJson(c.toString(), map.getClass());
                        ContentValues cv = new ContentValues();
                        for (Map.Entry<String, Object> entry : tmpMap.entrySet()) {
                            if (entry.getValue() instanceof Integer) {
                                cv.put(entry.getKey(), (Integer) entry.getValue());
                            } else {
                                cv.put(entry.getKey(), entry.getValue() == null ? "" : (String) entry.getValue());
                            }
                        }
                        cv.remove("MaxKontrolID");
                        cv.remove("KayitState");
                        hata = sqlTablo.UpdateOrInsert(cv, "Tesis", "TesisID", "TesisID = " + cv.getAsInteger("TesisID"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    hata = "MySqlAl>TesisVeriAl_v64>JSON PARSE Hata: " + e.getMessage();
                }
            } else {
                hata = "MySqlAl>TesisVeriAl_v64 " + jsonVeri;
            }

        } else {
            hata = "MySqlAl>TesisVeriAl_v64 " + jsonVeri;
        }
        return hata;
    }

    /**
     * Tesislerin barkodlarını silip yeniden alıyor
     */
    public String TesisBarkodKontrol(String tesisIDList) {
        // Replaces the barcodes of the listed facilities with the server's set and returns the
        // last upsert result or an error message.
        SqlTablolar sqlTblo = new SqlTablolar(con);
        String hata = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        PostHttp HeaderPost = new PostHttp(con);
        if (hata == null) {
            hPList.add(new BasicNameValuePair("SQL","CALL " + sirket +
                    ".mbl64_al_tesis_barkod_tesisId('64','" + tesisIDList + "');"));
            String jsonVeri="";
            try {
                jsonVeri = HeaderPost.httpPost(2, hPList);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (isJSONValid(jsonVeri)) {
                if (!jsonVeri.contains("Hata: ")) {
                    try {
                        JSONArray arr = (new JSONArray(jsonVeri));
                        // The old barcodes are deleted only after the response has parsed as an
                        // array, so a failed request or an error response keeps the existing rows.
                        sqlTblo.TabloKaydiSil("TesisBarkod", "TesisID IN(" + tesisIDList + ")");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject c = arr.getJSONObject(i);
                            Gson gS = new Gson();
                            HashMap<String, Object> map = new HashMap<>();
                            Map<String, Object> tmpMap = gS.fromJson(c.toString(), map.getClass());
                            ContentValues cv = new ContentValues();
                            for (Map.Entry<String, Object> entry : tmpMap.entrySet()) {
                                if (entry.getValue() instanceof Integer) {
                                    cv.put(entry.getKey(), (Integer) entry.getValue());
                                } else {
                                    cv.put(entry.getKey(), entry.getValue() == null ? "" : (String) entry.getValue());
                                }
                            }
                            cv.remove("MaxKontrolID");
                            cv.remove("KayitState");
                            hata = sqlTblo.UpdateOrInsert(cv, "TesisBarkod", "BarkodID", "BarkodID = " + cv.getAsInteger("BarkodID"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hata = "MySqlAl>TesisBarkod JSON Hata: " + e.getMessage();
                    }
                } else {
                    hata = "MySqlAl>TesisBarkod " + jsonVeri;
                }


            } else {
                hata = "MySqlAl>TesisBarkod " + jsonVeri;
            }
            // Logged after every attempt, including ones that failed.
            Log.i(TAG,"MySqlAl>TesisBarkodKontrol> TESİS BARKODLARI ALINDI!! - "+tesisIDList);
        }
        return hata;
    }

    /**
     * Maps result-code rows field by field; states 1 and 2 upsert by SonucID and state 3 deletes.
     * A JSON error is also recorded through HataEkle with its stack trace.
     */
    private String SonucJsonParse_v64(JSONArray jsonArr) {
        String hata = null;
        sqlTablo = new SqlTablolar(con);
        try {
            JSONObject c;
            int islemTipi, kayitID, Tipi, FisKapatNo, YerBelitNo;
            String Sonuc;
            for (int i = 0; i < jsonArr.length(); i++) {
                c = jsonArr.getJSONObject(i);
                // KayitState is trimmed before parsing, so " 2" is read as 2.
                islemTipi = intGetir(c.getString("KayitState").trim());
                kayitID = intGetir(c.getString("SonucID"));
                Tipi = intGetir(c.getString("Tipi"));
                Sonuc = strGetir(c.getString("Sonuc"));
                FisKapatNo = intGetir(c.getString("FisKapanis"));
                YerBelitNo = intGetir(c.getString("YerBelirt"));

                ContentValues cv0 = new ContentValues();
                cv0.put("SonucID",kayitID);
                cv0.put("Tipi",Tipi);
                cv0.put("Sonuc",Sonuc);
                cv0.put("FisKapanis",FisKapatNo);
                cv0.put("YerBelirt",YerBelitNo);

                if (islemTipi == 1 || islemTipi == 2) {
                    hata = sqlTablo.UpdateOrInsert(cv0, "Sonuc", "SonucID", "SonucID = " + kayitID);
                }
                if (islemTipi == 3) {
                    hata = sqlTablo.TabloKaydiSil("Sonuc", "SonucID = " + kayitID);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            hata = "MySqlAl>SonucVeriAl_v64 JSON Hata: " + e.getMessage();
            sqlTablo.HataEkle("MySqlAl>SonucVeriAl_v64 JSON", e.getMessage(), Log.getStackTraceString(e));
        }
        return hata;
    }

    /**
     * Fetches the listed stock items and hands the array to StokJsonParse_v64. It returns null on
     * success, otherwise a prefixed message, and logs the error.
     */
    public String StokGuncelle_v64(String stokIDList) throws InterruptedException {
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        hPList.add(new BasicNameValuePair("SQL","CALL " +
                glo.getSirket(con) + ".mbl64_al_stok('64','" + stokIDList + "')"));

        String hata = null;
        String jsonVeri = new PostHttp(con).httpPost(2, hPList);
        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray jsonArr = new JSONArray(jsonVeri);
                    hata = StokJsonParse_v64(jsonArr);
                } catch (JSONException e) {
                    hata = "MySqlAl>StokGuncelle JSON Hata: " + e.getMessage();
                    e.printStackTrace();
                }
            } else {
                hata = "MySqlAl>StokGuncelle " + jsonVeri;
            }
            if (hata != null) Log.e("MySqlAl>StokGuncelle ", hata);
        } else {
            hata = "MySqlAl>StokGuncelle " + jsonVeri;
        }

        return hata;
    }

    /**
     * Maps each stock row field by field; every text field except StokKodu is trimmed. Through the
     * helpers, "--" becomes 0, 0.0 or "", so a missing Satis1 is stored as 0.0.
     */
    private String StokJsonParse_v64(JSONArray jsonArr) {
        sqlTablo = new SqlTablolar(con);
        String hata = null;
        int islemTipi, stokID, brmID, dvzID, kdv;
        String stokKodu, stokAdi, marka, model, brmAdi, dvzCinsi;
        double satis1, satis2, satis3;
        try {
            JSONObject c;
            for (int i = 0; i < jsonArr.length(); i++) {
                c = jsonArr.getJSONObject(i);

                islemTipi= intGetir(c.getString("KayitState").trim());
                stokID = intGetir(c.getString("StokID").trim());
                stokKodu = strGetir(c.getString("StokKodu"));
                stokAdi = strGetir(c.getString("StokAdi").trim());
                marka = strGetir(c.getString("Marka").trim());
                model = strGetir(c.getString("Model").trim());
                satis1 = dblGetir(c.getString("Satis1").trim());
                satis2 = dblGetir(c.getString("Satis2").trim());
                satis3 = dblGetir(c.getString("Satis3").trim());
                kdv = intGetir(c.getString("Kdv").trim());
                brmID = intGetir(c.getString("BirimID").trim());
                brmAdi = strGetir(c.getString("Birim").trim());
                dvzID = intGetir(c.getString("DovizID").trim());
                dvzCinsi = strGetir(c.getString("DovizTipi").trim());

                ContentValues cs = new ContentValues();
                cs.put("StokID",stokID);
                cs.put("StokKodu",stokKodu);
                cs.put("StokAdi",stokAdi);
                cs.put("Marka",marka);
                cs.put("Model",model);
                cs.put("Satis1",satis1);
                cs.put("Satis2",satis2);
                cs.put("Satis3",satis3);
                cs.put("Kdv",kdv);
                cs.put("BirimID",brmID);
                cs.put("Birim",brmAdi);
                cs.put("DovizID",dvzID);
                cs.put("DovizTipi",dvzCinsi);

                // States 1 and 2 upsert by StokID and state 3 deletes; the first exception stops
                // the loop.
                if (islemTipi == 1 || islemTipi == 2) {
                    hata = sqlTablo.UpdateOrInsert(cs, "Stok", "StokID", "StokID = " + stokID);
                }
                if (islemTipi == 3) {
                    hata = sqlTablo.TabloKaydiSil("Stok", "StokID = " + stokID);
                }
            }

        } catch (Exception e) {
            hata = "MySqlAl>StokVeriAl_v64 JSON Hata: " + e.getMessage();
            e.printStackTrace();
        }

        return hata;
    }

    /**
     * Bakım kritar grup
     */
    public String BakimKriterGrup(String idList) throws InterruptedException {
        // Fetches maintenance-criterion groups and upserts them into BakimKriterGrup by GrupID. It
        // returns null on success, otherwise a message, which is also logged.
        SabitleriAl();
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        hPList.add(new BasicNameValuePair("SQL","call " + sirket +
                ".mbl64_al_bakim_kritergrup('64','" + idList + "')"));
        String jsonVeri = new PostHttp(con).httpPost(2, hPList);

        String sonuc = null;
        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray jsonArr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject c = jsonArr.getJSONObject(i);
                        int grupID = intGetir(c.getString("GrupID").trim());
                        // GrupAdi is trimmed but not passed through strGetir, so a "--" value is
                        // stored as is.
                        String grupAdi = c.getString("GrupAdi").trim();
                        int katKontrol = intGetir(c.getString("KatKontrol").trim());
                        int siraNo = intGetir(c.getString("SiraNo"));
                        // Gelen json a gore kayıt
                        SQLiteDatabase db = sqlTablo.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("GrupID", grupID);
                        cv.put("GrupAdi", grupAdi);
                        cv.put("KatKontrol", katKontrol);
                        cv.put("SiraNo", siraNo);
                        db.close();
                        // The where clause compares GrupID with a quoted value, for example
                        // "GrupID = '4'".
                        sonuc = sqlTablo.UpdateOrInsert(cv, "BakimKriterGrup", "GrupID", "GrupID = '" + grupID+"'");

                    }
                } catch (JSONException e) {
                    sonuc = "MySqlAl>BakimKriterGrup JSON Hata= " + e.getMessage();
                    e.printStackTrace();
                }
            } else {
                sonuc = "MySqlAl>BakimKriterGrup " + jsonVeri;
            }
        } else {
            sonuc = "MySqlAl>BakimKriterGrup " + jsonVeri;
        }

        if (sonuc != null) Log.e("MySqlAl>Sonuc Al ", sonuc);

        return sonuc;
    }

    /**
     * Bakım kriter sorularını alır
     */
    public String BakimKriter(String idList) throws InterruptedException {
        // Same flow as BakimKriterGrup for the criterion questions, stored in BakimKriterleri by
        // KriterID.
        SabitleriAl();
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        hPList.add(new BasicNameValuePair("SQL","call " + sirket +
                ".mbl64_al_bakimkriter_kriter('900','" + idList + "')"));
        String jsonVeri = new PostHttp(con).httpPost(2, hPList);
        String sonuc = null;
        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray jsonArr = new JSONArray(jsonVeri);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject c = jsonArr.getJSONObject(i);
                        int kriterID = intGetir(c.getString("KriterID").trim());
                        int Ay = intGetir(c.getString("Ay").trim());
                        String KriterAdi = c.getString("KriterAdi").trim();
                        String BakimGrubu = c.getString("BakimGrubu").trim();
                        int GuvenlikSinifi = intGetir(c.getString("GuvenlikSinifi").trim());
                        int grupID = intGetir(c.getString("GrupID").trim());
                        int siraNo = intGetir(c.getString("SiraNo"));

                        ContentValues cv = new ContentValues();
                        cv.put("KriterID", kriterID);
                        cv.put("Ay", Ay);
                        cv.put("KriterAdi", KriterAdi);
                        cv.put("GrupID", grupID);
                        cv.put("BakimGrubu", BakimGrubu);
                        cv.put("GuvenlikSinifi", GuvenlikSinifi);
                        cv.put("SiraNo", siraNo);
                        // sonuc keeps only the latest upsert result, so the return value reflects
                        // the last row.
                        sonuc = sqlTablo.UpdateOrInsert(cv, "BakimKriterleri", "KriterID", "KriterID = " + kriterID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sonuc = "MySqlAl>BakimKriter JSON Hata= " + e.getMessage();
                }

            } else {
                sonuc = "MySqlAl>BakimKriter" + jsonVeri;
            }

        } else {
            sonuc = "MySqlAl>BakimKriter " + jsonVeri;
        }
        if (sonuc != null) {
            Log.e("MySqlAl>BakimKriter ", sonuc);
        }

        return sonuc;
    }

    /**
     * Bakım kriter sebebi
     */
    public String BakimKriterSebep(String idList) throws InterruptedException {
        // Same flow for criterion reasons, stored in BakimKriterSebep by SebepID with the KriterID
        // they belong to.
        SabitleriAl();
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        hPList.add(new BasicNameValuePair("SQL","call " + sirket + ".mbl64_al_bakimkriter_sebep('64','" + idList + "')"));
        String jsonVeri = new PostHttp(con).httpPost(2, hPList);

        String sonuc = null;
        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray jsonArr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject c = jsonArr.getJSONObject(i);
                        int sebepID = intGetir(c.getString("SebepID").trim());
                        String sebepAdi = c.getString("SebepAdi").trim();
                        int kriterID = intGetir(c.getString("KriterID").trim());

                        ContentValues cv = new ContentValues();
                        cv.put("SebepID", sebepID);
                        cv.put("SebepAdi", sebepAdi);
                        cv.put("KriterID", kriterID);

                        sonuc = sqlTablo.UpdateOrInsert(cv, "BakimKriterSebep", "SebepID", "SebepID = " + sebepID);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    sonuc = "MySqlAl>BakimKriterSebep JSON Hata= " + e.getMessage();
                }

            } else {
                sonuc = "MySqlAl>BakimKriterSebep " + jsonVeri;
            }

        } else {
            sonuc = "MySqlAl>BakimKriterSebep " + jsonVeri;
        }
        if (sonuc != null) {
            Log.e("MySqlAl>Bkm.KriterSebep", sonuc);
        }
        return sonuc;
    }

    /**
     * Arızaları Alıyor
     */
    public String ArizaAl(String arzIDList) throws InterruptedException {
        // Fetches fault orders for this device and person, resets emrlist, stores them through
        // JsonParse_v64 and shows notifications. It returns null or an error message.
        SabitleriAl();
        String sqlTxt;
        emrlist=new ArrayList<>();
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        // Must be assigned before MevcutEmirIDAl, which reads the database through sqlTablo.
        sqlTablo = new SqlTablolar(con);

        // An empty list is replaced with the ids of fault orders already stored locally; with the
        // NOTIN argument, only orders outside that list are requested.
        if (arzIDList.contentEquals("")) {
            arzIDList = MevcutEmirIDAl("A");
        }
        // In this call the device id comes before the personnel id; BakimAl's procedure takes them
        // in the opposite order.
        sqlTxt = "CALL " + sirket + ".mbl64_al_ariza('64','"+cihazID+"','"+perID+"'," +
                "'NOTIN','" + arzIDList + "')";
        hPList.add(new BasicNameValuePair("SQL", sqlTxt));

        PostHttp HeaderPost = new PostHttp(con);
        String hata=null;
        String jsonVeri = HeaderPost.httpPost(2, hPList);
        if (isJSONValid(jsonVeri)){
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = new JSONArray(jsonVeri);
                    // Uses the same key and operation code 302 as the ariza group in MobilKontrol,
                    // so rows go through the fault branch of JsonParse_v64.
                    hata = JsonParse_v64("ariza",302, arr, "ArzBkmEmr", "EmirID");
                } catch (JSONException e) {
                    hata = "Arıza Al JSON PARSE Hata= "+e.getMessage();
                    e.printStackTrace();
                }
            } else {
                hata = "Arıza Al " + jsonVeri;
            }

        } else {
            hata = "Arıza Al " + jsonVeri;
        }

        if (hata != null) Log.e("MySqlAl>ArizaAlServis", "" + hata);
        // Notifications are shown even when fetching or storing failed.
        Bildirim();
        return hata;
    }

    /**
     * Bakım emirlerini alır
     */
    public String BakimAl(String bkmIDList) throws InterruptedException {
        // Fetches maintenance orders that are not stored locally yet, through HttpUrlPostWithPairs
        // on the ExecSql endpoint, and stores them with the bakim key and code 303.
        SabitleriAl();
        String hata=null;
        emrlist=new ArrayList<>();
        List<NameValuePair> hPList=new ArrayList<>();
        sqlTablo = new SqlTablolar(con);

        // Same NOTIN rule as ArizaAl, using the local ids of type 'B'.
        if (bkmIDList.contentEquals("")) bkmIDList = MevcutEmirIDAl("B");

        String sqlStr="CALL " + sirket + ".mbl64_al_bakim('64','"+perID+"','"+cihazID+"','NOTIN','"+bkmIDList+"')";
        Log.i("MySqlAl>BakimAlServis","MySqlAl>BakimAlServis>SQL:"+sqlStr);

        HttpUrlPostWithPairs vList = new HttpUrlPostWithPairs(con, glo.getExecSql(con));
        vList.addParam("SQL",sqlStr);
        vList.addParam("sonuc","2");
        vList.addParam("izin","0");
        String jsonVeri=vList.execute();
        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = new JSONArray(jsonVeri);
                    hata = JsonParse_v64("bakim",303, arr, "ArzBkmEmr", "EmirID");
                } catch (JSONException e) {
                    hata = "Bakim Al JSON PARSE Hata: " + e.getMessage();
                    e.printStackTrace();
                }
            } else {
                // An error response is returned unchanged, without a prefix.
                hata = jsonVeri;
            }
            Bildirim();
            if (hata != null) Log.e("MySqlAl>BakimAlServis> ", "" + hata);
            // The return after the else below is reached only when the response is not valid JSON;
            // in that case no notification is shown.
            return hata;
        }return "Bakim Al " + jsonVeri;
    }

    /**
     * İş Emri Al
     */
    public String IsEmriAl(String ikzEmirIDList) throws InterruptedException {
        // Fetches work orders with the ikazemir key and code 301, logs a response preview and the
        // elapsed time, and returns null or an error message.
        SabitleriAl();
        String sqlTxt,hata = null;
        emrlist = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);

        // Same NOTIN rule as the other order fetches, using local ids of type 'I'.
        if (ikzEmirIDList.contentEquals("")) ikzEmirIDList = MevcutEmirIDAl("I");
        Log.i(TAG,TAG+">IsEmriAlServis>idList="+ikzEmirIDList);
        HttpUrlPostWithPairs vList = new HttpUrlPostWithPairs(con, glo.getExecSql(con));
        sqlTxt = "CALL " + sirket + ".mbl64_al_isemirleri('64','"+perID+"','NOTIN','"+ikzEmirIDList+"')";
        long trc=System.currentTimeMillis();
        Log.i(TAG,TAG+">IsEmriAlServis>SQL:"+sqlTxt);

        vList.addParam("SQL",sqlTxt);
        vList.addParam("sonuc","2");
        vList.addParam("izin","0");
        String jsonVeri=vList.execute();

        try {
            // Logs at most the first 200 characters: a 500-character response is cut to 200 plus
            // an ellipsis, and a null response is logged as "null".
            String jpv = (jsonVeri == null) ? "null" : (jsonVeri.length() > 200 ? jsonVeri.substring(0, 200) + "…" : jsonVeri);
            Log.i(TAG, TAG + ">IsEmriAlServis>ResponsePreview=" + jpv);
        } catch (Throwable ignored) {}

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = new JSONArray(jsonVeri);
                    hata = JsonParse_v64("ikazemir",301, arr, "ArzBkmEmr", "EmirID");
                } catch (JSONException e) {
                    e.printStackTrace();
                    hata = "Is Emirleri Al JSON PARSE Hata:"+e.getMessage();
                }

            }else{
                hata="Is Emirleri Al HTTP POST " + jsonVeri;
            }
            // Notifications are shown only when the response was valid JSON; an invalid response
            // only produces the error message.
            Bildirim();
            if (hata != null) Log.e("MySqlAl>IsEmrAlServis", "" + hata);
        } else {
            hata = "Is Emirleri Al HTTP POST " + jsonVeri;
        }
        long trc1=System.currentTimeMillis();
        Log.i(TAG,TAG+">IsEmriAlServis>end elapsed="+(trc1-trc)+"ms");
        return hata;
    }

    /**
     * ID LER GELSE BILE VIRGULLE BIRLEŞIK OLARAK
     * VERIYOR
     */
    private String MevcutEmirIDAl(String emirTip) {
        // Returns the comma-joined EmirID values of the given type from vw_TumEmirler, for example
        // "5,8". The aggregate always yields one row, and IFNULL turns the no-match case into
        // "-1". Requires sqlTablo to be assigned beforehand.
        SQLiteDatabase db;
        Cursor cr;
        String sql;
        db=sqlTablo.getReadableDatabase();
        sql="SELECT IFNULL(GROUP_CONCAT(vt.[EmirID]), '-1') AS EmirIDList FROM vw_TumEmirler vt WHERE vt.[Alan]='"+emirTip+"'";
        cr=db.rawQuery(sql,null);
        String satirStr="-1";
        while (cr.moveToNext()) {
            satirStr = cr.getString(cr.getColumnIndexOrThrow("EmirIDList"));
        }
        db.close();cr.close();
        return satirStr;
    }

    /**
     * Takılan Malzemeleri JSON Olarak alınıyor
     * Takılan Malzemeler getiriliyor
     * @param TesisID tesisid
     */
    public List<Spanned> TakilanMalzemeler(int TesisID) throws InterruptedException {
        // Fetches the parts installed at a facility and formats each row as coloured HTML lines:
        // date and slip number, part name, and invoice date and number.
        List<Spanned> arr = new ArrayList<>();
        ArrayList<NameValuePair> vList = new ArrayList<>();
        PostHttp HP = new PostHttp(con);
        vList.add(new BasicNameValuePair("SQL", "call " + sirket + ".mbl64_al_tesis_takilanmalzeme('64','" + TesisID + "')"));
        String JSONVeri = HP.httpPost(2, vList);

        if (isJSONValid(JSONVeri)) {
            if (!JSONVeri.contains("Hata: ")) {
                // Built separately from arr, so a valid response returns the rows formatted so far
                // even if parsing stops partway, while an error response returns the empty arr.
                List<Spanned> arr1 = new ArrayList<>();
                try {
                    JSONArray arr2 = (new JSONArray(JSONVeri));
                    for (int i = 0; i < arr2.length(); i++) {
                        JSONObject c = arr2.getJSONObject(i);
                        String Tarih = c.getString("Tarih");
                        String FisNo = c.getString("FisNo");
                        String StokAdi = c.getString("StokAdi");
                        String Marka = c.getString("Marka");
                        String TakilanYeri = c.getString("TakilanYer");
                        String FatTarihi = c.getString("FatTarih");
                        String FatNo = c.getString("FatNo");
                        // listele birtakim kontroller
                        if (!TakilanYeri.contentEquals("-")) StokAdi = StokAdi + " (" + TakilanYeri + ")";
                        if (!Marka.contentEquals("")) StokAdi = StokAdi + " + [" + Marka + "]";
                        arr1.add(Html.fromHtml("<font color='#F8FF8D'>" + Tarih + " - Fiş No: " + FisNo  + "</font> " +
                                "<br><font color='#FF66FF'>" + StokAdi + "</font> " +
                                "<br><font color='#68FFB4'> Fatura:" + FatTarihi + "/" + FatNo+"</font>"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are shown to the user through Mesaj.BtnHata instead of being
                    // returned.
                    Mesaj.BtnHata("Takılan Malzemeler JSON PARSE Hata: " + e.getMessage(), con);

                }
                return arr1;
            } else {
                Mesaj.BtnHata("Takılan Malzemeler " + JSONVeri, con);
            }
        }
        return arr;
    }

    /**
     * YAPILAN MÜDAHALELERİ İNTERNETTEN ALIYOR
     * @param TesisID tesisid
     */
    public List<Spanned> YapilanMudahale(int TesisID) throws InterruptedException {
        // Fetches the interventions made at a facility and formats each as HTML: the type in
        // parentheses, date and slip number, then the description line.
        List<Spanned> arr1 = new ArrayList<>();
        ArrayList<NameValuePair> vList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        PostHttp HP = new PostHttp(con);
        vList.add(new BasicNameValuePair("SQL", "call " + sirket + ".mbl64_al_tesis_mudahaleler('64','" + TesisID + "')"));
        String JSONVeri = HP.httpPost(2, vList);

        if (isJSONValid(JSONVeri)) {
            if (!JSONVeri.contains("Hata: ")) {
                list =new ArrayList<>();
                try {
                    JSONArray jsonArr = new JSONArray(JSONVeri);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject c = jsonArr.getJSONObject(i);
                        String tarih = c.getString("Tarih");
                        String fisNo = c.getString("FisNo");
                        String text = c.getString("MudTip");
                        // MudahaleAck is read inline, so a row without it throws JSONException and
                        // ends the list at that row.
                        arr1.add(Html.fromHtml("<font color='#F8FF8D'>("+text+") "+tarih + " - Fiş No: " + fisNo +
                                "</font> <br><font color='#FF66FF'>" + c.getString("MudahaleAck") + "</font>"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Mesaj.BtnHata("Yapılan Müdahaleler JSON PARSE Hata: " + e.getMessage(), con);
                }

            } else {
                Mesaj.BtnHata("Yapılan Müdahaleler HTTP POST " + JSONVeri, con);
            }
        }
        return arr1;
    }

    /**
     * Asansör tiplerini alıp AsansorTip tablosuna yazıyor
     */
    public String Asansortip(String idList) throws InterruptedException {
        // Fetches lift types and upserts them into AsansorTip. TipID goes into the KodID column
        // and TipAdi into AsnTipi.
        String jsonVeri, hata = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        PostHttp HeaderPost = new PostHttp(con);
        hPList.add(new BasicNameValuePair("SQL", "call " + sirket +
                ".mbl64_al_asansortip('64','" + idList + "')"));

        jsonVeri = HeaderPost.httpPost(2, hPList);

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    // Asansör Tip Tablosu Siliniyor
                    if (idList.contentEquals("-1")) sqlTablo.TabloKaydiSil("AsansorTip", null);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        int kayitID = intGetir(c.getString("TipID"));
                        String kayitTip = c.getString("TipAdi");

                        ContentValues cv0 = new ContentValues();
                        cv0.put("KodID", kayitID);
                        cv0.put("AsnTipi", kayitTip);
                        // Varsa güncelle, yoksa ekle
                        hata = sqlTablo.UpdateOrInsert(cv0, "AsansorTip", "KodID", "KodID = " + kayitID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hata = "MySqlAl>Asansör Tip JSON PARSE Hata:" + e.getMessage();
                }

            } else {
                hata = "MySqlAl>Asansör Tip " + jsonVeri;
            }
            if (hata != null) {
                Log.e("MySqlAl>Asn.Tip Hata: ", hata);
            }
        } else {
            hata = "MySqlAl>Asansör Tip " + jsonVeri;
        }
        return hata;
    }

    /*
     * Cari hareketlerini (ekstre) alıyor
     */
    public String CariEkstreAl(int cariID) throws InterruptedException {
        // Returns the raw server response for the customer's account movements; the caller parses
        // it.
        SabitleriAl();
        ArrayList<NameValuePair> vList = new ArrayList<>();
        PostHttp HeaderPost = new PostHttp(con);
        vList.add(new BasicNameValuePair("SQL", "call " + sirket +
                ".mbl64_al_cari_hareket('64','" + cariID + "')"));
        return HeaderPost.httpPost(2, vList);
    }



    /**
     * Fetches the lift-type links for maintenance criteria and stores them through JsonParse_v64
     * with an empty key. That key matches no special case, so rows are upserted into
     * BakimKriterAsansorTip by ID, and acknowledgements use operation code 1.
     */
    public String BakimKriterAsansorTip_v64(String idList) throws InterruptedException {
        SabitleriAl();
        String jsonVeri, hata = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        hPList.add(new BasicNameValuePair("SQL", "call " + sirket + ".mbl64_al_bakimkriter_tip('64','" + idList + "')"));

        PostHttp HeaderPost = new PostHttp(con);

        jsonVeri = HeaderPost.httpPost(2, hPList);

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    hata = JsonParse_v64("",1,arr, "BakimKriterAsansorTip", "ID");
                } catch (JSONException e) {
                    e.printStackTrace();
                    hata = "MySqlAl>BakimKriterAsansorTip JSON Hata:" + e.getMessage();
                }
            } else {
                hata = "MySqlAl>BakimKriterAsansorTip " + jsonVeri;
            }
        } else {
            hata = "MySqlAl>BakimKriterAsansorTip " + jsonVeri;
        }
        return hata;
    }
    public void PersonelYetkiAl() throws InterruptedException {
        // Loads the device's permission settings into preferences, one preference per TanimKod,
        // with Durum as the value.
        String jsonVeri, hata = null;
        String kayitTip = "-1";
        // Knm Bilgileri
        int[] knmMetre = new int[]{0,20,40,50,75,100};
        int[] knmDakika = new int[]{0,1,2,3,4,5,10,15,20,25};
        int[] knmDeviryuru = new int[]{0,30,40,50,60,80,100,150,200};
        // Fiş No Tipleri
        String[] fisNoTip = new String[]{"Ana Makina","Mobil Cihaz"};

        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        GloPreferences preferences=new GloPreferences(con);
        PostHttp HeaderPost = new PostHttp(con);
        // The schema is a fixed name prefixed by OnEk rather than the sirket field, and the device
        // id comes from the field as loaded at the last SabitleriAl call.
        hPList.add(new BasicNameValuePair("SQL",
                "CALL " + glo.getOnEk(con) + "ashizmet.mbl64_al_personelyetki('64','" + cihazID + "')"));

        jsonVeri = HeaderPost.httpPost(2, hPList);

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        kayitTip = c.getString("TanimKod");
                        String kayitTanim = c.getString("Durum").trim();
                        // An empty or "-1" Durum is treated as "0", which selects the first array
                        // element for the indexed codes.
                        if (kayitTanim.contentEquals("") || kayitTanim.contentEquals("-1"))
                            kayitTanim = "0";

                        // An index past the array's end throws ArrayIndexOutOfBoundsException,
                        // which the JSONException handler below does not catch.
                        if (kayitTip.equals("KNMMETRE"))
                            kayitTanim =String.valueOf(knmMetre[Integer.parseInt(kayitTanim)]);

                        if (kayitTip.equals("KNMDAKIKA"))
                            kayitTanim =String.valueOf(knmDakika[Integer.parseInt(kayitTanim)]);

                        if (kayitTip.equals("KNM_YRC"))
                            kayitTanim =String.valueOf(knmDeviryuru[Integer.parseInt(kayitTanim)]);

                        if (kayitTip.equals("FISNO"))
                            kayitTanim =fisNoTip[Integer.parseInt(kayitTanim)];

                        // Codes outside the indexed ones are stored with their trimmed Durum text
                        // unchanged.
                        preferences.SetString(kayitTip, kayitTanim);
                        Log.w("MySqlAl>PersonelYetki","TanimKod= "+kayitTip+" / Durum= "+kayitTanim);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hata = "MySqlAl>PersonelYetki JSON Parse Hata: " + e.getMessage();
                }
            } else {
                hata = "MySqlAl>PersonelYetki " + jsonVeri;
            }
        }
    }

    /**
     * Runs the facility search on an IO thread and delivers the raw response to cb on the UI
     * thread. A null cb is allowed and just drops the result. The search text is escaped with
     * sqlMetin before it is placed in the call.
     */
    public void TesisSorgulaAsync(String k, OnStringResult cb) {
        // The constants are read on the calling thread, before the background work starts, and the
        // lambda uses the sirket value read here.
        SabitleriAl();

        HelperExecutor.runOnIo(() -> {
            HttpUrlPostWithPairs vList = new HttpUrlPostWithPairs(con, glo.getExecSql(con));
            vList.addParam("SQL","CALL " + sirket + ".mbl64_sorgula_tesis('7020','" + sqlMetin(k) + "')");
            vList.addParam("sonuc","2");
            vList.addParam("izin","0");
            String jsonVeri=vList.execute();
            HelperExecutor.runOnUi(() -> {
                if (cb != null) cb.onResult(jsonVeri);
            });
        });
    }

    /**
     * Same pattern as TesisSorgulaAsync for customers, but it uses the passed context for the
     * endpoint and request.
     */
    public void CariSorgulaAsync(Context ctx, String k, OnStringResult cb) {
        SabitleriAl();
        HelperExecutor.runOnIo(() -> {
            HttpUrlPostWithPairs vList = new HttpUrlPostWithPairs(ctx, glo.getExecSql(ctx));
            vList.addParam("SQL","call " + sirket + ".mbl64_sorgula_cari('64','" + sqlMetin(k) + "')");
            vList.addParam("sonuc","2");
            vList.addParam("izin","0");
            String jsonVeri=vList.execute();
            HelperExecutor.runOnUi(() -> {
                if (cb != null) cb.onResult(jsonVeri);
            });
        });
    }
    /**
     * Returns the raw response of the invoice-detail procedure, called with fixed arguments and
     * the company read from the passed context.
     */
    public String FtrKalemGetir(Context ctx) {
        SabitleriAl();
        String jsonVeri=null;
        String sql="call " + glo.getSirket(ctx) + ".mbl64_al_cari_faturadetay('64','710','1');";
        HttpUrlPostWithPairs vList = new HttpUrlPostWithPairs(ctx, glo.getExecSql(ctx));
        vList.addParam("SQL",sql);
        vList.addParam("sonuc","2");
        vList.addParam("izin","0");
        jsonVeri=vList.execute();
        return jsonVeri;
    }

    /**
     * Callback for the async queries; it receives the raw response, which may be an error text
     * rather than JSON.
     */
    public interface OnStringResult {
        void onResult(String json);
    }

    /**
     * Tesisin Barkodlarını Alıyoruz
     * @param tesisID tesisid
     */
    public void TesisBarkodlariAl(Context con, int tesisID) throws InterruptedException {
        // The con parameter shadows the field, so the requests and database here use the passed
        // context. Rows are upserted into TesisBarkod by BarkodNo, and errors are only logged.
        SabitleriAl();
        String jsonVeri, hataMsg = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        // One ContentValues object is reused for every row; its three keys are overwritten each
        // iteration, so no value carries over.
        ContentValues cv = new ContentValues();
        PostHttp HeaderPost = new PostHttp(con);
        hPList.add(new BasicNameValuePair("SQL",
                "call "+sirket+".mbl64_tesis_barkod('" + tesisID + "')"));
        jsonVeri = HeaderPost.httpPost(2, hPList);
        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        int TesisID_l = intGetir(c.getString("TesisID"));
                        int BrkdTip = intGetir( c.getString("BarkodTipi").trim());
                        String BrkdNo = c.getString("BarkodNo").trim();

                        cv.put("TesisID", TesisID_l);
                        cv.put("BarkodTipi", BrkdTip);
                        cv.put("BarkodNo", BrkdNo);

                        hataMsg = sqlTablo.UpdateOrInsert(cv, "TesisBarkod", "BarkodNo", "BarkodNo = '" + BrkdNo+"'");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hataMsg = "MySqlAl>TesisBarkodAl>" + e.getMessage();
                }
            } else {
                hataMsg = jsonVeri;
            }
            if (hataMsg != null) {
                Log.e("MySqlAl>TesisBrkd.Al>", hataMsg);
            }
        }
    }

    /**
     * Tesis barkod sorgula
     * @param brkdNo barkodno
     */
    public String TesisBarkodSorgula(Context con, String brkdNo) throws InterruptedException {
        // Returns the raw response of the barcode search. The barcode is escaped with sqlMetin,
        // and the company comes from glo rather than from the field.
        SabitleriAl();
        String jsonVeri;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        PostHttp HeaderPost = new PostHttp(con);
        String sqlStr="CALL "+glo.getSirket(con)+".mbl64_sorgula_tesis_barkod('902','"+sqlMetin(brkdNo)+"')";
        hPList.add(new BasicNameValuePair("SQL", sqlStr));
        Log.v("MySqlAl>TesisBarkodSorgula>sqlSorgu=", sqlStr);
        jsonVeri = HeaderPost.httpPost(2, hPList);
        return jsonVeri;
    }

    /**
     * Upserts personnel rows by PerID, then, if every step succeeded, stores the name of the
     * personnel matching the perID field in the PerAdi preference. An invalid response returns a
     * message.
     */
    public String Personel(String idList) throws InterruptedException {
        SabitleriAl();
        String sqlStr;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        GloPreferences preferences =new GloPreferences(con);

        hPList.add(new BasicNameValuePair("SQL",
                "CALL " + sirket + ".mbl64_al_personel('64','" + idList + "')"));

        String jsonVeri = new PostHttp(con).httpPost(2, hPList);
        String hata = null;
        if (isJSONValid(jsonVeri)) {
            try {
                JSONArray arr = (new JSONArray(jsonVeri));
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    int PersonelID = intGetir(c.getString("PerID"));
                    String AdiSoyadi = c.getString("AdiSoyadi").trim();

                    ContentValues cS = new ContentValues();
                    cS.put("PerID",PersonelID);
                    cS.put("AdiSoyadi",AdiSoyadi);

                    hata = sqlTablo.UpdateOrInsert(cS, "Personel", "PerID", "PerID = " + PersonelID );
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hata = "MySqlAl>BakimKriterGrup JSON PARSE Hata= " + e.getMessage();

            }
            if (hata==null){
                SQLiteDatabase db = sqlTablo.getWritableDatabase();
                sqlStr = "SELECT AdiSoyadi FROM Personel WHERE PerID = "+perID;
                Cursor cr = db.rawQuery(sqlStr, null);
                // PerAdi is written only when a local row matches perID, so it keeps its previous
                // value otherwise.
                while (cr.moveToNext()){
                    preferences.SetString("PerAdi", cr.getString(cr.getColumnIndexOrThrow("AdiSoyadi")));
                }
                db.close();cr.close();
            }
            return hata;
        } else {
            return "MySqlAl>Personel " + jsonVeri;
        }
    }

    /**
     * Same async pattern for facility coordinates; the id list is escaped with sqlMetin.
     */
    public void TesisKoordinatAsync(Context ctx, String tesisIds, OnStringResult cb) {
        SabitleriAl();
        HelperExecutor.runOnIo(() -> {
            HttpUrlPostWithPairs vList = new HttpUrlPostWithPairs(ctx, glo.getExecSql(ctx));
            vList.addParam("SQL","call " + sirket + ".mbl64_sorgula_tesis_koordinat('64','" + sqlMetin(tesisIds) + "')");
            vList.addParam("sonuc","2");
            vList.addParam("izin","0");
            String jsonVeri=vList.execute();
            HelperExecutor.runOnUi(() -> {
                if (cb != null) cb.onResult(jsonVeri);
            });
        });
    }
    /**
     * Returns the raw list of out-of-service facilities for the given ids; nothing is stored
     * locally.
     */
    public String ServisDisiTesisler(Context ctx, String idList) throws InterruptedException {
        SabitleriAl();
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        hPList.add(new BasicNameValuePair("SQL",
                "CALL " + sirket + ".mbl64_al_tesis_servisdisi('64','" + idList + "')"));
        return new PostHttp(ctx).httpPost(2, hPList);
    }


    /**
     * Tesis Uygunsuzlukları
     * parametreler:  tesisID, bkmAy
     */
    public String TesisUygunsuzluklariAl(String tesisID,
                                         Integer bkmAy) throws InterruptedException {
        // Replaces the technical-issue rows of the given facilities with the server's current list
        // for the maintenance month, and returns the last upsert result or an error message.
        SabitleriAl();
        String jsonVeri, hataMsg = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        PostHttp HeaderPost = new PostHttp(con);
        // The local rows are deleted before the request is made, so a failed or invalid response
        // leaves the facility with no rows.
        sqlTablo.TabloKaydiSil("TeknikSorunlar", "TesisID IN (" + tesisID + ")");
        hPList.add(new BasicNameValuePair("SQL","CALL " + sirket +
                ".mbl64_al_uygunsuzluklar_tesis('64','"+bkmAy+"','" + tesisID + "')"));

        jsonVeri = HeaderPost.httpPost(2, hPList);
        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        String sebebIdListesi = c.getString("SebepIdList").trim();
                        String sebebAckList = c.getString("SebepAckList").trim();

                        String tsr_ID = c.getString("TsrID").trim();
                        String arzBkmID = c.getString("ArzBkmID");
                        String tesis_ID = c.getString("TesisID").trim();
                        String kriter_ID = c.getString("KriterID").trim();
                        String kat = c.getString("Kat").trim();
                        String yil = c.getString("Yil").trim();
                        String ay = c.getString("Ay").trim();
                        String sonuc = c.getString("Sonuc").trim();
                        String diger = c.getString("Diger").trim();
                        String ilkArzBkmID = c.getString("IlkArzBkmID").trim();
                        // "--" in Diger is stored as ""; every other field is stored as trimmed
                        // text, except ArzBkmID, which is stored untrimmed.
                        if (diger.contentEquals("--")) diger = "";
                        ContentValues cv = new ContentValues();
                        cv.put("TsrID", tsr_ID);
                        cv.put("TesisID", tesis_ID);
                        cv.put("KriterID", kriter_ID);
                        cv.put("Kat", kat);
                        cv.put("Yil", yil);
                        cv.put("Ay", ay);
                        cv.put("Sonuc", sonuc);
                        cv.put("Diger", diger);
                        cv.put("ArzBkmID", arzBkmID);
                        cv.put("IlkArzBkmID", ilkArzBkmID);
                        cv.put("SebepIdList", sebebIdListesi);
                        cv.put("SebepAckList", sebebAckList);

                        hataMsg = sqlTablo.UpdateOrInsert(cv, "TeknikSorunlar","TsrID","TsrID = '"+tsr_ID+"'");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    hataMsg = "MySqlAl>asansorTeknikSrnAlServis JSON Hata:" + e.getMessage();
                }
            }
            else {
                hataMsg = "MySqlAl>asansorTeknikSrnAlServis " + jsonVeri;
            }
        }
        return hataMsg;
    }


    /**
     * Returns the raw response of the forms procedure for a facility and its group; nothing is
     * stored.
     */
    public String TesisFormlariAl(int tesisID, int tesisGrupID) throws InterruptedException {
        sqlTablo = new SqlTablolar(con);
        HashMap<String,String> vList = new HashMap<>();
        vList.put("SQL","CALL " + sirket + ".mbl64_al_arzbkm_formlar('908','" + tesisID + "','" + tesisGrupID + "');");
        vList.put("sonuc","2");
        vList.put("izin","0");
        return new HttpUrlPost(con,glo.getExecSql(con),vList).httpPost();
    }

    /**
     * Fetches result codes and hands them to SonucJsonParse_v64. It returns null on success,
     * otherwise a message, which is also logged.
     */
    public String SonucGuncelle_v64(String idList) throws InterruptedException {
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        hPList.add(new BasicNameValuePair("SQL","CALL " + glo.getSirket(con) + ".mbl64_al_sonuc('64','" + idList + "')"));

        PostHttp HeaderPost = new PostHttp(con);

        String hata = null;
        String jsonVeri = HeaderPost.httpPost(2, hPList);
        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray jsonArr = new JSONArray(jsonVeri);
                    hata = SonucJsonParse_v64(jsonArr);
                } catch (JSONException e) {
                    hata = "MySqlAl>SonucGuncelle JSON Hata: " + e.getMessage();
                    e.printStackTrace();
                }
            } else {
                hata = "MySqlAl>SonucGuncelle " + jsonVeri;
            }

            if (hata != null) Log.e("MySqlAl>SonucGuncelle ", hata);
        } else {
            hata = "MySqlAl>SonucGuncelle " + jsonVeri;
        }
        return hata;
    }

    /**
     * Returns the raw debit and credit summary for the company.
     */
    public String CariBorcAlacakAl() throws InterruptedException {
        SabitleriAl();
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        PostHttp HeaderPost = new PostHttp(con);
        hPList.add(new BasicNameValuePair("SQL","CALL " + sirket +
                ".mbl64_al_cari_borcalacak('64')"));
        return HeaderPost.httpPost(2, hPList);
    }


    /**
     * JSON PARSE
     * Kodlar Alınıyor
     */
    public String Kodlar(String idList) throws InterruptedException {
        // Fetches codes and hands them to KodlarJsonParse_v64, with the same null-or-message
        // result and logging as SonucGuncelle_v64.
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        hPList.add(new BasicNameValuePair("SQL","CALL " + glo.getSirket(con) +
                ".mbl64_al_kodlar('64','" + idList + "')"));

        PostHttp HeaderPost = new PostHttp(con);

        String hata = null;
        String jsonVeri = HeaderPost.httpPost(2, hPList);

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray jsonArr = new JSONArray(jsonVeri);
                    hata = KodlarJsonParse_v64(jsonArr);
                } catch (JSONException e) {
                    hata = "MySqlAl>Kodlar JSON PARSE Hata: " + e.getMessage();
                    e.printStackTrace();

                }
            } else {
                hata = "MySqlAl>Kodlar " + jsonVeri;
            }

            if (hata != null) Log.e("MySqlAl>Kodlar ", hata);
        } else {
            hata = "MySqlAl>Kodlar " + jsonVeri;
        }

        return hata;
    }




    /**
     * TesisOzellikler
     * Detay,Kriter Alımını Yapıyor
     */
    public void TesisOzellikleriniAl(int detayID, int kriterID) {
        // Empties both facility-property tables and then reloads them: criteria first, then
        // details. If a fetch fails, its table stays empty.
        sqlTablo = new SqlTablolar(con);

        SQLiteDatabase db = sqlTablo.getWritableDatabase();
        db.delete("TesisOzellikKriter", null, null);
        db.delete("TesisOzellikDetay", null, null);
        db.close();

        TesisOzellikKriterAl(kriterID);
        TesisOzellikDetayAl(detayID);
    }

    /**
     * Detay Özellik Alımı için
     */
    private void TesisOzellikDetayAl(int detayID) {
        // Upserts the detail rows by DetayID. Errors are not returned, and an invalid response
        // simply stores nothing.
        String jsonArr = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        ContentValues cv = new ContentValues();
        hPList.add(new BasicNameValuePair("SQL", "CALL " + glo.getSirket(con) +
                ".mbl64_al_tesis_ozellik_detay('64','" + detayID + "')"));

        PostHttp HeaderPost = new PostHttp(con);

        try {
            jsonArr = HeaderPost.httpPost(2, hPList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isJSONValid(jsonArr)) {
            if (!jsonArr.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonArr));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        cv = JsonCvGetir(c);
                        // DetayID is read before the control columns are removed, and it must be
                        // present or unboxing throws.
                        int detayIDm = cv.getAsInteger("DetayID");
                        cv.remove("MaxKontrolID");
                        cv.remove("KayitState");
                        sqlTablo.UpdateOrInsert(cv, "TesisOzellikDetay", "DetayID", "DetayID =" + detayIDm);
                    }
                } catch (JSONException e) {
                    String hata = "MySqlAl>TesisOzellikDetay JSON PARSE Hata: " + e.getMessage();
                    e.printStackTrace();
                }
            } else {
                String hataMsg = "MySqlAl>TesisOzellikDetay " + jsonArr;
            }
        }
    }

    /**
     * Kriter Alımı
     */
    private String TesisOzellikKriterAl(int kriterID) {
        // Upserts the criterion rows by KriterID and returns the last upsert result or an error
        // message. An invalid response returns null.
        sqlTablo = new SqlTablolar(con);
        String ret = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        ContentValues cv = new ContentValues();
        hPList.add(new BasicNameValuePair("SQL", "CALL " + glo.getSirket(con) +
                ".mbl64_al_tesis_ozellik_kriter('64','" + kriterID + "')"));
        PostHttp HeaderPost = new PostHttp(con);

        String jsonVeri = null;
        try {
            jsonVeri = HeaderPost.httpPost(2, hPList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        cv = JsonCvGetir(c);
                        int kriterIDm = cv.getAsInteger("KriterID");
                        cv.remove("MaxKontrolID");
                        cv.remove("KayitState");
                        ret = sqlTablo.UpdateOrInsert(cv, "TesisOzellikKriter", "KriterID", "KriterID =" + kriterIDm);
                    }
                } catch (JSONException e) {
                    ret = "MySqlAl>TesisOzellikKriterAl JSON PARSE Hata: " + e.getMessage();
                    e.printStackTrace();
                }
            } else {
                ret = "MySqlAl>TesisOzellikKriterAl " + jsonVeri;
            }
        }
        return ret;
    }

    /**
     * Marka Alımı
     */
    public String TesisOzellikMarkaAl(String idList) throws InterruptedException {
        // Upserts brand rows by MarkaID. A valid response returns the last upsert result (null
        // when there were no rows), and an invalid one returns a prefixed message.
        sqlTablo = new SqlTablolar(con);
        String ret = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        ContentValues cv = new ContentValues();
        hPList.add(new BasicNameValuePair("SQL", "CALL " + glo.getSirket(con) +
                ".mbl64_al_tesis_ozellik_Marka('64','" + idList + "')"));
        PostHttp HeaderPost = new PostHttp(con);

        String jsonVeri = HeaderPost.httpPost(2, hPList);


        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        cv = JsonCvGetir(c);
                        int markaID = cv.getAsInteger("MarkaID");
                        cv.remove("MaxKontrolID");
                        cv.remove("KayitState");
                        ret = sqlTablo.UpdateOrInsert(cv, "TesisOzellikMarka", "MarkaID", "MarkaID =" + markaID);
                    }
                } catch (JSONException e) {
                    ret = "MySqlAl>TesisOzellikMarkaAl JSON PARSE Hata: " + e.getMessage();
                    Log.e(ret, "" + e.getMessage());
                    e.printStackTrace();
                }
            }
            return ret;
        }

        return "MySqlAl>TesisOzellikMarkaAl " + jsonVeri;
    }

    /**
     * Model Alımı
     */
    public String TesisOzellikModelAl(String idList) throws InterruptedException {
        // Same flow as TesisOzellikMarkaAl for models, keyed by ModelID.
        sqlTablo = new SqlTablolar(con);
        String ret = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        ContentValues cv = new ContentValues();
        hPList.add(new BasicNameValuePair("SQL", "CALL " + glo.getSirket(con) +
                ".mbl64_al_tesis_ozellik_Model('64','" + idList + "')"));
        PostHttp HeaderPost = new PostHttp(con);

        String jsonVeri = HeaderPost.httpPost(2, hPList);

        if (isJSONValid(jsonVeri)) {
            if (!jsonVeri.contains("Hata: ")) {
                try {
                    JSONArray arr = (new JSONArray(jsonVeri));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject c = arr.getJSONObject(i);
                        cv = JsonCvGetir(c);
                        int modelID = cv.getAsInteger("ModelID");
                        cv.remove("MaxKontrolID");
                        cv.remove("KayitState");
                        ret = sqlTablo.UpdateOrInsert(cv, "TesisOzellikModel", "ModelID", "ModelID =" + modelID);
                    }
                } catch (JSONException e) {
                    ret = "MySqlAl>TesisOzellikModelAl JSON PARSE Hata: " + e.getMessage();
                    Log.e(ret, "" + e.getMessage());
                    e.printStackTrace();
                }
            }
            return ret;
        }

        return "MySqlAl>TesisOzellikModelAl " + jsonVeri;

    }

    /**
     * Asks a fixed update address for the current version with a single Versiyon parameter and
     * returns the raw reply.
     */
    public String VersiyonGuncellemeKontrol() throws InterruptedException {
        String ver = null;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        hPList.add(new BasicNameValuePair("Versiyon","ver"));
        PostHttp HeaderPost = new PostHttp(con, "http://apk.update.example/mobil.php?versiyon");
        ver = HeaderPost.httpPost(0, hPList);
        return  ver;
    }

    /**
     * Starts a work-time record for an order unless an open one (IslemTip 0) already exists. It
     * queues a server call through JsonGonderEkle and inserts a local IslemSure row with the
     * current time, so a repeated delivery of the same order does not start a second record.
     */
    private void IslemSureBildirim(int tesisID, String emirTip, int emirID) {
        sqlTablo = new SqlTablolar(con);
        SQLiteDatabase db = null;
        // Query
        String query = "SELECT i.TesisID, i.EmirID, i.EmirTip, i.IslemTip " +
                       "FROM IslemSure i " +
                       "WHERE i.IslemTip = 0 " +
                       "  AND i.EmirTip = '" + emirTip + "' " +
                       "AND i.EmirID = " + emirID;

        SQLiteDatabase dbRead = sqlTablo.getReadableDatabase();
        // The cursor is closed by try-with-resources; the read handle is closed before the
        // writable one is opened, and the closing steps are guarded with isOpen checks.
        try (Cursor cursor = dbRead.rawQuery(query, null)) {
            if (!cursor.moveToFirst()) {
                // Kayıt yoksa sunucuya gönderilecek işlem ekleniyor
               String sql =  "CALL " + glo.getSirket(con) + ".mbl64_gonder_arzbkm_islemsure_ekle('64', '0', '" + glo.getCihazID(con) +
                       "','" + tesisID + "','" + glo.getPerID(con) + "','0', '" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','','','',"+
                       "'0', '"+emirTip+"', '"+emirID+"','')";

               // The server call is queued before the local insert, both using the current time as
               // the start time.
               sqlTablo.JsonGonderEkle("J","-1","IslemSure","OK",sql);
               if (dbRead != null && dbRead.isOpen()) dbRead.close();

                //Sqlite ekle
                try {
                    db = sqlTablo.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("TesisId", tesisID);
                    cv.put("EmirTip", emirTip);
                    cv.put("EmirID", emirID);
                    cv.put("BaslamaSaat", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));
                    cv.put("IslemTip", 0);
                    db.insert("IslemSure", null, cv);
                } finally {
                    if (db!=null && db.isOpen()) db.close();
                }
            }
        } finally {
            if (dbRead!=null && dbRead.isOpen()) dbRead.close();
        }
    }
    /**
     * Returns the MobilFatura value of the last row for the customer, or -9 when the response is
     * invalid or has no rows. A "--" value reads as 0.
     */
    public int cariEFaturaAlKontrol(Context ctx,int cariID) throws InterruptedException {
        SabitleriAl();
        int sncInt=-9;
        String jsonVeri;
        ArrayList<NameValuePair> hPList = new ArrayList<>();
        hPList.add(new BasicNameValuePair("SQL",
                "CALL " + sirket + ".mbl64_al_mobil_efatura('64','"+cariID+"')"));
        jsonVeri = new PostHttp(ctx).httpPost(2, hPList);

        if (isJSONValid(jsonVeri)) {
            try {
                JSONArray arr = (new JSONArray(jsonVeri));
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    String snc  =c.getString("MobilFatura").trim();
                    sncInt=intGetir(snc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sncInt;
    }

    /**
     * Prepares text for use inside a single-quoted SQL literal: each backslash is doubled, then
     * each quote is doubled, so a\b'c becomes a\\b''c. A null input stays null.
     */
    private static String sqlMetin(String s) {
        if (s == null) return null;
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Accepts text that parses as a JSON object, or failing that as a JSON array. Plain text such
     * as "ok" or an error message fails both and returns false.
     */
    public boolean isJSONValid(String str) {
        try {
            new JSONObject(str);
        } catch (JSONException ex) {
            try {
                new JSONArray(str);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Bakım Yapılmayan Tesis Sayısı
     */
    public void BakimYapilmayanAsansorSayisi() throws InterruptedException {
        // Builds the "not yet maintained" message for the current person and stores it through
        // glo.setPerBakimSayi.
        JSONObject json;
        JSONArray arr;

        SabitleriAl();
        String mesajMetni = TarihFormat.Now("dd/MM/yyyy") + " İtibari ile\n\n Bakım Yapılmayan Tesis Sayınız:\n";
        // This local shadows the field and is read fresh from glo, so the count uses the current
        // personnel id.
        String perID = String.valueOf(glo.getPerID(con));

        String st="CALL " + sirket + ".mbl7020_al_bakimsayisi_personel('7020','"+perID+"')";
        HashMap<String, String> list = new HashMap<>();
        list.put("SQL", st);
        list.put("sonuc","2");
        list.put("izin","0");
        list.put("serino", glo.getCihazID(con));

        String jsonVeri=new HttpUrlPost(con,glo.getExecSql(con),list).httpPost();

        // An empty array, "null", empty text, an error response or "ok" all produce "0 Adet".
        if (jsonVeri.contentEquals("[]") || jsonVeri.contentEquals("null") || jsonVeri.contentEquals("")
                || (jsonVeri.contains("Hata: ") || jsonVeri.contentEquals("ok"))) {
            mesajMetni += "0 Adet";
        } else {
            try {
                arr = new JSONArray(jsonVeri);
                for (int i = 0; i < arr.length(); i++) {
                    json = arr.getJSONObject(i);
                    // One line per month row; BakimAy "3" and Sayi "5" add "3 AYI = 5 adet".
                    mesajMetni+=json.getString("BakimAy") + " AYI = " + json.getString("Sayi") + " adet\n";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error the whole message, including the date header, is replaced by
                // the exception text.
                mesajMetni = e.getMessage();
            }
        }
        glo.setPerBakimSayi(mesajMetni);
    }

}
