/*
 * Shows one maintenance group's criteria for a single stop of the current facility visit and lets
 * the user open each one to enter a result. onCreate reads the group, year, month and stop from
 * the intent extras. GrupBakimKriterleriniGetir then copies matching criteria and this month's
 * technical issues into BakimKriterKontrol as rows of the current visit (GidSnc_ID).
 * GrupBakimKriterleriniListele reads those rows back into a filterable list, and the two calls
 * must run in that order. Tapping a row opens BkmKrtKntSonuc with the row's KrtKnt_ID, and
 * onRestart re-reads the list so edits made there appear.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BkmKrtGrupKriter extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for the database helpers, the glo lookups and the
     * color lookups inside OzelAdapter.
     */
    Context				con				= this;
    String				TAG				= "TAG_BkmKrtGrupKriter";
    ListView 			lvBkmKrt;
    ImageButton 		btnAra, btnTemizle;
    EditText 			etKriterAra;
    HashMap<String, String> hmap;
    List<HashMap<String, String>> listBkmKriter;
    OzelAdapter			sadapter;
    /**
     * Filled from the intent extras. Without extras the strings stay null, which would leave
     * grupID unbound as a query argument.
     */
    String				grupAdi,  grupID,  tesisTipID;
    /**
     * bakimYil, bakimAy and durakNo are concatenated straight into the SQL text, so without extras
     * they stay 0 and the queries look for year 0, month 0 and stop 0.
     */
    int					renk,  tesisID,  bakimYil,  bakimAy ,durakNo, guvenlikSinifiRenk, durakSayisi;
    MySqlAl 			mySqlAl;
    SqlTablolar 		sqlTablo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bakm_grup_kriter_main);
        // The handler is process-wide, so it replaces any handler set earlier, not just for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,BkmKrtGrupKriter.class.getName()));

        mySqlAl					=new MySqlAl(con);
        sqlTablo				=new SqlTablolar(this);
        // The facility ID is read once here and reused in every query and inserted row.
        tesisID					=glo.getTesisID(con);

        // Only the keys read below are used. DurakSayisi is stored but not read anywhere else in
        // this class.
        Bundle b				=getIntent().getExtras();
        if(b!=null)
        {
            grupAdi				=b.getString("GrupAdi");
            grupID				=b.getString("GrupID");
            bakimYil			=b.getInt("BakimYil");
            bakimAy				=b.getInt("BakimAy");
            durakSayisi			=b.getInt("DurakSayisi");
            durakNo			=b.getInt("DurakNo");
            tesisTipID			=b.getString("TesisTipID");
        }
                
        lvBkmKrt 				=   findViewById(R.id.lv_bakimkriter_bakim_grup_kriter);
        btnAra 					=   findViewById(R.id.btnara_bakimkriter_bakim_grup_kriter);
        btnTemizle 				=   findViewById(R.id.btntemizle_bakimkriter_bakim_grup_kriter);
        etKriterAra 			=	findViewById(R.id.etkriterara_bakimkriter_bakim_grup_kriter);


        // Getir must insert the visit rows before Listele reads them. Listele also creates
        // sadapter, which the button and row listeners below dereference.
        GrupBakimKriterleriniGetir();
      GrupBakimKriterleriniListele();

        btnAra.setOnClickListener((view) ->
                {
                    // SimpleAdapter's built-in filter keeps rows whose mapped values, or any
                    // space-separated word in them, start with the typed text, ignoring case.
                    sadapter.getFilter().filter(etKriterAra.getText().toString());
                }
        );

        btnTemizle.setOnClickListener((view) ->
                {
                    // An empty filter restores the full list, and the search box is cleared so a
                    // later reload does not re-apply the old text.
                    sadapter.getFilter().filter("");
                    etKriterAra.setText("");
                }
        );

        lvBkmKrt.setOnItemClickListener((parent, view, position, id) ->
                {
                    // getItem indexes the adapter's current, possibly filtered list, so the
                    // position matches what the user tapped.
                    HashMap<String, String> itm =	  (HashMap<String, String>) sadapter.getItem(position);
                    // KrtKnt_ID comes from the database as text. A missing key throws
                    // NullPointerException and a non-numeric value throws NumberFormatException.
                    int krtKntID 				=	  Integer.parseInt(Objects.requireNonNull(itm.get("KrtKnt_ID")));
                    String kriterAdi			=	  itm.get("KriterAdi");

                    Intent intent 	 =	new Intent(BkmKrtGrupKriter.this, BkmKrtKntSonuc.class);
                    intent.putExtra("KrtKnt_ID", krtKntID);
                    intent.putExtra("KriterAdi", kriterAdi);

                    startActivity(intent);
                });
    }

    /**
     * Chooses one of two UNION queries by order type, then inserts one BakimKriterKontrol row per
     * result. The NOT IN subqueries skip criteria and issues that already have a row for this
     * visit, so calling it again inserts nothing for rows already copied.
     */
    private void GrupBakimKriterleriniGetir()
    {
       // Every row inserted below gets this same Renk value, whatever its Sonuc.
       renk =glo.UYGUN;

        // The two conditions below are exact opposites on getEmirTip, so exactly one branch
        // assigns sql and sqlArgs.
        String sql 			=	null;
        String[] sqlArgs 	=	null;
        // Emir tipine gore sorgu secimi
        if(!glo.getEmirTip().contentEquals("B"))
        {
            // Type A (and I) has a "?" in both halves of the UNION, so grupID is bound twice in that
            // order.
            sqlArgs 		=	new String[]{grupID, grupID};
            // The first half takes the group's criteria for the facility's elevator type. It skips
            // criteria that already have a technical issue this month or a control row of this
            // visit, both for this floor. Fixed values fill the fields: TsrID -1, Sonuc 0, Diger
            // "--", Kat empty. The second half takes this month's technical issues whose tsrID is
            // not yet in BakimKriterKontrol for this visit. Both halves must keep the same column
            // order. Only type A adds " (*)" to names with GuvenlikSinifi above 0.
            sql 			=	" SELECT '1' AS AA,"
                    + " bk.GuvenlikSinifi AS GuvenlikSinifi,"
                    + " bk.[KriterID] AS KriterID,"
                    + " bk.[Ay] AS Ay,"
                    + " bk.[GrupID] AS GrupID,"
                    + " bkg.[GrupAdi] AS GrupAdi, "
                    + " bk.[BakimGrubu] AS BakimGrubu,"
                    + " '0' AS Sonuc,"
                    + "    '--' AS Diger,"
                    + " '' AS SebepIdList,"
                    + " '' AS SebepAckList,"
                    + " '-1' AS TsrID,"
                    + " '0' AS ArzBkmID,"
                    + " '0' AS IlkArzBkmID,"
                    + " '' AS Kat,"
                    + "    CASE "
                    + " WHEN GuvenlikSinifi>0 THEN KriterAdi||' (*)'"
                    + "    ELSE KriterAdi "
                    + "    END AS BakimKriterAdi "
                    + "  FROM BakimKriterleri bk"
                    + "   INNER JOIN BakimKriterAsansorTip at ON at.KriterID= bk.[KriterID]"
                    + "  LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID]"
                    + "  LEFT JOIN [vw_Tesis] t ON t.[TesisID] = "+tesisID

                    + " WHERE  at.AsansorTipi = t.[TipID] "
                    +"   AND bk.[GrupID] = ?"

                    +"   AND bk.[KriterID] NOT IN ( SELECT a.[KriterID] \t \t\t\t\t\t\t\t" +
                    " FROM TeknikSorunlar a \t\t\t\t\t\t\t\t" +
                    " WHERE a.TesisID = "+tesisID+"\t\t\t\t\t\t\t\t" +
                    "   AND a.Yil = "+bakimYil+"\t\t\t\t\t\t\t\t" +
                    "   AND a.Ay = "+bakimAy+"\t\t\t\t\t\t\t" +
                    "   AND a.Kat = "+durakNo+
                    "   )"

                                +"   AND bk.[KriterID] NOT IN (SELECT KriterID \t\t\t\t\t\t\t" +
                                "    FROM [BakimKriterKontrol] \t\t\t\t\t\t\t" +
                                "    WHERE TesisID = "+tesisID+" \t\t\t\t\t\t\t" +
                                "  AND Yil = "+bakimYil+" \t\t\t\t\t\t\t" +
                                "  AND Ay = "+bakimAy+" \t\t\t\t\t\t\t" +
                                "  AND Kat = "+durakNo+"\t\t\t\t\t\t\t" +
                                "  AND GidSnc_ID = "+glo.getGidSncID(con) +
                                "   )"

                    +"  UNION ALL "

                    + " SELECT '2' AS AA, bk.GuvenlikSinifi AS GuvenlikSinifi, ts.[KriterID] AS KriterID, ts.[Ay] AS Ay, bk.[GrupID] AS GrupID, bkg.[GrupAdi] AS GrupAdi, "
                    + " bk.[BakimGrubu] AS BakimGrubu, ts.[Sonuc] AS Sonuc,"
                    + "     ts.[Diger] AS Diger, ts.[SebepIdList] AS SebepIdList, "
                    + " ts.[SebepAckList] AS SebepAckList, ts.[tsrID] AS TsrID, ts.[Arzbkmid] AS ArzBkmID ,"
                    + "ts.[IlkArzBkmID] AS IlkArzBkmID, "
                    + "    ts.[Kat] AS Kat, "
                    + "    CASE  WHEN GuvenlikSinifi>0 THEN KriterAdi||' (*)' "
                    + "    ELSE KriterAdi "
                    + "    END AS BakimKriterAdi "
                    + " FROM TeknikSorunlar ts "
                    + " LEFT JOIN BakimKriterleri bk ON bk.[KriterID] = ts.KriterID "
                    + " LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID] "
                    + " WHERE ts.TesisID = "+tesisID
                    + "   AND bk.[GrupID] = ?"
                    + "   AND ts.[Ay] = "+bakimAy
                    + "   AND ts.[Yil] = "+bakimYil
                    + "   AND ts.[tsrID] NOT IN ( SELECT TsrID \t\t\t\t\t\t\t"
                    + " FROM [BakimKriterKontrol] \t\t\t\t\t\t\t"
                    + " WHERE TesisID = "+tesisID+" \t\t\t\t\t\t"
                    + "   AND Yil = "+bakimYil
                    + "  \t\t\t\t\t\t"
                    + "   AND Ay = "+bakimAy+" \t\t\t\t\t\t"
                    + "   AND GidSnc_ID = "+glo.getGidSncID(con)
                    + ");";

        }

        // Unlike the other branch, this one adds "bakimAy % bk.Ay = 0", so a criterion shows only
        // in months divisible by its period. For example, Ay 3 appears in months 3, 6, 9 and 12,
        // and Ay 1 appears every month. A zero Ay gives NULL in SQLite, so that row is dropped.
        if(glo.getEmirTip().contentEquals("B"))
        {
            // Type B has a "?" in both halves of the UNION, so grupID is bound twice in that order.
            sqlArgs 		=	new String[]{grupID, grupID};
            sql 			=	" SELECT '1' AS AA,"
                    + " bk.GuvenlikSinifi AS GuvenlikSinifi,"
                    + " bk.[KriterID] AS KriterID,"
                    + " bk.[Ay] AS Ay,"
                    + " bk.[GrupID] AS GrupID,"
                    + " bkg.[GrupAdi] AS GrupAdi, "
                    + " bk.[BakimGrubu] AS BakimGrubu,"
                    + " '0' AS Sonuc,"
                    + "   '--' AS Diger,"
                    + " '' AS SebepIdList,"
                    + " '' AS SebepAckList,"
                    + " '-1' AS TsrID,"
                    + " '0' AS ArzBkmID,"
                    + " '0' AS IlkArzBkmID,"
                    + " '' AS Kat, "
                    + "KriterAdi AS BakimKriterAdi "
                    + " FROM BakimKriterleri bk"
                    + "   INNER JOIN BakimKriterAsansorTip at ON at.KriterID= bk.[KriterID]"
                    + "  LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID]"
                    + "  LEFT JOIN [vw_Tesis] t ON t.[TesisID] = "+tesisID

                    + " WHERE  at.AsansorTipi = t.[TipID] "

                    +"   AND bk.[GrupID] = ?"
                    +"   AND "+bakimAy+" % bk.[Ay] = 0 "
                    +"   AND bk.[KriterID] NOT IN ( SELECT a.[KriterID] \t \t\t\t\t\t\t\t" +
                    " FROM TeknikSorunlar a \t\t\t\t\t\t\t\t" +
                    " WHERE a.TesisID = "+tesisID +"\t\t\t\t\t\t\t\t" +
                    "   AND a.Yil = "+bakimYil+"\t\t\t\t\t\t\t\t" +
                    "   AND a.Ay = "+bakimAy+"\t\t\t\t\t\t\t" +
                    "   AND a.Kat = "+durakNo+
                    "   )"
                    +"   AND bk.[KriterID] NOT IN (SELECT KriterID \t\t\t\t\t\t\t" +
                    "    FROM [BakimKriterKontrol] \t\t\t\t\t\t\t" +
                    "    WHERE TesisID = "+tesisID+" \t\t\t\t\t\t\t" +
                    "  AND Yil = "+bakimYil+" \t\t\t\t\t\t\t" +
                    "  AND Ay = "+bakimAy+" \t\t\t\t\t\t\t" +
                    "  AND Kat = "+durakNo+"\t\t\t\t\t\t\t" +
                    "  AND GidSnc_ID = "+glo.getGidSncID(con) +
                    "   )"

                    +"  UNION ALL "

                    + " SELECT '2' AS AA, bk.GuvenlikSinifi AS GuvenlikSinifi, ts.[KriterID] AS KriterID, ts.[Ay] AS Ay, bk.[GrupID] AS GrupID, bkg.[GrupAdi] AS GrupAdi, "
                    + " bk.[BakimGrubu] AS BakimGrubu, ts.[Sonuc] AS Sonuc,"
                    + "     ts.[Diger] AS Diger, ts.[SebepIdList] AS SebepIdList, "
                    + " ts.[SebepAckList] AS SebepAckList, ts.[tsrID] AS TsrID, ts.[Arzbkmid] AS ArzBkmID ,"
                    + "ts.[IlkArzBkmID] AS IlkArzBkmID, "
                    + "    ts.[Kat] AS Kat, "
                    +"KriterAdi AS BakimKriterAdi"
                    + " FROM TeknikSorunlar ts "
                    + " LEFT JOIN BakimKriterleri bk ON bk.[KriterID] = ts.KriterID "
                    + " LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID] "
                    + " WHERE ts.TesisID = "+tesisID
                    + "   AND bk.[GrupID] = ?"

                    + "   AND ts.[Ay] = "+bakimAy
                    + "   AND ts.[Yil] = "+bakimYil
                    + "   AND ts.[tsrID] NOT IN ( SELECT TsrID \t\t\t\t\t\t\t"
                    + " FROM [BakimKriterKontrol] \t\t\t\t\t\t\t"
                    + " WHERE TesisID = "+tesisID+" \t\t\t\t\t\t"
                    + "   AND Yil = "+bakimYil
                    + "  \t\t\t\t\t\t"
                    + "   AND Ay = "+bakimAy+" \t\t\t\t\t\t"
                    + "   AND GidSnc_ID = "+glo.getGidSncID(con)
                    + ");";
            // Logs only the type B query. The other branch is not logged.
            Log.i("BkmKrtGrupKriter>GrupKriterleriniEkle>BAKIM sql= ", sql);
        }

        // A writable handle is needed because rows are inserted while the cursor over the same
        // database is still being read.
        SQLiteDatabase db 					=	sqlTablo.getWritableDatabase();
        // The two entries of sqlArgs fill the "?" of the first and second UNION half, in that
        // order.
        Cursor c							=	db.rawQuery(sql, sqlArgs);

        while (c.moveToNext())
        {
            // Columns are read by their aliases. Both halves alias the same names in the same
            // order, so the UNION result keeps one set of column names.
            int tsrid						=	c.getInt(c.getColumnIndexOrThrow("TsrID"));
            int kriterID					=	c.getInt(c.getColumnIndexOrThrow("KriterID"));
            int guvenlikSinifi				=	c.getInt(c.getColumnIndexOrThrow("GuvenlikSinifi"));
            // The first half returns Sonuc as the text '0', which getInt reads as 0, so a new
            // criterion starts with result 0.
            int sonuc						=	c.getInt(c.getColumnIndexOrThrow("Sonuc"));
            String diger					=	c.getString(c.getColumnIndexOrThrow("Diger"));
            int ilkArzBkmID					=	c.getInt(c.getColumnIndexOrThrow("IlkArzBkmID"));
            String sebepAciklama			=	c.getString(c.getColumnIndexOrThrow("SebepAckList"));
            String sebepListeIDler			=	c.getString(c.getColumnIndexOrThrow("SebepIdList"));
            // The first half always returns an empty Kat. The second half returns the issue's own
            // Kat, which may belong to a different stop.
            String kat						=	c.getString(c.getColumnIndexOrThrow("Kat"));
            String sure						=	"";
            int katNo;

            // Kat bos ya da "--" ise durak numarasi kullanilir
            if (kat.contentEquals("") || kat.contentEquals("--"))
            {katNo							=	durakNo;}
            else
            {katNo							=	Integer.parseInt(kat);}

            // One ContentValues per row, holding the visit keys (TesisID, Yil, Ay, Kat, GidSnc_ID)
            // that the NOT IN subqueries and Listele later match on.
            ContentValues cv 				= 	new ContentValues();

            cv.put("TesisID", tesisID);
            cv.put("GuvenlikSinifi", guvenlikSinifi);
            // guvenlikSinifiRenk is a field with no assignment in this class, so it stores the int
            // default.
            cv.put("GuvenlikSinifiRenk",guvenlikSinifiRenk);
            // The first half sets TsrID to -1. Issue rows keep their tsrID, which the second
            // query's NOT IN uses to skip them next time.
            cv.put("TsrID",tsrid);
            cv.put("GidSnc_ID", glo.getGidSncID(con));
            cv.put("KriterID",kriterID);
            cv.put("Ay",bakimAy);
            cv.put("Yil",bakimYil);
            cv.put("Kat",katNo);
            cv.put("Sonuc",sonuc);
            // The "--" placeholder from the first half is stored as an empty string, while real
            // Diger values from issues pass through unchanged.
            if (diger.contentEquals("--")) {diger="";}
            cv.put("Diger",diger);
            cv.put("IlkArzBkmID",ilkArzBkmID);
            cv.put("Sure",sure);
            cv.put("Renk",renk);
            cv.put("SebepAckList",sebepAciklama);
            cv.put("SebepIdList",sebepListeIDler);
            db.insert("BakimKriterKontrol", null, cv);


        }
        db.close();
        c.close();

    }

    /**
     * Rebuilds the whole list and a new adapter on each call, so rows changed by BkmKrtKntSonuc
     * show on return. Rows are chosen by visit, group and stop only.
     */
    private void GrupBakimKriterleriniListele()
    {
        listBkmKriter 			=	new ArrayList<>();

        SQLiteDatabase db 		=	sqlTablo.getReadableDatabase();
        // kk.* supplies KrtKnt_ID, GuvenlikSinifi, SebepAckList and Sonuc. The join supplies the
        // plain criterion name, without the " (*)" suffix built during copying.
        String sql 				=	" SELECT kk.*, bk.[KriterAdi] "
                + " FROM BakimKriterKontrol kk "
                + " LEFT JOIN BakimKriterleri bk ON bk.[KriterID] = kk.KriterID "
                + " WHERE kk.GidSnc_ID = "+glo.getGidSncID(con)
                + " "
                + "  AND bk.[GrupID]  = ?"
                + "   AND kk.[Kat]     = "+durakNo
                + "";

        Log.i(TAG, "BkmKrtGrupKriter>FormaEkle>sql= "+sql);

        Cursor c				=	db.rawQuery(sql, new String[]{grupID});

        while (c.moveToNext())
        {
            String krtKntID					=	c.getString(c.getColumnIndexOrThrow("KrtKnt_ID"));
            String guvenlikSinifi			=	c.getString(c.getColumnIndexOrThrow("GuvenlikSinifi"));
            // The leading space is padding in the cell. The name reaches the filter as a separate
            // word, so searches still match it.
            String kriterAdi				=	" "+c.getString(c.getColumnIndexOrThrow("KriterAdi"));

            String sebepAciklama			=	c.getString(c.getColumnIndexOrThrow("SebepAckList"));
            String sonuc					=	c.getString(c.getColumnIndexOrThrow("Sonuc"));

            // Rows copied from the first half have an empty SebepAckList and show no suffix. For
            // example, name "Door" with reasons "Lock" becomes " Door (Lock )".
            if(!sebepAciklama.isEmpty())
            {kriterAdi = kriterAdi + " ("+sebepAciklama+" )";}

            // A new map per row is required, because reusing one map would make every list entry
            // point at the last row's values.
            hmap					=	new HashMap<>();
            hmap.put("KrtKnt_ID", krtKntID);
            hmap.put("GuvenlikSinifi", guvenlikSinifi);
            hmap.put("KriterAdi", kriterAdi);
            hmap.put("Sonuc", sonuc);


            listBkmKriter.add(hmap);
        }
        c.close();
        db.close();// Database Kapatma

        // from and to pair by index: GuvenlikSinifi, KriterAdi and Sonuc fill the three TextViews
        // in the same order.
        String[] from 			=	{"GuvenlikSinifi", "KriterAdi", "Sonuc"};
        int[] to 				=	{ R.id.tv_guvn_sinif_bakim_grup_kritergrid, R.id.tv_bakimkriter_bakim_grup_kritergrid, R.id.tv_sonuc_bakim_grup_kritergrid};

        sadapter 				=	new OzelAdapter(con, listBkmKriter, R.layout.bakm_grup_kriter_grid, from, to);
        lvBkmKrt.setAdapter(sadapter);

        // Re-applies any search text still in the box after a reload, so returning from a result
        // screen keeps the user's filter.
        if(!etKriterAra.getText().toString().isEmpty())
        {sadapter.getFilter().filter(etKriterAra.getText().toString());}
    }

    @Override
    protected void onRestart()
    {
        // Reloads before the activity becomes visible again, picking up results saved in
        // BkmKrtKntSonuc.
        GrupBakimKriterleriniListele();
        super.onRestart();
    }

    /**
     * Colors each row after SimpleAdapter has bound its text, reading the bound values back from
     * the TextViews.
     */
    private class OzelAdapter extends SimpleAdapter
    {

        public OzelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
        {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // super binds the map strings into the three TextViews, so their text below is the raw
            // stored value.
            View view 				=	super.getView(position, convertView, parent);
            int rowColorIndex 		=	position % 2;

            TextView tvGuvenlikSinifi 	=	view.findViewById(R.id.tv_guvn_sinif_bakim_grup_kritergrid);
            TextView tvKriterAdi	 	=   view.findViewById(R.id.tv_bakimkriter_bakim_grup_kritergrid);
            TextView tvSonuc 			=   view.findViewById(R.id.tv_sonuc_bakim_grup_kritergrid);

            // The bound GuvenlikSinifi text must be an integer, or parseInt throws. Values 0 to 3
            // become a green, red, yellow or blue chip with the text cleared, -1 shows "X", and
            // any other number is left as text.
            int guvenlikSinifi 		    =   Integer.parseInt(tvGuvenlikSinifi.getText().toString());
            if (guvenlikSinifi==0){
                int colorId = ContextCompat.getColor(con, R.color.etiket_yesil); // Renk kimliğini al
                tvGuvenlikSinifi.setBackgroundColor(colorId); // Rengi ayarla
                tvGuvenlikSinifi.setText("");
            }
            else if (guvenlikSinifi==1){
                int colorId = ContextCompat.getColor(con, R.color.etiket_kirmizi); // Renk kimliğini al
                tvGuvenlikSinifi.setBackgroundColor(colorId); // Rengi ayarla
                tvGuvenlikSinifi.setText("");
            }
            else if (guvenlikSinifi==2){
                int colorId = ContextCompat.getColor(con, R.color.etiket_sari); // Renk kimliğini al
                tvGuvenlikSinifi.setBackgroundColor(colorId); // Rengi ayarla
                tvGuvenlikSinifi.setText("");
            }
            else if (guvenlikSinifi==3){
                int colorId = ContextCompat.getColor(con, R.color.etiket_mavi); // Renk kimliğini al
                tvGuvenlikSinifi.setBackgroundColor(colorId); // Rengi ayarla
                tvGuvenlikSinifi.setText("");
            }
            else if (guvenlikSinifi==-1){
                tvGuvenlikSinifi.setText("X");
            }

            // Sonuc 0, 1 and 2 map to the UYGUN, UYGUNDEGIL and UYGULAMAYOK text colors. Any other
            // value leaves the name's color untouched.
            if (tvSonuc.getText().toString().equals("0")){tvKriterAdi.setTextColor(glo.UYGUN);}
            else if (tvSonuc.getText().toString().equals("1")){tvKriterAdi.setTextColor(glo.UYGUNDEGIL);}
            else if (tvSonuc.getText().toString().equals("2")){tvKriterAdi.setTextColor(glo.UYGULAMAYOK);}

            // The tag is the position in the adapter's current, possibly filtered list.
            view.setTag(position);
            // Rows alternate between the two preference colors: positions 0, 2 and 4 use
            // rowColors[0], and positions 1 and 3 use rowColors[1].
            view.setBackgroundColor(GloPreferences.rowColors[rowColorIndex]);
            // setMinimumHeight takes pixels, so the row's physical height varies with screen
            // density.
            view.setMinimumHeight(150);


            return view;
        }
    }

}
