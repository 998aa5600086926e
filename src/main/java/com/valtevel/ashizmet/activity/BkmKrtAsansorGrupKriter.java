/*
 * Lets a technician scan a group barcode during an elevator maintenance visit, then creates and
 * lists the check rows for that group's maintenance criteria in the local SQLite tables. A tap on
 * the scan button checks the camera permission and starts one of three scanner wrappers, chosen by
 * a preference. Each wrapper hands the scanned text to BarkodBilgisi, which looks it up in
 * TesisBarkod, records the scan and queues two remote procedure calls. BarkodBilgisi then runs
 * MudahaleBilgiAl, GrupBakimKriterleriEkle and KriterKontrolListele in that order, and onStart
 * runs the same three steps when a group type is already known. The steps pass data through
 * fields: the month and year from the first step feed the second step's query, and the group
 * literal set by the second step filters the third. Tapping a listed row opens BkmKrtKntSonuc for
 * that check row.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.BarcodeScannerGms;
import com.valtevel.ashizmet.clss.BarcodeScannerMLKit;
import com.valtevel.ashizmet.clss.BarcodeScannerZXing;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BkmKrtAsansorGrupKriter extends AppCompatActivity {
    Context con = this;
    String TAG = "BkmKrtAsansorGrupKriter";

    Button btnBarkodOku;
    ListView lvBkmGrpKrt;
    TextView tvBaslik;
    BarcodeScannerZXing scannerZXing = null;
    BarcodeScannerMLKit scannerMLKit = null;
    BarcodeScannerGms scannerGms = null;

    /**
     * Holds one map per visible row in list order, so the position given to the item click
     * listener indexes straight into it.
     */
    List<HashMap<String, String>> listAsnGrpKriter;
    HashMap<String, String> hmap;
    /**
     * bakimYil and bakimAy stay 0 until MudahaleBilgiAl reads the work order, and
     * GrupBakimKriterleriEkle pastes them into its query, so that method must run first.
     */
    int tesisID, bakimYil, bakimAy, gidSnc_ID;
    String cihazID;
    /**
     * Holds a quoted SQL literal ('Ü', 'K' or 'M') that is concatenated directly into both
     * criterion queries; it is assigned only when the barcode type is 1, 2 or 3.
     */
    String bkmGrup;
    /**
     * 0 marks a facility barcode and 1 to 3 mark group barcodes; BarkodBilgisi sets it to -1
     * before each lookup, so -1 remains when the scanned code matches nothing.
     */
    int bkmKriterBarkodTipi = 0;
    /**
     * Overwritten by every row that GrupBakimKriterleriEkle reads and by every call to
     * TesisDurakList, so it always holds the stop count from the most recent read.
     */
    int durakSayisi = 0;
    /**
     * Written unchanged into the Renk column of every check row this activity inserts.
     */
    int renk = glo.UYGUN;
    /**
     * Ends up holding the result of the last row listed by KriterKontrolListele.
     */
    String sonuc = "--";

    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * activity reaches STARTED.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkm_krt_asansor_grup_kriter_main);

        // Ölümcül hataları yakalama tanımlama
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, BkmKrtAsansorGrupKriter.class.getName()));

        // Kamera izin kontrolü
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // Runs after the system permission prompt closes: a grant starts scanning at
                    // once, and a denial explains how to enable the camera from the app settings
                    // page.
                    if (isGranted) {
                        // İzin verildi, devam
                        barcodeScanner();
                    } else {
                        showPermissionDeniedDialog();
                    }
                });

        //barkod tipi
        bkmKriterBarkodTipi = glo.getBkmKriterBarkodTip();

        // diger form bilgileri
        gidSnc_ID = glo.getGidSncID(con);
        cihazID = glo.getCihazID(con);
        tesisID = glo.getTesisID(con);

        //formdaki nesneler
        tvBaslik = findViewById(R.id.tv_baslik_asngrp_kriter);
        btnBarkodOku = findViewById(R.id.btn_barkodoku_asngrp_kriter);
        lvBkmGrpKrt = findViewById(R.id.lv_asngrp_kriter);

        // 0= tesis barkod, 1-3 Grup barkod
        if (bkmKriterBarkodTipi == 0) {
            // tesis barkodlarını kontrol et
            MySqlAl mySqlAl = new MySqlAl(con);
            // Only when no group barcode type is set yet does this pass the current facility id to
            // MySqlAl's barcode check.
            mySqlAl.TesisBarkodKontrol(String.valueOf(tesisID));
        }

        // The permission is checked again on every tap, because the user can revoke it in settings
        // while the activity is alive.
        btnBarkodOku.setOnClickListener(view -> {
            // İzin kontrolü
            if (ContextCompat.checkSelfPermission(BkmKrtAsansorGrupKriter.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // İzin zaten verilmiş
                barcodeScanner();
            } else {
                // İzin verilmemiş - izin iste
                permissionLauncher.launch(Manifest.permission.CAMERA);
            }
        });

        // Index i is used directly on listAsnGrpKriter. A row without KrtKnt_ID throws
        // NullPointerException, and a non-numeric id throws NumberFormatException before the next
        // screen opens.
        lvBkmGrpKrt.setOnItemClickListener((adapterView, view, i, l) -> {
            HashMap<String, String> hmap = listAsnGrpKriter.get(i);
            int KrtKnt_ID = Integer.parseInt(Objects.requireNonNull(hmap.get("KrtKnt_ID")));
            String kriterAdi = hmap.get("KriterAdi");

            Intent pageKrtKntSon = new Intent(con, BkmKrtKntSonuc.class);
            pageKrtKntSon.putExtra("KrtKnt_ID", KrtKnt_ID);
            // Passes the composed label, such as "2.KAT - name", rather than the raw criterion
            // name.
            pageKrtKntSon.putExtra("KriterAdi", kriterAdi);
            startActivity(pageKrtKntSon);

        });
    }

    /**
     * onStart also runs when returning from BkmKrtKntSonuc, so the list is rebuilt with the edited
     * results. The insert step's NOT IN filters skip criteria and issues that already have rows
     * for this visit, so repeated runs add only the missing rows.
     */
    @Override
    protected void onStart() {

        // grup barkodu okunduysa formu özelleştir
        if (bkmKriterBarkodTipi > 0) {
            // Must run before GrupBakimKriterleriEkle, which needs the month and year;
            // KriterKontrolListele needs the bkmGrup value set in between.
            MudahaleBilgiAl(); //bakim bilgilerini al
            GrupBakimKriterleriEkle();
            KriterKontrolListele();
        }
        super.onStart();
    }

    //bakim bilgilerini al
    protected void MudahaleBilgiAl() {
        SqlTablolar db1 = new SqlTablolar(con);
        SQLiteDatabase SQLDB1 = db1.getReadableDatabase();//tablolara ulaşmamızı sağlayan...
        String SV_TesisDurak1 = "SELECT " +
                "    t.[Durak] AS Durak, " +
                "    t.[TipID] AS TipID, " +
                "    b.[Ay] AS BakimAy, " +
                "    b.[Yil] as BakimYil " +
                "FROM  " +
                "    vw_TumEmirler b " +
                "LEFT JOIN vw_Tesis t ON t.[TesisID] = b.[TesisID] " +
                "WHERE  " +
                "    b.[EmirTip] = '" + glo.getEmirTip() + "'   " +
                "    AND b.[EmirID] = " + glo.getEmirID() + ";";

        Log.i("BkmKrtGrup>TesisBilgiAl>SQL:",SV_TesisDurak1);
        Cursor cursor = SQLDB1.rawQuery(SV_TesisDurak1, null);
        while (cursor.moveToNext()) {
            bakimYil = cursor.getInt(cursor.getColumnIndex("BakimYil"));
            String AyLong = cursor.getString(cursor.getColumnIndex("BakimAy"));
            // The month comes back as text and is parsed, so a null or non-numeric month throws
            // NumberFormatException.
            bakimAy = Integer.parseInt(AyLong);
        }
        Log.i("BkmKrtGrup>TesisBilgiAl",  "bakimYil="+bakimYil+" / bakimAy=" +bakimAy);
        SQLDB1.close();
        cursor.close();
    }

    /**
     * Maps the barcode type to a group letter and screen title. It then runs the union query
     * described below and inserts one BakimKriterKontrol row for each result row, or one row per
     * stop when the criterion's group uses stop checks.
     */
    private void GrupBakimKriterleriEkle() {

        // grup tipi kontrolü
        if (bkmKriterBarkodTipi == 1) {
            bkmGrup = "'Ü'";
            tvBaslik.setText(getString(R.string.BkmGrupU));
        } else if (bkmKriterBarkodTipi == 2) {
            bkmGrup = "'K'";
            tvBaslik.setText(getString(R.string.BkmGrupK));
        } else if (bkmKriterBarkodTipi == 3) {
            bkmGrup = "'M'";
            tvBaslik.setText(getString(R.string.BkmGrupM));
        }

        SqlTablolar db = new SqlTablolar(con);
        // The first branch (AA '1') returns applicable criteria that have no technical issue and
        // no check row of this visit yet for this facility, year and month, with default result
        // values. The second branch (AA '2') returns this month's technical issues whose tsrID has
        // no check row of this visit yet, with their stored values. A criterion applies only when the order month is a
        // multiple of its own month interval. An interval of 3 matches months 3, 6, 9 and 12, and
        // an interval of 1 matches every month.
        String SV = " SELECT * " +
                " FROM ( " +
                "SELECT  " +
                "'1' AS AA, " +
                "bk.GuvenlikSinifi AS GuvenlikSinifi, " +
                "bk.[KriterID] AS KriterID, " +
                "te.[Ay] AS BakimAy, " +
                "te.[Yil] AS BakimYil, " +
                "bk.[GrupID] AS GrupID, " +
                "bkg.[GrupAdi] AS GrupAdi, " +
                " bk.[BakimGrubu] AS BakimGrubu, " +
                "'0' AS Sonuc, " +
                "  '--' AS Diger, " +
                "'' AS SebepIdList, " +
                "'' AS SebepAckList, " +
                "'-1' AS TsrID, " +
                "'0' AS ArzBkmID, " +
                "'0' AS IlkArzBkmID, " +
                "'' AS Kat, " +
                "bk.[KriterAdi] AS BakimKriterAdi, " +
                "		  bkg.SiraNo AS GrupSiraNo, bk.SiraNo AS KriterSiraNo, bkg.[KatKontrol] AS KatKontrol, " +
                "t.Durak AS DurakSayisi " +
                " FROM BakimKriterleri bk " +
                " INNER JOIN BakimKriterAsansorTip at ON at.[KriterID] = bk.[KriterID] " +
                " LEFT JOIN BakimKriterGrup bkg ON bkg.[GrupID] = bk.[GrupID] " +
                " LEFT JOIN [vw_TumEmirler] te ON te.EmirTip = '" + glo.getEmirTip() +
                "' AND te.EmirId= " + glo.getEmirID() + "" +
                "    LEFT JOIN tesis t ON t.TesisId = te.TesisId " +
                " WHERE at.AsansorTipi = te.[TipID]  " +
                "  AND bk.[BakimGrubu] = " + bkmGrup + "" +
                "		  AND te.[Ay] % bk.[Ay] = 0    " +
                " AND bk.[KriterID] NOT IN ( SELECT a.[KriterID] " +
                "			 				FROM TeknikSorunlar a " +
                "			 				WHERE a.TesisID = " + tesisID +
                "			 				  AND a.Yil = " + bakimYil +
                "			 				  AND a.Ay = " + bakimAy +
                "			  )  " +
                " AND bk.[KriterID] NOT IN (SELECT KriterID " +
                "			    	FROM [BakimKriterKontrol] " +
                "			    	WHERE TesisID = " + tesisID + " " +
                "			 	  AND Yil = " + bakimYil + " " +
                "			 	  AND Ay = " + bakimAy +
                "			 	  AND GidSnc_ID = " + gidSnc_ID +
                "					) " +
                " UNION ALL " +
                " SELECT  " +
                "'2' AS AA, " +
                "bk.GuvenlikSinifi AS GuvenlikSinifi, " +
                "ts.[KriterID] AS KriterID, " +
                "te.[Ay] AS BakimAy, " +
                "te.[Yil] AS BakimYil, " +
                "bk.[GrupID] AS GrupID, " +
                "bkg.[GrupAdi] AS GrupAdi, " +
                " 		  bk.[BakimGrubu] AS BakimGrubu, " +
                "ts.[Sonuc] AS Sonuc, " +
                " ts.[Diger] AS Diger, " +
                "ts.[SebepIdList] AS SebepIdList, " +
                " ts.[SebepAckList] AS SebepAckList, " +
                "ts.[tsrID] AS TsrID, " +
                "ts.[Arzbkmid] AS ArzBkmID , " +
                "ts.[IlkArzBkmID] AS IlkArzBkmID, " +
                " ts.[Kat] AS Kat, " +
                "bk.[KriterAdi] AS BakimKriterAdi, " +
                "bkg.SiraNo AS GrupSiraNo, bk.SiraNo AS KriterSiraNo, bkg.[KatKontrol] AS KatKontrol, " +
                "t.Durak AS DurakSayisi " +
                " FROM TeknikSorunlar ts  " +
                " LEFT JOIN BakimKriterleri bk ON bk.[KriterID] = ts.KriterID  " +
                " LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID] " +
                " LEFT JOIN [vw_TumEmirler] te ON te.EmirTip = '" + glo.getEmirTip() +
                "' AND te.EmirId= " + glo.getEmirID() + "" +
                "    LEFT JOIN tesis t ON t.TesisId = te.TesisId " +
                " WHERE ts.TesisID = " + tesisID +
                " 	  AND ts.[Ay] = " + bakimAy +
                " 	  AND ts.[Yil] = " + bakimYil +
                "  	  AND ts.[tsrID] NOT IN ( SELECT TsrID " +
                "						 	  FROM [BakimKriterKontrol] " +
                "						 	  WHERE TesisID = " + tesisID +
                "					   		AND Yil = " + bakimYil +
                "				  		AND Ay = " + bakimAy +
                "				  		AND GidSnc_ID = " + gidSnc_ID +
                "					) " +
                "  ) " +
                "  ORDER BY GrupSiraNo, KriterSiraNo; ";
        Log.i("BkmKrtAsansorGrupKriter>BakimKriterleriEkle",SV);

        SQLiteDatabase SQLDB = db.getReadableDatabase();//tablolara ulaşmamızı sağlayan...
        Cursor cursor = SQLDB.rawQuery(SV, null);
        while (cursor.moveToNext()) {
            // TsrID is -1 for plain criteria from the first branch and the stored issue id for
            // rows from the second branch; the second branch filters on this value later.
            int tsrID = cursor.getInt(cursor.getColumnIndex("TsrID"));
            int KriterID = cursor.getInt(cursor.getColumnIndex("KriterID"));
            int BakimAy = cursor.getInt(cursor.getColumnIndex("BakimAy"));
            int BakimYil = cursor.getInt(cursor.getColumnIndex("BakimYil"));
            int GuvenlikSinifi = cursor.getInt(cursor.getColumnIndexOrThrow("GuvenlikSinifi"));
            int Sonuc = cursor.getInt(cursor.getColumnIndex("Sonuc"));
            String Diger = cursor.getString(cursor.getColumnIndex("Diger"));
            int IlkArzBkmID = cursor.getInt(cursor.getColumnIndex("IlkArzBkmID"));
            String SebepAckList = cursor.getString(cursor.getColumnIndex("SebepAckList"));
            String SebepIdList = cursor.getString(cursor.getColumnIndex("SebepIdList"));
            int KatKontrol = cursor.getInt(cursor.getColumnIndex("KatKontrol"));
            // The stop count comes from the facility joined to the work order in this row and
            // replaces the field value.
            durakSayisi = cursor.getInt(cursor.getColumnIndex("DurakSayisi"));

            // diğer ilgili bilgiler kriter kontrole eklenecek
            SQLiteDatabase db1 = db.getWritableDatabase();


            //kat kontrol var ?
            if (KatKontrol == 1) {
                // Produces one row per stop with Kat running from 0 to durakSayisi-1. For example,
                // 4 stops give Kat 0, 1, 2 and 3, which is four rows. A stop count of 0 inserts
                // nothing for this criterion.
                for (int d = 0; d <= durakSayisi - 1; d++) {
                    ContentValues cv = new ContentValues();
                    // Facility and visit ids are read from glo at insert time rather than from the
                    // fields set in onCreate.
                    cv.put("TesisID", glo.getTesisID(con));
                    cv.put("GuvenlikSinifi", GuvenlikSinifi);
                    cv.put("GidSnc_ID", glo.getGidSncID(con));
                    cv.put("TsrId", tsrID);
                    cv.put("KriterID", KriterID);
                    cv.put("Ay", BakimAy);
                    cv.put("Yil", BakimYil);
                    cv.put("Kat", d);
                    cv.put("Sonuc", Sonuc);
                    cv.put("Diger", Diger);
                    cv.put("IlkArzBkmID", IlkArzBkmID);
                    // Sure starts blank, and Renk takes the activity's default colour.
                    cv.put("Sure", "");
                    cv.put("Renk", renk);
                    cv.put("SebepAckList", SebepAckList);
                    cv.put("SebepIdList", SebepIdList);
                    db1.insert("BakimKriterKontrol", null, cv);
                }
            } else {
                // Without stop checks the criterion gets a single row, pinned to Kat 0.
                ContentValues cv = new ContentValues();
                cv.put("TesisID", glo.getTesisID(con));
                cv.put("GuvenlikSinifi", GuvenlikSinifi);
                cv.put("GidSnc_ID", glo.getGidSncID(con));
                cv.put("TsrId", tsrID);
                cv.put("KriterID", KriterID);
                cv.put("Ay", BakimAy);
                cv.put("Yil", BakimYil);
                cv.put("Kat", 0);
                cv.put("Sonuc", Sonuc);
                cv.put("Diger", Diger);
                cv.put("IlkArzBkmID", IlkArzBkmID);
                cv.put("Sure", "");
                cv.put("Renk", renk);
                cv.put("SebepAckList", SebepAckList);
                cv.put("SebepIdList", SebepIdList);
                db1.insert("BakimKriterKontrol", null, cv);
            }
            db1.close();
        }
        cursor.close();
        SQLDB.close();
    }

    /**
     * Returns the facility's stop labels separated by "|". When DurakList is null or empty, it
     * builds "Z" followed by the numbers 1 up to durakSayisi-1. For example, 4 stops give
     * "Z|1|2|3", and 0 or 1 stop gives just "Z".
     */
    private String TesisDurakList() {
        SqlTablolar db = new SqlTablolar(con);
        SQLiteDatabase SQLDB = db.getReadableDatabase();//tablolara ulaşmamızı sağlayan...
        StringBuilder durakList = new StringBuilder();
        Cursor cursor = SQLDB.rawQuery("SELECT DurakList, Durak FROM vw_Tesis WHERE TesisID = " + tesisID, null);
        while (cursor.moveToNext()) {
            // If several facility rows match, the last one wins; Objects.toString turns a null
            // column into an empty string so the fallback below applies.
            durakList = new StringBuilder(Objects.toString(cursor.getString(cursor.getColumnIndex("DurakList")), ""));
            durakSayisi = cursor.getInt(cursor.getColumnIndex("Durak"));
        }
        cursor.close();
        SQLDB.close();

        //durak list boşsa durak sayısı kadar ekle
        if (durakList.toString().contentEquals("")) {
            durakList = new StringBuilder("Z");
            for (int d = 1; d < durakSayisi; d++) {
                durakList.append("|").append(d);
            }
        }
        return durakList.toString();
    }


    /**
     * Lists every check row of this visit whose criterion belongs to the current group, ordered by
     * group id and then stop index. Each row gets a label and a result code, and the finished list
     * is bound to the ListView through OzelAdapter.
     */
    private void KriterKontrolListele() {
        listAsnGrpKriter = new ArrayList<>();
        String SV = " SELECT a.*, b.[GrupID], bkg.[GrupAdi], b.[KriterAdi] AS BakimKriterAdi, bkg.[KatKontrol] " +
                "FROM BakimKriterKontrol a  " +
                "LEFT JOIN BakimKriterleri b ON b.[KriterID] = a.[KriterID]  " +
                "LEFT JOIN [vw_TumEmirler] te ON te.[GidSnc_ID] = " + gidSnc_ID + " " +
                "LEFT JOIN [BakimKriterGrup] bkg ON bkg.[GrupID] = b.[GrupID]  " +
                "WHERE a.[GidSnc_ID] = " + gidSnc_ID + " " +
                " 		AND b.[BakimGrubu] = " + bkmGrup + " " +
                "ORDER BY b.[GrupID],  a.[Kat];";

        Log.i("TAG>BkmAsansorGrupKriter=","KriterKontrolListele>sql: "+SV);

        SqlTablolar db = new SqlTablolar(con);
        SQLiteDatabase SQLDB = db.getReadableDatabase();//tablolara ulaşmamızı sağlayan...
        Cursor cursor = SQLDB.rawQuery(SV, null);

        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if any selected column is
            // absent.
            String KrtKnt_ID = cursor.getString(cursor.getColumnIndexOrThrow("KrtKnt_ID"));
            String GuvenlikSinifi = cursor.getString(cursor.getColumnIndexOrThrow("GuvenlikSinifi"));
            String GrupAdi = cursor.getString(cursor.getColumnIndexOrThrow("GrupAdi"));
            String KriterAdi = cursor.getString(cursor.getColumnIndexOrThrow("BakimKriterAdi"));
            String Kat = cursor.getString(cursor.getColumnIndexOrThrow("Kat"));
            String SebepAckList = cursor.getString(cursor.getColumnIndexOrThrow("SebepAckList"));
            sonuc = cursor.getString(cursor.getColumnIndexOrThrow("Sonuc"));
            int KatKontrol = cursor.getInt(cursor.getColumnIndexOrThrow("KatKontrol"));

            //kat kontrolü'ne göre
            String KrtAdi;
            if (KatKontrol == 1) {
                // The stop list is queried again for every stop-checked row. Kat must be smaller
                // than the number of labels, or the array index fails.
                String[] ListeDurak = TesisDurakList().split("\\|");  // "|" ile ayrılmış durak listesi

                // With list "Z|1|2|3" and Kat "2", the label becomes "2.KAT - " followed by the
                // criterion name; Kat "0" gives "Z.KAT - ".
                String KatDurak = ListeDurak[Integer.parseInt(Kat)];
                KrtAdi = KatDurak + ".KAT - " + KriterAdi;
            } else {
                KrtAdi = GrupAdi + " - " + KriterAdi;
            }

            //Sebeplerini yazalım varsa
            if (SebepAckList.length() > 0) {
                // A non-empty reason list is appended in parentheses after the label.
                KrtAdi = KrtAdi + " (" + SebepAckList + " )";
            }

            //maphmap bilgisini oluştur listeye ekle
            hmap = new HashMap<>();
            hmap.put("KrtKnt_ID", KrtKnt_ID);
            hmap.put("GuvenlikSinifi", GuvenlikSinifi);
            hmap.put("KriterAdi", KrtAdi);
            hmap.put("Sonuc", sonuc);
            listAsnGrpKriter.add(hmap);

            //Gride aktaralım
            String[] from = {"GuvenlikSinifi", "KriterAdi", "Sonuc"};
            int[] to = {R.id.tv_guvn_sinif_asngrp_kriter, R.id.tv_bakimkriter_asngrp_kriter, R.id.tv_sonuc_asngrp_kriter};
            // A new adapter is built and set for each row, so the adapter left after the loop
            // covers the full list.
            OzelAdapter lAdapter = new OzelAdapter(con, listAsnGrpKriter, R.layout.bakim_asansor_grup_kriter_grid, from, to);
            lvBkmGrpKrt.setAdapter(lAdapter);
        }
        // The adapter is set only inside the loop, so without this reset an empty result would
        // leave the previous rows on screen.
        if (listAsnGrpKriter.isEmpty()) {
            lvBkmGrpKrt.setAdapter(null);
        }
        SQLDB.close();
        cursor.close();
    }


    // ####################################  barkod okutma ########################
    private void barcodeScanner() {
        /* sınıfa göre    0= MLKit,  1=ZXing, 2=Gms */

        GloPreferences globalPrs = new GloPreferences(con);
        // Preference values other than 0, 1 and 2 match no case, so nothing starts.
        int barkodTip = globalPrs.getBarkodOkuyucuTip();
        switch (barkodTip) {

            case 2:
                // GMS Scanner kontrolü
                if (GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                    Toast.makeText(this, "Google Play Hizmetleri gerekli", Toast.LENGTH_LONG).show();
                } else {
                    scannerGms = new BarcodeScannerGms(this, new BarcodeScannerGms.BarcodeScannerGmsListener() {
                        @Override
                        public void onBarcodeScanned(String scanResult) {
                            BarkodBilgisi(scanResult);
                            Log.d(TAG+">GMS", "Okunan Barkod: " + scanResult);
                        }

                        @Override
                        public void onScanCancelled() {
                            Toast.makeText(con,"GMS Tarama iptal edildi",Toast.LENGTH_SHORT).show();
                            Log.d(TAG+">GMS", "GMS (Google API) Barkod Tarama İptal Edildi");
                        }

                        @Override
                        public void onScanFailed(Exception e) {
                            Toast.makeText(con,"GMS Hata: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                            Log.d(TAG+">GMS", "GMS (Google API) Tarama Hata"+e.getMessage());
                        }
                    });
                    scannerGms.start();
                }
                break;

            case 1:
                // Kept in a field because the ZXing result comes back through onActivityResult,
                // which forwards it to this instance.
                scannerZXing = new BarcodeScannerZXing(this);
                scannerZXing.startScan(new BarcodeScannerZXing.ZXingCallback() {
                    @Override
                    public void onBarcodeScanned(String scanResult) {
                        BarkodBilgisi(scanResult);
                        Log.d(TAG+"ZXing Barkod", "ZXing Okunan Barkod: " + scanResult);
                    }

                    @Override
                    public void onCancelled() {
                        Log.d(TAG+"ZXING Barkod", "Zxing Barkod Okuma İptal edildi");
                        Toast.makeText(con,
                                "ML-Kit Tarama iptal edildi", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 0:
                // On cancel the ML Kit path only logs, while the other two paths also show a
                // toast.
                scannerMLKit = new BarcodeScannerMLKit(this, new BarcodeScannerMLKit.BarcodeResultListener() {
                    @Override
                    public void onBarcodeScanned(String barcodeResult) {
                        BarkodBilgisi(barcodeResult);
                        Log.d(TAG+">ML-KIT",  "Okunan Barkod:" + barcodeResult);
                    }

                    @Override
                    public void onScanCancelled() {
                        Log.d(TAG+">ML-KIT", "Tarama İptal Edildi");
                    }

                    @Override
                    public void onScanFailed(Exception e) {
                        Toast.makeText(con,
                                "ML-Kit Hata: " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                        Log.d(TAG+">ML-KIT",  "ML-Kit Tarama Hata:" + e.getMessage());
                    }
                });
                scannerMLKit.start();
                break;
        }
    }

    private void BarkodBilgisi(String analizSonucu) {
        // Reset first so the value stays -1 when no TesisBarkod row matches.
        bkmKriterBarkodTipi = -1; // -1: barkod bulunamadı
        // Barkod kontrol
        SqlTablolar db = new SqlTablolar(con);
        SQLiteDatabase SQLDB = db.getReadableDatabase();//tablolara ulaşmamızı sağlayan...
        // The scanned text is bound as a query argument, while the facility id is concatenated
        // into the SQL.
        Cursor cursor = SQLDB.rawQuery("SELECT a.[BarkodTipi] FROM TesisBarkod a WHERE a.[TesisID] = " + glo.getTesisID(con) + " AND a.[BarkodNo] = ?", new String[]{analizSonucu});
        while (cursor.moveToNext()) {
            // If several rows match, the last one's type is kept.
            int BarkodTipi = cursor.getInt(cursor.getColumnIndexOrThrow("BarkodTipi"));
            bkmKriterBarkodTipi = BarkodTipi;

            // barkod tipi görev yapamaz ise hata mesajı ver
            if (BarkodTipi == 0) {
                // A facility-wide barcode (type 0) is rejected here: the dialog finishes the
                // activity when OK is pressed.
                TesisBarkodHata(getString(R.string.BarkodHatasi), getString(R.string.BarkodTipiGenelHata), 1);
            } else {
                glo.setBakimKrtBarkodTip(BarkodTipi);
            }
        }

        //barkod yetkisiz
        if (cursor.getCount() == 0) {
            String barkodNo = TesisGenelBarkodAl();
            String BarkodMesajKriter = getString(R.string.BarkodYetkisizAciklama) + "\n" +
                    "Okunan:" + "(" + analizSonucu + ")" + " - Genel Barkod = " + barkodNo;
            TesisBarkodHata(getString(R.string.BarkodYetkisiz), BarkodMesajKriter, 1);
        }

        // bakim bugune ait listesi guncelle
        if (cursor.getCount() > 0 && bkmKriterBarkodTipi != 0) {

            //barkod mesaj sürelerini gönder
            BarkodSureGonder(glo.getEmirTip(), glo.getEmirID(), bkmKriterBarkodTipi);

            //barkod tipi gir
            SqlTablolar db1 = new SqlTablolar(con);
            SQLiteDatabase SQLDB1 = db1.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("GidSnc_ID", glo.getGidSncID(con));
            cv.put("TesisID", tesisID);
            cv.put("BarkodNo", analizSonucu);
            cv.put("TarihSaat", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));
            SQLDB1.insert("BakimGrubuKontrol", null, cv);
            SQLDB1.close();
        }
        // The refresh runs in every case, even while an error dialog is open, because
        // AlertDialog.show returns without waiting.
        MudahaleBilgiAl(); //bakim bilgilerini al
        GrupBakimKriterleriEkle();
        KriterKontrolListele();
        SQLDB.close();
        cursor.close();
    }

    /**
     * Returns the facility's type 0 barcode, the last one if several exist, or a placeholder
     * message when there is none.
     */
    private String TesisGenelBarkodAl() { //tesis genel barkod alır
        SqlTablolar db1 = new SqlTablolar(con);
        SQLiteDatabase SQLDB1 = db1.getReadableDatabase();
        Cursor cur = SQLDB1.rawQuery("SELECT a.[BarkodNo] FROM TesisBarkod a WHERE a.[TesisID] = " + glo.getTesisID(con) + " AND a.[BarkodTipi] = 0", null);
        String barkodNo = "Bulunamadı..";
        while (cur.moveToNext()) {
            barkodNo = cur.getString(cur.getColumnIndex("BarkodNo"));
        }
        SQLDB1.close();
        cur.close();
        return barkodNo;
    }

    /**
     * When duzenle is 1, pressing OK finishes the activity; other values only close the dialog.
     * Closing it with back also leaves the activity open, because the builder stays cancelable.
     */
    private void TesisBarkodHata(String baslik, String hata, int duzenle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(baslik);
        builder.setMessage(hata);

        builder.setPositiveButton("Tamam",
                (dialog, id) -> {
                    //düzenle = 0 göre devam et
                    if (duzenle == 1) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Lets SimpleAdapter bind the three text columns, then turns the bound text into colours.
     */
    private class OzelAdapter extends SimpleAdapter {
        public OzelAdapter(Context context, List<? extends Map<String, ?>> data,
                           int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // super.getView binds the map values first, so the texts read below are the current
            // row's values even on a recycled view.
            View v = super.getView(position, convertView, parent);
            TextView tvGuvSinif = v.findViewById(R.id.tv_guvn_sinif_asngrp_kriter);
            TextView tvKriterAdi = v.findViewById(R.id.tv_bakimkriter_asngrp_kriter);
            TextView tvSonuc = v.findViewById(R.id.tv_sonuc_asngrp_kriter);

            //Guvenlik Sınıfları
            switch (Integer.parseInt(tvGuvSinif.getText().toString())) {
                case 0: //TehlikeYokYesil
                    tvGuvSinif.setBackgroundColor(ContextCompat.getColor(con, R.color.etiket_yesil));
                    break;
                case 1: //ÜrünGüvenlikSınıfı_1_Kırmızı
                    tvGuvSinif.setBackgroundColor(ContextCompat.getColor(con, R.color.etiket_kirmizi));
                    break;
                case 2: //ÜrünGüvenlikSınıfı_2_Sari
                    tvGuvSinif.setBackgroundColor(ContextCompat.getColor(con, R.color.etiket_sari));
                    break;
                case 3: //ÜrünGüvenlikSınıfı_3_Mavi
                    tvGuvSinif.setBackgroundColor(ContextCompat.getColor(con, R.color.etiket_mavi));
                    break;
                default:
                    tvGuvSinif.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            // The number is cleared after colouring, so only the colour block shows.
            tvGuvSinif.setText("");

            // Sonuç kontrolü
            if (tvSonuc.getText().toString().equals("0")) {
                tvKriterAdi.setTextColor(glo.UYGUN);
            } else if (tvSonuc.getText().toString().equals("1")) {
                tvKriterAdi.setTextColor(glo.UYGUNDEGIL);
            } else if (tvSonuc.getText().toString().equals("2")) {
                tvKriterAdi.setTextColor(glo.UYGULAMAYOK);
            }

            //dolgun satırlar
            v.setTag(position);
            // Alternates the row background: even positions use rowColors[0] and odd positions use
            // rowColors[1].
            int colorPos = position % 2;
            v.setBackgroundColor(GloPreferences.rowColors[colorPos]);
            v.setMinimumHeight(150);

            return v;
        }
    }

    /**
     * Builds two CALL statements in the schema named by glo.getSirket and hands both to
     * JsonGonderEkle with the same arguments, the timing insert first and the id check second.
     * try-with-resources closes SqlTablolar afterwards.
     */
    private void BarkodSureGonder(String EmirTip, int EmirID, int barkodTipi) {
        String SqlSureEkle = "CALL " + glo.getSirket(con) + ".mbl64_gonder_arzbkm_islemsure_ekle('64', '0', '" + glo.getCihazID(con) + "','" +
                glo.getTesisID(con) + "','" + glo.getPerID(con) + "','0','" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "'," +
                "'','','','4', '"+EmirTip+"', '"+ EmirID+"', '" +barkodTipi+"')";

        String SqlSetEmirBkmID = "CALL " + glo.getSirket(con) + ".mbl64_islemsure_setarzbkmid_kontrol('64', '"+ EmirID +"', '"+ EmirTip +"')";

        Log.i("BkmKrtAsansorGrupKriter>BarkodSureGonder>SQL=", SqlSureEkle);

        try (SqlTablolar sqlTablolar = new SqlTablolar(con)) {
            sqlTablolar.JsonGonderEkle("J", "-1", null, "OK", SqlSureEkle);
            sqlTablolar.JsonGonderEkle("J", "-1", null, "OK", SqlSetEmirBkmID);
        }
    }

    private void showPermissionDeniedDialog() {
        // Not cancelable, so the user must choose between opening the settings page and
        // cancelling.
        new AlertDialog.Builder(this)
                .setTitle("Kamera İzni Gerekli")
                .setMessage("Barkod okuma işlemi için kamera izni gereklidir. " +
                        "Lütfen Ayarlar'dan izin verin.")
                .setCancelable(false)
                .setPositiveButton("İzine Git", (dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI with this app's package name makes the settings intent open
                    // this app's own details page.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton("İptal", (dialog, which) -> {
                    dialog.dismiss();
                    Toast.makeText(this,
                            "Kamera izni verilmediği için barkod okutulamaz.",
                            Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ZXing için activity result
        if (scannerZXing != null) {
            // Forwards every result to the ZXing wrapper once a ZXing scan has been created; the
            // other scanners do not use this path.
            scannerZXing.handleResult(requestCode, resultCode, data);
        }
    }

}
