/*
 * Shows the maintenance criterion groups for the current order's facility and opens a criterion
 * screen for the tapped group. onCreate first calls TesisMudahaleBilgiAl, which loads the
 * facility's stop count, stop names, type and the order's year and month into fields.
 * BakimKriterGrupAl then reads those fields to build the group query and the row list, so this
 * order is required. Groups with KatKontrol "1" become one row per stop. OzelAdapter colors each
 * row by its UygunsuzlukVar value, and onRestart rebuilds the list.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BkmKrtGrup2 extends AppCompatActivity {
    /**
     * The activity itself, used as the Context for the database helper, intents and color lookups.
     */
    Context con = this;
    String TAG = "BkmKrtGrup2>";
    SqlTablolar sqlTablo;
    ListView lvBkmGrup;
    HashMap<String, String> hmap;
    List<HashMap<String, String>> listBkmGrup;

    /**
     * Hold the cursor row being read in BakimKriterGrupAl, copied into each row map.
     */
    private String grupID;
    private String grupAdi;
    private String durakList;
    private String katKontrol;
    private String tesisTipId;


    /**
     * tesisId comes from glo. The others are filled by TesisMudahaleBilgiAl and stay 0 if its
     * query returns no row.
     */
    int tesisId;
    int durakSayisi;
    /**
     * Loop counter of the per-stop expansion, left at durakSayisi + 1 once the loop ends.
     */
    int durakNo = 0;
    int bakimYil;
    int bakimAy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, passing the Operasyon class name rather than
        // this class's name.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,Operasyon.class.getName()));

        setContentView(R.layout.bkm_krt_grup2_main);
        tesisId = glo.getTesisID(con);

        lvBkmGrup = findViewById(R.id.lv_bkmgrup);

        // Fills listBkmGrup before the click listener below can index into it.
        BakimGrupOlustur();

        // position indexes listBkmGrup directly because the adapter is given that same list in the
        // same order.
        lvBkmGrup.setOnItemClickListener((parent, view, position, id) -> {
            HashMap<String, String> selectedItem = listBkmGrup.get(position);
            Intent intent = new Intent(con, BkmKrtGrupKriter.class);
            intent.putExtra("GrupAdi", selectedItem.get("GrupAdi"));
            intent.putExtra("GrupID", selectedItem.get("GrupID"));
            intent.putExtra("BakimYil", bakimYil);
            intent.putExtra("BakimAy", bakimAy);
            intent.putExtra("KatKontrol", selectedItem.get("KatKontrol"));
            intent.putExtra("DurakSayisi", durakSayisi);
            // Sent as an int, as BkmKrtGrupKriter reads it. Rows of groups without KatKontrol "1"
            // have no DurakNo and send 0.
            intent.putExtra("DurakNo", selectedItem.containsKey("DurakNo") ? Integer.parseInt(selectedItem.get("DurakNo")) : 0);
            intent.putExtra("TesisTipID", tesisTipId);
            startActivity(intent);
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the group list is rebuilt; stop, year, month and type values from onCreate are
        // reused.
        BakimKriterGrupAl();
    }

    private void BakimGrupOlustur() {
        // Called from onCreate on the main thread, so the action runs at once and both lists exist
        // when onCreate returns.
        runOnUiThread(() -> {
            TesisMudahaleBilgiAl();
            BakimKriterGrupAl();
        });
    }

    private void BakimKriterGrupAl() {
        // A fresh list each call keeps rows from doubling when onRestart runs it again.
        listBkmGrup = new ArrayList<>();
        sqlTablo = new SqlTablolar(con);
        SQLiteDatabase db = sqlTablo.getReadableDatabase();
        String SqlSorgu = null;

        if (glo.getEmirTip().contentEquals("B")) {  // B-Bakim İse
            // A group is kept if a criterion whose Ay divides the month applies to the facility's
            // elevator type, or if a criterion has a control record for this facility in the
            // previous month of the same year. For example, month 6 matches Ay 1, 2, 3 and 6. A
            // zero Ay gives NULL in SQLite and never matches. The sr join yields Sonuc 1 for
            // groups with any Sonuc = 1 record and NULL otherwise.
            SqlSorgu =
                    "SELECT bg.GrupID, bg.GrupAdi, bg.KatKontrol, sr.Sonuc AS UygunsuzlukVar " +
                    "  FROM BakimKriterGrup bg " +
                    "LEFT JOIN (" +
                    "SELECT DISTINCT bk.GrupID, bkk.Sonuc " +
                    " FROM BakimKriterKontrol bkk " +
                    " LEFT JOIN BakimKriterleri bk ON bk.KriterID = bkk.KriterID " +
                    " WHERE bkk.TesisID = " + tesisId + " AND bkk.Sonuc = 1) AS sr ON sr.GrupID = bg.GrupID " +
                    "WHERE bg.GrupID IN ( " +
                    "SELECT GrupID FROM BakimKriterleri bk WHERE " + bakimAy + " % bk.Ay = 0 " +
                    "AND bk.KriterID IN ( " +
                    "SELECT KriterID FROM BakimKriterAsansorTip WHERE AsansorTipi = ( " +
                    "SELECT TipId FROM Tesis WHERE TesisId = " + tesisId + " ) ) " +
                    "UNION SELECT GrupID FROM BakimKriterleri WHERE KriterID IN ( " +
                    "SELECT KriterID FROM BakimKriterKontrol WHERE TesisId = " + tesisId +
                    " AND Yil = " + bakimYil + " AND Ay  = ( " + bakimAy + " - 1 )  ) )";
                Log.d("BkmKrtGrup>BakimKriterGrupAl>Bakim - SqlSorgu= ", SqlSorgu);

        } else {  // A Ariza, I Is emri ise
            // Fault and work orders list every group, with no month or elevator type filter.
            SqlSorgu =
                    "SELECT bg.GrupID, bg.GrupAdi, bg.KatKontrol, sr.Sonuc AS UygunsuzlukVar " +
                    "  FROM BakimKriterGrup bg " +
                    "LEFT JOIN (" +
                    "SELECT DISTINCT bk.GrupID, bkk.Sonuc " +
                    " FROM BakimKriterKontrol bkk " +
                    " LEFT JOIN BakimKriterleri bk ON bk.KriterID = bkk.KriterID " +
                    " WHERE bkk.TesisID = " + tesisId + " AND bkk.Sonuc = 1) AS sr ON sr.GrupID = bg.GrupID ";
            Log.d("BkmKrtGrup>BakimKriterGrupAl>Ariza = SqlSorgu= ", SqlSorgu);
        }

        // All spliced values are ints, so the query needs no bind arguments.
        Cursor cursor = db.rawQuery(SqlSorgu, null);
        String[] durakDizi;

        while (cursor.moveToNext()) {
            grupID = cursor.getString(cursor.getColumnIndexOrThrow("GrupID"));
            grupAdi = cursor.getString(cursor.getColumnIndexOrThrow("GrupAdi"));
            katKontrol = cursor.getString(cursor.getColumnIndexOrThrow("KatKontrol"));
            // NULL, and so null here, when the group has no Sonuc = 1 record.
            String uygunsuzlukVar = cursor.getString(cursor.getColumnIndexOrThrow("UygunsuzlukVar"));

           if ((katKontrol.equals("1"))) {  // Grupe ait Kriterlerin Durak Bazında Kontrolü yapılacak ise
                // Stop names are taken by position, e.g. durakSayisi 3 with "Zemin
                // Kat|1.Kat|2.Kat" gives DurakNo 1 to 3 labelled "Grup ( Zemin Kat )" through
                // "Grup ( 2.Kat )".
                durakDizi = durakList.split("\\|");
                for (durakNo = 1; durakNo <= durakSayisi; durakNo++) {
                    hmap = new HashMap<>();
                    hmap.put("DurakNo", String.valueOf(durakNo));
                    hmap.put("GrupID", grupID);
                    hmap.put("GrupAdi", grupAdi + " ( " + durakDizi[durakNo - 1] + " )");
                    hmap.put("KatKontrol", katKontrol);
                    hmap.put("UygunsuzlukVar", uygunsuzlukVar);
                    listBkmGrup.add(hmap);
                }
            } else {
                hmap = new HashMap<>();
                hmap.put("GrupID", grupID);
                hmap.put("GrupAdi", grupAdi);
                hmap.put("KatKontrol", katKontrol);
                hmap.put("UygunsuzlukVar", uygunsuzlukVar);
                listBkmGrup.add(hmap);
            }
        }
        db.close();
        cursor.close();

        // Only GrupAdi is bound to a view; the other keys serve the coloring and the click
        // handler.
        String[] fromComponent = {"GrupAdi"};
        int[] toComponent = {R.id.tv_bakim_grup_adi_mgrid};
        OzelAdapter sAdap = new OzelAdapter(con, listBkmGrup, R.layout.bkm_krt_grup2_mgrid, fromComponent, toComponent);
        lvBkmGrup.setAdapter(sAdap);

    }

    /**
     * Extends SimpleAdapter's row binding with a per-row text color, alternating backgrounds and a
     * minimum height.
     */
    private class OzelAdapter extends SimpleAdapter{

        public OzelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tvGrupAdi = view.findViewById(R.id.tv_bakim_grup_adi_mgrid);

            // Returns the row map at this position from the list passed to the constructor.
            Object item = getItem(position);
            String uygunsuzlukVar = null;
            if (item instanceof HashMap) {
                HashMap<String, String> map = (HashMap<String, String>) item;
                uygunsuzlukVar = map.get("UygunsuzlukVar");
            }
            // "1" marks a group with at least one Sonuc = 1 record. Null or any other value takes
            // the uygun color.
            if (uygunsuzlukVar != null && uygunsuzlukVar.equals("1")) {
                tvGrupAdi.setTextColor(ContextCompat.getColor(con, R.color.uygundegil));
            } else {
                tvGrupAdi.setTextColor(ContextCompat.getColor(con, R.color.uygun));
            }
            view.setTag(position);
            // Even positions take rowColors[0] and odd positions take rowColors[1]. Recycled views
            // are recolored on every bind.
            view.setBackgroundColor(GloPreferences.rowColors[position % 2]);
            view.setMinimumHeight(100);
            return view;
        }
    }

    /**
     * Joins the order view to the facility view using the current EmirTip and EmirID from glo.
     * With several rows the last one's values stay; with none, the fields keep their previous
     * values.
     */
    private void TesisMudahaleBilgiAl() {
        sqlTablo = new SqlTablolar(con);
        SQLiteDatabase db = sqlTablo.getReadableDatabase();

        String Sql = "SELECT " +
                "t.[Durak] AS Durak, " +
                "t.[TipID] AS TipID, " +
                " b.[Ay] AS BakimAy, " +
                "b.[Yil] as BakimYil, " +
                "t.DurakList AS DurakList " +
                "FROM vw_TumEmirler b " +
                "LEFT JOIN vw_Tesis t ON t.[TesisID] = b.[TesisID] " +
                "WHERE b.[EmirTip] = '" +glo.getEmirTip() + "'   " +
                "AND b.[EmirID] = " +glo.getEmirID() + ";";

        Log.d("BkmKrtGrup>TesisBilgiAl>SQL:", Sql);
        Cursor cursor = db.rawQuery(Sql, null);
        while (cursor.moveToNext()) {
            durakList = cursor.getString(cursor.getColumnIndexOrThrow("DurakList"));
            durakSayisi = cursor.getInt(cursor.getColumnIndexOrThrow("Durak"));
            bakimYil = cursor.getInt(cursor.getColumnIndexOrThrow("BakimYil"));
            // BakimAy is read as text and parsed, so a non-numeric value throws
            // NumberFormatException.
            bakimAy = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("BakimAy")));
            tesisTipId = cursor.getString(cursor.getColumnIndexOrThrow("TipID"));
        }
        db.close();
        cursor.close();

        // Quotes are stripped first. A missing or empty list is then generated from durakSayisi, e.g. 4
        // gives "Zemin Kat|1.Kat|2.Kat|3.Kat", and 0 or 1 gives "Zemin Kat".
        durakList = durakList == null ? "" : durakList.replace("\"", "");
        if (durakList.contentEquals("")) {
            StringBuilder TesisDurak = new StringBuilder("Zemin Kat");
            for (int i = 1; i < durakSayisi; i++) {
                TesisDurak.append("|").append(i).append(".Kat");
            }
            durakList = TesisDurak.toString();
        }
    }

}
