/*
 * Lists the maintenance orders (type 'B') of the current facility from the local view
 * vw_TumEmirler and opens EmirAyrinti for the tapped row. onStart rebuilds both lists every time
 * the screen becomes visible, so the data is read again after returning from the detail screen.
 * listHmap holds the raw fields of each row and listBakimlar holds the formatted labels. Both are
 * appended in the same loop, so ListView position i matches listHmap entry i, which the click
 * handler relies on.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BakimlarList extends AppCompatActivity {
	Context con = this;
	ListView lvBakimlarList;
	List<Spanned> listBakimlar;
	List<HashMap<String, String>> listHmap;
	HashMap<String, String> hmapBakimlar;
	String emirIDler = "";

	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bakimlarlist);
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, BakimlarList.class.getName()));

		lvBakimlarList = findViewById(R.id.lvbakimlarlist);

		extras = getIntent().getExtras();

		if (extras != null) {
			emirIDler = extras.getString("EmirIDler");
		}

		// Position i indexes listHmap directly; this works only because listBakimlar and listHmap
		// receive exactly one entry per cursor row, in the same order.
		lvBakimlarList.setOnItemClickListener((adapterView, view, i, l) -> {
			HashMap<String, String> secilenBakim = listHmap.get(i);
			Intent it = new Intent(con, EmirAyrinti.class);
			it.putExtra("Ay", secilenBakim.get("Ay"));
			it.putExtra("EmirID", secilenBakim.get("EmirID"));
			it.putExtra("EmirAciklama", secilenBakim.get("EmirAciklama"));
			it.putExtra("PlanTarih", secilenBakim.get("PlanTarih"));
			startActivity(it);
		});
	}

	@Override
	protected void onStart() {
		// Runs before super.onStart(), so the database is read again on every start, not only when
		// the activity is created.
		bakimlariListele();
		super.onStart();
	}

	protected void bakimlariListele() {
		SqlTablolar sqlTablolar = new SqlTablolar(con);

		listBakimlar = new ArrayList<>();
		listHmap = new ArrayList<>();

		SQLiteDatabase db = sqlTablolar.getReadableDatabase();
		String sqlBakimlar = "SELECT * FROM vw_TumEmirler WHERE EmirTip='B' AND TesisID = " + glo.getTesisID(con);
		Cursor cBakimlar = db.rawQuery(sqlBakimlar, null);

		// With zero or one matching row the activity is asked to finish, but finish() does not
		// return, so the loop below still runs and fills the adapter for that single row.
		if (cBakimlar.getCount() <= 1) {
			finish();
		}


		while (cBakimlar.moveToNext()) {
			hmapBakimlar = new HashMap<>();
			String planTarih = cBakimlar.getString(cBakimlar.getColumnIndexOrThrow("PlanTarih"));
			String emirAciklama = cBakimlar.getString(cBakimlar.getColumnIndexOrThrow("EmirAciklama"));
			int emirID = cBakimlar.getInt(cBakimlar.getColumnIndexOrThrow("EmirID"));
			int ay = cBakimlar.getInt(cBakimlar.getColumnIndexOrThrow("Ay"));

			hmapBakimlar.put("PlanTarih", planTarih);
			hmapBakimlar.put("EmirAciklama", emirAciklama);
			// Numbers are stored as strings because the map is String to String; EmirAyrinti
			// receives them as string extras.
			hmapBakimlar.put("Ay", "" + ay );
			hmapBakimlar.put("EmirID", "" + emirID);
			listHmap.add(hmapBakimlar);

			// Two-line label: the month text from glo.getbakimAyStr(ay) and the facility name,
			// each in its own color; Html.fromHtml turns the font tags into spans.
			String Bakim = "(B) <font color='#F8FF8D'>(" + glo.getbakimAyStr(ay) + ") " + "</font><br>"+ "<font color='#68FFB4'>" + glo.getTesisAdi(con) + "</font>";


			listBakimlar.add(Html.fromHtml(Bakim,Html.FROM_HTML_MODE_LEGACY));
		}

		cBakimlar.close();
		db.close();

		ArrayAdapter<Spanned> aaBakimListe = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listBakimlar);
		lvBakimlarList.setAdapter(aaBakimListe);
	}
}
