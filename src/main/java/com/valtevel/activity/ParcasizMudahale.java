/*
 * Lists the part-less interventions recorded for the current visit (GidenParcasizMdhl), each with
 * its place in brackets when one was given. The add button opens ParcasizMudahaleEkle, and a long
 * press deletes an entry after confirmation. loadItems runs on every onStart, so entries added on
 * the other screen show up on return, and it runs again after each delete. idler keeps the
 * GidMud_ID at the same position as each displayed line.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.common.AppSession;

import java.util.ArrayList;
import java.util.List;

public class ParcasizMudahale extends Activity {
	
	Button mudahale_ekle_btn;
	ListView parca_mudahalelist;
	/**
	 * The helper is built during field initialisation, with the activity as its context, before
	 * onCreate runs.
	 */
	DatabaseHelper dbHelper = new DatabaseHelper(this);
	List liste = null,idler = null, parca_mudadele_stk = null, sokum = null;
	boolean fark = false, duz = false;
	Context baglam = this;	
	
	@Override
	protected void onStart() {
		loadItems();
		super.onStart();
	}
	
	final void loadItems() 
	{
		liste = new ArrayList(); 
		idler = new ArrayList();
		// The visit id is read from AppSession on each load rather than cached, so the list always
		// follows the session's current visit.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM GidenParcasizMdhl " +
				"WHERE GidSnc_ID= " + AppSession.getZiyaretId(baglam), null);
		while(c.moveToNext()){
			
			String MudAdi = c.getString(c.getColumnIndex("Mudahale"));
			String TakilanYer = c.getString(c.getColumnIndex("TakilanYer"));
			int GdnMud_id = c.getInt(c.getColumnIndex("GidMud_ID"));
			
			idler.add(GdnMud_id);
			
			// An empty TakilanYer shows only the name; otherwise the line is "X (Y)" for
			// intervention X placed at Y.
			if(TakilanYer.contentEquals("")){
				liste.add(MudAdi);
			}
			else{
				liste.add(MudAdi + " (" + TakilanYer + ")");
			}
		}	
		
		ArrayAdapter arr = new ArrayAdapter(this, android.R.layout.simple_list_item_1, liste);
		parca_mudahalelist.setAdapter(arr);	
		db.close();
		c.close();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.parcasiz_mudahale);
		Thread.setDefaultUncaughtExceptionHandler(new com.valtevel.clss.CrashHandler(baglam,ParcasizMudahale.class.getName()));
		parca_mudahalelist = findViewById(R.id.parcasiz_mudahale_list);
		mudahale_ekle_btn = findViewById(R.id.parcasiz_mudahale_btn_ekle);
		
		mudahale_ekle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent yenimudahale = new Intent(baglam,ParcasizMudahaleEkle.class);
				startActivity(yenimudahale);
			}
		});
		
		//--- PARÇASIZ MÜDAHALE SEÇÝMLERÝNÝN SÝLÝNMESÝ
		
		parca_mudahalelist.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				
				AlertDialog.Builder sil_onay = new AlertDialog.Builder(ParcasizMudahale.this);
				sil_onay.setTitle(getString(R.string.OnayVeriniz));
				sil_onay.setMessage(getString(R.string.SeciminiziSilmekIstediginizeEminMisiniz));
				sil_onay.setPositiveButton(getString(R.string.Sil), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// The row is deleted by the id at the long-pressed position. index is
						// captured when the dialog is built, so the id list must still match the
						// list shown at that moment.
						db.delete("GidenParcasizMdhl", "GidMud_ID = " + idler.get(index), null);
						db.close();
						Toast.makeText(baglam, getString(R.string.SeciminizSilindi), Toast.LENGTH_SHORT).show();
						// Reloading rebuilds both lists and the adapter, so positions line up
						// again after the removal.
						loadItems();
					}
				});
				sil_onay.setNegativeButton(getString(R.string.Iptal), null);
				sil_onay.show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		
		super.onCreate(savedInstanceState);
	}

}
