/*
 * Shows a filterable list of work orders and queues process-time records for orders whose
 * GidSnc_ID is negative. onCreate queues those records through sendPendingEmirs first and then
 * wires the views; onStart and onResume each rebuild the region spinner and reload the list.
 * loadEmirs filters by facility-name text, the checked type radio button and the region spinner,
 * and builds HTML display rows plus a parallel list of TesisID/TesisAdi maps for the item
 * listeners. The query button toggles the filter panels between shown and hidden and reloads when
 * hiding them. hasMultipleMaintenance opens BakimlarList when the current facility has more than
 * one type-B order.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.DateUtil;
import com.valtevel.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmirlerList extends Activity implements View.OnClickListener {

	ListView listView;
	EditText searchEditText;
	ImageButton searchButton, clearButton;
	Button toggleButton;
	Context context = this;	
	List displayItems; // ListView için listele
	List emirMaps; // Bu öğelerle bağlantılı bilgiler için
	/**
	 * Reused for each row in loadEmirs; afterward it points to the map stored last in emirMaps.
	 */
	HashMap rowData;
	DatabaseHelper dbHelper;

	// Radio & Spinner Filter
	RadioGroup radioGroup; // Emir tipleri
	RadioButton radioButton; 
	List regionNames; 
	Spinner regionSpinner; // Mahalleler için
	LinearLayout neighborhoodLayout; // Mahalle
	LinearLayout typeLayout; // Emir tip 
	
	String lastSelection = null;
	
	// Hareketi veritabanına kaydet
	private void logViewTime(String emirTipV, int emirIDV, String tesisIDV) {
		// Queues two procedure calls for an order unless a queued row already carries this order's
		// key in the Tablo column. The key is "1" + type + ID, so type A with ID 42 gives "1A42".
		// Only the first call carries the key, so a second call for the same order finds that row
		// and queues nothing.
		String sqlIslemSureEkle = "CALL " + AppConfig.getSchemaName(context) + ".mbl64_gonder_arzbkm_islemsure_ekle" + 
				"('"
				+ "64" + "','"
				+  "0" + "','"
			    + AppConfig.getDeviceId(context) + "','"
			    + escapeLiteral(tesisIDV) + "','"
			    + AppConfig.getPersonelId(context) + "','"
			    + "0" + "', '"
			    + DateUtil.formatNow("yyyy-MM-dd HH:mm:ss") + "','"
			    
			    + "','"
			    + "','"
			    + "','"
			    + "1" + "', '"
			    + escapeLiteral(emirTipV) + "', '"
			    + emirIDV + "','"
			    + "')";			
		String sqlSetArzedenBakimSonlandirildiHazirla = "CALL " + AppConfig.getSchemaName(context) + ".mbl64_islemsure_setarzbkmid_kontrol('64', '" + emirIDV + "', '" + escapeLiteral(emirTipV) + "')";	

		Log.w("EmirAyrinti>GorulmeZamaniGonder>SQL=", sqlIslemSureEkle);
		String recordID = "1"+emirTipV+emirIDV;
		// The key is quoted with DatabaseUtils.sqlEscapeString, so a quote in the type does not
		// break this check query.
		String sqlKontrol = "SELECT * FROM JSonGonderilecek WHERE Tablo = " + DatabaseUtils.sqlEscapeString(recordID);
		int kayitSayisi = dbHelper.countRows(sqlKontrol);		
		  
		if (kayitSayisi <= 0) { // Aynı kayıt tekrar yapılmasın
			dbHelper.queueJson("J", "-1", recordID, "OK", AppConfig.getDeviceId(context), sqlIslemSureEkle);	
			dbHelper.queueJson("J", "-1", null, "OK", AppConfig.getDeviceId(context), sqlSetArzedenBakimSonlandirildiHazirla);
		}		
	}
	
	/**
	 * Doubles backslashes and then single quotes, so it's becomes it''s inside the quoted literal.
	 * A null value is returned unchanged.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	 
	// Mahalle Spinner için seçimlerin yüklenmesi
	private void loadRegions(){
		// "Hepsi" always sits at index 0, ahead of the distinct non-empty Bolge values of
		// facilities that have orders. The clear button's setSelection(0) and the "Hepsi" check in
		// loadEmirs both depend on that position and text. The WHERE clause needs a non-null
		// Bolge, so orders without a matching Tesis row add nothing despite the LEFT JOIN.
		DatabaseHelper dbH = new DatabaseHelper(context);
		SQLiteDatabase db = dbH.getReadableDatabase();
		
		regionNames = new ArrayList();
		regionNames.add("Hepsi");
		String regionLoadSql = ""
				+"SELECT t.Bolge AS Bolge "
				+" FROM vw_TumEmirler a "
				+" LEFT JOIN Tesis t ON t.[TesisID] = a.[TesisID] "
				+" WHERE t.Bolge > ''"
				+" AND t.Bolge NOT NULL "
				+" GROUP BY t.Bolge;";
		Cursor c = db.rawQuery(regionLoadSql, null);		
		
		while (c.moveToNext()) {
			String bolge = c.getString(c.getColumnIndex("Bolge"));
			regionNames.add(bolge);
		}
		
		// Dropdown
		ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, regionNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regionSpinner.setAdapter(dataAdapter);
		
		db.close();
		c.close();
	}
	
	// Sorgula ve Uygula fonk - Filter
	private void showFilters(){
		// onClick calls this when the toggle button reads Sorgula.
		neighborhoodLayout.setVisibility(View.VISIBLE);
		typeLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideFilters(){
		// Hiding the panels does not reset the filter values, so loadEmirs still applies them
		// after the panels are gone.
		neighborhoodLayout.setVisibility(View.GONE);
		typeLayout.setVisibility(View.GONE);
	}
	
	private void sendPendingEmirs(){
		// Runs logViewTime for every ArzBkmEmr row with a negative GidSnc_ID. While an order's
		// first queued row remains, the key check inside logViewTime stops later launches from
		// queueing that order again.
		DatabaseHelper dbH = new DatabaseHelper(context);
		SQLiteDatabase db = dbH.getReadableDatabase();
		int emirID = 0;
		String emirTip = "";
		String tesisID = "";
		
		String schedulePendingByLogic = ""
				+"SELECT a.[EmirTip], a.[EmirID], a.[TesisID] "
				+" FROM ArzBkmEmr a"
				+" WHERE a.[GidSnc_ID] < 0;";
		Cursor c = db.rawQuery(schedulePendingByLogic, null);		
		
		while (c.moveToNext()) {
			emirID = c.getInt(c.getColumnIndex("EmirID"));
			emirTip = c.getString(c.getColumnIndex("EmirTip"));
			tesisID = c.getString(c.getColumnIndex("TesisID"));
			logViewTime(emirTip, emirID, tesisID);
		}
		
		db.close();
		c.close();
	}
	
	/**
	 * Each filter is wrapped in % and bound, and "Hepsi" becomes an empty string that matches any
	 * non-null value; a null Bolge counts as an empty one.
	 */
	protected void loadEmirs() {
		// Builds displayItems and emirMaps together so the item listeners can map a tapped
		// position to its TesisID and TesisAdi. It expects the radio group to have a checked
		// button, because that button's label supplies the type filter.
		DatabaseHelper dbH = new DatabaseHelper(context);
		displayItems = new ArrayList();
		emirMaps = new ArrayList();
		SQLiteDatabase db = dbH.getReadableDatabase();   
		String tesisAra = searchEditText.getText().toString().trim().toUpperCase();
		radioGroup = findViewById(R.id.rdgemirtip_emirlerlist);
		int radioButtonID = radioGroup.getCheckedRadioButtonId(); 
		radioButton = findViewById(radioButtonID);
		String alanAra = radioButton.getText().toString();
		String bolgeAra = regionSpinner.getSelectedItem().toString();
		if (alanAra.contentEquals("Hepsi")) {alanAra = "";}
		if (bolgeAra.contentEquals("Hepsi")) {bolgeAra = "";}
		String sql = ""
		+"SELECT e.* "
		+" FROM vw_EmirListe e "
		+" LEFT JOIN Tesis t ON t.[TesisID] = e.[TesisID] "
		+" WHERE (e.[TesisAdi] LIKE ?)"
		+" 	AND (e.Alan LIKE ?)"
		+" 	AND (IFNULL(t.[Bolge], '') LIKE ?)";
		Cursor c = db.rawQuery(sql , new String[] {"%" + tesisAra + "%", "%" + alanAra + "%", "%" + bolgeAra + "%"});
		
		while (c.moveToNext()) {  
			rowData = new HashMap();
			String tesisID = c.getString(c.getColumnIndex("TesisID"));
			String tesisAdi = c.getString(c.getColumnIndex("TesisAdi"));
			String emirTip = c.getString(c.getColumnIndex("Alan")); 
			String planTarihi = c.getString(c.getColumnIndex("PlanTarih"));  
			String servisGonderiyor = c.getString(c.getColumnIndex("ServisGonderiyor"));  
			// A space is appended so the status text stays apart from the facility name that
			// follows it in the row.
			String durumServisDisi = c.getString(c.getColumnIndex("DurumServisDisi")) + " ";  
			rowData.put("TesisID", tesisID);
			rowData.put("TesisAdi", tesisAdi);
			emirMaps.add(rowData); // Haraket için 			

			String carriageRet = "<br>"; // Satır geçişi
			// Each row renders as "(type) plan date and sending flag" on the first line, then the
			// out-of-service text followed by the facility name on the next line, with each part
			// in its own font color through Html.fromHtml.
			String tesisAdiItem = "(" + emirTip + ") ";
			tesisAdiItem += "<font color='#F8FF8D'>";
			tesisAdiItem +=  planTarihi + " " + servisGonderiyor ;
			tesisAdiItem += "</font> ";
			tesisAdiItem +=  carriageRet;
			tesisAdiItem += "<font color='#FF66FF'>";
			tesisAdiItem += durumServisDisi;
			tesisAdiItem += "</font>";
			tesisAdiItem += "<font color='#68FFB4'>";
			tesisAdiItem +=  tesisAdi;
			tesisAdiItem += "</font>";
			displayItems.add(Html.fromHtml(tesisAdiItem));
		}

		c.close();
		db.close(); 		
		
		// Emir yok ise uyarı mesajı ver
		if (tesisAra.contentEquals("") && 
			alanAra.contentEquals("") && 
			bolgeAra.contentEquals("") && 
			c.getCount() == 0 
		) {			
			runOnUiThread(new EmptyResultNotifier(this));
		}

		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, displayItems);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds and shows the dialog at once, so it has to be called on the UI thread.
	 */
	protected void showNoEmirDialog() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.YeniIsEmriYok));		
		builder.setPositiveButton(getString(R.string.Tamam), new DialogOkListener2(this));
		builder.show();
	}
	
	// Birden falza bakım / tesis kontrol
	public Boolean hasMultipleMaintenance(){
		// Collects the IDs of all type-B orders at the current facility into a comma list (IDs 5
		// and 9 give "5,9") and then counts the same query again. With two or more orders it
		// starts BakimlarList with that list under EmirIDler and returns true; otherwise it starts
		// nothing and returns false.
		Boolean result = false;
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getReadableDatabase();
		String idList = "";
		String sql = "SELECT a.[EmirID] AS EmirID FROM vw_TumEmirler a WHERE a.[EmirTip]='B' AND a.[TesisID] =" + AppConfig.getTesisId(context);
		Log.w("EmirlerList>BirdenFazlaBakimKontrol()>Sql:", sql);
		Cursor cCon = db.rawQuery(sql, null);
		while (cCon.moveToNext()) {
			int emirID = cCon.getInt(cCon.getColumnIndex("EmirID"));
			if (idList != "") 
				idList += ",";
			idList += emirID;
		}
		db.close();
		cCon.close();
		int kayitSayisi = dbh.countRows(sql);
		if (kayitSayisi > 1) {
			Intent i = new Intent(context, BakimlarList.class);
			i.putExtra("EmirIDler", idList);
			startActivity(i);
			result = true;
		}  
		return result;
	}  
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibtn_ara_emirlerlist:
			loadEmirs();
			break;
		case R.id.ibtn_temizle_emirlerlist:
			// Resetting all three filters (the type to Hepsi, the region to index 0, which is
			// "Hepsi", and the text) before reloading lists every order.
			radioGroup.check(R.id.rdbtnHepsi_emirlerlist);
			regionSpinner.setSelection(0); // Filtreleri temizle
			searchEditText.setText("");							
			loadEmirs(); 
			break;
		case R.id.btnsorgula_emirlerlist:
			// The action depends on the button's current label, so the label must match the
			// Sorgula or Uygula string exactly; any other label makes the click do nothing.
			String buttonText = ((Button)v).getText().toString();
			if (buttonText.contentEquals(getResources().getString(R.string.Sorgula))){
				showFilters();
				toggleButton.setText(getResources().getString(R.string.Uygula));
			}else if (buttonText.contentEquals(getResources().getString(R.string.Uygula))){
				hideFilters();
				toggleButton.setText(getResources().getString(R.string.Sorgula));
				loadEmirs();
			}
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.emirlerliste);  
		// dbHelper is assigned before sendPendingEmirs runs, because the logViewTime calls it
		// makes use this field.
		dbHelper = new DatabaseHelper(context);
		Thread.setDefaultUncaughtExceptionHandler   (new CrashHandler(context, EmirlerList.class.getName()));    

		// Gönderilmemiş emirler için işlem kayıtlarını kuyruğa al
		sendPendingEmirs();
		
		searchEditText = findViewById(R.id.tesisara_et_emirlerlist);
		listView = findViewById(R.id.lv_emirlerlist);
		toggleButton = findViewById(R.id.btnsorgula_emirlerlist);
		searchButton = findViewById(R.id.ibtn_ara_emirlerlist);
		clearButton = findViewById(R.id.ibtn_temizle_emirlerlist);	
		regionSpinner = findViewById(R.id.spbolge_emirlerlist);
		neighborhoodLayout = findViewById(R.id.llymahalle_emirlist);	
		typeLayout = findViewById(R.id.llyemirtip_emirlerlist);
		// The filter panels start hidden, so the first toggle press must find the Sorgula label in
		// order to show them.
		neighborhoodLayout.setVisibility(View.GONE);
		typeLayout.setVisibility(View.GONE);
		
		//+ Event Handler
		toggleButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		listView.setOnItemLongClickListener(new EmirLongClickListener(this));
		listView.setOnItemClickListener(new EmirItemClickListener(this));
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// Rebuilding the region adapter here makes the region list reflect current data each time
		// the screen comes back, and the order list reloads with whatever filters are set.
		loadRegions();
		loadEmirs();
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		loadRegions();
		loadEmirs();
		super.onStart();
	}
	
}
