/*
 * Shows the materials recorded for the current session (the GidSnc_ID from AppSession) as a list.
 * The rows come from the GidenTakilanMlz table, joined with Stok for VAT, currency and unit.
 * onCreate reads the IslemTip extra into islem, which sets both the screen layout and whether
 * loadList queries at all. loadList runs on every onStart, so a record saved in TakilanStokEkle
 * shows up once that screen finishes. Each row becomes a map of label strings that ListAdapterMap
 * binds to the row layout, and the add button opens TakilanStokEkle.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtevel.ashizmet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TakilanStok extends Activity implements View.OnClickListener {
	Context ctx = this;
	ListView lv_StokListe;
	Button bt_MalzemeEkle;
	TextView tv_Uyari;
	com.valtevel.clss.AppDataManager myConnector;
	HashMap<String, String> hm;
	List<HashMap<String,String>> StokList = new ArrayList<HashMap<String,String>>();
	List l;
	/**
	 * Holds each row's TklMlz_ID in the same order as StokList, so a list position maps to its
	 * database row.
	 */
	List<Integer> StokIDList;
	Bundle extras;
	/**
	 * Starts empty, so without an IslemTip extra the activity behaves as the default editable list
	 * that runs the query.
	 */
	String islem = "";
	com.valtevel.prefs.AppPreferences settings;
	RadioGroup radGrpTip;
	RadioButton radBtn;
	LinearLayout lnr_GirisCikisTip;
	
	final String tag_StokAdi = "Adi";
	final String tag_Miktar = "Miktar";
	final String tag_SeriNo = "SeriNo";
	final String tag_TakilanYer = "TakilanYer";
	final String tag_BirimFiyat = "BirimFiyat";
	final String tag_Tutar = "Tutar";
	
	
	/**
	 * Keys and view ids pair up by position: the key at index i is shown in the view at index i,
	 * so both arrays must change together.
	 */
	String[] viewdegisken = new String[] {tag_StokAdi,tag_Miktar,tag_SeriNo,tag_TakilanYer,tag_BirimFiyat,tag_Tutar};
	int[] viewtanim = new int[] {R.id.tvstokadi_mgrid_takilanstok, R.id.tvmiktar_mgrid_takilanstok, R.id.tvserino_mgrid_takilanstok, R.id.tvtakilanyer_mgrid_takilanstok,R.id.tvbirimfiyat_mgrid_takilanstok,R.id.tvtutar_mgrid_takilanstok};
	
	/**
	 * loadList runs before super.onStart on every start, which rebuilds the list after returning
	 * from TakilanStokEkle.
	 */
	@Override
	protected void onStart() {loadList(); super.onStart();}
	
	final void loadList(){
		
		// In the two read-only modes nothing is queried, and the adapter below receives StokList
		// as it already is, which starts as an empty list.
		if(islem.contentEquals("takilanmalzeme") || islem.contentEquals("yapilanmudahale")){
			 
	    }else{
			// The lists are rebuilt from scratch on each call, so repeated onStart calls do not
			// append duplicate rows.
			StokIDList 	= new ArrayList<Integer>();
			l = new ArrayList<String>();
			StokList 	= new ArrayList<HashMap<String,String>>();
			com.valtevel.clss.DatabaseHelper myHelper = new com.valtevel.clss.DatabaseHelper(this);
			settings = new com.valtevel.prefs.AppPreferences(ctx);
			SQLiteDatabase db = myHelper.getReadableDatabase();
			
			String sqLiteQuery;
						
				    sqLiteQuery = " SELECT gm.*, s.[Kdv], s.[DovizTipi], s.[Birim]  FROM [GidenTakilanMlz] gm  LEFT JOIN Stok s ON s.[StokID] = gm.[StokID]  WHERE GidSnc_ID= "+com.valtevel.prefs.AppSession.getGidSncId(ctx);
				
							
			Log.v("TakilanStok>ListeDoldur>SQL:", sqLiteQuery);
			Cursor cursor = db.rawQuery(sqLiteQuery, null);
			while (cursor.moveToNext()) {
				int 	TklMlz_ID 		= cursor.getInt(cursor.getColumnIndex("TklMlz_ID"));
				String 	StokAdi	 	 	= cursor.getString(cursor.getColumnIndex("StokAd")); 
				String 	DovizTipi 		= cursor.getString(cursor.getColumnIndex("DovizTipi"));
				String 	Birim 			= cursor.getString(cursor.getColumnIndex("Birim"));
				double 	BirimFiyat 		= cursor.getDouble(cursor.getColumnIndex("BirimFiyat"));
				String 	Miktar 			= cursor.getString(cursor.getColumnIndex("Adet"));
				String 	SeriNo 			= cursor.getString(cursor.getColumnIndex("SeriNo"));
				String 	TakilanYer 		= cursor.getString(cursor.getColumnIndex("TakilanYer"));
				int 	Kdv				= cursor.getInt(cursor.getColumnIndex("Kdv"));
				// Adet is read as a string and parsed here, so a non-numeric value throws
				// NumberFormatException. Example: Adet "2", BirimFiyat 50, Kdv 18 gives 2 * 50 *
				// 1.18 = 118.0, which is the price with VAT added to the stored net unit price.
				double 	Tutar 			= Double.parseDouble(Miktar) * BirimFiyat * ((Kdv * 0.01) +1) ;
				
				
				StokIDList.add(TklMlz_ID);
				
				// Prices appear only when the BFIYGOR preference string contains no '0' character.
				// For example, "1" shows them and the default "0" hides them.
				if(!settings.getPreference("BFIYGOR", "0").contains("0"))
					l.add("Malzeme adı: "+StokAdi+"\n"+
							ctx.getString(R.string.BirimFiyat)+": "+String.format("%.2f",BirimFiyat)+ " "+DovizTipi + ctx.getString(R.string.kdvHaric)+"\n"+ 
							ctx.getString(R.string.Miktar)+": "+Miktar+" "+ Birim +"\n"+ 
							ctx.getString(R.string.Tutar)+": "+String.format("%.2f",Tutar)+" "+ DovizTipi + ctx.getString(R.string.kdvDahil) +"\n"+ 
							ctx.getString(R.string.SeriNo)+": "+SeriNo+"\n"+ 
							ctx.getString(R.string.TakilanYer)+": "+TakilanYer +"\n");
				else
					l.add(ctx.getString(R.string.MalzemeAdi)+ ": "+StokAdi+"\n"+
						  ctx.getString(R.string.Miktar)+": "+Miktar+" "+ Birim +"\n"+ 
						  ctx.getString(R.string.SeriNo)+": "+SeriNo+"\n"+ 
						  ctx.getString(R.string.TakilanYer)+": "+TakilanYer +"\n");
				
					Log.v("TakilanStok>ListeDoldur>Degerler:", "Malzeme adı: "+StokAdi+"\n"+ 
															   "Miktar: "+Miktar+" "+ Birim +"\n"+ 
															   "Seri no: "+SeriNo+"\n"+ 
															   "Takilan Yer: "+TakilanYer +"\n");
				
				// A new map per row is required, because reusing one map would make every list
				// entry point at the last row's values.
				hm = new HashMap<String, String>(); 
					
				hm.put(tag_StokAdi , ctx.getString(R.string.MalzemeAdi)+ ": "+StokAdi);
				hm.put(tag_Miktar , ctx.getString(R.string.Miktar)+ ": "+Miktar+" "+Birim);
				hm.put(tag_SeriNo , ctx.getString(R.string.SeriNo)+ ": "+SeriNo);
				hm.put(tag_TakilanYer , ctx.getString(R.string.TakilanYer)+ ": "+TakilanYer);
			   
				// Without price permission the price and total keys are never put, so those row
				// views receive no value from the adapter.
				if(!settings.getPreference("BFIYGOR", "0").contains("0"))
				{
					hm.put(tag_BirimFiyat , ctx.getString(R.string.BirimFiyat)+ ": "+String.format("%.2f",BirimFiyat)+ " "+DovizTipi  + ctx.getString(R.string.kdvHaric));
					hm.put(tag_Tutar , ctx.getString(R.string.Tutar)+ ": "+Tutar+" "+ DovizTipi+ ctx.getString(R.string.kdvDahil));
			    }
				
				StokList.add(hm);
				
			}
			// The cursor is read fully before this point, so closing the database ahead of the
			// cursor does not cut off the rows already copied.
			db.close();
			cursor.close();
	   }		
		
	   ListAdapterMap adapter = new ListAdapterMap(ctx, StokList, R.layout.takilan_stok_mgrid, viewdegisken, viewtanim );

		lv_StokListe.setAdapter(adapter);
		
	
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.takilan_stok);
		// Thread.setDefaultUncaughtExceptionHandler is process-wide, so this CrashHandler replaces
		// any handler installed by an earlier screen.
		Thread.setDefaultUncaughtExceptionHandler(new com.valtevel.clss.CrashHandler(ctx,TakilanStok.class.getName()));
		
		myConnector = new com.valtevel.clss.AppDataManager(ctx);
		lv_StokListe = findViewById(R.id.takilanstk_lvstokliste);
		bt_MalzemeEkle = findViewById(R.id.takilanstk_btmalzemeekle);
		tv_Uyari = findViewById(R.id.takilanstk_tvuyari);
		lnr_GirisCikisTip = findViewById(R.id.llyemirtip_takilanstok);
		radGrpTip  = findViewById(R.id.rdgemirtip_takilanstok);
		
		bt_MalzemeEkle.setOnClickListener(this);
		extras = getIntent().getExtras();
		lnr_GirisCikisTip.setVisibility(View.GONE);
		if(extras != null){
			
			islem 				= extras.getString("IslemTip");
		}
		// Both read-only modes hide the add button and the warning text; only "yapilanmudahale"
		// also shows the entry/exit type radio group, which the line before hid by default.
		if(islem.contentEquals("takilanmalzeme") || islem.contentEquals("yapilanmudahale")){
			bt_MalzemeEkle.setVisibility(View.GONE);
			tv_Uyari.setVisibility(View.GONE);
			if(islem.contentEquals("yapilanmudahale"))
				lnr_GirisCikisTip.setVisibility(View.VISIBLE);
		}
	
		 // Each listener is handed this activity, so it can reach the fields above, such as
		 // StokIDList.
		 lv_StokListe.setOnItemLongClickListener(new ItemLongClickListener(this));
		 lv_StokListe.setOnItemClickListener(new ItemClickListener(this));
		 radGrpTip.setOnCheckedChangeListener(new TypeCheckListener(this));
		
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void onClick(View v) {

		// The new screen is started without a result, so the list refresh depends on onStart
		// running again when it closes.
		if(v == bt_MalzemeEkle){
			Intent k = new Intent(this, TakilanStokEkle.class);
			startActivity(k);
		}
		
	}

}
