/*
 * Lets the user search the Stok table by a combined code-and-name term plus brand and model, and
 * shows the matches in a list. Each EditText has its own watcher class that receives this
 * activity, and the three search strings strAra, strMarka and strModel are the shared state that
 * loadStocks reads. onCreate fills the list once with empty terms, then registers the watchers and
 * the item click listener. A StokKodu extra is copied into the search box after the watchers are
 * attached.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.valtevel.ashizmet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TakilanStokAra extends Activity{
	Context ctx = this;
	EditText et_Ara, et_Marka, et_Model;
	ListView lv_StokListe;
	List l=null;
	List<HashMap<String,String>> GelenStokList;
	/**
	 * The Turkish locale changes uppercasing of the dotted and dotless i, so "i" becomes "İ"
	 * rather than "I".
	 */
	Locale lokal_tr 	= new Locale("tr","TR");
	String strAra="",strMarka="",strModel="";
	
	
	
	/**
	 * Each call replaces the adapter with a fresh result list, so it can be rerun whenever a
	 * search term changes.
	 */
	@SuppressWarnings("unchecked")
	protected void loadStocks(){
		
		l = new ArrayList<String>();
		GelenStokList 	= new ArrayList<HashMap<String,String>>();
	
		final String tag_StokAd = "StokAdi";
		final String tag_StokKod = "StokKodu";
		final String tag_Marka = "StokMarka";
		
		
		String[] viewdegisken = new String[] {tag_StokKod,tag_Marka,tag_StokAd};
		int[] viewtanim = new int[] {R.id.tvstokkod_stokara_mgrid, R.id.tvmarkamodel_stokara_mgrid, R.id.tvstokad_stokara_mgrid,};
		
		
		com.valtevel.clss.DatabaseHelper controller = new com.valtevel.clss.DatabaseHelper(this);
		SQLiteDatabase db = controller.getReadableDatabase();
		Cursor cursor;
		
		
		
		
		// StokKodAd joins code and name with a space, so one term can match either part. For
		// example, "A12 FİLTRE" matches the code "A12" followed by the name "FİLTRE".
		String strSQL = " SELECT StokID, StokKodu, StokAdi, StokKodu||' '||StokAdi AS StokKodAd, Marka, Model  FROM Stok  WHERE StokKodAd LIKE ?    AND Marka LIKE ?   AND Model LIKE ? ORDER BY StokKodAd";
		
		// search terms are bound as parameters
		cursor = db.rawQuery(strSQL, new String[] {
				"%"+ strAra.toUpperCase(lokal_tr) +"%",
				"%"+ strMarka.toUpperCase(lokal_tr) +"%",
				"%"+ strModel.toUpperCase(lokal_tr) +"%" });	
		while (cursor.moveToNext()) {
			
			String StokID      = cursor.getString(cursor.getColumnIndex("StokID")); 
			String StokAdi 	   = cursor.getString(cursor.getColumnIndex("StokAdi")); 
			String StokKodu    = cursor.getString(cursor.getColumnIndex("StokKodu"));
			String Marka = cursor.getString(cursor.getColumnIndex("Marka"));
			String Model = cursor.getString(cursor.getColumnIndex("Model"));
			
			
			HashMap<String,String> GelenStok = new HashMap<String, String>(); 
			GelenStok.put("StokID", StokID);
			GelenStok.put("StokKodu", StokKodu);
			GelenStok.put("StokAdi", StokAdi);
			// This key feeds the middle view of the row, and a null brand or model is shown as the
			// text "null".
			GelenStok.put("StokMarka", "Marka/Model: "+ Marka +"-"+ Model);
			
		
				GelenStokList.add(GelenStok);
			
		}
		
		
		StokSearchAdapter adapter = new StokSearchAdapter(this,this, GelenStokList, R.layout.takilan_stokara_mgrid, viewdegisken, viewtanim);
		
		lv_StokListe.setAdapter(adapter);
		
		db.close();
		cursor.close();
		
		
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.takilan_stokara_main);
		Thread.setDefaultUncaughtExceptionHandler(new com.valtevel.clss.CrashHandler(ctx,TakilanStokAra.class.getName()));
		
		Bundle extras = getIntent().getExtras();

		et_Ara = findViewById(R.id.stokara_etara);
		et_Marka = findViewById(R.id.etmarka_stokara);
		et_Model = findViewById(R.id.etmodel_stokara);
		lv_StokListe = findViewById(R.id.stokara_lvstoklistesi);
		
		// The list is loaded here with all three terms still empty, before any watcher exists, so
		// the first screen shows every stock whose brand and model are not NULL.
		loadStocks();
		
		lv_StokListe.setOnItemClickListener(new SearchItemClickListener(this));
		
		et_Marka.addTextChangedListener(new MarkaWatcher(this));
	 	
		et_Model.addTextChangedListener(new ModelWatcher(this));
		
		et_Ara.addTextChangedListener (new AraWatcher(this));
		
		
		if (extras != null) {
			  
			String StokKodu = extras.getString("StokKodu"); 
			// The Ara watcher is already registered at this point, so prefilling the code passes
			// through it just as typing would.
			et_Ara.setText(StokKodu);
		}
		
		
		super.onCreate(savedInstanceState);
	}
	
	
	
	

}
