/*
 * Lists the maintenance criteria of one facility-feature group from the local SQLite table
 * TesisOzellikKriter, filtered by the search text, and on a tap records the chosen criterion
 * through AppDataManager in the background and closes. onCreate reads the group id and name from
 * the intent extras and wires the views, onStart loads the list, and the search and clear buttons
 * reload it. kriterIds and kriterNames are parallel lists indexed by list position and are rebuilt
 * by every loadCriteria call, which also replaces the adapter.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TesisTeknikOzellikKriter extends Activity {
	LinearLayout searchLayout;
	Context context = this;
	EditText searchField;
	ImageButton searchButton;
	ImageButton clearButton;
	TextView groupNameView;
	ListView resultList;
	AppDataManager dataManager;

	String groupName = null;
	int groupId = 0;

	/**
	 * Entry i of kriterIds and entry i of kriterNames come from the same cursor row, so the
	 * clicked ListView position indexes both; each load replaces both lists with new objects.
	 */
	List kriterIds;
	List kriterNames;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	final void loadCriteria() {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		kriterIds = new ArrayList();
		kriterNames = new ArrayList();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The search text is bound as a parameter
		String sql = "SELECT *  FROM TesisOzellikKriter  WHERE GrupID = "
				+ groupId
				+ " AND KriterAdi LIKE('%' || ? || '%')";
		// Only the search text is a bound argument; trimming means " ab " searches for "ab".
		Cursor mCursor = db.rawQuery(sql,
				new String[] { searchField.getText().toString().trim() });
		while (mCursor.moveToNext()) {
			kriterIds
					.add(mCursor.getString(mCursor.getColumnIndex("KriterID")));
			kriterNames.add(mCursor.getString(mCursor
					.getColumnIndex("KriterAdi")));
		}
		mCursor.close();
		db.close();

		// The adapter is built over the kriterNames list object itself, so later clear() calls on
		// that list change what the adapter holds.
		ArrayAdapter adapter = new ArrayAdapter(context,
				android.R.layout.simple_list_item_1, kriterNames);
		resultList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tesis_ozellik_grup_kriter_listele);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context,
				TesisTeknikOzellikKriter.class.getName()));
		dataManager = new AppDataManager(context);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Integer.valueOf throws if GrupID is absent or not numeric; with no extras at all
			// groupId stays 0 and groupName stays null, so only rows with GrupID 0 are listed.
			groupId = Integer.valueOf(extras.getString("GrupID"));
			groupName = extras.getString("GrupAdi");
		}
		searchField = findViewById(R.id.et_ara_tesisozellik);
		searchLayout = findViewById(R.id.ly_ara_tesisozellik);
		groupNameView = findViewById(R.id.tvgrupadi_tesisozellik);
		searchButton = findViewById(R.id.ibtn_ara_tesisozellik);
		clearButton = findViewById(R.id.ibtn_temizle_tesisozellik);

		resultList = findViewById(R.id.lv_tesisozelliks);
		groupNameView.setText(groupName);

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The order is group id, group name, criterion name, criterion id; doInBackground
				// reads the id at index 3 and passes all four to kriterEkle in this order.
				String[] params = {
						String.valueOf(groupId),
						groupName,
						kriterNames.get(position).toString(),
						kriterIds.get(position).toString(), };
				new TesisOzellikKriterElemanEkle().execute(params[0],
						params[1], params[2], params[3]);

			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The search bar is toggled, but the list is reloaded in both cases, so the
				// current text filters the list even when the bar is hidden.
				if (searchLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.GONE);
				} else {
					searchLayout.setVisibility(View.VISIBLE);
				}
				loadCriteria();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				searchField.setText("");
				searchLayout.setVisibility(View.VISIBLE);
				kriterIds.clear();
				kriterNames.clear();
				resultList.removeAllViewsInLayout();
				searchLayout.setVisibility(View.GONE); // Layout'u Gizle
				loadCriteria(); // Listeyi Yeniden Yükle
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Reloads on every onStart, so returning to this screen refreshes the list from the
		// database.
		loadCriteria();
		super.onStart();
	}


	/**
	 * Shows a non-cancelable progress dialog, stores the criterion off the UI thread, then
	 * dismisses the dialog and finishes the activity.
	 */
	private class TesisOzellikKriterElemanEkle extends
			AsyncTask<String, Integer, Long> {
		ProgressDialog pd;

		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setTitle("İşleminiz Yapılıyor...");
			pd.setMessage("Lütfen Bekleyiniz");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		protected Long doInBackground(String... params) {

			try {
				// kriterEkle is called only when kriterKayitliMi returns false for the criterion
				// id, so a criterion already reported as stored is not added again.
				if (!dataManager.kriterKayitliMi(context,
						Integer.valueOf(params[3]))) {
					dataManager.kriterEkle(params[0],
							params[1], params[2],
							params[3]);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Long result) {

			pd.dismiss();
			// The activity closes after every tap, whether a record was added or skipped.
			finish();
		}
	}

}
