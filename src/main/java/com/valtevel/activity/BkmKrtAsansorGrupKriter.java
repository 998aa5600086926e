/*
 * Shows the maintenance criteria of one elevator check group for the current work order and lets
 * the user open each one. On start it reads the order's month, year and floor count, picks the
 * group filter from the barcode type, copies the due criteria and this month's technical problems
 * into BakimKriterKontrol, and then draws one clickable row per stored record. A barcode scan,
 * started from onCreate or the button, is matched against TesisBarkod to set the barcode type,
 * queues two work-time procedure calls, logs the scan and reloads the list. Fields such as
 * floorCount, month, year, groupFilter and color are shared between these steps, so their call
 * order matters.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.DateUtil;
import com.valtevel.clss.MessageUtil;
import com.valtevel.scan.BarcodeScanner;
import com.valtevel.scan.ScanResult;
import com.valtevel.session.AppSession;

public class BkmKrtAsansorGrupKriter extends Activity {
	Context context = this;
	ProgressDialog pd;
	DatabaseHelper dbHelper = new DatabaseHelper(this);
	/**
	 * barcodeType selects the group: 1, 2 and 3 map to the filters 'Ü', 'K' and 'M' in
	 * refreshGroupFilter, 0 means no group has been chosen yet, and -1 is set while a scan is
	 * being matched. floorCount is written by both loadFacilityInfo and getStopList. color carries
	 * over from one result row to the next in loadCriteria.
	 */
	int facilityID, barcodeType = 0, month, year, floorCount = 0, color = AppSession.colorNotChecked;
	/**
	 * Read once in onCreate and spliced into every criteria query as the order key.
	 */
	int gidSncID;
	/**
	 * groupFilter holds an already quoted SQL literal such as 'M' and is concatenated directly
	 * into the queries.
	 */
	String lastResult = "--", groupFilter, emt = "--", imeiNo;
	
	Button barcodeButton;
	TextView baslik, bakimKriterText;
	TableLayout tbLayout;
	
	/**
	 * Each criterion row opens BkmKrtIslem with that row's BakimKriterKontrol id (KrtKnt_ID,
	 * passed in as id) under the key tsrID. It then finishes this activity, so returning from the
	 * detail screen does not come back to this instance.
	 */
	View.OnClickListener createClickListener(final TextView stv, final int id) {
        return new View.OnClickListener() {
            public void onClick(View v) {
            	final Intent arzaDetay = new Intent(context, BkmKrtIslem.class);
    			Bundle b = new Bundle();
				b.putInt("tsrID", id);
				arzaDetay.putExtras(b);
				startActivity(arzaDetay);
				finish();
            }
        };
    }
	
	/**
	 * Returns the '|'-separated stop labels used to name floors, reading DurakList and Durak from
	 * vw_Tesis for the current facility. If several rows match, the last one wins.
	 */
	private String getStopList() {
		SQLiteDatabase sntDb = new DatabaseHelper(context).getReadableDatabase();  
		String stopList = "";
		Cursor cur = sntDb.rawQuery("SELECT DurakList, Durak FROM vw_Tesis WHERE TesisID = " + facilityID, null);
    	while (cur.moveToNext()) {
    		stopList = cur.getString(cur.getColumnIndex("DurakList"));
    		// floorCount is also written in loadFacilityInfo. The per-floor insert loop in loadCriteria uses
    		// whatever value it holds when that method runs.
    		floorCount = cur.getInt(cur.getColumnIndex("Durak"));
	    }
    	cur.close();
		sntDb.close();
    	
    	// With no stored list, labels are generated so there is one per Kat value that
    	// loadCriteria writes. For example, floorCount 4 gives "Z|1|2|3" for Kat 0 to 3. A
    	// floorCount of 0 or 1 gives just "Z".
    	if (stopList == null || stopList.contentEquals("")) {
    		stopList = "Z";
    		for (int iCnt=1;iCnt<floorCount;iCnt++){
    			stopList = stopList + "|" + String.valueOf(iCnt);
    		}
    		return stopList;
    	} else {
	    	return stopList;
    	}
	}
	
	@Override
	protected void onStart() {
		// When the IMEI differs from the all-zeros literal and a group is already chosen,
		// loadFacilityInfo must run first. loadCriteria needs month, year and floorCount before it
		// copies criteria, and loadCriteriaRows needs the groupFilter that refreshGroupFilter
		// sets.
		if (!imeiNo.contentEquals("000000000000000") && barcodeType > 0) {
			loadFacilityInfo();
			refreshGroupFilter();
			// Sonra kriterler listesini yenileyelim.
			loadCriteriaRows();
		}
		// When the IMEI equals the all-zeros literal, no scan is needed: the group is forced to
		// type 3 ('M') and the same load sequence runs.
		if (imeiNo.contentEquals("000000000000000")) {
			barcodeType = 3;
			loadFacilityInfo();
			refreshGroupFilter();
			loadCriteriaRows();
		}
		super.onStart();
	}
	
	/**
	 * Copies the criteria to check this month into BakimKriterKontrol, so loadCriteriaRows can
	 * list them. bakimGrubu must already be a quoted SQL literal such as 'M', as
	 * refreshGroupFilter produces, because it is spliced in unchanged.
	 */
	private void loadCriteria(String bakimGrubu) {
		dbHelper = new DatabaseHelper(context);
		ContentValues values = new ContentValues();
		// The first UNION branch takes the periodic criteria for the order's elevator type in the
		// requested group, with placeholder results: Sonuc 0, Diger '--' and TsrID -1. The second
		// branch takes this month's TeknikSorunlar rows with their recorded results.
		String bmKntSrc = " SELECT * ";
		bmKntSrc = bmKntSrc + " FROM  ";
		bmKntSrc = bmKntSrc + " ( ";
		// FIRST CASE
		bmKntSrc = bmKntSrc + " 	SELECT '1' AS AA, bk.[KriterID] AS KriterID, te.[Ay] AS BakimAy, te.[Yil] AS BakimYil, bk.[GrupID] AS GrupID, ";
		bmKntSrc = bmKntSrc + " 		   bkg.[GrupAdi] AS GrupAdi,  bk.[BakimGrubu] AS BakimGrubu, ";
		bmKntSrc = bmKntSrc + " 		   '0' AS Sonuc, \t  '--' AS Diger, '' AS SebepIdList, '' AS SebepAckList, '-1' AS TsrID, '0' AS ArzBkmID, '0' AS IlkArzBkmID, '' AS Kat, ";
		bmKntSrc = bmKntSrc + " 		   bk.[KriterAdi] AS BakimKriterAdi, ";
		bmKntSrc = bmKntSrc + " 		   bkg.SiraNo AS GrupSiraNo, bk.SiraNo AS KriterSiraNo, bkg.[KatKontrol] AS KatKontrol ";
		bmKntSrc = bmKntSrc + " 	FROM BakimKriterleri bk ";
		bmKntSrc = bmKntSrc + " 	INNER JOIN BakimKriterAsansorTip at ON at.[KriterID] = bk.[KriterID] ";
		bmKntSrc = bmKntSrc + " 	LEFT JOIN BakimKriterGrup bkg ON bkg.[GrupID] = bk.[GrupID] ";
		bmKntSrc = bmKntSrc + " 	LEFT JOIN [vw_TumEmirler] te ON te.[GidSnc_ID] = " + gidSncID;
		bmKntSrc = bmKntSrc + " 	WHERE at.AsansorTipi = te.[TipID]   \t  ";
		bmKntSrc = bmKntSrc + " 	  AND bk.[BakimGrubu] = " + bakimGrubu;
		// A criterion is due only when the order's month is a multiple of its period Ay. With
		// order month 6, a criterion with Ay 3 passes (6 % 3 = 0) and one with Ay 4 does not (6 %
		// 4 = 2).
		bmKntSrc = bmKntSrc + "		  AND te.[Ay] % bk.[Ay] = 0         ";
		// Teknik Sorunlarda eklenmiş olmamalı! Teknik sorunlarda varsa çıkart!
		bmKntSrc = bmKntSrc + " 	  AND bk.[KriterID] NOT IN ( SELECT a.[KriterID] ";
		bmKntSrc = bmKntSrc + " 									 FROM TeknikSorunlar a ";
		bmKntSrc = bmKntSrc + " 									 WHERE a.TesisID = " + facilityID;
		bmKntSrc = bmKntSrc + "   	  								   	   AND a.Yil = " + year;
		bmKntSrc = bmKntSrc + "   								    	   AND a.Ay = " + month;
		bmKntSrc = bmKntSrc + "							   )   ";
		// BakimKriterKontrol tablosunda kat 0 için zaten olan kriterleri çıkart.
		bmKntSrc = bmKntSrc + " 	  AND bk.[KriterID] NOT IN (SELECT KriterID ";
		bmKntSrc = bmKntSrc + " 		      	    	    	    FROM [BakimKriterKontrol] ";
		bmKntSrc = bmKntSrc + " 						    	    WHERE TesisID = " + facilityID;
		bmKntSrc = bmKntSrc + " 						  	  		  AND Yil = " + year;
		bmKntSrc = bmKntSrc + " 						  	  		  AND Ay = " + month;
		// Every copied criterion gets at least a Kat 0 row unless floorCount is 0. This check
		// therefore stops a later run of loadCriteria from inserting the same criterion twice.
		bmKntSrc = bmKntSrc + " 						  	  		  AND Kat = 0";
		bmKntSrc = bmKntSrc + "							)";
		bmKntSrc = bmKntSrc + "  ";
		// SECOND CASE
		bmKntSrc = bmKntSrc + " UNION ALL ";
		bmKntSrc = bmKntSrc + " 	SELECT '2' AS AA, ts.[KriterID] AS KriterID, te.[Ay] AS BakimAy, te.[Yil] AS BakimYil, bk.[GrupID] AS GrupID, ";
		bmKntSrc = bmKntSrc + " 		   bkg.[GrupAdi] AS GrupAdi,  ";
		bmKntSrc = bmKntSrc + " 	       bk.[BakimGrubu] AS BakimGrubu, ts.[Sonuc] AS Sonuc,  ts.[Diger] AS Diger, ts.[SebepIdList] AS SebepIdList,  ts.[SebepAckList] AS SebepAckList, ts.[tsrID] AS TsrID, ";
		bmKntSrc = bmKntSrc + " 	       ts.[Arzbkmid] AS ArzBkmID ,ts.[IlkArzBkmID] AS IlkArzBkmID, ";
		bmKntSrc = bmKntSrc + " 	  	   ts.[Kat] AS Kat, bk.[KriterAdi] AS BakimKriterAdi, bkg.SiraNo AS GrupSiraNo, bk.SiraNo AS KriterSiraNo, bkg.[KatKontrol] AS KatKontrol ";
		bmKntSrc = bmKntSrc + " 	FROM TeknikSorunlar ts   ";
		bmKntSrc = bmKntSrc + " 	LEFT JOIN BakimKriterleri bk ON bk.[KriterID] = ts.KriterID   ";
		bmKntSrc = bmKntSrc + " 	LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID]  ";
		bmKntSrc = bmKntSrc + " 	LEFT JOIN [vw_TumEmirler] te ON te.[GidSnc_ID] = " + gidSncID;
		// This branch has no BakimGrubu condition, so matching technical problems are copied
		// whichever group literal is passed in.
		bmKntSrc = bmKntSrc + " 	WHERE ts.TesisID = " + facilityID;
		bmKntSrc = bmKntSrc + "   	  AND ts.[Ay] = " + month;
		bmKntSrc = bmKntSrc + "   	  AND ts.[Yil] = " + year;
		// Daha önce okutulmamış olan arzalara gitmeli.
		bmKntSrc = bmKntSrc + "   	  AND ts.[tsrID] NOT IN ( SELECT TsrID ";
		bmKntSrc = bmKntSrc + " 								  FROM [BakimKriterKontrol] ";
		bmKntSrc = bmKntSrc + " 								  WHERE TesisID = " + facilityID;
		bmKntSrc = bmKntSrc + "   	  							  	    AND Yil = " + year;
		bmKntSrc = bmKntSrc + "   	  							  	    AND Ay = " + month;
		// A problem whose tsrID already appears in BakimKriterKontrol for this facility and month
		// is skipped, so each problem is copied once.
		bmKntSrc = bmKntSrc + "								) ) ";
		// Okutulacaklar Bakım Grubuna Göre Sıralanmalı.
		bmKntSrc = bmKntSrc + " ORDER BY GrupSiraNo, KriterSiraNo; ";
		
		Log.v("BkmKrtAsansorGrupKriter>BakimKriterleriEkle", bmKntSrc);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor tNode = db.rawQuery(bmKntSrc, null);
		
		while (tNode.moveToNext() == true) {
			int tsrID = tNode.getInt(tNode.getColumnIndex("TsrID"));
			int kriterID = tNode.getInt(tNode.getColumnIndex("KriterID"));
			int ay = tNode.getInt(tNode.getColumnIndex("BakimAy"));
			int yil = tNode.getInt(tNode.getColumnIndex("BakimYil"));
			int sonuc = tNode.getInt(tNode.getColumnIndex("Sonuc"));
			String diger = tNode.getString(tNode.getColumnIndex("Diger"));
			int ilkArzaBakmID = tNode.getInt(tNode.getColumnIndex("IlkArzBkmID"));
			String sebepAciklamaList = tNode.getString(tNode.getColumnIndex("SebepAckList"));
			String sebepIdList = tNode.getString(tNode.getColumnIndex("SebepIdList"));
			String kat = tNode.getString(tNode.getColumnIndex("Kat"));
			int katKontrol = tNode.getInt(tNode.getColumnIndex("KatKontrol"));
			// Result codes map to colours: 0 is not checked, 1 is ok and 2 is fault. Any other
			// value keeps the colour of the previous row, because color is a field and not reset
			// per row.
			switch (sonuc){
		    	case 0:
		    		color = AppSession.colorNotChecked;
		    		break;
		    	case 1:
		    		color = AppSession.colorOk;
		    		break;
		    	case 2:
		    		color = AppSession.colorFault;
		    		break;
	    	}
			// A writable connection is opened for each result row and closed after that row's
			// inserts.
			SQLiteDatabase tNodeIns = dbHelper.getWritableDatabase();
			// For a group with KatKontrol 1, each criterion gets one row per floor: floorCount 3
			// writes Kat 0, 1 and 2, and floorCount 0 writes none. Other criteria get a single Kat
			// 0 row. Kat is later used as an index into getStopList's labels.
			if (katKontrol == 1) {
				for (int iCnt=0;iCnt<=floorCount-1;iCnt++) {
					ContentValues tNodeInsert = new ContentValues();							
	       			tNodeInsert.put("TesisID", AppSession.getFacilityId(context));
	       			tNodeInsert.put("GidSnc_ID", AppSession.getGidSncId(context));
	       			tNodeInsert.put("TsrId", tsrID);
	       			tNodeInsert.put("KriterID", kriterID);				       			
	       			tNodeInsert.put("Ay", ay);
	       			tNodeInsert.put("Yil", yil);
	       			tNodeInsert.put("Kat", iCnt);
	       			tNodeInsert.put("Sonuc", sonuc);
	    			tNodeInsert.put("Diger", diger);
	       			tNodeInsert.put("IlkArzBkmID", ilkArzaBakmID);
	       			tNodeInsert.put("Sure", "");
	       			tNodeInsert.put("Renk", color);
	    			tNodeInsert.put("SebepAckList", sebepAciklamaList);
	    			tNodeInsert.put("SebepIdList", sebepIdList);
	       			tNodeIns.insert("BakimKriterKontrol", null, tNodeInsert);
				}
			} else {
				ContentValues tNodeInsert = new ContentValues();							
       			tNodeInsert.put("TesisID", AppSession.getFacilityId(context));
       			tNodeInsert.put("GidSnc_ID", AppSession.getGidSncId(context));
       			tNodeInsert.put("TsrId", tsrID);
       			tNodeInsert.put("KriterID", kriterID);				       			
       			tNodeInsert.put("Ay", ay);
       			tNodeInsert.put("Yil", yil);
       			tNodeInsert.put("Kat", 0);
       			tNodeInsert.put("Sonuc", sonuc);
    			tNodeInsert.put("Diger", diger);
       			tNodeInsert.put("IlkArzBkmID", ilkArzaBakmID);
       			tNodeInsert.put("Sure", "");
       			tNodeInsert.put("Renk", color);
    			tNodeInsert.put("SebepAckList", sebepAciklamaList);
    			tNodeInsert.put("SebepIdList", sebepIdList);
       			tNodeIns.insert("BakimKriterKontrol", null, tNodeInsert);
			}
			tNodeIns.close();
		}
		tNode.close();
		db.close();
	}
	
	/**
	 * Rebuilds the table from this order's BakimKriterKontrol rows whose criterion belongs to
	 * groupFilter, ordered by group id and then floor. groupFilter must be set first, since it is
	 * spliced in as it stands.
	 */
	private void loadCriteriaRows() {
		tbLayout.removeAllViews();
		int cellColor = AppSession.colorNotChecked;
		String bmKntRglstPzs = " SELECT a.*, b.[GrupID], bkg.[GrupAdi], b.[KriterAdi] AS BakimKriterAdi, bkg.[KatKontrol] FROM BakimKriterKontrol a ";
		bmKntRglstPzs = bmKntRglstPzs + " LEFT JOIN BakimKriterleri b ON b.[KriterID] = a.[KriterID] ";
		bmKntRglstPzs = bmKntRglstPzs + " LEFT JOIN [vw_TumEmirler] te ON te.[GidSnc_ID] = " + gidSncID;
		bmKntRglstPzs = bmKntRglstPzs + " LEFT JOIN [BakimKriterGrup] bkg ON bkg.[GrupID] = b.[GrupID]  ";
		bmKntRglstPzs = bmKntRglstPzs + " WHERE a.[GidSnc_ID] = " + gidSncID;
		// Select Group depends on bGrubu
		bmKntRglstPzs = bmKntRglstPzs + " 		AND b.[BakimGrubu] = " + groupFilter;
		bmKntRglstPzs = bmKntRglstPzs + " ";
		bmKntRglstPzs = bmKntRglstPzs + " ORDER BY b.[GrupID], ";
		bmKntRglstPzs = bmKntRglstPzs + "  a.[Kat];";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor tNode2 = db.rawQuery(bmKntRglstPzs, null);
		
		while (tNode2.moveToNext() == true) {
			int arzaID = tNode2.getInt(tNode2.getColumnIndex("KrtKnt_ID"));
			String grupKodu = tNode2.getString(tNode2.getColumnIndex("GrupID"));
			String grupAdi = tNode2.getString(tNode2.getColumnIndex("GrupAdi"));
			String kriterAdi = tNode2.getString(tNode2.getColumnIndex("BakimKriterAdi"));
			int kriterID = tNode2.getInt(tNode2.getColumnIndex("KriterID"));
		    int kat = tNode2.getInt(tNode2.getColumnIndex("Kat"));
			lastResult = tNode2.getString(tNode2.getColumnIndex("Sonuc"));
			int katKontrol = tNode2.getInt(tNode2.getColumnIndex("KatKontrol"));
			String stListe = "";
			// For floor-checked groups, the label starts with the stop label at index Kat. With
			// stop list "Z|1|2" and Kat 1, the text begins "1.KAT - ". Kat must be below the
			// number of labels, or the array lookup throws. getStopList runs one query per such
			// row and also resets floorCount.
			if (katKontrol == 1) {
				String[] stopArray = getStopList().split("\\|");
			    stListe = "" + stopArray[kat] + ".KAT - ";
			} else {
				stListe = grupAdi + " - ";
			}
			stListe = stListe + kriterAdi;
			// cellColor is declared outside the loop. A Sonuc other than 0, 1, 2 or "--" therefore
			// keeps the previous row's colour, and on the first row it gets the not-checked
			// colour.
			if (lastResult.contentEquals("0") || lastResult.contentEquals("--")) {
				cellColor = AppSession.colorNotChecked;
			}	
			if (lastResult.contentEquals("1")) {
				cellColor = AppSession.colorOk;
			}
			if (lastResult.contentEquals("2")) {
				cellColor = AppSession.colorFault;
			}
			TableRow row = new TableRow(this);
			row.setId(100);
			row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			// Create left TextView
			TextView stv1 = new TextView(this);
			// The TextView gets its text, colour and click handler in addCriterionRow before the
			// row is added to the table at full width.
			addCriterionRow(row, stv1, stListe, cellColor, Gravity.LEFT, kriterID, grupKodu, grupAdi, arzaID, String.valueOf(kat));
			tbLayout.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
		
		tNode2.close();
		db.close();
	}

	/**
	 * Styles the TextView with the given text, colour and alignment, adds it to the row, and wires
	 * a click that opens the detail screen for arzaID.
	 */
	public void addCriterionRow(TableRow row, TextView stv, String criterionText, int cellColor, int align, int kriterID, String grupKodu, String grupAdi, int arzaID, String kategori) {
		stv.setText(criterionText);
		stv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		stv.setPadding(5, 15, 0, 5);
		stv.setTextSize(18);
		stv.setGravity(align);
		stv.setTextColor(cellColor);
		row.setPadding(0, 1, 0, 1);
		row.addView(stv);
		stv.setOnClickListener(createClickListener(stv, arzaID));				
	}
	
	/**
	 * Maps barcodeType 1, 2 and 3 to the quoted group literals 'Ü', 'K' and 'M' and the matching
	 * title, then copies that group's due criteria. Any other type leaves groupFilter and the
	 * title unchanged before loadCriteria runs. month, year and floorCount should already be
	 * loaded.
	 */
	private void refreshGroupFilter() {
		switch(barcodeType) {
			case 1:
				groupFilter = "'Ü'";
				baslik.setText(getString(R.string.BkmGrupU));
				break;
			case 2:
				groupFilter = "'K'";
				baslik.setText(getString(R.string.BkmGrupK));
				break;
			case 3:
				groupFilter = "'M'";
				baslik.setText(getString(R.string.BkmGrupM));
				break;
		}
		loadCriteria(groupFilter);
	}
	
	/**
	 * Starts the scan screen; its outcome returns through onActivityResult.
	 */
	final void openScanner()  {
		BarcodeScanner.initiateScan(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  { 
		setContentView(R.layout.bkm_krt_asansor_grup_kriter);
		// Installs the crash handler as the default for uncaught exceptions on every thread of the
		// process.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.context, BkmKrtAsansorGrupKriter.class.getName()));
		// Session values are read once here; onStart and the queries rely on them.
		barcodeType = AppSession.getBarcodeType();
		gidSncID = AppSession.getGidSncId(context);
		imeiNo = AppSession.getImei(context);
		facilityID = AppSession.getFacilityId(context);

		baslik = findViewById(R.id.asngrp_tv_baslik);
		bakimKriterText = findViewById(R.id.asngrp_tv_bakimkriter);
		barcodeButton = findViewById(R.id.asngrp_bt_barkodoku);
		tbLayout = findViewById(R.id.asngrp_tbly_tblayout);
		// Barkodtipi secilmemis
		if (!imeiNo.contentEquals("000000000000000")) {
			// With no group chosen, the facility's barcodes are checked first. A null message
			// means the scanner opens at once; otherwise an error dialog with case 1 is shown.
			if (barcodeType == 0) {
				// Önce barkod sorasını bekle sonra gruba giriş yapalım
				AppDataManager adm = new AppDataManager(this.context);
				String returnMessage = adm.checkFacilityBarcodes(String.valueOf(facilityID));
				if (returnMessage == null) {
					openScanner();
				} else {
					showBarcodeError("Tesis Barkod Hatasi", returnMessage, 1);
				}
			}
		}
		barcodeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openScanner();
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Shows an error with two buttons. The positive button displays the facility's general barcode
	 * (BarkodTipi 0) so the user knows what to scan. The negative button leaves the screen for
	 * error cases 1 and 2.
	 */
	private void showBarcodeError(final String messageTitle, String returnMessage, final int barkodErrorCase) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// alert dialog başlığı ve mesajını tanımlama işlemleri
		alertDialogBuilder.setTitle(messageTitle);
		alertDialogBuilder.setMessage(returnMessage);
		alertDialogBuilder.setPositiveButton("Barkodları Al" ,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String barkodlar = findGeneralBarcode();
				showMessage(getString(R.string.BarkodOkuma), getString(R.string.GenelBarkodOkunmali) + "\n" + barkodlar, 1);
			}
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.Hayir),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(dialog.BUTTON_NEGATIVE) {
					case AlertDialog.BUTTON_NEGATIVE:
						switch(barkodErrorCase) {
							case 1:
								onBackPressed();
								break;
							case 2:
								onBackPressed();
								break;
						}
						break;
				}			
			}
	    });
		
		// alert dialog üretme ve gösterme
		alertDialogBuilder.show();
	}
	
	/**
	 * Returns the first type-0 TesisBarkod number for the session's facility, or the text "
	 * Bulunamadı." when none exists. The cursor and database are closed on both paths.
	 */
	private String findGeneralBarcode() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor tNode = db.rawQuery("SELECT a.[BarkodNo] FROM TesisBarkod a WHERE a.[TesisID] = "+ AppSession.getFacilityId(context) + " AND a.[BarkodTipi] = 0", null);
		if (tNode.moveToNext()) {
			String barkodNo = tNode.getString(tNode.getColumnIndex("BarkodNo"));
			tNode.close();
			db.close();
			return barkodNo;
		} else {
			db.close();
			tNode.close();
			return " Bulunamadı.";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the scanner's request code is handled, and a cancelled scan does nothing.
		switch (requestCode) {
			case 195543262:
				if(resultCode != Activity.RESULT_CANCELED)
				{
					ScanResult scanResult = BarcodeScanner.parseActivityResult(requestCode, resultCode, intent);
				    String barcodeRead = scanResult.getContents();
					if (scanResult != null) {
						// barcodeType is reset to -1 so an unknown barcode leaves no group
						// selected. If several TesisBarkod rows match, the last row's type wins.
						barcodeType = -1;
						// handle scan result 
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						Cursor tNode = db.rawQuery("SELECT a.[BarkodTipi] FROM TesisBarkod a WHERE a.[TesisID] = "+ AppSession.getFacilityId(context) + " AND a.[BarkodNo] = ?", new String[] { String.valueOf(barcodeRead) });			
						while (tNode.moveToNext() == true) {
							barcodeType = tNode.getInt(tNode.getColumnIndex("BarkodTipi"));
							switch (barcodeType) {
								// Type 0 is the general barcode and is refused with a message. Any
								// other type becomes the session's barcode type.
								case 0:
									showMessage(getString(R.string.BarkodHatasi), getString(R.string.BarkodTipiGenelHata), 1);
									break;
									
								default:
									AppSession.setBarcodeType(barcodeType);
									break;
							}
						}
						// With no match, the read value and the facility's general barcode are
						// shown together.
						if (tNode.getCount() == 0) {
							String genelBarkod = findGeneralBarcode();
							showMessage(getString(R.string.BarkodYetkisiz), getString(R.string.BarkodYetkisizAciklama) + "\nOkunan:(" + barcodeRead + ")" + " - Genel Barkod = " + genelBarkod, 1);
						}
						if (tNode.getCount() > 0) {
							// A matched group barcode queues the work-time calls, then logs the
							// barcode and the current time into BakimGrubuKontrol.
							if (barcodeType != 0) {
								sendWorkTime(AppSession.getEmirTip(), AppSession.getEmirId(), barcodeType);
								
								// Insert to barkod control table
								SQLiteDatabase tNodeIns = new DatabaseHelper(context).getWritableDatabase();
								ContentValues tNodeInsert = new ContentValues();							
				       			tNodeInsert.put("GidSnc_ID", AppSession.getGidSncId(context));
				       			tNodeInsert.put("TesisID", facilityID);
				       			tNodeInsert.put("BarkodNo", barcodeRead);
				       			tNodeInsert.put("TarihSaat", DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
				       			tNodeIns.insert("BakimGrubuKontrol", null, tNodeInsert);
				       			tNodeIns.close();
							}
						}
						// The list is reloaded after every handled scan, including refused or
						// unknown ones. For types -1 and 0, refreshGroupFilter matches no case and
						// keeps the earlier group.
						refreshGroupFilter();
						loadCriteriaRows();
						db.close();
						tNode.close();						
					}
				}				
				break;
			}
	}
	
	/**
	 * Builds two stored procedure CALL statements under the session's schema and hands each to
	 * dbHelper.addSyncRecord; nothing is executed here. The first passes the IMEI, facility, user,
	 * time, order values and barcode type, all as quoted strings. The second passes the same order
	 * values to the id-check procedure. At the call site, arzaBkmIDs is the order type and
	 * iBarkodAsansorID is the order id.
	 */
	private void sendWorkTime(String arzaBkmIDs, int iBarkodAsansorID, int barcodeType) {
		String sql = "CALL " + AppSession.getDbSchema(context) + ".mbl64_gonder_arzbkm_islemsure_ekle('64', '0', '"  + AppSession.getImei(context) + "','" + AppSession.getFacilityId(context) + "','" + AppSession.getUserId(context)+ "','0','" + DateUtil.formatNow("yyyy-MM-dd HH:mm:ss") + "','','','','4', '" + arzaBkmIDs + "', '" + iBarkodAsansorID + "', '" + barcodeType + "')";
		String sql2 = "CALL " + AppSession.getDbSchema(context) + ".mbl64_islemsure_setarzbkmid_kontrol('64', '" + iBarkodAsansorID + "', '" +  arzaBkmIDs + "')";
		Log.w("BkmKrtAsansorGrupKriter>BarkodSureGonder>SQL=", sql);
		dbHelper.addSyncRecord("J", "-1", null, "OK", AppSession.getImei(context), sql);
		dbHelper.addSyncRecord("J", "-1", null, "OK", AppSession.getImei(context), sql2);
	}
	
	/**
	 * Returns true only when an active network exists and reports both available and connected.
	 * Otherwise it shows the no-internet message and returns false.
	 */
	final boolean checkNetwork() {
		boolean state = true;
		ConnectivityManager check = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (check.getActiveNetworkInfo() != null && check.getActiveNetworkInfo().isAvailable() && check.getActiveNetworkInfo().isConnected()) {
			state = true;
		} else {
			MessageUtil.show(getString(R.string.InternetYokUyari), this);
			state = false;
		}
		return state;
	}
	
	/**
	 * Shows a one-button message. With case 2, pressing the button leaves the screen; with case 1,
	 * it only closes the dialog.
	 */
	private void showMessage(String messageTitle, String returnMessage, final int barkodErrorCase) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// alert dialog başlığı ve mesajını tanımlama işlemleri
			alertDialogBuilder.setTitle(messageTitle);
			alertDialogBuilder.setMessage(returnMessage);
			alertDialogBuilder.setPositiveButton("Tamam" ,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					switch(dialog.BUTTON_POSITIVE) {
						case AlertDialog.BUTTON_POSITIVE:
							switch(barkodErrorCase) {
								case 1:
									break;
								case 2:
									onBackPressed();
									break;
							}
							break;
					}
				}
			});
			
			// alert dialog üretme ve gösterme
			alertDialogBuilder.show();
	}
	
	/**
	 * Reads the current order's year and month and its facility's stop count (Durak), which
	 * loadCriteria relies on. If no row matches, the fields keep their earlier values, which are 0
	 * before the first load. If several rows match, the last one wins.
	 */
	protected void loadFacilityInfo() {        
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sqlEmirDetaylar = "SELECT t.[Durak] AS Durak, t.[TipID] AS TipID, "; 
		sqlEmirDetaylar = sqlEmirDetaylar + " b.[Ay] AS BakimAy, b.[Yil] as BakimYil ";
		sqlEmirDetaylar = sqlEmirDetaylar + "FROM vw_TumEmirler b ";
		sqlEmirDetaylar = sqlEmirDetaylar + "LEFT JOIN vw_Tesis t ON t.[TesisID] = b.[TesisID] ";
		sqlEmirDetaylar = sqlEmirDetaylar + "WHERE b.[EmirTip] = '" + AppSession.getEmirTip() + "' ";
		sqlEmirDetaylar = sqlEmirDetaylar + "  AND b.[EmirID] = " + AppSession.getEmirId() + ";";
		Log.v("BkmKrtGrup>TesisBilgiAl>SQL:", sqlEmirDetaylar);
		Cursor emirNode = db.rawQuery(sqlEmirDetaylar, null);
		while (emirNode.moveToNext()) { 			
			year = emirNode.getInt(emirNode.getColumnIndex("BakimYil"));
			floorCount = emirNode.getInt(emirNode.getColumnIndex("Durak"));
			// BakimAy is read as text and parsed, so a null or non-numeric value throws
			// NumberFormatException.
			month = Integer.valueOf(emirNode.getString(emirNode.getColumnIndex("BakimAy")));
		}        
		db.close();
		emirNode.close();
	}
}
