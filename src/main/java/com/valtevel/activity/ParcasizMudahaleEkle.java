/*
 * Lets the user pick a part-less intervention from the Sonuc table and confirm it for saving.
 * Every change to the search field reruns loadResults with a substring filter, and the clear
 * button empties the field, which triggers a reload that shows all entries. Tapping a row stores
 * its position in listeindeks and opens a confirmation dialog. When the entry's YerBelirt is 1,
 * that dialog also asks for the place. Saving is handled by ParcasizMudahaleKaydetListener, which
 * receives this activity, the YerBelirt flag, the name and the id.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.valtevel.ashizmet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParcasizMudahaleEkle extends Activity {


	ListView parcasizmudahaleekle_lv;
	EditText aracutucu_et;
	Context baglam = this;
	ImageButton tmzleibtn;
	HashMap<String, String> parca_mdhl;
	/**
	 * idler holds one map per row, with MudahaleID, Mudahale and YerBelirt stored as strings, at
	 * the same position as the name in liste.
	 */
	List liste,idler;
	/**
	 * Position of the last tapped row. showConfirmDialog reads it to pick the matching map from
	 * idler.
	 */
	int listeindeks = 0;

	final void loadResults()
	{
		idler = new ArrayList();
		liste = new ArrayList();
		SQLiteDatabase db = new com.valtevel.clss.DatabaseHelper(baglam).getReadableDatabase();
		// The search text is passed as a bound argument wrapped in %, so typing "ab" matches any
		// name containing "ab". An empty field gives "%%", which matches every non-null name. Any
		// % or _ the user types acts as a LIKE wildcard. Results are ordered by name.
		Cursor c = db.rawQuery( "SELECT s.[SonucID], s.[Sonuc], s.[YerBelirt] " +
								"FROM [Sonuc] s " +
								"WHERE s.[Tipi] = 1 " +  // [Tipi] degeri 1 OLAN PARCASIZ MUDAHALELERI ifade eder.
								"  AND s.[Sonuc] LIKE ? "+
								"ORDER BY s.[Sonuc];", new String[] { "%" + aracutucu_et.getText().toString() + "%" });
		
		while(c.moveToNext())	{
			
			String MudahaleID = c.getString(c.getColumnIndex("SonucID"));
			String Mudahale = c.getString(c.getColumnIndex("Sonuc"));
			String YerBelirt = c.getString(c.getColumnIndex("YerBelirt"));
			
			// A new map is made for every row; after the loop the field points at the last row
			// until showConfirmDialog reassigns it.
			parca_mdhl = new HashMap<String, String>();
			parca_mdhl.put("MudahaleID",MudahaleID);
			parca_mdhl.put("Mudahale", Mudahale);
			parca_mdhl.put("YerBelirt", YerBelirt);
			idler.add(parca_mdhl);
			liste.add(Mudahale);
			
		}
		ArrayAdapter arr = new ArrayAdapter(baglam, android.R.layout.simple_list_item_1, liste);
		parcasizmudahaleekle_lv.setAdapter(arr);
		db.close();	
		c.close();		
	}
	
	
	/**
	 * Holds the place input from the most recent confirmation dialog.
	 */
	EditText edt_not_parca;
	
	/// ONAY VERECEÐÝN SONRA SQLTABLE' A ÝLERÝYÝ KAYDETMEK ÝÇÝN.
	final void showConfirmDialog( )
	
	{
		// The position from the tap selects the matching map, because idler and the adapter's list
		// were filled in the same order.
		parca_mdhl = (HashMap<String, String>) idler.get(listeindeks);
		
		// The numeric columns were read as strings, so they are parsed back to ints here.
		int YerBelirt = Integer.valueOf(parca_mdhl.get("YerBelirt"));
		int MudahaleID = Integer.valueOf(parca_mdhl.get("MudahaleID"));
		String Mudahale = parca_mdhl.get("Mudahale");
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ParcasizMudahaleEkle.this);
		
		alert.setTitle( getString(R.string.OnayVeriniz) );
		
		// A new EditText is built for each dialog, so text from an earlier dialog does not carry
		// over.
		edt_not_parca = new EditText(this);
		edt_not_parca.setSingleLine();
		edt_not_parca.setHint( getString(R.string.MudahaleninYapildigiYer) );
		
		// The input is attached only when YerBelirt is 1; otherwise the dialog shows just the
		// message and buttons.
		if ( YerBelirt == 1)
		{
			alert.setView(edt_not_parca);
		}
		
		alert.setMessage( Mudahale + "\n\n" + 
				getString(R.string.KaydetmekIstediginizeEminMisiniz) );
		
		alert.setPositiveButton( getString(R.string.Kaydet), new ParcasizMudahaleKaydetListener(this, YerBelirt, Mudahale, MudahaleID) );
		alert.setNegativeButton( getString(R.string.Iptal), null);
		alert.show();
	}
	
	
	/// ZORUNLU ALAN HATA MESAJI
	protected void showRequiredFieldError() {
		// Tells the user that the place field is required. Its OK button is handled by
		// ZorunluAlanTamamListener, which receives this activity.
		AlertDialog.Builder BosAlanHatasi = new AlertDialog.Builder(ParcasizMudahaleEkle.this);
		BosAlanHatasi.setTitle(getString(R.string.ZorunluAlan));
		BosAlanHatasi.setMessage(getString(R.string.MudahaleninYapildigiYerinGirilmesiZorunludur));
		BosAlanHatasi.setPositiveButton(getString(R.string.Tamam), new ZorunluAlanTamamListener(this));
		BosAlanHatasi.show();			
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		setContentView(R.layout.parcasiz_mudahale_ekle);
		Thread.setDefaultUncaughtExceptionHandler(new com.valtevel.clss.CrashHandler(baglam,ParcasizMudahaleEkle.class.getName()));
		aracutucu_et = findViewById(R.id.parmud_et_parcasiz_mud_ekle);
		tmzleibtn = findViewById(R.id.temizle_ibtn_parcasiz_mud_ekle);
		parcasizmudahaleekle_lv = findViewById(R.id.lv_parcasiz_mud_ekle);
		
		// The first load runs with the empty field, so the full list appears before any typing.
		loadResults();
		
		aracutucu_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				// Fires once per edit; each call opens the database again and replaces the
				// adapter.
				loadResults();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				
			}
		});
		
		tmzleibtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Setting empty text fires onTextChanged, which reloads the unfiltered list.
				aracutucu_et.setText("");
				
			}
		});
		
		
		//--- ÝÞARETE GÖRE "YER BELÝRTÝLMELÝ" - "direk showmessage yoksa çaðýr"
		parcasizmudahaleekle_lv.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long arg3) {
				
				listeindeks = index;
				showConfirmDialog();
			}
			
		});
		
		super.onCreate(savedInstanceState);
		}
}
