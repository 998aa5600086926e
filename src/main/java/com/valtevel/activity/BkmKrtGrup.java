/*
 * Lists the maintenance criteria groups of the facility in the current session's order as
 * tappable, colored lines. onCreate empties BkmKrtGrpRenk, then loadFacilityInfo reads the stop
 * count, elevator type, month and year, and loadGroups picks the groups for order type "B" or "A".
 * A group whose KatKontrol is "1" gets one line per floor, labeled from the facility's stop list,
 * and any other group gets one line for floor 0. Each line's color comes from BkmKrtGrpRenk
 * through getColor, and a tap is handled by a GroupClickListener holding the group id, floor and
 * KatKontrol.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.valtevel.common.AppSession;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

public class BkmKrtGrup extends Activity
{
    public static ProgressDialog progressDialog;
	
    Context context = this;
    
    DatabaseHelper dbHelper;
    
    LinearLayout layout;
    
    ScrollView scrollView;
    
    /**
     * Set by loadGroups: it runs 1 through durakCount for groups with KatKontrol "1" and is 0 for
     * the other groups.
     */
    int currentKat = 0;			// Kat sırası, 1 den başlar
	/**
	 * Color of the line being built; -1, which getColor returns when no row exists, is the same
	 * int value as Color.WHITE.
	 */
	int currentColor = Color.WHITE;
	int defaultColor = Color.BLACK;
    
	// Seçilen grubun bakımında tesise ait bilgiler
	
	int tesisId;				// Seçilen tesisin ID si
	/**
	 * Filled by loadFacilityInfo; it bounds the per-floor loop and the length of the generated
	 * stop list, and stays 0 when no order row is found.
	 */
	int durakCount;				// Tesisin durak sayısı 
	
	String grupId;
	String grupAdi;				// Seçilen grubun adı
	String katKontrol;
	
	String tipId;
	
	/**
	 * Month and year of the order, read by loadFacilityInfo and used in the period and
	 * previous-month filters of the "B" group query.
	 */
	int bakimAy;
	int bakimYil;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, BkmKrtGrup.class.getName()));
	    
		dbHelper = new DatabaseHelper(this);
		
	    tesisId = AppSession.getTesisId(	context );

		scrollView = new ScrollView(this);	
		layout 	= new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);

	    // Geçici tablo renkleri temizle
		
		// Tabloyu temizle ----------------------------------------------------------------------
		
		SQLiteDatabase db1 = new DatabaseHelper(this).getReadableDatabase();
		// A null where clause deletes every row, so getColor only sees color rows written after
		// this point.
		db1.delete("BkmKrtGrpRenk"	, null, null);
		db1.close();
		
		// --------------------------------------------------------------------------------------
				
		loadData();
		
	    setContentView(scrollView);
		super.onCreate(savedInstanceState);
	}	

	protected void loadData()
	{	
		// Called from onCreate on the main thread, so the runnable runs at once, before
		// setContentView. loadFacilityInfo must come first, because loadGroups uses durakCount,
		// bakimAy and bakimYil.
		this.runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{
			    loadFacilityInfo();
			    loadGroups();
			}
		});	
		
	}

	/**
	 * Reads the order from vw_TumEmirler by the session's EmirTip and EmirID, joined to vw_Tesis
	 * for the stop count and type; if several rows match, the last one wins, and if none match the
	 * fields keep their previous values (0 or null at first).
	 */
	protected void loadFacilityInfo()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();  
		
	    // Tesisin temel bilgileri yükle 
		String sql = "SELECT t.[Durak] AS Durak, t.[TipID] AS TipID, "					
				+ " b.[Ay] AS BakimAy, b.[Yil] as BakimYil"
				+ " FROM vw_TumEmirler b"
				+ " LEFT JOIN vw_Tesis t ON t.[TesisID] = b.[TesisID]"
				+ " WHERE b.[EmirTip] = '" + AppSession.getEmirTip() + "'"  
				+ "   AND b.[EmirID] = " + AppSession.getEmirId() + ";";
					
		Log.v("BkmKrtGrup>TesisBilgiAl>SQL:", sql); 
		
	    Cursor c = db.rawQuery(sql, null);
	    
	    while (c.moveToNext()) 
	    {
			durakCount 		= c.getInt(		c.getColumnIndex("Durak"));
			bakimYil		= c.getInt(		c.getColumnIndex("BakimYil"));
			// Ay is read as text and parsed, so a non-numeric value throws NumberFormatException
			// here.
			bakimAy			= Integer.valueOf( c.getString(	c.getColumnIndex("BakimAy")) );
			tipId 			= c.getString(	c.getColumnIndex("TipID"));

	    }  // While sonu --------------------------------------------------------------
	    
	    db.close();
	    c.close();	    
	}

	/**
	 * Builds the group lines; it needs durakCount, bakimAy and bakimYil from loadFacilityInfo and
	 * fetches the stop list first so each floor can be labeled.
	 */
	final void loadGroups() 
	{	// grupları ekle --------------------------------------------------------------------
	    dbHelper = new DatabaseHelper(context);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
	
	 // Tesise ait DurakList "0|1|..." gibi gelir --------------------------
		
		String durakList = loadStopList();	    
		
		
		String sql = null;
		
	    // Order type "B" limits groups to those with a criterion whose period divides the order
	    // month, or with a criterion checked in the previous month of the same year; type "A"
	    // takes every group.
	    if(AppSession.getEmirTip().contentEquals("B"))
	    {
	    	// Example: with bakimAy 6, criteria with Ay 1, 2, 3 or 6 pass the modulo test and Ay 4
	    	// does not, and the second branch looks at Ay = 5 in the same Yil. Because the outer
	    	// query filters BakimKriterGrup with IN, a group found by both branches still appears
	    	// once.
	    	sql = "SELECT GrupID, GrupAdi, KatKontrol   "
	    			+ " FROM BakimKriterGrup WHERE GrupID IN ( SELECT GrupID FROM BakimKriterleri bk"
	    			+ " WHERE " + bakimAy + " % bk.Ay = 0"
	    			+ " AND bk.KriterID IN ( SELECT KriterID FROM BakimKriterAsansorTip"
	    			+ " WHERE AsansorTipi = ( SELECT TipId FROM Tesis"
	    			+ " WHERE TesisId = " + tesisId + " ) )"
	    			+ " UNION ALL"
	    			+ " SELECT GrupID FROM BakimKriterleri"
	    			+ " WHERE KriterID IN ( SELECT KriterID FROM BakimKriterKontrol"
	    			+ " WHERE TesisId = " + tesisId + " AND Yil = " + bakimYil + " AND Ay  = ( " + bakimAy + " - 1 ) "
	    			+ " ) )";		
		    	
	    	Log.w("BkmKrtGrup>BakimKriterGrupAl>Bakim - SqlSorgu= ", sql); 
	    }
	    else
	    if(AppSession.getEmirTip().contentEquals("A"))
	    {
	    	sql = "SELECT GrupID, GrupAdi, [KatKontrol] FROM BakimKriterGrup ";
	    			
		    	
	    	Log.w("BkmKrtGrup>BakimKriterGrupAl>Ariza = SqlSorgu= ", "SELECT GrupID, GrupAdi, [KatKontrol] FROM BakimKriterGrup "); 
	    }
	    
	    Cursor c = db.rawQuery(sql, null);
	    
	    while(c.moveToNext()) 
        {
        	grupId 		= c.getString( 	c.getColumnIndex("GrupID")); 
        	grupAdi 	= c.getString( 	c.getColumnIndex("GrupAdi"));      
        	
        	katKontrol 	= c.getString( 	c.getColumnIndex("KatKontrol"));
        
        	if(katKontrol.equals("1"))	// KatKontrol
        	{
        		// DurakList "|" karakterine göre bölünür, her katın adı buradan alınır
        	    // DurakNo --> Kat içerir. 0, 1, ... gibi 
        		
        		// Görünecek isimde ====> 1. GRUP (2. Kat)
        		
        		String[] katlar = durakList.split("\\|");
        		
        		// Entry currentKat - 1 of the split stop list names the floor, so the list must
        		// hold at least durakCount entries; with "0|1|2" and durakCount 3 the lines read
        		// "<name> (0. Kat)" through "<name> (2. Kat)".
        		for(currentKat = 1; currentKat <= durakCount; currentKat++ )
        		{
        			// Her kat için renk kaydı -----------
        			
        			currentColor = getColor(grupId, currentKat);

        			// When getColor finds no row, a row holding -1 is stored for this facility,
        			// group and floor, and the line is drawn in that color.
        			if(currentColor == -1)
        			{
        				dbHelper.saveColor(tesisId, grupId, currentKat, currentColor);
        			}
        			
        			//-----------------------------------------------------

        			addGroupView(grupAdi	+ " (" + katlar[currentKat - 1] 
        										   				+ ". Kat)", 
        								grupId, 

        							 	currentColor, 
        								katKontrol,
        						 currentKat
        						);		
        		}
        	}
        	else
        	{
    			// 0. kat verildi katKontrol bir olmadıgı için
        		
        		currentColor = getColor(grupId, 0);

    			// Groups without floor control use floor 0 both for their color row and for their
    			// click listener.
    			if(currentColor == -1)
    			{
    				dbHelper.saveColor(tesisId, grupId, 0, currentColor);
    			}
    			
    			//-----------------------------------------------------
    			
    			addGroupView(	grupAdi,
       				        	grupId,
        							currentColor, 
       				     			katKontrol,
       				     0
						);
        	}      
        }  // While sonu ------------------------------------------------------------------------
             
	    db.close();
	    c.close();
	} 

	/**
	 * Returns the Renk of the first row for this group and floor, or -1 when there is none.
	 */
	private int getColor(String grupId, int currentKat) 
	{
		int onceki = -1;
		
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        // GrpID is bound as a parameter while the floor is joined into the text; only the first
        // matching row is read, so extra rows for the same group and floor don't change the
        // result.
        Cursor c = db.rawQuery("SELECT * FROM BkmKrtGrpRenk WHERE GrpID=? AND Durak=" + currentKat, new String[] { grupId });
        
        if(c.moveToNext())
        {
            onceki = c.getInt(c.getColumnIndex("Renk"));
            c.close();
        }
        else
        {
        	c.close();
        	db.close();
        	
        	return -1;
        }
        
		return onceki;
	}


	/**
	 * Returns the facility's DurakList from vw_Tesis, taking the last row if several match; when
	 * it is null or empty, "0|1|...|durakCount-1" is built instead, for example "0|1|2|3" for
	 * durakCount 4, and just "0" when durakCount is 0 or 1, so it must run after loadFacilityInfo.
	 */
	private String loadStopList() 
	{	 
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
	    
		String durakList = "";
		
	    String sql = "SELECT DurakList FROM vw_Tesis WHERE TesisID = " + tesisId;
	    
	    Cursor c = db.rawQuery(sql, null);
         
	    while (c.moveToNext())
	    {
	    	durakList = c.getString(c.getColumnIndex("DurakList"));
	    }
	    
	    c.close();
	    db.close();
	    
	    /*  DurakList yoksa ====> 0|1|2|3...... olarak üretilir   */
	    
	    if(durakList == null || durakList.contentEquals(""))
	    {
	    	// 1 den başla, "|" ayırıcı ile tesisin katı kadar dön
	    	durakList = "0";
	    	  
	    	for (int i = 1; i < durakCount; i++)
	    	{
	    		durakList += "|" + String.valueOf(i);    		
	    	}
	    	
		    return durakList;
	    }
	    
	    return durakList;
	}

	/**
	 * Adds one 18sp line with a left margin of 5 and a top margin of 20 in the given color, then
	 * attaches the listener built from the same group id, KatKontrol and floor.
	 */
	private void addGroupView(	final String 	grupAdi, 
			   			final String 	grupId, 
						   		 int 	color, 
			   		final String 	katKontrol,
			   					 int	currentKat 		)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(5, 20, 0, 0);
		
		TextView txtView = new TextView(this);
		txtView.setText(grupAdi);
		txtView.setTextSize(18);
		txtView.setTextColor(color);
		
		layout.addView(txtView, params);
		
		txtView.setOnClickListener(createClickListener(txtView, grupId, katKontrol, currentKat));
	}
	
	/**
	 * GroupClickListener takes the floor before KatKontrol, the reverse of this method's parameter
	 * order.
	 */
	View.OnClickListener createClickListener(final TextView txtView, String grupId, String katKontrol, int currentKat) 
	{
        return new GroupClickListener(this, txtView, grupId, currentKat, katKontrol);    
    }
}
