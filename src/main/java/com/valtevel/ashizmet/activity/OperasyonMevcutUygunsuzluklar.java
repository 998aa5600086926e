/*
 * Lists the open nonconformities of the current maintenance visit for one facility and lets the
 * user open the result screen for an item. On every start it first copies the facility's
 * latest-month TeknikSorunlar records into BakimKriterKontrol for this visit, then queries the
 * BakimKriterKontrol rows with Sonuc = 1 and fills the ListView. The facility and visit IDs come
 * from glo in onCreate and are reused by both queries. An Ekle extra decides whether the add
 * button, which opens BkmKrtGrup2, is shown.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.List;

public class OperasyonMevcutUygunsuzluklar extends AppCompatActivity {

    /**
     * Field initialised with the activity itself, used as the Context for database helpers, glo
     * lookups and Intents.
     */
    Context con = this;
    SqlTablolar sqlTablo;
    TextView tvTesisAdi, tvRisk;
    ListView lv;
    Button btnEkle;

    int tesisID, gidSnc_ID;
    /**
     * Defaults to false, so the add button stays hidden when the Intent carries no extras or no
     * Ekle key.
     */
    boolean btnEkleDurum = false;

    /**
     * Display texts and the matching KrtKnt_ID strings; both are rebuilt together on each start
     * and share indexes, so a tapped position maps back to its ID.
     */
    List<Spanned> listUygunsuzluk;
    List<String> listID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arzbkm_mevcutuygunsuzluklar);
        // Installs a handler for uncaught exceptions on all threads, built from this activity's
        // context and class name.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,
                OperasyonMevcutUygunsuzluklar.class.getName()));
        tesisID = glo.getTesisID(con);
        gidSnc_ID = glo.getGidSncID(con);

        btnEkle = findViewById(R.id.btnekle_arzbkm_mevcut_uygunsuzluk);
        tvTesisAdi = findViewById(R.id.tvTesisAdi_arzbkm_mevcut_uygunsuzluk);
        tvRisk = findViewById(R.id.tvrisk_arzbkm_mevcut_uygusuzluk);
        lv = findViewById(R.id.lv_arzbkm_mevcut_uygunsuzluk);

        // Hidden until the listing finds at least one row.
        tvRisk.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            btnEkleDurum = extras.getBoolean("Ekle");
        }

        if (btnEkleDurum) {
            btnEkle.setVisibility(View.VISIBLE);
        } else {
            btnEkle.setVisibility(View.GONE);
        }

        lv.setOnItemClickListener((parent, view, position, id) ->
        {
            // Taps do nothing when the work order type from glo is "B"; otherwise the tapped
            // position picks the KrtKnt_ID, which is parsed into an Integer extra.
            if (!glo.getEmirTip().contentEquals("B")) {
                String krtKntID = listID.get(position);
                Intent intent = new Intent(con, BkmKrtKntSonuc.class);
                intent.putExtra("KrtKnt_ID", Integer.valueOf(krtKntID));
                startActivity(intent);
            }
        });

        btnEkle.setOnClickListener(view ->
        {
            Intent intent = new Intent(con, BkmKrtGrup2.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onStart() {
        // The facility name is re-read on every start; the copy runs before the listing so rows it
        // inserts can appear in the same pass.
        tvTesisAdi.setText(glo.getTesisAdi(con));
        AsansordekiUygunsuzluklar();
        UygunsuzluklarListele();
        super.onStart();
    }

    private void UygunsuzluklarListele() {
        listUygunsuzluk = new ArrayList<Spanned>();
        listID = new ArrayList<String>();
        sqlTablo = new SqlTablolar(con);
        SQLiteDatabase db = sqlTablo.getReadableDatabase();
        // GrupAdi and KriterAdi are joined with '-' and followed by the reason list in brackets,
        // so group "A", criterion "B" and reasons "x,y" display as "A-B [x,y]". The LEFT JOINs
        // keep control rows whose criterion or group has no match.
        String sql = " SELECT bkk.[KrtKnt_ID], bkg.[GrupAdi]||'-'||bk.[KriterAdi] AS Grup, " +
                "' ['||bkk.SebepAckList||']' AS Uygunsuzluk, bk.[GuvenlikSinifi] " +
                " FROM [BakimKriterKontrol] bkk " +
                " LEFT JOIN [BakimKriterleri] bk ON bkk.[KriterID] = bk.[KriterID] " +
                " LEFT JOIN [BakimKriterGrup] bkg ON bkg.[GrupID] = bk.[GrupID] " +
                " WHERE bkk.[Sonuc] = 1 " +
                "  AND bkk.[GidSnc_ID] = " + gidSnc_ID;

        Cursor cr = db.rawQuery(sql, null);
        while (cr.moveToNext()) {
            String id = cr.getString(cr.getColumnIndexOrThrow("KrtKnt_ID"));
            String grup = cr.getString(cr.getColumnIndexOrThrow("Grup"));
            String uygunsuzluk = cr.getString(cr.getColumnIndexOrThrow("Uygunsuzluk"));
            int risk = cr.getInt(cr.getColumnIndexOrThrow("GuvenlikSinifi"));

            // GuvenlikSinifi 1 colours the row light red and every other value white; the text is
            // HTML-escaped first so characters such as < in the names are not read as markup.
            if (risk == 1) {
                listUygunsuzluk.add(Html.fromHtml("<font color='" + "#FF9999" + "'>" + TextUtils.htmlEncode(grup + uygunsuzluk) + "</font>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                listUygunsuzluk.add(Html.fromHtml("<font color='" + "#ffffff" + "'>" + TextUtils.htmlEncode(grup + uygunsuzluk) + "</font>", Html.FROM_HTML_MODE_LEGACY));
            }

            listID.add(id);
        }
        // Any returned row shows the risk label blinking; an empty result stops the animation and
        // hides the label again.
        if (cr.getCount() > 0) {
            tvRisk.setVisibility(View.VISIBLE);
            tvRisk.setAnimation(BlinkAnimation());
        } else {
            tvRisk.clearAnimation();
            tvRisk.setVisibility(View.GONE);
        }
        ArrayAdapter<Spanned> adapter = new ArrayAdapter<Spanned>(con, android.R.layout.simple_list_item_1, listUygunsuzluk);
        lv.setAdapter(adapter);
        db.close();
        cr.close();
    }

    /**
     * Copies every TeknikSorunlar row of this facility whose Ay equals the facility's highest Ay.
     * The NOT IN check skips any TsrID that already has a control row of this visit (GidSnc_ID).
     * Because of that, repeated starts insert each TsrID only once per visit.
     */
    private void AsansordekiUygunsuzluklar() {
        sqlTablo = new SqlTablolar(OperasyonMevcutUygunsuzluklar.this);
        // Writable database because the loop inserts while the query cursor is still open.
        SQLiteDatabase db = sqlTablo.getWritableDatabase();
        String sql = "SELECT ts.* " +
                "FROM [TeknikSorunlar] ts " +
                "WHERE TesisID = " + tesisID +
                "  AND ts.[Ay] = " +
                "( " +
                "SELECT MAX(Ay) FROM [TeknikSorunlar] WHERE TesisID = ts.[TesisID] " +
                ") " +
                "  AND ts.[TsrID] NOT IN " +
                "( " +
                "SELECT TsrID " +
                "FROM [BakimKriterKontrol] " +
                "WHERE TesisID = ts.[TesisID] AND GidSnc_ID = " + gidSnc_ID +
                ");";
        Log.v("MevcutUygunsuzluklar>AsansordekiUygunsuzluklar>sql = ", sql);
        Cursor cr = db.rawQuery(sql, null);
        while (cr.moveToNext()) {
            int tsrid = cr.getInt(cr.getColumnIndexOrThrow("TsrID"));
            int kriterId = cr.getInt(cr.getColumnIndexOrThrow("KriterID"));
            int ay = cr.getInt(cr.getColumnIndexOrThrow("Ay"));
            int yil = cr.getInt(cr.getColumnIndexOrThrow("Yil"));
            int kat = cr.getInt(cr.getColumnIndexOrThrow("Kat"));
            String sonuc = cr.getString(cr.getColumnIndexOrThrow("Sonuc"));
            String diger = cr.getString(cr.getColumnIndexOrThrow("Diger"));
            int ilkarbkmid = cr.getInt(cr.getColumnIndexOrThrow("IlkArzBkmID"));
            String SebepIdList = cr.getString(cr.getColumnIndexOrThrow("SebepIdList"));
            String SebepAckList = cr.getString(cr.getColumnIndexOrThrow("SebepAckList"));
            // Every copied row gets the same fixed colour constant and the fixed Sure text below,
            // regardless of the source row.
            int renk = glo.UYGUNDEGIL;

            // Column values are copied one to one from the source row, plus this visit's GidSnc_ID
            // and the facility ID.
            ContentValues cKontrol = new ContentValues();
            cKontrol.put("TsrID", tsrid);
            cKontrol.put("GidSnc_ID", gidSnc_ID);
            cKontrol.put("TesisID", tesisID);
            cKontrol.put("KriterID", kriterId);
            cKontrol.put("Ay", ay);
            cKontrol.put("Yil", yil);
            cKontrol.put("Kat", kat);
            cKontrol.put("Sonuc", sonuc);
            cKontrol.put("Diger", diger);
            cKontrol.put("IlkArzBkmID", ilkarbkmid);
            cKontrol.put("Sure", "0000-00-00 00:00");
            cKontrol.put("Renk", renk);
            cKontrol.put("SebepIdList", SebepIdList);
            cKontrol.put("SebepAckList", SebepAckList);
            db.insert("BakimKriterKontrol", null, cKontrol);
        }
        cr.close();

        db.close();
    }

    /**
     * Fades alpha between 1 and 0 in 500 ms steps; a repeat count of 30 gives 31 passes
     * alternating direction, about 15.5 seconds in total.
     */
    private Animation BlinkAnimation() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
        anim.setDuration(500); // duration - 500 milliseconds
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(30); // Repeat animation 30 times
        anim.setRepeatMode(Animation.REVERSE); // Reverse animation at the end
        return anim;
    }
}
