/*
 * Shows a debt/credit list for accounts. Each onStart hands loading to a BorcAlacakLoadTask built
 * with this activity. The columns and columnIds arrays pair each data key with the row-layout view
 * that shows it.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;

import java.util.HashMap;
import java.util.List;

public class CariBorcAlacak extends Activity {

	Context context = this;
	TextView tvCariUnvan, tvBorc, tvAlacak, tvBakiye;
	ListView listBorcAlacak;
	ProgressDialog progress;

	String[] columns = { "CariUnvan", "Borc", "Alacak", "Bakiye" };
	/**
	 * Matches columns by position: CariUnvan, Borc, Alacak and Bakiye go to these four views in
	 * that order.
	 */
	int[] columnIds = { R.id.cariad_tv_borcalacak_grid, R.id.borc_tv_borcalacak_grid, R.id.alacak_tv_borcalacak_grid, R.id.bakiye_tv_borcalacak_grid };

	
	List items;
	HashMap map;

	private void loadBorcAlacak() {
		new BorcAlacakLoadTask(this).execute();
	}//loadBorcAlacak
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.cari_borcalacak_main);
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, CariBorcAlacak.class.getName()));
		
		tvCariUnvan = findViewById(R.id.tvcariad_borcalacak);
		tvBorc = findViewById(R.id.tvborc_borcalacak);
		tvAlacak = findViewById(R.id.tvalacak_borcalacak);
		tvBakiye = findViewById(R.id.tvbakiye_borcalacak);

		listBorcAlacak = findViewById(R.id.lv_borcalacak);

		super.onCreate(savedInstanceState);
		
	}// onCreate

	
	/**
	 * Reloads on every start, so returning to the screen refreshes the list.
	 */
	@Override
	protected void onStart() {
		loadBorcAlacak();
		super.onStart();
	}

}//CariBorcAlacak
