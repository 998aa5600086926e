/*
 * Shows and edits the result of one maintenance-criterion check row in BakimKriterKontrol, picked
 * by the KrtKnt_ID extra. onCreate reads the row through loadKriterSonuc, which presets the radio
 * group from the stored Sonuc code. Picking the "not suitable" radio runs loadSebepler, which adds
 * one checkbox per reason plus a "Diğer" box, ticking those found in the saved SebepIdList.
 * Checkbox listeners keep sebepIdler and sebepAdlari in step with the ticks. The save button turns
 * those lists into a ";"-joined id string and a ", "-joined description, and saveSonuc then
 * updates the row and closes the screen.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.MessageUtil;
import com.valtevel.core.AppSession;

import java.util.ArrayList;
import java.util.List;

public class BkmKrtKntSonuc extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	Context context = this;

	LinearLayout layout;
	TextView tvGrup, tvKriter;
	RadioGroup radioSonuc;
	EditText etSonuc, etStandart;
	Button btnKaydet;
	RadioButton radioUygun, radioUygunDegil, radioUygulamaYok;

	DatabaseHelper dbHelper = new DatabaseHelper(this);

	/**
	 * sonuc uses the radio mapping 0 = uygun, 1 = uygun değil, 2 = uygulama yok; renk is the
	 * AppSession colour constant written with the row, and savedSonuc keeps the loaded code.
	 */
	int krtKntId, grupId, kriterId, sonuc = 0, savedSonuc, renk;
	String grupAdi, kriterAdi, ilkArzBkmId, mevcutSebepIdList;
	String diger, digerMetin, sebepIdList, sebepAckList;

	/**
	 * sebepIdler holds ticked reason ids as Strings, including "-2" for the Diğer box; sebepAdlari
	 * holds the matching names, but Diğer is never added to it.
	 */
	List sebepIdler = new ArrayList();
	List sebepAdlari = new ArrayList();

	/**
	 * Points to the most recently built checkbox; loadSebepler always builds the Diğer box last,
	 * so after a reload this is the Diğer box that onClick checks.
	 */
	CheckBox checkDiger;

	int ayar = AppSession.getAyar();
	
	int ilkDeger;
	int tsrid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Replaces the process-wide uncaught exception handler with one tagged with this class
		// name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, BkmKrtKntSonuc.class.getName()));
		
		ilkDeger = AppSession.getIlkDeger(context);
		
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// full width, content height
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// set layout
		setContentView(R.layout.krtknt_sonuclari);

		tvGrup = findViewById(R.id.tvKrtSncGrup);
		tvKriter = findViewById(R.id.tvKrtSncBakimKriter);
		radioSonuc = findViewById(R.id.radioKrtSncSonuc);
		etSonuc = findViewById(R.id.etKrtSncSonuc);
		btnKaydet = findViewById(R.id.btnKrtSncKaydet);

		layout = findViewById(R.id.layoutKrtSnc);

		radioUygun = findViewById(R.id.radio_uygun);
		radioUygunDegil = findViewById(R.id.radio_UygunDegil);
		radioUygulamaYok = findViewById(R.id.radio_UygulamaYok);
		
		etStandart = findViewById(R.id.et_krtsnc_standart);

		radioSonuc.setOnCheckedChangeListener(this);
		btnKaydet.setOnClickListener(this);

		// Both text fields start hidden; etSonuc is shown only while Diğer is ticked.
		etSonuc.setVisibility(View.GONE);
		etStandart.setVisibility(View.GONE);
		// get bundle
		Bundle extras = getIntent().getExtras();
		// read bundle
		if (extras != null) {
			krtKntId = extras.getInt("KrtKnt_ID");
			grupAdi = extras.getString("GrupAdi");
			kriterAdi = extras.getString("KriterAdi");
		}// extras

		// Runs after the radio listener is registered, so a setChecked call inside loadKriterSonuc
		// fires onCheckedChanged, which loads the reason checkboxes.
		loadKriterSonuc();
		
		super.onCreate(savedInstanceState);
		
	}// oncreate

	
	private void loadKriterSonuc() {
		sonuc = 0;
		diger = "--";
		mevcutSebepIdList = "";
		// These are the defaults kept when no row matches: sonuc 0 and the "--" marker for no free
		// text.
		String sql = " SELECT bkg.[GrupID], bkg.[GrupAdi], bk.[KriterAdi], bkk.* " 
					 + " FROM BakimKriterKontrol bkk " 
					 + " LEFT JOIN [BakimKriterleri] bk ON bk.[KriterID] = bkk.[KriterID] " 
					 + " LEFT JOIN [BakimKriterGrup] bkg ON bkg.[GrupID] = bk.[GrupID] " 
					 + " WHERE [KrtKnt_ID] ="+ krtKntId;
		
		Log.w("KrtKntSonuclari>KriterSonucOku>sql=", sql);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		// If several rows match, the values from the last row win.
		while (cursor.moveToNext()) {
			tsrid = cursor.getInt(cursor.getColumnIndex("TsrID"));
			grupId = cursor.getInt(cursor.getColumnIndex("GrupID"));
			grupAdi = cursor.getString(cursor.getColumnIndex("GrupAdi"));
			kriterId = cursor.getInt(cursor.getColumnIndex("KriterID"));
			kriterAdi = cursor.getString(cursor.getColumnIndex("KriterAdi"));

			ilkArzBkmId = cursor.getString(cursor.getColumnIndex("IlkArzBkmID"));
			sonuc = cursor.getInt(cursor.getColumnIndex("Sonuc"));
			diger = cursor.getString(cursor.getColumnIndex("Diger"));
			mevcutSebepIdList = cursor.getString(cursor.getColumnIndex("SebepIdList"));

			tvGrup.setText(ilkArzBkmId);

			// A stored "--" means there is no free text; it becomes "" so that loadSebepler's
			// length test builds an unticked Diğer box.
			if (diger.contentEquals("--"))
				diger = "";

		}// while

		// Overwrites the IlkArzBkmID text set inside the loop.
		tvGrup.setText(grupAdi);
		tvKriter.setText(kriterAdi);

		// For code 0 no radio is ticked here; only the colour is set. mevcutSebepIdList is already
		// filled, so the listener triggered by code 1 can pre-tick the saved reasons.
		if (sonuc == 0) {
			renk = AppSession.RENK_UYGUN;
		}
		if (sonuc == 1) {
			radioUygunDegil.setChecked(true);
			renk = AppSession.RENK_UYGUN_DEGIL;
		}
		if (sonuc == 2) {
			radioUygulamaYok.setChecked(true);
			renk = AppSession.RENK_UYGULAMA_YOK;
		}
		savedSonuc = sonuc;

		db.close();
		cursor.close();
	}// loadKriterSonuc

	
	/**
	 * The returned listener adds the box's id and name when the id is not listed yet, then removes
	 * both again if the box is now unticked. For example, ticking box 7 adds "7"; unticking it
	 * finds "7", skips the add, and removes it.
	 */
	private View.OnClickListener createClickListener(
			final CheckBox checkBox, final String name, 
			final boolean checked, final String id) {
		
		return new View.OnClickListener() {

			public void onClick(View arg0) {
				final int toggleId = checkBox.getId();
				final int listCount = sebepIdler.size();
				boolean isFound = false;
				
				for (int i = 0; i < listCount; i++) {
					// Parses each stored id back to int and compares it with the view id, which
					// addSebepCheckBox set from the same number.
					if ((Integer.valueOf((String) sebepIdler.get(i)).intValue() == toggleId) == true) {
						isFound = true;
						break;
					}
				}

				if(isFound == false) {
					sebepIdler.add(String.valueOf(toggleId));
					// This is a reference comparison; it matches because the Diğer box is created
					// with the same string literal.
					if(name != "Diğer")
						sebepAdlari.add(name);
				}
				
				if (checkBox.isChecked() == false) {
					// These remove by value, not by index, because String arguments select
					// List.remove(Object).
					sebepIdler.remove(String.valueOf(toggleId));
					sebepAdlari.remove(name);
				}
			}//onClick
		};
	}//createClickListener


	/**
	 * Only the Diğer box's listener shows etSonuc while the box is ticked and hides it when the
	 * box is unticked.
	 */
	private CompoundButton.OnCheckedChangeListener createCheckedListener(
			final CheckBox checkBox, final String name) {
		return new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (name == "Diğer") {
					etSonuc.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
				}
			}
		};
	}//createCheckedListener
	

	// checked when the id is in the saved ";"-separated id list
	private void addSebep(String id, String name) {
		boolean isChecked = false;

		// Example: with a saved list "3;7" and id "7", the split loop ticks the box; a list with
		// no ";" such as "7" is compared directly.
		if (mevcutSebepIdList.contentEquals("--") == false) {
			if (mevcutSebepIdList.length() > 0) {
				if (mevcutSebepIdList.indexOf(";") > -1) {
					String[] idler = mevcutSebepIdList.split(";");
					for (int i = 0; i < idler.length; i++) {
						if (Integer.valueOf(idler[i]).intValue() == Integer.valueOf(id).intValue()) 
							isChecked = true;
					}
				} else {
					if (Integer.valueOf(id).intValue() == Integer.valueOf(mevcutSebepIdList).intValue()) 
						isChecked = true;
				}
			}
		}

		addSebepCheckBox(name, isChecked, id);
	}//addSebep

	
	/**
	 * Builds one checkbox whose view id is the reason id. A pre-ticked box is added to the lists
	 * here, because its click listener fires only on user clicks.
	 */
	private void addSebepCheckBox(String name, boolean checked, String id) {
		checkDiger = new CheckBox(this);
		checkDiger.setChecked(checked);
		checkDiger.setText(name);
		checkDiger.setId(Integer.parseInt(id));
		if(checked) {
			sebepIdler.add(id);
			if(name != "Diğer")
				sebepAdlari.add(name);
		}
		layout.addView(checkDiger);
		
		// If another radio is ticked, this empties the whole reason area, including the box just
		// added.
		if (radioUygun.isChecked() || radioUygulamaYok.isChecked())
			layout.removeAllViews();
		
		// Listeners are attached after setChecked, so the initial tick does not run them.
		checkDiger.setOnClickListener(createClickListener(checkDiger, name, checked, id));
		checkDiger.setOnCheckedChangeListener(createCheckedListener(checkDiger, name));
	}//addSebepCheckBox
	
	
	/**
	 * Runs one query for the current kriterId, then adds the Diğer box with id -2, ticked and
	 * prefilled with the stored text only when that text is non-empty.
	 */
	private void loadSebepler() {
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM BakimKriterSebep a" 
									+ " WHERE a.[KriterID] = " + kriterId, 
									null);
		
		while (cursor.moveToNext()) 		
			addSebep(String.valueOf(cursor.getInt(cursor.getColumnIndex("SebepID"))), 
					 cursor.getString(cursor.getColumnIndex("SebepAdi")));
		
		if (diger.length() <= 0) {
			addSebepCheckBox("Diğer", false, "-2");
			etSonuc.setText("");
			etSonuc.setVisibility(View.GONE);
		} else {
			etSonuc.setText(diger);
			addSebepCheckBox("Diğer", true, "-2");
			etSonuc.setVisibility(View.VISIBLE);
		}
		
		db.close();
		cursor.close();
		
	}//loadSebepler

	
	/**
	 * Writes the fields that onClick prepared, keyed by krtKntId, and closes the screen. On any
	 * exception it shows an error and the screen stays open.
	 */
	public void saveSonuc(int sonuc) {
		try {
			SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();

			ContentValues cv = new ContentValues();
			
			cv.put("Diger", digerMetin);			
			cv.put("Sonuc", sonuc);
			cv.put("Renk", renk);
			cv.put("SebepIdList", sebepIdList);
			cv.put("SebepAckList", sebepAckList);

			db.update("BakimKriterKontrol", cv, "KrtKnt_ID = " + krtKntId, null);

			db.close();

			finish();

		} catch (Exception e) {
			e.printStackTrace();

			MessageUtil.showError("KriterKontrol>Update Hata:" + e.getMessage(),
					this);
		}

	}// saveSonuc

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// Uygun: hides the text field, empties both lists and removes every reason checkbox.
		case R.id.radio_uygun:

			etSonuc.setVisibility(View.GONE);
			renk = AppSession.RENK_UYGUN;

			sebepIdler.clear();
			sebepAdlari.clear();
			layout.removeAllViews();

			break;

		case R.id.radio_UygunDegil:

			renk = AppSession.RENK_UYGUN_DEGIL;

			// Clearing first stops a reload from duplicating boxes and ids.
			layout.removeAllViews(); //sebep listesini clear()
			sebepIdler.clear();
			sebepAdlari.clear();
			loadSebepler();

			break;

		case R.id.radio_UygulamaYok:

			etSonuc.setVisibility(View.GONE);
			renk = AppSession.RENK_UYGULAMA_YOK;

			sebepIdler.clear();
			layout.removeAllViews();
			
			break;
		}

	}//onCheckedChanged

	
	/**
	 * Each branch saves only when its radio is ticked; if no radio is ticked, nothing is saved.
	 */
	@Override
	public void onClick(View v) {
		
		if (radioUygun.isChecked()) {
			digerMetin = "";
			sebepIdList = "";
			sebepAckList = "";
			saveSonuc(0);
		}

		if (radioUygulamaYok.isChecked()) {
			digerMetin = "";
			sebepIdList = "";
			sebepAckList = "";
			saveSonuc(2);
		}

		if (radioUygunDegil.isChecked()) {
			
			boolean kaydet = true;
			
			digerMetin = etSonuc.getText().toString().trim();

			// Saving is blocked when no reason, including Diğer, is ticked, or when Diğer is
			// ticked with empty text.
			if (sebepIdler.size() == 0) {
				kaydet = false;
				MessageUtil.showWarning("Bir Uygunsuzluk Nedeni Seçmelisiniz", this);
			}

			if (checkDiger.isChecked() && digerMetin.length() == 0) {
				kaydet = false;
				MessageUtil.showWarning("Diğer Uygunsuzluğu Metin Alanına Giriniz.", this);
				etSonuc.requestFocus();
			}

			if (kaydet) {

				sebepIdList = "";
				sebepAckList = "";

				// Skips the Diğer id; for example ["3", "-2", "7"] gives "3;7".
				for (int i = 0; i < sebepIdler.size(); i++) {
					if (sebepIdler.get(i).toString().contentEquals("-2") == false) {
						if (sebepIdList == "") 
							sebepIdList += sebepIdler.get(i);
						else 
							sebepIdList += (";" + sebepIdler.get(i));
					}
				}//for i

				// The free text comes first; for example "Kırık" with names [A, B] gives "Kırık,
				// A, B", and with no names it is just "Kırık".
				if (digerMetin.length() > 0) {
					sebepAckList = sebepAdlari.isEmpty() ? digerMetin : (digerMetin + ", " + TextUtils.join(", ", sebepAdlari));
				} else {
					sebepAckList = TextUtils.join(", ", sebepAdlari);
				}

				saveSonuc(1);

			}//if kaydet true
		}//if radioUygunDegil isChecked
		
	}//onClick

	
}//BkmKrtKntSonuc
