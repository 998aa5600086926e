/*
 * Shows the current visit's nonconformity rows for the facility and keeps them in step with the
 * facility's technical problems. onCreate reads the facility and visit ids from AppSession and the
 * "Ekle" extra, and finds the views. Each onStart first copies the latest-month TeknikSorunlar
 * rows into BakimKriterKontrol for this visit, then reloads the list of Sonuc = 1 rows. Rows are
 * coloured by safety class, and a blinking risk label appears when any row exists. When Ekle is
 * true, tapping a row opens OperasyonBakimKontrolleri for its KrtKnt_ID, and a button opens
 * OperasyonArizaUygunsuzluklar.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.common.AppSession;

import java.util.ArrayList;
import java.util.List;

public class OperasyonMevcutUygunsuzluklar extends Activity {
	
	/**
	 * The activity itself, used as the Context for database helpers and intents.
	 */
	Context baglam = this;
	int tesisId, ziyaretId;
	Button yenikayit_btn;
	/**
	 * liste holds the displayed text and idler the KrtKnt_ID string at the same position; the item
	 * click handler relies on the two lists staying aligned.
	 */
	List liste,idler;
	/**
	 * Stays false when the intent has no extras, which hides the add button and makes row taps do
	 * nothing.
	 */
	boolean Ekle = false;
	TextView tesis_adi, risk;
	ListView mevcut_uygumsuzluk;
	com.valtevel.clss.DatabaseHelper dbHelper;
	
	private void copyTechnicalProblems() {
		
		
		
		// Each TsrID copied here becomes a row for this visit, so loadNonconformities, which runs
		// after this in onStart, can list it when its Sonuc is 1.
		dbHelper = new com.valtevel.clss.DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// MAX(Ay) is taken over this facility's rows. The
		// NOT IN skips TsrIDs this visit already has, so repeated onStart calls copy each
		// problem only once.
		String sqlSorgula = "SELECT ts.* FROM [TeknikSorunlar] ts " +
				"WHERE TesisID = " + tesisId + " " +
				" AND ts.[Ay] = ( SELECT MAX(Ay) FROM [TeknikSorunlar] WHERE TesisID = ts.[TesisID] )  " +
				" AND ts.[TsrID] NOT IN ( SELECT TsrID FROM [BakimKriterKontrol] WHERE TesisID = ts.[TesisID] AND GidSnc_ID = " + ziyaretId + " );";
		Log.v("MevcutUygunsuzluklar>AsansordekiUygunsuzluklar>sql = ", sqlSorgula);
		
		Cursor cur = db.rawQuery(sqlSorgula, null);
		
		while(cur.moveToNext()){
			
			
			int TsrID = cur.getInt(cur.getColumnIndex("TsrID"));
			int KriterID = cur.getInt(cur.getColumnIndex("KriterID"));
			int Ay = cur.getInt(cur.getColumnIndex("Ay"));
			int Yil = cur.getInt(cur.getColumnIndex("Yil"));
			int Kat = cur.getInt(cur.getColumnIndex("Kat"));
			
			String Sonuc = cur.getString(cur.getColumnIndex("Sonuc"));
			String Diger = cur.getString(cur.getColumnIndex("Diger"));
			int IlkArzBkmID = cur.getInt(cur.getColumnIndex("IlkArzBkmID"));
			
			String SebepIdList = cur.getString(cur.getColumnIndex("SebepIdList"));
			String SebepAckList = cur.getString(cur.getColumnIndex("SebepAckList"));
			
			
			// Most columns are copied unchanged from the source row. GidSnc_ID and TesisID come
			// from the session ids, while Sure is a fixed string and Renk comes from AppSession
			// rather than the source row.
			ContentValues yR = new ContentValues();

			yR.put("TsrID", TsrID);
			yR.put("GidSnc_ID", ziyaretId);
			yR.put("TesisID", tesisId);
			yR.put("KriterID", KriterID);
			yR.put("Ay", Ay);
			yR.put("Yil", Yil);
			yR.put("Kat", Kat);

			yR.put("Sonuc", Sonuc);
			yR.put("Diger", Diger);
			yR.put("IlkArzBkmID", IlkArzBkmID);
			yR.put("Sure", "0000-00-00 00:00");
			yR.put("Renk", AppSession.renk);
			
			yR.put("SebepIdList", SebepIdList);
			yR.put("SebepAckList", SebepAckList);
			
			// The insert result is not checked; a row that fails to insert is skipped and the loop
			// goes on to the next one.
			db.insert("BakimKriterKontrol", null, yR);
			
		}
		
		cur.close();
		db.close();
		
	}
	
	private void loadNonconformities() {
		
		// Both lists are rebuilt from scratch on each call, so repeated onStart calls never append
		// duplicates.
		liste = new ArrayList(); 
		idler = new ArrayList();
		dbHelper = new com.valtevel.clss.DatabaseHelper(baglam);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// The label is group name, a dash, criterion name, then the reason list in brackets. For
		// example, group "A", criterion "B" and SebepAckList "C" give "A-B [C]". Only rows marked
		// Sonuc = 1 for this visit are selected.
		String sorgu = " SELECT bkk.[KrtKnt_ID], bkg.[GrupAdi]||'-'||bk.[KriterAdi] AS Grup, ' ['||bkk.SebepAckList||']' AS Uygunsuzluk" +
				", bk.[GuvenlikSinifi] " +
				" FROM [BakimKriterKontrol] bkk " +
				" LEFT JOIN [BakimKriterleri] bk ON bkk.[KriterID] = bk.[KriterID] " +
				" LEFT JOIN [BakimKriterGrup] bkg ON bkg.[GrupID] = bk.[GrupID] " +
				" WHERE bkk.[Sonuc] = 1 " +
				"  AND bkk.[GidSnc_ID] = " + ziyaretId;
		
		Cursor c = db.rawQuery( sorgu, null);
		
		while( c.moveToNext() )
		{
			String itemId = c.getString( c.getColumnIndex("KrtKnt_ID") );
			String itemPart1 = c.getString( c.getColumnIndex("Grup") );
			String itemPart2 = c.getString( c.getColumnIndex("Uygunsuzluk") );
			int riskStatus = c.getInt( c.getColumnIndex("GuvenlikSinifi") );
			
			// A GuvenlikSinifi of 1 is drawn in light red; every other value is drawn in white.
			if( riskStatus == 1 )
			{
				// htmlEncode escapes characters such as < and & in the names, so they show as text
				// instead of being read as markup inside the font tag.
				liste.add( Html.fromHtml("<font color='#FF9999'>" + TextUtils.htmlEncode(itemPart1 + itemPart2) + "</font>") );
			}
			else
			{
				liste.add( Html.fromHtml("<font color='#ffffff'>" + TextUtils.htmlEncode(itemPart1 + itemPart2) + "</font>") );
			}
			
			idler.add(itemId);
		}
		

		
		// The label depends on the total row count, not on how many rows have risk class 1.
		if (c.getCount() > 0)
		{
			risk.setVisibility(View.VISIBLE);
			risk.setAnimation(blinkAnimation());
		}
		else
		{
			risk.clearAnimation();
			risk.setVisibility(View.GONE);
		}
		

		// simple_list_item_1 puts each Spanned into a TextView, so the font colours survive into
		// the list.
		ArrayAdapter arr = new ArrayAdapter(baglam, android.R.layout.simple_list_item_1, liste);
		mevcut_uygumsuzluk.setAdapter(arr);
		db.close();
		c.close();
	}
	
	//-- Risk uyarisi icin yanip sonme animasyonu
	private Animation blinkAnimation() {
		// Alpha fades from 1 to 0 in 500 ms. With REVERSE and 30 repeats it plays 31 half-cycles,
		// about 15.5 seconds, then stops. Each call returns a new instance.
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(30);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}
	
	@Override
	protected void onStart() {
		
		// onStart runs again whenever the activity returns to the foreground, so coming back from
		// the detail or add screen refreshes the copy and the list.
		tesis_adi.setText(AppSession.getTesisAdi(baglam));
		
		//--- TEKNÝK SORUNLAR TABLOSU VARSA (BU TESÝSE AIT) "BAKIMKRITERKONTROL" TABLOSUNA KAYIT EDÝLÝYOR.
		
		copyTechnicalProblems();
		loadNonconformities();
		
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.arzbkm_mevcutuygunsuzluklar);
		// The CrashHandler becomes the process-wide default for uncaught exceptions on every
		// thread, replacing whatever handler was set before.
		Thread.setDefaultUncaughtExceptionHandler(new com.valtevel.clss.CrashHandler(baglam,OperasyonMevcutUygunsuzluklar.class.getName()));
		// The ids are read once here; every later query in this activity uses these values.
		tesisId = AppSession.getTesisId(baglam);
		ziyaretId = AppSession.getZiyaretId(baglam);
		
		yenikayit_btn = findViewById( R.id.btnekle_arzbkm_mevcut_uygunsuzluk );
		tesis_adi = findViewById(R.id.tvTesisAdi_arzbkm_mevcut_uygunsuzluk);
		risk = findViewById(R.id.tvrisk_arzbkm_mevcut_uygusuzluk);
		mevcut_uygumsuzluk = findViewById(R.id.lv_arzbkm_mevcut_uygunsuzluk);
		// The label stays hidden until loadNonconformities finds at least one row.
		risk.setVisibility(View.GONE);
		
		
		Bundle gelen = getIntent().getExtras();
		if(gelen != null)
		{
			Ekle = gelen.getBoolean("Ekle");
		}
		
		if (Ekle)
		{
			yenikayit_btn.setVisibility(View.VISIBLE);
		}
		else
		{
			yenikayit_btn.setVisibility(View.GONE);
		}
		
		//-- DEGÝSECEK UYGUNSUZLUK KRITERI ISLEMLERI
		//
		mevcut_uygumsuzluk.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) 
			{
				if( Ekle )
				{
					Intent bkmkntrl = new Intent( baglam, OperasyonBakimKontrolleri.class );
					// idler stores ids as strings, so the id is turned back into an int for the
					// extra. UygnsluguDegistir marks the request as a change to an existing row.
					bkmkntrl.putExtra("KrtKnt_ID", Integer.parseInt( String.valueOf( idler.get(index) ) ) );
					bkmkntrl.putExtra("UygnsluguDegistir", true);
					startActivity(bkmkntrl);
				}
			}
		});
		
		yenikayit_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent arz_uygunsuzluk = new Intent( baglam, OperasyonArizaUygunsuzluklar.class );
				startActivity( arz_uygunsuzluk );
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
}
