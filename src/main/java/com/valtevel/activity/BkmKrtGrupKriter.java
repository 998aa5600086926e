/*
 * Shows the maintenance criteria of one group on one floor for the current session's order, each
 * colored by its result. onCreate reads the group, month, year and floor from the intent extras,
 * then insertCriteria copies the matching criteria into BakimKriterKontrol under the session's
 * GidSnc_ID, and showCriteria lists that table's rows for the group and floor. The insert must
 * come before the listing because the list reads only BakimKriterKontrol. Each line opens a
 * CriteriaClickListener with the row's KrtKnt_ID, and onRestart reads the table again so the list
 * is rebuilt on return.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.valtevel.common.AppSession;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

public class BkmKrtGrupKriter extends Activity
{
    ProgressDialog    progressDialog;
	
    ScrollView        scrollView;	
    LinearLayout      layout;		
	
    AppDataManager    helper;
	DatabaseHelper 	  dbHelper;
	
    String 	 grupAdi;
	String 	 grupId;
	String tipId;

	int tesisId;	
	
	int bakimYil;
	int bakimAy;

	/**
	 * Color for the row being inserted; reset to colorResult0 at the start of insertCriteria and
	 * carried from one row to the next.
	 */
	int renk;
	
	int durakSayisi;
	/**
	 * Floor passed in by the caller; it filters the listing and is the Kat stored for criteria
	 * whose Kat is blank.
	 */
	int durakNo;
	
    Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, BkmKrtGrupKriter.class.getName()));
	    
		helper = new AppDataManager(context);
		dbHelper = new DatabaseHelper(this);

	    tesisId = AppSession.getTesisId(			context );
		
	    scrollView = new ScrollView(this);		
	    
	    layout = new LinearLayout(this);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    
	    scrollView.addView(layout);
	    
	    // Without extras the fields keep their defaults, null strings and 0 numbers, and those
	    // values go straight into the SQL below.
	    Bundle extras = getIntent().getExtras();
	    
	    if (extras != null) 
	    {	    	
	        grupAdi 	= 			      extras.getString("GrupAdi");
	        grupId 		= 			      extras.getString("GrupID");

	        bakimYil	= 				  extras.getInt("BakimYil");
	        bakimAy 	= 				  extras.getInt("BakimAy");   
	        
	        durakSayisi = 			   extras.getInt("DurakSayisi");  
	        durakNo = 				   	   extras.getInt("DurakNo");

	         
	        tipId 		= 	    		  extras.getString("TesisTipID" );
	    }
		
	    Log.w("BkmKrtGrupKriter>Bundle.getExtras", "durakNo= " + durakNo);
		
	    insertCriteria();										//Kriter Kontrols
		showCriteria();
		
	    setContentView(scrollView);
	    
		super.onCreate(savedInstanceState);
	}

	private void insertCriteria() 
	{
		renk = AppSession.colorResult0;
		
	    String sql = "";
	    
	    
	    // Both order types union two sources: criteria of the group that match the facility's
	    // elevator type (AA '1', with placeholder result columns) and the facility's
	    // TeknikSorunlar rows for this month and year (AA '2', with their stored values). AA '1'
	    // criteria already in TeknikSorunlar, or in BakimKriterKontrol for the same facility,
	    // year, month and floor, are left out, as are TeknikSorunlar rows whose TsrID is already
	    // in BakimKriterKontrol, so running this again does not copy them twice.
	    if( AppSession.getEmirTip().contentEquals("A") 		  ) 
	    {
     	  // Type "A" takes every criterion of the group for the elevator type with no period
     	  // filter, and appends " (*)" to names whose GuvenlikSinifi is above 0.
     	  sql = " SELECT '1' AS AA, bk.[KriterID] AS KriterID, bk.[Ay] AS Ay, bk.[GrupID] AS GrupID, bkg.[GrupAdi] AS GrupAdi, "
		  				+ " bk.[BakimGrubu] AS BakimGrubu, '0' AS Sonuc,   " 
		  				+ " '--' AS Diger, '' AS SebepIdList, '' AS SebepAckList, '-1' AS TsrID, '0' AS ArzBkmID, '0' AS IlkArzBkmID, '' AS Kat,   "
		  				+ " CASE "
		  				+ " WHEN GuvenlikSinifi>0 THEN KriterAdi||' (*)'   " 
		  				+ " ELSE KriterAdi    "
		  				+ " END"
		  				+ " AS BakimKriterAdi  "
        				+ " FROM BakimKriterleri bk  "
		  				+ " INNER JOIN BakimKriterAsansorTip at ON at.KriterID= bk.[KriterID] " 
		  				+ " LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID] "
		  				+ " LEFT JOIN [vw_Tesis] t ON t.[TesisID] = " + tesisId
		  				+ " WHERE  at.AsansorTipi = t.[TipID] "
        				+ "   AND bk.[GrupID] = " + grupId
		  				+ "   AND bk.[KriterID] NOT IN ( SELECT a.[KriterID] \t \t\t\t\t\t\t\t"
						+ 							   " FROM TeknikSorunlar a \t\t\t\t\t\t\t\t" 
						+ 							   " WHERE a.TesisID = " + tesisId  
						+ 							    	 "\t\t\t\t\t\t\t\t   AND a.Yil = " + bakimYil  
						+ 									 "\t\t\t\t\t\t\t\t   AND a.Ay = " + bakimAy
						+ 						   "\t\t\t\t\t\t\t   ) "
						
						+ "  AND bk.[KriterID] NOT IN (SELECT KriterID \t\t\t\t\t\t\t"
						+ 							    "    FROM [BakimKriterKontrol] \t\t\t\t\t\t\t"
						+ 							    "    WHERE TesisID = " + tesisId
						+ 								  " \t\t\t\t\t\t\t  AND Yil = " + bakimYil
						+ 								  " \t\t\t\t\t\t\t  AND Ay = " + bakimAy
						+ 								  " \t\t\t\t\t\t\t  AND Kat = " + durakNo
						+ 						   "\t\t\t\t\t\t\t   ) "
						
		  				+ " UNION ALL "
	        			+ " SELECT '2' AS AA, ts.[KriterID] AS KriterID, ts.[Ay] AS Ay, bk.[GrupID] AS GrupID, bkg.[GrupAdi] AS GrupAdi, "
		  				+ " bk.[BakimGrubu] AS BakimGrubu, ts.[Sonuc] AS Sonuc,    "  
		  				+ " ts.[Diger] AS Diger, ts.[SebepIdList] AS SebepIdList, "
		  				+ " ts.[SebepAckList] AS SebepAckList, ts.[tsrID] AS TsrID, ts.[Arzbkmid] AS ArzBkmID ,ts.[IlkArzBkmID] AS IlkArzBkmID,    "
		  				+ " ts.[Kat] AS Kat,    "
		  				+ " CASE "
		  				+ " WHEN GuvenlikSinifi>0 THEN KriterAdi||' (*)'    " 
		  				+ " ELSE KriterAdi    "
		  				+ " END"
		  				+ " AS BakimKriterAdi "
        				+ " FROM TeknikSorunlar ts "
		  				+ " LEFT JOIN BakimKriterleri bk ON bk.[KriterID] = ts.KriterID "
		  				+ " LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID] "
        				+ " WHERE ts.TesisID = " + tesisId 
        				+ "   AND bk.[GrupID] = " + grupId
		  				+ "   AND ts.[Ay] = " + bakimAy 
		  				+ "   AND ts.[Yil] = " + bakimYil
		  				+ "   AND ts.[tsrID] NOT IN ( SELECT TsrID \t\t\t\t\t\t\t"
						+ 							" FROM [BakimKriterKontrol] \t\t\t\t\t\t\t"  	    // BkmKriterKontrol tablosunda olmayanları çeksin
						+ 							" WHERE TesisID = " + tesisId 
						+ " \t\t\t\t\t\t   AND Yil = " + bakimYil 
		  				+ "  \t\t\t\t\t\t   AND Ay = " + bakimAy 
				   		+ " \t\t\t\t\t\t);";	
		
      
	      Log.w("BkmKrtGrupKriter>GrupKriterleriniEkle>ARIZA sql= ", sql); 
	    }	      
	    
	    if( AppSession.getEmirTip().contentEquals("B") 				) 
	    {
        	// Type "B" uses plain names and keeps only criteria whose period divides the order
        	// month: with bakimAy 6, Ay 3 passes (6 % 3 = 0) and Ay 4 fails (6 % 4 = 2).
        	sql = " SELECT '1' AS AA, bk.[KriterID] AS KriterID, bk.[Ay] AS Ay, bk.[GrupID] AS GrupID, bkg.[GrupAdi] AS GrupAdi, "
        				+ " bk.[BakimGrubu] AS BakimGrubu, '0' AS Sonuc,  " 
        				+ " '--' AS Diger, '' AS SebepIdList, '' AS SebepAckList, '-1' AS TsrID, '0' AS ArzBkmID, '0' AS IlkArzBkmID,"
        				+ " '' AS Kat,"
        				+ " KriterAdi AS BakimKriterAdi "
        				+ " FROM BakimKriterleri bk  "
        				+ " INNER JOIN BakimKriterAsansorTip at ON at.KriterID= bk.[KriterID] "
        				+ " LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID] "
        				+ " LEFT JOIN [vw_Tesis] t ON t.[TesisID] = " + tesisId
        				+ " WHERE  at.AsansorTipi = t.[TipID] "
        				+ "   AND bk.[GrupID] = " + grupId
						
		  				+ "   AND " + bakimAy + " % bk.[Ay] = 0 "  				// Bakım ayına bölünebilen periyottaki kriterler
		  				
		  				+ "   AND bk.[KriterID] NOT IN ( SELECT a.[KriterID] \t \t\t\t\t\t\t\t"
						+ 							   " FROM TeknikSorunlar a \t\t\t\t\t\t\t\t" 
						+ 							   " WHERE a.TesisID = " + tesisId  
						+ 							    	 "\t\t\t\t\t\t\t\t   AND a.Yil = " + bakimYil  
						+ 									 "\t\t\t\t\t\t\t\t   AND a.Ay = " + bakimAy
						+ 						   "\t\t\t\t\t\t\t   ) "
						
						+ "  AND bk.[KriterID] NOT IN (SELECT KriterID \t\t\t\t\t\t\t"
						+ 							    "    FROM [BakimKriterKontrol] \t\t\t\t\t\t\t"
						+ 							    "    WHERE TesisID = " + tesisId
						+ 								  " \t\t\t\t\t\t\t  AND Yil = " + bakimYil
						+ 								  " \t\t\t\t\t\t\t  AND Ay = " + bakimAy
						+ 								  " \t\t\t\t\t\t\t  AND Kat = " + durakNo
						+ 						   "\t\t\t\t\t\t\t   ) "
						
		  				+ " UNION ALL "
	        			+ " SELECT '2' AS AA, ts.[KriterID] AS KriterID, ts.[Ay] AS Ay, bk.[GrupID] AS GrupID, bkg.[GrupAdi] AS GrupAdi, "
		  				+ " bk.[BakimGrubu] AS BakimGrubu, ts.[Sonuc] AS Sonuc,    "  
		  				+ " ts.[Diger] AS Diger, ts.[SebepIdList] AS SebepIdList, "
		  				+ " ts.[SebepAckList] AS SebepAckList, ts.[tsrID] AS TsrID, ts.[Arzbkmid] AS ArzBkmID ,ts.[IlkArzBkmID] AS IlkArzBkmID,    "
		  				+ " ts.[Kat] AS Kat,"
		  				+ " KriterAdi AS BakimKriterAdi"
        				+ " FROM TeknikSorunlar ts "
		  				+ " LEFT JOIN BakimKriterleri bk ON bk.[KriterID] = ts.KriterID "
		  				+ " LEFT JOIN [BakimKriterGrup] bkg ON bkg.GrupID = bk.[GrupID] "
        				+ " WHERE ts.TesisID = " + tesisId 
        				+ "   AND bk.[GrupID] = " + grupId
		  				+ "   AND ts.[Ay] = " + bakimAy 
		  				+ "   AND ts.[Yil] = " + bakimYil
		  				+ "   AND ts.[tsrID] NOT IN ( SELECT TsrID \t\t\t\t\t\t\t"
						+ 							" FROM [BakimKriterKontrol] \t\t\t\t\t\t\t"  	    // BkmKriterKontrol tablosunda olmayanları çeksin
						+ 							" WHERE TesisID = " + tesisId 
						+ " \t\t\t\t\t\t   AND Yil = " + bakimYil 
		  				+ "  \t\t\t\t\t\t   AND Ay = " + bakimAy 
				   		+ " \t\t\t\t\t\t);";	
		
	      Log.w("BkmKrtGrupKriter>GrupKriterleriniEkle>BAKIM sql= ", sql); 
	  	}	     
		
		// One writable connection serves both the query cursor and the inserts made while
		// iterating it.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(sql, null);
		
		while(c.moveToNext()) 
		{
			int tsrId = c.getInt(c.getColumnIndex("TsrID"));
			int kriterId = c.getInt(c.getColumnIndex("KriterID"));
			int sonuc = c.getInt(c.getColumnIndex("Sonuc"));
			String diger = c.getString(c.getColumnIndex("Diger"));
			int ilkArzBkmId= c.getInt(c.getColumnIndex("IlkArzBkmID"));
			String sebepAckList= c.getString(c.getColumnIndex("SebepAckList"));
			String sebepIdList= c.getString(c.getColumnIndex("SebepIdList"));
			
			String kat = c.getString( (c.getColumnIndex("Kat")));		// Text olarak gelir
			
			int katDegeri = 0;
			
			// A blank or "--" Kat takes this screen's floor; a stored value such as "3" is parsed
			// to 3, and a non-numeric one throws NumberFormatException.
			if(kat.contentEquals("") || kat.contentEquals("--"))
			{
				katDegeri = durakNo;
			}
			else
			{
				katDegeri = Integer.valueOf(kat);
			}

			
			// Sonuc 1, 2 and 0 map to the session's result colors; any other value leaves renk as
			// it was for the previous row, or colorResult0 for the first.
			switch (sonuc) 
			{
				case 1:
				{
					renk = AppSession.colorResult1;
				}
				break;
				case 2:
				{
					renk =  AppSession.colorResult2;
				}
				break;
				case 0:
				{
					renk =  AppSession.colorResult0;
				}
				break;
			}
				
				// Each row becomes a BakimKriterKontrol entry tagged with the session's GidSnc_ID,
				// which showCriteria filters on, and with this screen's month and year rather than
				// the row's own Ay.
				ContentValues ktrTbl = new ContentValues();
				
				ktrTbl.put("TesisID",    	tesisId);
				ktrTbl.put("TsrID",     	tsrId);
				ktrTbl.put("GidSnc_ID", 	AppSession.getGidSncId( context  )  ); 
				
				ktrTbl.put("KriterID", 		kriterId);

				ktrTbl.put("Ay", 	   		bakimAy);			
				ktrTbl.put("Yil",			bakimYil);			// Yılı da ekle
				
				ktrTbl.put("Kat",			katDegeri);			
				
				ktrTbl.put("Sonuc",  		sonuc);
				
				// The "--" placeholder from the AA '1' branch is stored as an empty string.
				if(diger.contentEquals("--"))
				{		
					diger = "";
				}
				
				ktrTbl.put("Diger",    		diger);
				
				ktrTbl.put("IlkArzBkmID",	ilkArzBkmId);
				// Sure starts empty for every inserted row.
				ktrTbl.put("Sure", 		  		    	"");
				ktrTbl.put("Renk",    			  	   renk);   // Sonuc dan alınıyor
				
				ktrTbl.put("SebepAckList",     sebepAckList);				
				ktrTbl.put("SebepIdList",         sebepIdList);	
				
			db.insert("BakimKriterKontrol", null, ktrTbl);
		}
		
		db.close();
		c.close();		
	}

	/**
	 * Lists BakimKriterKontrol rows for the session's GidSnc_ID, this group and this floor, taking
	 * names from BakimKriterleri and text colors from the stored Renk; the layout is cleared first
	 * so repeated calls don't stack lines.
	 */
	private void showCriteria() 
	{
		layout.removeAllViews();
		
	    SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql1 = 		" SELECT kk.*, bk.[KriterAdi] " + 
							" FROM BakimKriterKontrol kk " +
							" LEFT JOIN BakimKriterleri bk ON bk.[KriterID] = kk.KriterID " +
							" WHERE kk.GidSnc_ID = " + AppSession.getGidSncId(
																				context 
																				) + 
							"   AND bk.[GrupID]  = " + grupId + 
							"   AND kk.[Kat]     = " + durakNo;  
		
		Log.v("BkmKrtGrupKriter>FormaEkle>sql= ", sql1);
		
		Cursor c = db.rawQuery(sql1, null);
		
		while (c.moveToNext()) 
		{
			int 	kritId = c.getInt(c.getColumnIndex("KrtKnt_ID"));
			String 	kritAdi = c.getString(c.getColumnIndex("KriterAdi"));
			
			// This local hides the field, so each line uses the color stored in its row, not the
			// one last computed during insertion.
			int renk =  c.getInt(c.getColumnIndex("Renk"));
		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(5, 20, 0, 0);
		
			TextView txtView = new TextView(this);
			txtView.setText(kritAdi);
			txtView.setTextSize(18);
			txtView.setTextColor(renk);
		
			layout.addView(txtView, params);
		
			// The listener receives the row's KrtKnt_ID rather than its KriterID.
			txtView.setOnClickListener( createClickListener( 
					
					kritId
					
					));
		}
		
		db.close();
		c.close();
		
	}
	
	View.OnClickListener createClickListener(final int id) 
	{
        return new CriteriaClickListener(  
        		
                		this, 
                		id 
                		
                		);
    }
	
	// Sonuca göre kriter renklendir
	
	@Override
	protected void onRestart() 
	{
		// onRestart runs when the activity comes back after being stopped, and the list is read
		// again from BakimKriterKontrol.
		layout.removeAllViews();
		showCriteria();
		
		super.onRestart();
	}

}
