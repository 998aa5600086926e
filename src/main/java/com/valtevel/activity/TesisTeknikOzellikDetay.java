/*
 * Edits one detail record from TesisOzellikDetay, chosen by the criterion id and the session's
 * TesisID. onCreate takes GrupID, KriterID and KriterAdi from the intent or from saved state.
 * loadDetay then reads the record and calls, in order, the brand loader (filtered by group), the
 * model loader (filtered by the record's brand), the detail value loader, and finally the
 * snapshot. The detail is entered either in a free-text field or in a spinner, depending on
 * whether the criterion has a value list. onBackPressed takes a second snapshot and asks for
 * confirmation before leaving if the two differ.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.session.AppSession;

import java.util.ArrayList;
import java.util.List;

public class TesisTeknikOzellikDetay extends Activity{
	
	TextView kriterAdiView;
	EditText detayEditText;
	EditText sertifikaNoEditText;
	EditText seriNoEditText;
	EditText akreditenoEditText;
	
	LinearLayout detayEditLayout;
	LinearLayout detaySpinnerLayout;
	LinearLayout komponentLayout;
	
	Spinner markaSpinner;
	Spinner modelSpinner;
	Spinner detaySpinner;
	Button kaydetButton;
	
	List markaNames;
	List markaIds;
	List modelNames;
	List modelIds;
	List detayNames;
	
	Context context = this;
	
	/**
	 * These defaults remain when there are no extras: group and criterion 0, name "-".
	 */
	int kriterId = 0;
	int grupId = 0;
	/**
	 * -1 marks that no detail row has been read yet; loadDetay replaces both values only when a
	 * row exists.
	 */
	int detayId = -1;
	int detayKayitId = -1;
	
	String degerlerList = null;
	String kriterAdi = "-";
	/**
	 * Brand and model ids are kept as text because they are compared with string cursor values and
	 * put straight into SQL.
	 */
	String markaId = "0";
	String modelId = "0";
	String detay = "";
	String initialState = null;
	String currentState = null;
	
	DatabaseHelper databaseHelper;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.tesis_ozellik_detay);

    	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, TesisTeknikOzellikDetay.class.getName()));
    	
    	databaseHelper = new DatabaseHelper(context);
    	// Extras are read on first creation. When the activity is restored from saved state,
    	// the values stored in onSaveInstanceState are used instead.
    	if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
            	grupId = extras.getInt("GrupID");
            	// KriterID arrives as a string and is parsed here; a non-numeric value throws
            	// NumberFormatException.
            	kriterId = Integer.valueOf(extras.getString("KriterID"));
            	kriterAdi = extras.getString("KriterAdi");	            	
            }
        } else {
            grupId = savedInstanceState.getInt("GrupID");
            kriterId = savedInstanceState.getInt("KriterID");
            kriterAdi = savedInstanceState.getString("KriterAdi");
        }
    	
    	kriterAdiView = findViewById(R.id.tvkriteradi_tesisozellik_detay);
    	
    	detayEditText = findViewById(R.id.etdetay_tesisozellik_detay);
    	sertifikaNoEditText = findViewById(R.id.etsertifikano_tesisozellik_detay);
    	seriNoEditText = findViewById(R.id.etserino_tesisozellik_detay);
    	akreditenoEditText = findViewById(R.id.etakrediteno_tesisozellik_detay);
    	
    	markaSpinner = findViewById(R.id.spmarka_tesisozellik_detay);
    	modelSpinner = findViewById(R.id.spmodel_tesisozellik_detay);
    	detaySpinner = findViewById(R.id.spdetay_tesisozellik_detay);
    	
    	detayEditLayout = findViewById(R.id.lly_detayedit_tesisozellik_detay);
    	detaySpinnerLayout = findViewById(R.id.lly_detayspin_tesisozellik_detay);
    	komponentLayout = findViewById(R.id.lly_kompanentlistesi);
    	kaydetButton = findViewById(R.id.btnkaydet_tesisozellik_detay);
    	
    	kriterAdiView.setText(kriterAdi);

    	// The layouts and fields must be found before this call, because loading writes to them.
    	this.loadDetay();
    	
    	// The brand listener is attached after loading, so the selection made while loading is
    	// already in place when it is added.
    	markaSpinner.setOnItemSelectedListener(new MarkaSelectedListener(this));
    	kaydetButton.setOnClickListener(new SaveDetayClickListener(this));
    	
    	super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// These keys are the ones onCreate reads back when savedInstanceState is not null.
    	outState.putInt("GrupID", grupId);
    	outState.putInt("KriterID", kriterId);
    	outState.putString("KriterAdi", kriterAdi);
    }

	private void loadDetay(){

		SQLiteDatabase database;
		Cursor curs;
		
		database = databaseHelper.getReadableDatabase();
		detayNames = new ArrayList();
		
		String sql = " SELECT td.Detay_ID, td.DetayID, td.TesisID, td.MarkaID, td.ModelID, td.Detay, td.[SeriNo], ";
			   sql += "td.[SertifikaNo], td.[IzlemeNo], tk.[Ce], tk.[Sira], td.[KriterID], tk.[DegerlerList] ";
			   sql += " FROM TesisOzellikDetay td ";
			   sql += " LEFT JOIN TesisOzellikKriter tk ON tk.[KriterID] = td.[KriterID] ";
			   // The criterion id and the session's TesisID are placed directly into the WHERE
			   // clause.
			   sql += " WHERE td.[KriterID] = " + kriterId + " AND td.[TesisID] = " + AppSession.getTesisId(context);
		
		Log.w("TesisTeknikOzellikDetay>TesisOzellikDetayBilgisiniAl>sql=",sql);
		
		int ce = 0;
		curs = database.rawQuery(sql, null);
		
		// With several rows the last one wins; with none, markaId and modelId stay "0", detay
		// stays "" and ce stays 0.
		while(curs.moveToNext()){
			detayKayitId = curs.getInt(curs.getColumnIndex("Detay_ID"));
			detayId = curs.getInt(curs.getColumnIndex("DetayID"));
			modelId = curs.getString(curs.getColumnIndex("ModelID"));
			markaId = curs.getString(curs.getColumnIndex("MarkaID"));
			detay = curs.getString(curs.getColumnIndex("Detay"));
			ce = curs.getInt(curs.getColumnIndex("Ce"));
			
			seriNoEditText.setText(curs.getString(curs.getColumnIndex("SeriNo")));
			sertifikaNoEditText.setText(curs.getString(curs.getColumnIndex("SertifikaNo")));
			akreditenoEditText.setText(curs.getString(curs.getColumnIndex("IzlemeNo")));
		}

		// A ce of 0, which includes the case where no row was found, hides the component layout.
		if(ce == 0){
			komponentLayout.setVisibility(View.GONE);
		} else {
			komponentLayout.setVisibility(View.VISIBLE);
		}

		curs.close();

		database.close();
		// loadModel filters on the markaId field set from the record above, not on the brand
		// spinner, so its order relative to loadMarka does not affect the result.
		this.loadMarka();
		this.loadModel();
		this.loadDetayValues();
		// This must run after loadDetayValues, because computeState reads degerlerList and
		// detayNames, which that method sets.
		computeState(1);
	}
	
	// Shows a spinner when the criterion has a '|'-separated value list, otherwise a free-text field
	private void loadDetayValues(){
		int selectedSpinner = 0;
		int count = 0;
		SQLiteDatabase database;
		Cursor curs;
		database = databaseHelper.getReadableDatabase();
		detayNames = new ArrayList();  
		
		String sql = " SELECT tk.[DegerlerList] ";
			   sql += " FROM TesisOzellikKriter tk ";
			   // Reads only DegerlerList; if no row matches, degerlerList keeps its previous
			   // value.
			   sql += " WHERE tk.[KriterID] = " + kriterId;
		
		curs = database.rawQuery(sql, null);
		
		while(curs.moveToNext()){
			degerlerList = curs.getString(curs.getColumnIndex("DegerlerList"));
		}
		curs.close();
		database.close();
		
		if(degerlerList == null || degerlerList.length() == 0){
			detaySpinnerLayout.setVisibility(View.GONE);
			detayEditLayout.setVisibility(View.VISIBLE);
			detayEditText.setText(detay);
		} else {
			detayEditLayout.setVisibility(View.GONE);
			detaySpinnerLayout.setVisibility(View.VISIBLE);	
			
			// A '|' is added in front so that split yields a blank first token at position 0.
			// Example: "A|B" becomes "|A|B", the tokens are ["", "A", "B"], and detay "B" selects
			// position 2.
			degerlerList = "|" + degerlerList;

			try{
	            // split drops trailing empty tokens, so "A|" yields ["", "A"].
	            String[] tokens = degerlerList.split("\\|");
	            for( int i = 0; i < tokens.length; i++){
	            	detayNames.add(count, tokens[i]);
	            	if(detay.contentEquals(tokens[i])) selectedSpinner = count;
	            	count++;
	            }
	        }catch(Exception e){
	        	e.printStackTrace();
	        	Log.e("(TesisTekOzellik>DetaySpinnerDoldur) Split Try/Catch Hata:", "" + e.getMessage());
	        }
		}
		
		// In free-text mode detayNames is empty, so the detail spinner gets an empty adapter.
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, detayNames);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		detaySpinner.setAdapter(aa);
		detaySpinner.setSelection(selectedSpinner);
	}
	
	/**
	 * Unlike the first file's loaders, these lists are created fresh on every call, so calling it
	 * again does not add duplicate entries.
	 */
	private void loadMarka(){

		int selectedSpinner = 0;
		int count = 1;
		
		markaNames = new ArrayList();
		markaIds = new ArrayList();
		
		markaIds.add("0");
		markaNames.add(0, "");
		
		SQLiteDatabase database = databaseHelper.getReadableDatabase();	
		
		String sql = "SELECT * ";
			   sql += " FROM TesisOzellikMarka ";
			   sql += " WHERE GrupID = " + grupId;
		
		Cursor curs = database.rawQuery(sql, null);
		String id = "";
		
		while(curs.moveToNext()){
			id = curs.getString(curs.getColumnIndex("MarkaID"));
			markaNames.add(count, curs.getString(curs.getColumnIndex("MarkaAdi")));
			markaIds.add(id);
			
			// The id compared is the one just added at index count; a match sets the selection,
			// and with no match the blank entry 0 stays selected.
			if(markaId.contentEquals((String)markaIds.get(count)))
				selectedSpinner = count;
			
			count++;
		}

		database.close();
		curs.close(); 
		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, markaNames);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		markaSpinner.setAdapter(aa);
		markaSpinner.setSelection(selectedSpinner);
	}
	
	/**
	 * Lists models of the brand held in markaId; with the default "0" only models stored with
	 * MarkaID 0 appear, so usually just the blank entry.
	 */
	protected void loadModel(){

		int selectedSpinner = 0;
		int count = 1;
		modelNames = new ArrayList();
		modelIds = new ArrayList();  

		modelIds.add("0");
		modelNames.add(0, "");
		
		SQLiteDatabase database = databaseHelper.getReadableDatabase();	
		
		String sql = "SELECT * ";
			   sql += " FROM TesisOzellikModel ";
			   sql += " WHERE MarkaID = " + markaId;
		
		Cursor curs = database.rawQuery(sql, null);
		
		String id = "";
		
		while(curs.moveToNext()){
			id = curs.getString(curs.getColumnIndex("ModelID"));
			modelNames.add(count, curs.getString(curs.getColumnIndex("ModelAdi")));
			modelIds.add(id);
			
			if(modelId.contentEquals((String) modelIds.get(count)))
				selectedSpinner = count;
			
			count++;
		}

		database.close();
		curs.close(); 
		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modelNames);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelSpinner.setAdapter(aa);
		modelSpinner.setSelection(selectedSpinner);
	}
	
	
	// Joins the form values into one interned string; 1 stores the initial snapshot, any other value the current one
	final void computeState(int no){			
		// These locals hide the fields of the same name, so the snapshot reflects the current
		// spinner choices, not the values read from the record.
		String modelId = (String)modelIds.get(modelSpinner.getSelectedItemPosition());
		String markaId = (String)markaIds.get(markaSpinner.getSelectedItemPosition());
		
		String detay;
		
		// Uses the same test as loadDetayValues, so the detail comes from whichever control that
		// method made visible.
		if(degerlerList == null || degerlerList.length() == 0){
			detay = detayEditText.getText().toString().trim();
		} else {
			detay = (String)detayNames.get(detaySpinner.getSelectedItemPosition());
		}
		
		String seriNo = seriNoEditText.getText().toString().trim();
		String sertiNo = sertifikaNoEditText.getText().toString().trim();
		String akreditenNo = akreditenoEditText.getText().toString().trim();
		
		// Values are joined with no separator and in a fixed order, which both snapshots must
		// share.
		String allStates = modelId + markaId + detay + seriNo + sertiNo + akreditenNo;
		if(no == 1){
			this.initialState = allStates.intern();
		}else{
			this.currentState = allStates.intern();
		}	
	}

    @Override
	public void onBackPressed(){
		// Argument 2 stores into currentState, leaving the initial snapshot from loading
		// untouched.
		this.computeState(2);

		// Both states are interned, so reference comparison detects changes
		if(this.initialState != this.currentState){
			
			AlertDialog.Builder alertBox = new AlertDialog.Builder(TesisTeknikOzellikDetay.this);
	    	alertBox.setMessage(getString(R.string.DegisikliklerKaydedilmediCikmakIstediginizeEminMisiniz));
	        alertBox.setPositiveButton(getString(R.string.Evet),  new ExitConfirmListener(this));
	        // A null listener means choosing No only closes the dialog and the activity stays
	        // open.
	        alertBox.setNegativeButton(getString(R.string.Hayir), null);
	        alertBox.show();
			
		}else{
			TesisTeknikOzellikDetay.this.finish();
		}
	}
	
}
