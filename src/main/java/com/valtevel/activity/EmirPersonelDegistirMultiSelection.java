/*
 * Lets the user pick several orders and one staff member. Orders from vw_TumEmirler are filtered
 * by a facility-name search and shown in a checkable list. A spinner lists the staff with a blank
 * first entry. The activity handles the clicks for search, clear and send itself. Send checks that
 * a staff member is chosen and at least one order is checked, then posts MultiSendTask. emirMaps
 * and emirLabels are rebuilt side by side on each search, so a checked list position indexes the
 * matching map.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.valtevel.ashizmet.R;
import com.valtevel.settings.AppSession;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.DateUtil;
import com.valtevel.clss.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmirPersonelDegistirMultiSelection extends Activity implements View.OnClickListener {

	ListView		emirListView;
	List			emirMaps;
	List			emirLabels;

	EditText		searchText;
	ImageButton		searchButton;
	ImageButton		clearButton;
	Button			sendButton;

	ArrayAdapter	emirAdapter;

	Spinner			personelSpinner;
	DatabaseHelper	dbHelper;
	Context			context	= this;
	/**
	 * personelNames is created once. personelMaps is replaced on each loadPersonel.
	 */
	List			personelMaps, personelNames = new ArrayList();
	/**
	 * Used while building rows. After loadPersonel it points to the last staff row, not to the
	 * spinner's selection.
	 */
	HashMap			selectedPersonel;

	private void loadEmirler() {

		dbHelper = new DatabaseHelper(context);
		emirMaps = new ArrayList();
		emirLabels = new ArrayList();

		// Trimmed search text. An empty search becomes "%%", which matches every non-null
		// TesisAdi, so all orders are listed.
		String search = searchText.getText().toString().trim();

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "SELECT " + "v.[TesisAdi] AS TesisAdi, " + "v.[EmirTip] AS EmirTip, "
				+ "v.[EmirID] AS EmirID, " + "v.PlanTarih, "
				+ "CASE WHEN v.DurumServisDisi = 3 THEN 'SERVİS DIŞI' ELSE '' END DurumServisDisi "
				+ " FROM [vw_TumEmirler] v "
				+ " WHERE TesisAdi LIKE ?" + " ORDER BY v.[TesisId]";

		// The search is bound as a parameter and wrapped in % for a contains match; for example,
		// "ank" becomes "%ank%".
		Cursor c = db.rawQuery(sql, new String[] { "%" + search + "%" });

		while (c.moveToNext()) {

			String tesisname = c.getString(c.getColumnIndex("TesisAdi"));
			String emirtip = c.getString(c.getColumnIndex("EmirTip"));
			String planTarih = c.getString(c.getColumnIndex("PlanTarih"));

			HashMap emirMap = new HashMap();
			emirMap.put("EmirTip", c.getString(c.getColumnIndex("EmirTip")));
			emirMap.put("EmirID", c.getString(c.getColumnIndex("EmirID")));
			emirMap.put("PerID", String.valueOf(AppSession.getPersonelId(context)));

			emirMaps.add(emirMap);

			// Styled label: the type in parentheses, the plan date in one colour and the facility
			// name in another.
			emirLabels.add(Html.fromHtml("(" + emirtip + ") " + "<font color='#F8FF8D'>" + planTarih + "</font> "
					+ "<font color='#68FFB4'>" + tesisname + "</font>"));

		}

		db.close();
		c.close();

		// A new adapter is built on each load. It uses the multiple-choice row layout, which works
		// together with CHOICE_MODE_MULTIPLE set just below.
		emirAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
				emirLabels);

		emirListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		emirListView.setAdapter(emirAdapter);

	}

	/**
	 * Builds the same statement layout as EmirPersonelDegistir.sendViewTime, with quotes doubled
	 * in the type and description, and queues it. dbHelper is set by the load methods.
	 */
	final void sendViewTime(int emirid, String emirtip, String emirack) {
		String sql = "CALL "
				+ AppSession.getDbName(context)
				+ ".mbl64_gonder_arzbkm_islemsure_ekle('64','0','"
				+ AppSession.getDeviceId(context)
				+ "','"
				+ AppSession.getTesisId(context)
				+ "','"
				+ String.valueOf(AppSession.getPersonelId(context))
				+ "','"
				+ String.valueOf(emirid)
				+ "', '"
				+ DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss")
				+ "','','','','6', '"
				+ String.valueOf(emirtip).replace("'", "''")
				+ "', '"
				+ String.valueOf(emirack).replace("'", "''")
				+ "','')";

		Log.w("EmirAyrinti>GorulmeZamaniGonder>SQL=", sql);

		dbHelper.queueRequest("J", "-1", null, "OK", AppSession.getDeviceId(context), sql);

	}

	private void loadPersonel() {

		dbHelper = new DatabaseHelper(context);
		personelMaps = new ArrayList();

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "SELECT * FROM Personel ORDER BY AdiSoyadi";
		Cursor c = db.rawQuery(sql, null);

		// Listenin başına boş bir personel seçeneği eklenir
		selectedPersonel = new HashMap();
		// PerID "0" with an empty name marks "no staff". The send check looks for that empty name.
		selectedPersonel.put("PerID", "0");
		selectedPersonel.put("PerAdi", "");

		personelMaps.add(selectedPersonel);
		personelNames.add("");

		while (c.moveToNext()) {
			String perid = c.getString(c.getColumnIndex("PerID"));
			String peradi = c.getString(c.getColumnIndex("AdiSoyadi"));

			selectedPersonel = new HashMap();
			selectedPersonel.put("PerID", perid);
			selectedPersonel.put("PerAdi", peradi);

			personelMaps.add(selectedPersonel);
			personelNames.add(c.getString(c.getColumnIndex("AdiSoyadi")));
		}

		db.close();
		c.close();

		// The spinner shows personelNames, so on the first load spinner position i matches
		// personelMaps index i.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, personelNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.personelSpinner.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// Search and clear both reload the list from searchText; clear empties the text first
			// so every order is shown.
			case R.id.ibtn_ara_emirperdegismulti :
				this.loadEmirler();
				break;

			case R.id.ibtn_temizle_emirperdegismulti :
				this.searchText.setText("");
				this.loadEmirler();
				break;

			case R.id.btn_gonder_emirperdegismulti :
				Boolean canContinue = true;

				// getSelectedItem is not null here, because loadPersonel always adds the blank
				// entry. An empty label means that blank entry is selected.
				if (this.personelSpinner.getSelectedItem().toString().length() == 0) {
					MessageUtil.show("Gönderilecek Personel Seçilmelidir..", context);
					canContinue = false;
				}

				// The canContinue test makes sure only the first failing check shows a message.
				if (this.emirListView.getCheckedItemCount() == 0 && canContinue) {
					MessageUtil.show("Gönderilecek Emir Bulunamadı...", context);
					canContinue = false;
				}

				if (canContinue) {
					// Handler() is tied to the thread running onClick, so the task runs on that
					// thread after the click returns.
					new Handler().post(new MultiSendTask(this));
				}

				break;

			default :
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.emir_personel_degistir_multi_select);

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, EmirPersonelDegistir.class.getName()));

		searchText = findViewById(R.id.et_ara_emirperdegismulti);

		sendButton = findViewById(R.id.btn_gonder_emirperdegismulti);
		searchButton = findViewById(R.id.ibtn_ara_emirperdegismulti);
		clearButton = findViewById(R.id.ibtn_temizle_emirperdegismulti);

		personelSpinner = findViewById(R.id.sp_per_emirperdegismulti);

		emirListView = findViewById(R.id.lv_emirperdegismulti);

		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// searchText has to be found before loadEmirler, which reads it. It is empty at start, so
		// every order is listed.
		loadPersonel();
		loadEmirler();

		super.onCreate(savedInstanceState);
	}

}
