/*
 * Lists work orders from the local database whose facility name contains the search text, shows
 * them in a checkable list, and offers a spinner of personnel to send the checked orders to.
 * loadPersonel fills the spinner with a blank first entry, and loadEmirs fills two lists in step:
 * one map per order (type, ID and the current user's personnel ID) and one display item per order,
 * so a row position indexes both. The send button checks that a non-blank person and at least one
 * row are chosen before posting SendPersonelTask. sendViewTime builds a stored-procedure call as
 * text and queues it through the database helper.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.DateUtil;
import com.valtevel.clss.MessageHelper;
import com.valtevel.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmirPersonelDegistirMultiSelection2 extends Activity implements View.OnClickListener {
	
	ListView listView;
	EditText searchEditText;
	ImageButton searchButton, clearButton;
	Button sendButton;
	Spinner personelSpinner;
	Context context = this;	
	DatabaseHelper dbHelper;
	ArrayAdapter adapter;
	// Gradiant
	static final int[] GRADIENT_COLORS = {Color.BLACK, Color.rgb(75, 75, 75)};
	
	// Personel
	List personelList;
	/**
	 * Spinner labels, where index i matches entry i of personelList and index 0 is the blank
	 * placeholder. The list is created once with the activity and loadPersonel only appends to it.
	 */
	List<String> personelNames = new ArrayList<String>(); 
	/**
	 * After loadPersonel returns, this holds the map of the last row added, which is the
	 * placeholder when the Personel table is empty.
	 */
	HashMap selectedPersonel;

	// Emir
	List emirItems;
	/**
	 * Parallel to emirItems: position i of both lists describes the same query row. Each map's
	 * PerID is the logged-in user's ID, not the spinner choice.
	 */
	List selectedEmirs;
	
	/**
	 * Rebuilds both lists and a new adapter on every call, so rows checked earlier lose their
	 * check. The search text is wrapped as %text% and bound as a parameter, so an empty box gives
	 * "%%", which matches every non-null TesisAdi. Rows come back in TesisId order.
	 */
	private void loadEmirs(){
		dbHelper = new DatabaseHelper(context);
		selectedEmirs = new ArrayList();
		emirItems = new ArrayList();
		String tesisAdiAra = searchEditText.getText().toString().trim();  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT" +
				" v.[TesisAdi] AS TesisAdi," +
				" v.[EmirTip] AS EmirTip," +
				" v.[EmirID] AS EmirID," +
				" v.PlanTarih," +
				" CASE WHEN v.DurumServisDisi = 3 THEN 'SERV\u0130S DI\u015eI' ELSE '' END DurumServisDisi " +
				" FROM [vw_TumEmirler] v " +
				" WHERE TesisAdi LIKE ?" +
				" ORDER BY v.[TesisId]";			
		Cursor cursor = db.rawQuery(sql, new String[] {"%" + tesisAdiAra + "%"});

		while (cursor.moveToNext()) {
			String TesisAdi = cursor.getString(cursor.getColumnIndex("TesisAdi"));
			String emirTip = cursor.getString(cursor.getColumnIndex("EmirTip"));
			String PlanTarih = cursor.getString(cursor.getColumnIndex("PlanTarih"));
			
			HashMap selectedEmir = new HashMap();
			selectedEmir.put("EmirTip", cursor.getString(cursor.getColumnIndex("EmirTip")));
			selectedEmir.put("EmirID", cursor.getString(cursor.getColumnIndex("EmirID")));
			// PerID is read from configuration for each row, so the recipient chosen in the
			// spinner is not stored in these maps.
			selectedEmir.put("PerID", String.valueOf(AppConfig.getPersonelId(context)));	
			selectedEmirs.add(selectedEmir);
			
			// List Items
			String itemStr = "("+emirTip+") " + PlanTarih;
			// The row label is the type in parentheses followed by the plan date: type B with plan
			// date D gives "(B) D". TesisAdi is passed to the item separately.
			emirItems.add(new EmirListItem(itemStr, TesisAdi));			
		}

		db.close();
		cursor.close();		

		adapter = new EmirRowAdapter(this, context, R.layout.emir_personel_degistir_multi_select_row, emirItems);
		listView.setAdapter(adapter);
		// With child views unable to take focus, taps reach the list itself, so rows can be
		// checked.
		listView.setItemsCanFocus(false);
	}
	
	/**
	 * Builds a CALL statement as one literal string. The two text arguments go through
	 * escapeLiteral and the ID is written as a bare number. The statement is queued with a null
	 * key, so repeated calls queue repeated rows. It relies on dbHelper having been set by
	 * loadEmirs or loadPersonel.
	 */
	final void sendViewTime(int emirID, String TesisAdi, String emirTipV) { 	
		String sqlIslemSureEkle = "CALL " + AppConfig.getSchemaName(context) + ".mbl64_gonder_arzbkm_islemsure_ekle" + 
				"('"
				+ "64" + "','"
				+  "0" + "','"
			    + AppConfig.getDeviceId(context) + "','"
			    + AppConfig.getTesisId(context) + "','"
			    + AppConfig.getPersonelId(context) + "','"
			    + emirID + "', '"
			    + DateUtil.formatNow("yyyy-MM-dd HH:mm:ss") + "','"
			    
			    + "','"
			    + "','"
			    + "','"
			    + "6" + "', '"
			    + escapeLiteral(TesisAdi) + "', '"
			    + escapeLiteral(emirTipV) + "','"
			    + "')";
		Log.w("EmirAyrinti>GorulmeZamaniGonder>SQL=", sqlIslemSureEkle);
		dbHelper.queueJson("J", "-1", null, "OK", AppConfig.getDeviceId(context), sqlIslemSureEkle);
	}
	
	/**
	 * Doubles backslashes and then single quotes so the value can sit inside a quoted SQL literal,
	 * e.g. a'b\c becomes a''b\\c. A null value is returned unchanged.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Reads every Personel row sorted by AdiSoyadi and appends the names to personelNames without
	 * clearing it first, so each call adds to the labels already there; onCreate calls it once.
	 */
	private void loadPersonel(){

		dbHelper = new DatabaseHelper(context);
		personelList = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM Personel ORDER BY AdiSoyadi", null);
		
		// İlk öğeyi ekle
		selectedPersonel = new HashMap();
		// This placeholder takes index 0 with PerID "0" and an empty name. The send check treats
		// an empty spinner label as no selection.
		selectedPersonel.put("PerID", "0");
		selectedPersonel.put("PerAdi", "");
		personelList.add(selectedPersonel);
		personelNames.add("");
		
		while (cursor.moveToNext()) {
			String perID = cursor.getString(cursor.getColumnIndex("PerID"));  
			String perAdi = cursor.getString(cursor.getColumnIndex("AdiSoyadi"));
				
			// Add item to map
			selectedPersonel = new HashMap();
			selectedPersonel.put("PerID", perID);
			selectedPersonel.put("PerAdi", perAdi);
			personelList.add(selectedPersonel);
			personelNames.add(cursor.getString(cursor.getColumnIndex("AdiSoyadi")));
		}	
		
		db.close();
		cursor.close();
		
		ArrayAdapter dataAdapter = new ArrayAdapter(this,
		android.R.layout.simple_spinner_item, personelNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		personelSpinner.setAdapter(dataAdapter);
	}
	
	/**
	 * Send runs its two checks in order and shows only the first failing message, because the
	 * second check also requires gonder to still be true.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.btn_gonder_emirperdegismulti:
			// Kontrol et
			Boolean gonder = true;

			if (personelSpinner.getSelectedItem().toString().length()==0) {
				MessageHelper.show("G\u00f6nderilecek Personel Se\u00e7ilmelidir..", context);
				gonder = false;			
			}				
			if (listView.getCheckedItemCount() == 0 && gonder) {
				MessageHelper.show("G\u00f6nderilecek Emir Bulunamad\u0131...", context);
				gonder = false;			
			}
				
			
			if (gonder) {
				// Mesajı gönder
				Handler h = new Handler();
				// A Handler created here binds to the UI thread's looper, so the task runs after
				// this click handler returns rather than inside it.
				h.post(new SendPersonelTask(this));
			}
							
			break;
		case R.id.ibtn_ara_emirperdegismulti:
			loadEmirs();
			break;
		case R.id.ibtn_temizle_emirperdegismulti:
			// Clearing the text before reloading makes the query pattern "%%", which lists every
			// order again.
			searchEditText.setText("");							
			loadEmirs();
			break;
		}
		
	}
	
	
	

	/**
	 * Views are found and listeners set before loadPersonel and loadEmirs run, because both
	 * methods write into the spinner and the list view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.emir_personel_degistir_multi_select);   
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, EmirPersonelDegistir.class.getName()));    
		searchEditText = findViewById(R.id.et_ara_emirperdegismulti);
		sendButton = findViewById(R.id.btn_gonder_emirperdegismulti);
		searchButton = findViewById(R.id.ibtn_ara_emirperdegismulti);
		clearButton = findViewById(R.id.ibtn_temizle_emirperdegismulti);
		personelSpinner = findViewById(R.id.sp_per_emirperdegismulti);
		listView = findViewById(R.id.lv_emirperdegismulti);
				
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);		
		sendButton.setOnClickListener(this);
						
		// Personelleri Yükle
		loadPersonel();
		
		// Emirleri doldur.
		loadEmirs();
			
		super.onCreate(savedInstanceState);
	}
		
}
