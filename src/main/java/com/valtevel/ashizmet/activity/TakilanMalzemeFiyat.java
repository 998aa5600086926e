/*
 * Shows a searchable price list of stock items from the local SQLite database. All three search
 * fields share one TextWatcher, which copies their trimmed text into the ara* fields and reruns
 * AramaSonuclariniGoster. That method filters Stok rows by code-plus-name, brand and model
 * substrings and picks one of three sale prices by the facility's price type. Each result row
 * becomes a map of display strings that OzelAdapter binds to the row layout with alternating
 * background colours.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TakilanMalzemeFiyat extends AppCompatActivity {

	ListView lvStokList;
	EditText etStokAra;
	EditText etMarkaAra;
	EditText etModelAra;
	List<Spanned> lstStokKodAd = null;
	List<HashMap<String, String>> listhmap;
	Context con = this;
	Locale trLocale = new Locale("tr", "TR");
	String araStokKodAd = "";
	String araMarka = "";
	String araModel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takilan_stokara_main);
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TakilanMalzemeFiyat.class.getName()));
		
		etStokAra = findViewById(R.id.stokara_etara);
		etMarkaAra = findViewById(R.id.etmarka_stokara);
		etModelAra = findViewById(R.id.etmodel_stokara);
		lvStokList = findViewById(R.id.stokara_lvstoklistesi);

		// Each change in any of the three fields lists again with all three terms.
		TextWatcher arama = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// All three fields are read on every change, whichever one fired, so the query
				// always uses the current text of each.
				araStokKodAd = etStokAra.getText().toString().trim();
				araMarka = etMarkaAra.getText().toString().trim();
				araModel = etModelAra.getText().toString().trim();
				AramaSonuclariniGoster();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		etStokAra.addTextChangedListener(arama);
		etMarkaAra.addTextChangedListener(arama);
		etModelAra.addTextChangedListener(arama);

		// Runs once with all terms empty, so the list starts with every item that has a non-null
		// code, name, brand and model.
		AramaSonuclariniGoster();
	}

	protected void AramaSonuclariniGoster() {
		lstStokKodAd = new ArrayList<Spanned>();
		listhmap = new ArrayList<HashMap<String, String>>();
		String from[] = { "StokKodu", "StokMarka", "StokAdi", "BirimFiyat" };
		int to[] = { R.id.tvstokkod_stokara_fiyat_mgrid, R.id.tvmarkamodel_stokara_fiyat_mgrid, R.id.tvstokad_stokara_fiyat_mgrid, R.id.tvstokfiyat_stok_fiyat_mgrid, };

		SqlTablolar dbTes = new SqlTablolar(this);
		SQLiteDatabase dbteso = dbTes.getReadableDatabase();

		// The facility id picks the vw_Tesis row whose FiyatTipi selects the price: 0 gives Satis1
		// printed with two decimals, 1 gives Satis2, 2 gives Satis3, and any other value or a
		// missing facility row gives NULL.
		String tesisId = String.valueOf(glo.getTesisID(con));
		String sql = " SELECT s.StokID, s.StokKodu, s.StokAdi, s.StokKodu||' '||s.StokAdi AS StokKodAd, s.DovizTipi, s.Birim, s.Marka, s.Model, StokID, " +
				" CASE " +
				"     WHEN t.FiyatTipi = 0 THEN printf('%.2f', Satis1) " +
				"     WHEN t.FiyatTipi = 1 THEN Satis2 " +
				"     WHEN t.FiyatTipi = 2 THEN Satis3 " +
				" END AS BirimFiyat" +
				" FROM Stok s" +
				" LEFT JOIN vw_Tesis t ON t.[TesisID] = " + tesisId +
				" WHERE StokKodAd LIKE '%' || ? || '%'" +
				"    AND s.Marka LIKE '%' || ? || '%'" +
				"   AND s.Model LIKE '%' || ? || '%'" +
				" ORDER BY StokKodAd";
		// Terms are uppercased with Turkish rules, so "i" becomes dotted capital İ rather than I.
		// An empty term turns into '%%', which matches any non-null value, so rows with a NULL
		// brand or model never appear.
		String[] aramaArgs = { araStokKodAd.toUpperCase(trLocale), araMarka.toUpperCase(trLocale), araModel.toUpperCase(trLocale) };
		Cursor crsr = dbteso.rawQuery(sql, aramaArgs);

		String StokID = "";
		String StokAdi = "";

		// Turkish formatting uses a comma for decimals and a dot for grouping, so 1234.5 shows as
		// "1.234,5", and values are cut to at most two decimals.
		NumberFormat nformat = NumberFormat.getInstance(trLocale);
		nformat.setMaximumFractionDigits(2);

		while (crsr.moveToNext()) {
			StokID = crsr.getString(crsr.getColumnIndexOrThrow("StokID"));
			StokAdi = crsr.getString(crsr.getColumnIndexOrThrow("StokAdi"));
			String StokKodu = crsr.getString(crsr.getColumnIndexOrThrow("StokKodu"));
			String StokMarka = crsr.getString(crsr.getColumnIndexOrThrow("Marka"));
			String StokModel = crsr.getString(crsr.getColumnIndexOrThrow("Model"));

			String DovizTipi = crsr.getString(crsr.getColumnIndexOrThrow("DovizTipi"));
			int fiyatIdx = crsr.getColumnIndexOrThrow("BirimFiyat");
			// A NULL price, from an unmatched FiyatTipi, shows "-" without a currency.
			String BirimFiyat = "Birim Fiyat (KDV Hariç): " + (crsr.isNull(fiyatIdx) ? "-" : nformat.format(crsr.getDouble(fiyatIdx)) + " " + DovizTipi);

			HashMap<String, String> hmap = new HashMap<String, String>();
			hmap.put("StokID", StokID);
			hmap.put("StokKodu", StokKodu);
			hmap.put("StokAdi", StokAdi);
			hmap.put("StokMarka", "Marka/Model: " + StokMarka + "-" + StokModel);
			hmap.put("BirimFiyat", BirimFiyat);

			listhmap.add(hmap);
		}

		// Each position in from maps to the same position in to, so StokID is stored in the map
		// but not displayed.
		SimpleAdapter stokArama = new OzelAdapter(con, listhmap, R.layout.takilan_stokara_fiyat_mgrid, from, to);
		lvStokList.setAdapter(stokArama);
		dbteso.close();
		crsr.close();
	}

	/**
	 * Tags each row view with its position and alternates the two GloPreferences.rowColors by row
	 * parity (0, 1, 0, …), with a minimum height of 65 px.
	 */
	private static class OzelAdapter extends SimpleAdapter {
		public OzelAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			view.setTag(position);

			int colorPos = position % 2;
			view.setBackgroundColor(GloPreferences.rowColors[colorPos]);
			view.setMinimumHeight(65);

			return view;
		}
	}

}
