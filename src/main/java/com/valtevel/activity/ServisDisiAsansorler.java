/*
 * Searches for out-of-service elevators using the text in the search field. onCreate runs a first
 * search with the empty field. search starts a ServisDisiAramaTask only when NetworkChecker
 * reports a connection. The search, clear and row-selection listeners are separate classes that
 * receive this activity and work through its package-visible fields. columnNames and columnViewIds
 * pair the Adi, Bolge and Adres keys with three TextView ids by position.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServisDisiAsansorler extends Activity {
	
	Context context = this;
	com.valtevel.clss.AppDataManager dataHelper;
	
	ListView resultList;
	ImageButton searchButton, clearButton;
	EditText searchField;
	ProgressDialog progressDialog;
	
	List adapterItems = new ArrayList();
	/**
	 * Built during field initialisation with the activity as its context.
	 */
	NetworkChecker networkChecker = new NetworkChecker(context);
	
	List results;
	HashMap row;
	String lastQuery = "", selectedKey = null;
	String[] columnNames = { "Adi", "Bolge", "Adres" };
	int[] columnViewIds = { R.id.tvtesisad_sec_mgrid_tesis, R.id.tvbolge_sec_mgrid_tesis, R.id.tvadres_sec_mgrid_tesis };
	
	final void search() {
		
		// results is reset before the network check, so without a connection it stays an empty
		// list and no task starts.
		results = new ArrayList();
		String sorgu = searchField.getText().toString();
		
		if ( networkChecker.isConnected(true) == true )
		{
			new ServisDisiAramaTask( this, sorgu ).execute();
		}
	}
	
	/**
	 * Shows an information dialog saying no out-of-service elevator was found. Its OK button is
	 * handled by ServisDisiBulunamadiTamamListener, which receives this activity.
	 */
	final void showNotFoundDialog() {
		
		AlertDialog.Builder listbulunamadi = new AlertDialog.Builder(context);
		listbulunamadi.setTitle(getString(R.string.KayitBulunamadi));
		listbulunamadi.setIcon(android.R.drawable.ic_dialog_info);
		listbulunamadi.setMessage(getString(R.string.ServisDisiAsansorBulunamadi));
		listbulunamadi.setPositiveButton(getString(R.string.Tamam), new ServisDisiBulunamadiTamamListener(this));
		listbulunamadi.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.servisdisi_asansor);
		Thread.setDefaultUncaughtExceptionHandler(new com.valtevel.clss.CrashHandler(context,ServisDisiAsansorler.class.getName()));
		dataHelper = new com.valtevel.clss.AppDataManager( context );
		
		resultList = findViewById( R.id.lv_servisdisi );
		searchField = findViewById( R.id.et_ara_servisdisiasansorler );
		searchButton = findViewById( R.id.ibtn_ara_servisdisiasansorler );
		clearButton = findViewById( R.id.ibtn_temizle_servisdisiasansorler );
		// The views are looked up before this call because search reads searchField and the task
		// is given this activity.
		search();
		
		searchButton.setOnClickListener( new ServisDisiAraListener(this) );
		
		resultList.setOnItemClickListener( new ServisDisiSecimListener(this) );
		
		clearButton.setOnClickListener( new ServisDisiTemizleListener(this) );
		
		super.onCreate(savedInstanceState);
	}
}
