/*
 * Shows a list of stored device and staff settings as label/value rows and lets the user refresh
 * them from the server. Each row is a HashMap built in a fixed order from values read through
 * GloPreferences, then bound to the ListView by a SimpleAdapter subclass that stripes rows. The
 * refresh button runs an AsyncTask that calls two MySqlAl methods off the UI thread and then
 * rebuilds the whole list from the stored values. The group description helper is static and has
 * no Android dependency.
 */
package com.valtevel.ashizmet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mn_CihazYetkileri extends AppCompatActivity{
    /**
     * Field initializer runs when the instance is constructed, so it holds the activity itself,
     * used as the Context everywhere below.
     */
    Context con =this;
    /**
     * Replaced with a fresh list on every rebuild, so a refresh never appends to old rows.
     */
    List<HashMap<String, String>> listyetki;
    /**
     * Reused only as a cursor; a new map is created before each row so that rows do not share one
     * map.
     */
    HashMap<String, String> hmap;

    /**
     * Paired by index with the view ids below: the "CihazYetki" value goes to the first TextView
     * and "Yetki" to the second.
     */
    String[] from = {"CihazYetki","Yetki"};
    int[] to = {R.id.tvcihazyetki_cihazyetkigrid,R.id.tvyetki_cihazyetkigrid};

    ListView lvcihazyetki ;
    Button btnYetkiGuncelle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cihaz_yetkileri_main);
        // The default handler applies to every thread of the process and is replaced each time
        // this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,Mn_CihazYetkileri.class.getName()));
        lvcihazyetki = findViewById(R.id.lvcihaz_yetki);
        btnYetkiGuncelle = findViewById(R.id.btnyetkiguncelle_cihaz_yetki);
        // Fills the list from stored values right away, before any network call.
        PersonelYetkileriniListele();

        btnYetkiGuncelle.setOnClickListener(v -> {
            InternetKontrol internetKontrol =new InternetKontrol(con);
            // When this returns false nothing is started, and the list keeps its current values.
            if (internetKontrol.InternetVarmi(true)) {
                new YetkileriAl().execute();
            }
        });

    }

    /**
     * Rebuilds every row from scratch and sets a new adapter. Yes/no settings treat "0" as no and
     * any other string as yes; a missing key defaults to "0", so it shows as no. Some settings are
     * shown as their raw stored string.
     */
    private void PersonelYetkileriniListele(){
        GloPreferences preferences =new GloPreferences(con);
        listyetki =new ArrayList<HashMap<String, String>>();

        int TesisBarkodTip =preferences.GetInt("TesisBarkodTip",0);

        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki","Barkod Okutma Tipi");
        // Only 0 and 1 set a value; any other number leaves the row without a "Yetki" key, and
        // SimpleAdapter then shows an empty second column.
        if (TesisBarkodTip==0) {
            hmap.put("Yetki", "Genel");
        } else if (TesisBarkodTip==1) {
            // With the default "0" the helper returns an empty string, because '0' is not one of
            // the mapped letters.
            String TesisBarkodGrup =preferences.GetString("TesisBarkodGrup","0");
            String GrupAdi =getBakimGrupAciklama(TesisBarkodGrup);
            hmap.put("Yetki", GrupAdi);
        }
        listyetki.add(hmap);

        String BRKD_OKU =preferences.GetString("BRKD_OKU","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiBarkodOku));
        if (BRKD_OKU.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);

        String PLNTARIH =preferences.GetString("PLNTARIH","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiBakimGun));
        hmap.put("Yetki",PLNTARIH);
        listyetki.add(hmap);


        String BFIYGOR =preferences.GetString("BFIYGOR","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiStokBirimFiyatGor));
        if (BFIYGOR.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        String BFIYDEG =preferences.GetString("BFIYDEG","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiStokBirimFiyatDegistir));
        if (BFIYDEG.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        String KDVDH =preferences.GetString("KDVDH","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiKDVTipi));
        // This row maps "0" to Dahil and anything else to Haric rather than to yes/no.
        if (KDVDH.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Dahil));
        }else {
            hmap.put("Yetki",getString(R.string.Haric));
        }
        listyetki.add(hmap);


        String EMRPERDEG =preferences.GetString("EMRPERDEG","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiPersonelDegisikligiYapabilir));
        if (EMRPERDEG.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        String BKMTARIH =preferences.GetString("BKMTARIH","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiArzBakimGun));
        hmap.put("Yetki",BKMTARIH);
        listyetki.add(hmap);


        String FTRKES =preferences.GetString("FTRKES","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiFaturaKes));
        if (FTRKES.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        String CRBALIST =preferences.GetString("CRBALIST","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiBorcAlacakListe));
        if (CRBALIST.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        String CREKST =preferences.GetString("CREKST","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiCariHareket));
        if (CREKST.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        String THSYAP =preferences.GetString("THSYAP","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiTahsilatYapabilir));
        if (THSYAP.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        String THSOTO =preferences.GetString("THSOTO","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.YetkiMakbuzNo));
        // Here "0" means Otomatik and any other value Manuel.
        if (THSOTO.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Otomatik));
        }else {
            hmap.put("Yetki",getString(R.string.Manuel));
        }
        listyetki.add(hmap);


        String PMUD_KNT =preferences.GetString("PMUD_KNT","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.TakilanMlzParcasizMudZorunlulugu));
        if (PMUD_KNT.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        String KNM_YRC =preferences.GetString("KNM_YRC","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.TesisKonumKontrolYariCap));
        hmap.put("Yetki",KNM_YRC);
        listyetki.add(hmap);


        // Unlike the other rows the default is a display text, shown as is when nothing was
        // stored.
        String FISNO =preferences.GetString("FISNO","Ana Makina");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.FisNoTip));
        hmap.put("Yetki",FISNO);
        listyetki.add(hmap);

        String SY_PTLP =preferences.GetString("SY_PTLP","0");
        hmap =new HashMap<String, String>();
        hmap.put("CihazYetki",getString(R.string.sy_satis_yonetimi));
        if (SY_PTLP.contentEquals("0")){
            hmap.put("Yetki",getString(R.string.Hayir));
        }else {
            hmap.put("Yetki",getString(R.string.Evet));
        }
        listyetki.add(hmap);


        // A new adapter is made on each rebuild instead of updating the old one, since the list
        // object itself is replaced.
        OzelAdapter ozelAdapter = new OzelAdapter(
                con,
                listyetki,
                R.layout.cihaz_yetkileri_mgrid,
                from,
                to
        );
        lvcihazyetki.setAdapter(ozelAdapter);
    }
    /**
     * The suppression covers lint's warning about a non-static AsyncTask; the task keeps a
     * reference to this activity for con, getString and the rebuild.
     */
    @SuppressLint("StaticFieldLeak")
    class YetkileriAl extends AsyncTask<String, String, String>{
        ProgressDialog pDialog = null;
        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts and dismissed in onPostExecute.
            pDialog = ProgressDialog.show(
                    con,
                    getString(R.string.LutfenBekleyiniz),
                    getString(R.string.YetkilerAliniyor)
            );
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            // The two calls run one after the other and their return values are ignored. If the
            // thread is interrupted, the trace is printed, the second call may be skipped, and
            // onPostExecute still runs.
            MySqlAl mySqlAl =new MySqlAl(con);
            try {
                mySqlAl.PersonelYetkiAl();
                mySqlAl.CihazYetkileriAl();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String unused) {
            pDialog.dismiss();
            // Re-reads the stored values, so any setting changed by the two calls appears in the
            // list.
            PersonelYetkileriniListele();
            super.onPostExecute(unused);
        }
    }
    /**
     * Static, so it holds no reference to the outer activity.
     */
    private static class OzelAdapter extends SimpleAdapter {
        public OzelAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Alternates row colors by position parity: row 0 uses rowColors[0], row 3 uses
            // rowColors[1]. GloPreferences.rowColors therefore needs at least two entries.
            int colorPos = position % 2;
            view.setTag(position);
            view.setBackgroundColor(GloPreferences.rowColors[colorPos]);
            // The minimum height is in pixels, not dp.
            view.setMinimumHeight(30);
            return view;
        }
    }
    /**
     * Turns a code string into group descriptions, one per letter. Letters are compared
     * case-insensitively and only M, U and K are mapped; other characters are skipped. For example
     * "mK" gives "Makine Dairesi \n Kuyu ve Kuyu Dibi", "MM" gives the same text twice, and "0"
     * gives an empty string. Null or empty input returns the fixed message instead.
     */
    public static String getBakimGrupAciklama(String kod) {
        if (kod == null || kod.isEmpty()) {
            return "TANIMLAMA YAPILMAMIŞ\nYETKİLİ KİŞİYİ ARAYINIZ...";
        }

        // Kod ve açıklamalar için bir harita oluşturun
        Map<Character, String> gruplar = new HashMap<>();
        gruplar.put('M', "Makine Dairesi");
        gruplar.put('U', "Kabin ve Durak Kapıları");
        gruplar.put('K', "Kuyu ve Kuyu Dibi");

        // Değiştirilmiş açıklamaları tutmak için bir StringBuilder oluşturun
        StringBuilder aciklamalar = new StringBuilder();

        for (int i = 0; i < kod.length(); i++) {
            char harf = Character.toUpperCase(kod.charAt(i));
            if (gruplar.containsKey(harf)) {
                // Puts the separator only between descriptions, never before the first one.
                if (aciklamalar.length() > 0) {
                    aciklamalar.append(" \n ");
                }
                aciklamalar.append(gruplar.get(harf));
            }
        }

        return aciklamalar.toString();
    }

}
