/*
 * Shows each account whose debit minus credit is not zero, with debit, credit and balance, loaded
 * as JSON in the background. onStart starts an AsyncTask each time the activity starts.
 * doInBackground fills the shared list field with one map per row. onPostExecute binds that list
 * to the ListView through an adapter that alternates row colours, and shows a message when an
 * error text comes back. The destroyed flag, set in onDestroy, stops onPostExecute from touching
 * the dialog or views once the activity is gone.
 */
package com.valtevel.ashizmet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CariBorcAlacak extends AppCompatActivity {
	ListView lv;
	TextView tvCariAd, tvBorc, tvAlacak, tvBakiye;
	List<HashMap<String, String>> list;
	HashMap<String, String> hmap;
	ProgressDialog pDialog;
	Context con = this;
	boolean destroyed = false;

	/**
	 * from and to pair by index: the value under each key in from fills the TextView whose id is
	 * at the same position in to.
	 */
	String[] from = { "CariUnvan", "Borc",
			"Alacak", "Bakiye" };
	int[] to = { R.id.cariad_tv_borcalacak_grid,
			R.id.borc_tv_borcalacak_grid,
			R.id.alacak_tv_borcalacak_grid,
			R.id.bakiye_tv_borcalacak_grid
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.cari_borcalacak_main);

		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,
				CariBorcAlacak.class.getName()));

		tvCariAd = findViewById(R.id.tvcariad_borcalacak);
		tvBorc = findViewById(R.id.tvborc_borcalacak);
		tvAlacak= findViewById(R.id.tvalacak_borcalacak);
		tvBakiye= findViewById(R.id.tvbakiye_borcalacak);
		lv = findViewById(R.id.lv_borcalacak);
	}

	@Override
	protected void onStart() {
		
		// Runs on every start, so coming back to this activity loads the list from the network
		// again.
		CariBorcAlacakListele();
		
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed so that a task still running sees it and returns
		// early from onPostExecute.
		destroyed = true;
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	private void CariBorcAlacakListele()
	{
		AsyncTask<Void, Void, String> BorcAlacak = new AsyncTask<Void, Void, String>() {
		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(CariBorcAlacak.this, getString(R.string.LutfenBekleyiniz), getString(R.string.CariBorcAlacakListeleniyor));
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {

			
			int CariID;
			String CariUnvan,Borc,Alacak,Bakiye;
			double borc,alacak;
			MySqlAl msa = new MySqlAl(con);

			InternetKontrol Ink = new InternetKontrol(con);
			// The list is replaced before the internet check, so with no connection the adapter
			// gets an empty list and this method returns null, which shows no error.
			list = new ArrayList<HashMap<String, String>>();
			String json = null;
			if (Ink.InternetVarmi(true)) {

				try {
					json = msa.CariBorcAlacakAl();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A response that is not a JSON list and contains "Hata" is treated as error text and
				// passed on to onPostExecute.
				if (!json.trim().startsWith("[") && json.indexOf("Hata")!=-1)
				{
					return "Borc Alacak Listesi "+json;
				}
				try {
					JSONArray _jArray = new JSONArray(json);
					for (int i = 0; i < _jArray.length(); i++) {

						JSONObject result = _jArray.getJSONObject(i);

						CariID = msa.intGetir(result.getString("CariID"));
						CariUnvan = msa.strGetir(result.getString("CariUnvan"));
						borc = msa.dblGetir(result.getString("Borc"));
						alacak = msa.dblGetir(result.getString("Alacak"));
						
						// The pattern groups thousands and always keeps two decimals, for example
						// 1234.5 becomes 1,234.50, with grouping and decimal signs from the
						// default locale.
						Borc = new java.text.DecimalFormat("##,##0.00").format(borc);
						Alacak = new java.text.DecimalFormat("##,##0.00").format(alacak);
						Bakiye = new java.text.DecimalFormat("##,##0.00").format(borc-alacak);

						// Rows whose balance rounds to zero are skipped, whatever the locale's
						// number format. A negative balance keeps its sign.
						if (Math.round((borc - alacak) * 100) != 0) {

							hmap = new HashMap<String, String>();
							hmap.put("CariID", String.valueOf(CariID));
							hmap.put("CariUnvan", CariUnvan);
							hmap.put("Borc", Borc);
							hmap.put("Alacak", Alacak);
							hmap.put("Bakiye", Bakiye);
							list.add(hmap);
						}
					}		

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("BorcAlacak>OnStart>JSON HATA: ", e.getMessage());
					return "Borç/Alacak Listesi JSON Hata: " + e.getMessage();

				}
			}
			// Null means success; onPostExecute shows a message only for a non-null, non-empty
			// result.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			if (destroyed) {
				return;
			}
			pDialog.dismiss();// close progressdialog

			// The adapter is set even after a JSON error, so any rows added before the failure are
			// still listed.
			OzelAdapter ad = new OzelAdapter(con, list,R.layout.cari_borcalacak_mgrid, from, to);
			lv.setAdapter(ad);

			if (result != null) {
				if (!result.isEmpty()) {
					Mesaj.BtnHata("CariBorcAlacak Hata= "+result, con);
				}
			}

			super.onPostExecute(result);
		}

	};
	BorcAlacak.execute();

	}

	private static class OzelAdapter extends SimpleAdapter {

		public OzelAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView may be a recycled row, so the background and minimum height are set
			// again for every position.
			View v = super.getView(position, convertView, parent);

			v.setTag(position);

			// Satırlar sırayla renklendirilir
			v.setBackgroundColor(GloPreferences.rowColors[position % 2]);
			v.setMinimumHeight(25);
			return v;
		}
	}
	
}
