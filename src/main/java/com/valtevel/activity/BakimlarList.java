/*
 * Lists maintenance orders with EmirTip 'B' for the session facility, read from the local view
 * vw_TumEmirler. loadList runs from onStart, so the list is rebuilt each time the screen becomes
 * visible. Each row goes into rows as a map and into items as a coloured HTML label at the same
 * index, so a list position selects its map in rows. onCreate reads EmirIDler from the intent
 * extras and attaches ItemClickListener.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.base.AppSession;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BakimlarList extends Activity {
	Context context = this;
	List items;
	List rows;
	ListView listView;
	HashMap row;
	Bundle extras;
	/**
	 * Stays empty when the intent has no extras; with extras but no such key it becomes null.
	 */
	String EmirIDler = "";

	protected void loadList() {
		DatabaseHelper db = new DatabaseHelper(context);
		items = new ArrayList();
		rows = new ArrayList();
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		String sorgu = "SELECT * FROM vw_TumEmirler WHERE EmirTip='B' AND TesisID = "
				+ AppSession.getTesisId(context);
		Cursor cr = sqlDb.rawQuery(sorgu, null);
		// finish() does not stop this method, so the loop and adapter still run for this call.
		if (cr.getCount() <= 1) {
			finish();
		}
		while (cr.moveToNext()) {
			// A new map per row is needed because rows keeps a reference to each one.
			row = new HashMap();
			String planTarih = cr.getString(cr.getColumnIndex("PlanTarih"));
			String aciklama = cr.getString(cr.getColumnIndex("EmirAciklama"));
			String EmirID = cr.getInt(cr.getColumnIndex("EmirID")) + "";
			int ay = cr.getInt(cr.getColumnIndex("Ay"));
			row.put("PlanTarih", planTarih);
			row.put("EmirAciklama", aciklama);
			row.put("Ay", "" + ay);
			row.put("EmirID", EmirID);
			rows.add(row);
			// The label shows only the month name and facility name; PlanTarih and EmirAciklama
			// are kept in the map but not displayed.
			items.add(Html
					.fromHtml("(B) <font color='#F8FF8D'>("
							+ AppSession.getMonthName(ay)
							+ ") </font>"
							+ " <br><font color='#68FFB4'>"
							+ AppSession.getTesisName(context) + "</font>"));
		}
		cr.close();
		sqlDb.close();
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bakimlarlist);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				BakimlarList.class.getName()));
		listView = findViewById(R.id.lvbakimlarlist);
		extras = getIntent().getExtras();
		if (extras != null) {
			EmirIDler = extras.getString("EmirIDler");
		}
		listView.setOnItemClickListener(new ItemClickListener(this));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Replaces items, rows and the adapter on every start.
		loadList();
		super.onStart();
	}

}
