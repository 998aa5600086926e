/*
 * Loads the single record whose TesisID matches the session's value from vw_Tesis into a form of
 * text fields, a CE checkbox and four spinners, then keeps a snapshot of the form for change
 * detection. loadTesis reads the record and, while reading it, calls one loader per spinner; each
 * loader fills its lists from a lookup view and selects the entry matching the record.
 * computeState joins all form values into one string, stored as the initial or the current
 * snapshot. sendTesis turns a ContentValues set into a CALL statement and hands it to
 * DatabaseHelper.sendRemoteQuery. The views must be looked up before loadTesis runs, because it
 * writes to every one of them.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.session.AppSession;

import java.util.ArrayList;
import java.util.List;

public class TesisTeknikOzellik extends Activity{
	
	Context context = this;
	
	TextView bolgeView;
	TextView asansorAdView;
	TextView garantiTarihiView;
	
	EditText adresEditText;
	EditText kimlikNoEditText;
	EditText tesisKoduEditText;
	EditText seriNoEditText;
	EditText kapasiteEditText;
	EditText hizEditText;
	EditText durakEditText;
	EditText daireEditText;
	
	Spinner tipSpinner;
	Spinner sinifSpinner;
	Spinner standartSpinner;
	Spinner markaSpinner;
	
	CheckBox ceCheckBox;
	
	Button kaydetButton;
	Button teknikOzellikButton;
	DatabaseHelper databaseHelper;
	
	/**
	 * Id and name lists are filled in step: index i of an id list belongs to spinner position i,
	 * and index 0 is always the blank entry paired with id "0".
	 */
	List tipIds = new ArrayList();
	List tipNames = new ArrayList();
	List sinifIds =  new ArrayList();
	List sinifNames = new ArrayList();
	/**
	 * Standart has no id list, so its selection is matched on the displayed text itself.
	 */
	List standartNames = new ArrayList();
	List markaIds = new ArrayList();
	List markaNames = new ArrayList();
	
	int tesisId;
	int cariId;
	/**
	 * Both snapshots start null and are set only by computeState.
	 */
	String initialState = null;
	String currentState = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asansor_teknikozellik);
		// This handler is the default for every thread in the process, not only for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, TesisTeknikOzellik.class.getName()));
		
		bolgeView = findViewById(R.id.tvbolge_asnsorumlu);
		asansorAdView = findViewById(R.id.tvasnadi_asnsorumlu);
		garantiTarihiView = findViewById(R.id.tvgarantitrh_asnsorumlu);

		adresEditText = findViewById(R.id.etadres_asnsorumlu);
		adresEditText.setEnabled(false);
		kimlikNoEditText = findViewById(R.id.etkimlikno_asnbilgi);
		tesisKoduEditText = findViewById(R.id.ettesiskodu_asnbilgi);
		ceCheckBox = findViewById(R.id.chkce_asnbilgi);
		seriNoEditText = findViewById(R.id.etserino_asnbilgi);
		kapasiteEditText = findViewById(R.id.etkapasite_asnbilgi);
		hizEditText = findViewById(R.id.ethiz_asnbilgi);
		daireEditText = findViewById(R.id.etdaire_asnbilgi);
		durakEditText = findViewById(R.id.etdurak_asnbilgi);
		
		kaydetButton = findViewById(R.id.btnkaydet_asnbilgi);
		teknikOzellikButton = findViewById(R.id.btnteknikozellik_asnbilgi);
		
		tipSpinner = findViewById(R.id.sptip_asnbilgi);
		sinifSpinner = findViewById(R.id.spsinif_asnbilgi);
		standartSpinner = findViewById(R.id.spstandart_asnbilgi);
		markaSpinner = findViewById(R.id.spmarka_asnbilgi);

		// Listeners are attached only after loading, so the setChecked calls made while loading do
		// not reach the CE listener.
		loadTesis();
		ceCheckBox.setOnCheckedChangeListener(new CeCheckedChangeListener(this));
		teknikOzellikButton.setOnClickListener(new TeknikOzellikClickListener(this));
		kaydetButton.setOnClickListener(new SaveClickListener2(this));
	}
	
	private void loadTesis(){
		databaseHelper = new DatabaseHelper(this);		
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		// The loop handles each matching row in turn; with several rows the last one's values are
		// what the views end up showing.
		Cursor curs = database.rawQuery("SELECT * FROM vw_Tesis WHERE TesisID = " + AppSession.getTesisId(context), null);
		
		while(curs.moveToNext()){
			tesisId = curs.getInt(curs.getColumnIndex("TesisID"));
			cariId = curs.getInt(curs.getColumnIndex("CariID"));
			
			bolgeView.setText(curs.getString(curs.getColumnIndex("Bolge")).toString().trim());
			asansorAdView.setText(curs.getString(curs.getColumnIndex("AsansorAd")).toString().trim());
			adresEditText.setText(curs.getString(curs.getColumnIndex("Adres")).toString().trim());
			kimlikNoEditText.setText(curs.getString(curs.getColumnIndex("KimlikNo")));
			tesisKoduEditText.setText(curs.getString(curs.getColumnIndex("TesisKodu")));
			// Only a trimmed value of exactly "1" checks the box; any other text leaves it
			// unchecked.
			if(curs.getString(curs.getColumnIndex("CE")).toString().trim().contentEquals("1")){
				ceCheckBox.setChecked(true);
			}else{
				ceCheckBox.setChecked(false);
			}
			seriNoEditText.setText(curs.getString(curs.getColumnIndex("SeriNo")).toString().trim());
			kapasiteEditText.setText(curs.getString(curs.getColumnIndex("Kapasite")).toString().trim());
			hizEditText.setText(curs.getString(curs.getColumnIndex("Hiz")).toString().trim());
			durakEditText.setText(curs.getString(curs.getColumnIndex("Durak")).toString().trim());
			daireEditText.setText(curs.getString(curs.getColumnIndex("Daire")).toString().trim());

			// TipID is read as an int and turned into text so it can be compared with the TipId
			// strings collected by loadTipSpinner.
			this.loadTipSpinner(String.valueOf(curs.getInt(curs.getColumnIndex("TipID"))));
			// The record's Sinif column is passed on, and loadSinifSpinner compares it with each
			// SinifID.
			this.loadSinifSpinner(curs.getString(curs.getColumnIndex("Sinif")));
			this.loadStandartSpinner(curs.getString(curs.getColumnIndex("Standart")));
			this.loadMarkaSpinner(curs.getString(curs.getColumnIndex("MarkaID")));
		}
		
		// The snapshot is taken after the spinners have their selections, so it matches the loaded
		// record exactly.
		this.computeState(1);
		database.close();
		curs.close();		
	}
	
	// Joins all form values into one interned string; 1 stores the initial snapshot, any other value the current one
	private void computeState(int no){				
		int ceInCheck = (ceCheckBox.isChecked()?1:0); 
		String tesisKodu = tesisKoduEditText.getText().toString().trim();
		String seriNo = seriNoEditText.getText().toString().trim();
		// The spinner position indexes tipIds directly, which works only because loadTipSpinner
		// fills tipIds and tipNames in step.
		String tipId = (String)tipIds.get(tipSpinner.getSelectedItemPosition());
		String durak = durakEditText.getText().toString().trim();
		String daire = daireEditText.getText().toString().trim();
		String kapasite = kapasiteEditText.getText().toString().trim();
		String hiz = hizEditText.getText().toString().trim();
		String kimlikNo = kimlikNoEditText.getText().toString().trim();
		
		// Values are joined with no separator, in a fixed order; computeState(2) must use the same
		// order for the two snapshots to be comparable.
		String values = markaSpinner.getSelectedItem().toString() +
				tesisKodu + 
				ceInCheck + 
				seriNo +
				tipId + 
				durak + 
				daire +
				kapasite +
				hiz +
				tipSpinner.getSelectedItem().toString() +
				sinifSpinner.getSelectedItem().toString() +
				standartSpinner.getSelectedItem().toString() +
				kimlikNo;
		
		if(no == 1){
			// Interning makes equal snapshots the same String instance, so they can be compared by
			// reference.
			this.initialState = values.intern();
		}else{
			this.currentState = values.intern();
		}	
	}
	
	/**
	 * Example: with rows (5, A) and (7, B) and markaId "7", markaIds becomes ["0","5","7"],
	 * markaNames ["","A","B"], and selectedSpinner ends at 2; with no match it stays 0, the blank
	 * entry.
	 */
	private void loadMarkaSpinner(String markaId){
		int selectedSpinner = 0;
		int count = 1;
		SQLiteDatabase database = databaseHelper.getReadableDatabase();	
		
		// The blank entry at index 0 shifts every row to start at count 1, which keeps ids and
		// names aligned with spinner positions.
		markaIds.add("0");
		markaNames.add(0, "");

		Cursor curs = database.rawQuery("SELECT * FROM vw_AsansorMarka", null);
		String id = "";
		
		while(curs.moveToNext()){
			id = curs.getString(curs.getColumnIndex("MarkaID"));
			markaNames.add(count, curs.getString(curs.getColumnIndex("Marka")));
			markaIds.add(id);
			// A later row with the same id overwrites the selection, so the last match wins.
			if(markaId.contentEquals(id))
				selectedSpinner = count;
			
			count++;
		}
		
		database.close();
		curs.close();
	
		ArrayAdapter<String> aa = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, markaNames);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		markaSpinner.setAdapter(aa);
		markaSpinner.setSelection(selectedSpinner);
	}
	
	/**
	 * Works like loadMarkaSpinner but keeps no ids; the record's Standart text is matched against
	 * each name.
	 */
	private void loadStandartSpinner(String standartName){
		
		int selectedSpinner = 0;
		int count = 1;
		SQLiteDatabase database = databaseHelper.getReadableDatabase();	
		
		standartNames.add(0, "");
		
		Cursor curs = database.rawQuery("SELECT * FROM vw_Standart", null);
		String stName = "";
		
		while(curs.moveToNext()){
			stName = curs.getString(curs.getColumnIndex("Standart"));
			standartNames.add(count, stName);
			// contentEquals throws if standartName is null, so the record must supply a Standart
			// value.
			if(standartName.contentEquals(stName))
				selectedSpinner = count;
			
			count++;
		}
		
		database.close();
		curs.close();
	
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, standartNames);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		standartSpinner.setAdapter(aa);
		standartSpinner.setSelection(selectedSpinner);
	}
	
	/**
	 * Fills the Sinif lists from vw_Siniflar; the value passed in is compared with the SinifID
	 * column, not with the displayed Sinif name.
	 */
	private void loadSinifSpinner(String sinifId){
		
		int selectedSpinner = 0;
		int count = 1;
		SQLiteDatabase database = databaseHelper.getReadableDatabase();	
		
		sinifIds.add("0");
		sinifNames.add(0, "");
		
		Cursor curs = database.rawQuery("SELECT * FROM vw_Siniflar", null);
		String id = "";
		
		while(curs.moveToNext()){
			id = curs.getString(curs.getColumnIndex("SinifID"));
			String sinif = curs.getString(curs.getColumnIndex("Sinif"));
			
			sinifIds.add(id);
			sinifNames.add(count, sinif);
			if(sinifId.contentEquals(id))
				selectedSpinner = count;
			
			count++;
		}
		
		database.close();
		curs.close();
		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sinifNames);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sinifSpinner.setAdapter(aa);
		sinifSpinner.setSelection(selectedSpinner);
	}
	
	/**
	 * Fills the Tip lists from vw_AsansorTip and selects the row whose TipId equals the given
	 * text.
	 */
	private void loadTipSpinner(String tipId){

		int selectedSpinner = 0;
		int count = 1;
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
    	
    	tipIds.add("0");
		tipNames.add(0, "");
    	
		Cursor curs = database.rawQuery("SELECT * FROM vw_AsansorTip", null);
		
		while(curs.moveToNext()){
			tipIds.add(curs.getString(curs.getColumnIndex("TipId")));
			tipNames.add(count, curs.getString(curs.getColumnIndex("TipAdi")));
			
			// The id just appended sits at index count, because the blank "0" entry occupies index
			// 0.
			if(tipId.contentEquals((String)tipIds.get(count)))
				selectedSpinner = count;
			
			count++;
		}

		database.close();
		curs.close(); 
		
		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tipNames);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tipSpinner.setAdapter(aa);
		tipSpinner.setSelection(selectedSpinner);
	}

	protected String sendTesis(ContentValues values) {
		
		// Builds CALL <schema>.mbl64_gonder_tesis(...) where every argument, numeric ones
		// included, is wrapped in single quotes.
		String sql = "CALL " + AppSession.getSchemaName(context) + ".";
		sql += "mbl64_gonder_tesis";
		// getAsInteger and getAsFloat return null for a missing or unconvertible key, which then
		// appears as the text null inside the quotes; only the string values pass through sqlText.
		sql += "('" + "64" + "','" + AppSession.getTesisId(context) + "','" + values.getAsInteger("TipID") + "','" + values.getAsInteger("CE") + "','" +
				 sqlText(values.getAsString("SeriNo")) + "','" + values.getAsInteger("Durak") + "','" + values.getAsInteger("Daire") + "','" + values.getAsInteger("Kapasite") + "','" +
				 values.getAsFloat("Hiz") + "','" + sqlText(values.getAsString("Standart")) + "','" + values.getAsInteger("Sinif") + "','" +
				 sqlText(values.getAsString("TesisKodu")) + "','" + sqlText(values.getAsString("MarkaID")) + "'" + ")";
		
		// The full statement, including every field value, is written to the verbose log.
		Log.v("TesisTeknikOzellik>TesisGonderJSON=sql", sql);
		
		// The leading arguments are passed through unchanged; the result is whatever
		// sendRemoteQuery returns.
		return databaseHelper.sendRemoteQuery("J","-1", "tesis", "OK", AppSession.getConnectionInfo(context), sql);				
	}
	
	// Escapes a value for use inside a single-quoted SQL string literal
	private static String sqlText(String value) {
		// Backslashes are doubled before quotes, so the doubled quotes are not changed again; for
		// example a\'b becomes a\\''b, and a null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	
	
}
