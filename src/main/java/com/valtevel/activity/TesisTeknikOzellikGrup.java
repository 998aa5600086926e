/*
 * Shows the rows of vw_TesisOzellikGrup as a plain list of GrupAdi values, and hides the search
 * layout. The list is rebuilt in onStart, so it is reloaded every time the activity becomes
 * visible again. grupIds is filled in step with grupNames, so a list position also indexes the
 * matching GrupID. Item clicks go to GrupItemClickListener, which is given this activity.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TesisTeknikOzellikGrup extends Activity{
	
	Context context = this;
	LinearLayout searchLayout;
	ListView grupListView;
	TextView grupTitleView;	
	AppDataManager dataSync;
	List grupIds;
	List grupNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.tesis_ozellik_grup_kriter_listele);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, TesisTeknikOzellikGrup.class.getName()));
		dataSync = new AppDataManager(context);
		
		searchLayout = findViewById(R.id.ly_ara_tesisozellik);
		grupListView = findViewById(R.id.lv_tesisozelliks);
		grupTitleView = findViewById(R.id.tvgrupadi_tesisozellik);
		// The search area is part of the shared layout but is not used on this screen.
		searchLayout.setVisibility(View.GONE);

		grupListView.setOnItemClickListener(new GrupItemClickListener(this));
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart(){
		// Loading here rather than in onCreate refreshes the list whenever the activity returns to
		// the foreground.
		this.loadGrup();
		super.onStart();
	}
	
	private void loadGrup(){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		// New lists on each call keep positions aligned with the latest query and prevent entries
		// from a previous onStart piling up.
		grupIds = new ArrayList();
		grupNames = new ArrayList();
		
		SQLiteDatabase database = databaseHelper.getReadableDatabase();	
		Cursor curs = database.rawQuery("SELECT * FROM vw_TesisOzellikGrup", null);
		
		while(curs.moveToNext()){		
			grupIds.add(curs.getString(curs.getColumnIndex("GrupID")));
			grupNames.add(curs.getString(curs.getColumnIndex("GrupAdi")).toString());
		}
		
		curs.close(); 		
		database.close();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, grupNames);
		grupListView.setAdapter(adapter);
		
	}
}
