/*
 * Lists the materials recorded for the current service entry and lets the user add or delete them.
 * When started with IslemTip "takilanmalzeme" or "yapilanmudahale", it hides the add button and
 * the warning and skips loading. In the editing mode, ListeDoldur rebuilds lstTabloID,
 * lstTakilanMalzeme and listhmap together from GidenTakilanMlz joined to Stok. It runs on every
 * onStart, so returning from TakilanStokEkle or deleting a row refreshes the list. Prices appear
 * only when the BFIYGOR preference contains no "0".
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TakilanStok extends AppCompatActivity implements View.OnClickListener {

	Context con = this;

	public static String stokKod;
	Bundle extras;
	/**
	 * With no extras this stays "", which selects the editing mode where materials are loaded,
	 * added and deleted.
	 */
	String islemTip = "";

	List<HashMap<String, String>> listhmap = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> listhmap2;
	HashMap<String, String> hmap;
	HashMap<String, String> hmap2;
	RadioGroup rdgEmirTip;
	RadioButton rdbEmirTip;
	/**
	 * Holds the GidenTakilanMlz row ids in the same order as lstTakilanMalzeme and listhmap, so a
	 * list position indexes all three.
	 */
	List<Integer> lstTabloID;
	List<String> lstTakilanMalzeme;
	List<Integer> lstArzBkmID;
	List<String> lstMudahaleAyrinti;
	ListView lvStokListe;
	Button btMalzemeEkle;
	TextView tvUyari;
	LinearLayout llyEmirTip;
	GloPreferences gloPre;
	MySqlAl mySqlAl;
	String from[] = { "Adi", "Miktar", "SeriNo", "TakilanYer", "BirimFiyat", "Tutar"};
	int to[] = { R.id.tvstokadi_mgrid_takilanstok, R.id.tvmiktar_mgrid_takilanstok, R.id.tvserino_mgrid_takilanstok, R.id.tvtakilanyer_mgrid_takilanstok, R.id.tvbirimfiyat_mgrid_takilanstok, R.id.tvtutar_mgrid_takilanstok, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takilan_stok);
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TakilanStok.class.getName()));

		mySqlAl = new MySqlAl(con);

		lvStokListe = findViewById(R.id.takilanstk_lvstokliste);
		btMalzemeEkle = findViewById(R.id.takilanstk_btmalzemeekle);
		tvUyari = findViewById(R.id.takilanstk_tvuyari);
		llyEmirTip = findViewById(R.id.llyemirtip_takilanstok);
		rdgEmirTip = findViewById(R.id.rdgemirtip_takilanstok);
		btMalzemeEkle.setOnClickListener(this);

		extras = getIntent().getExtras();
		// The order-type choice is hidden by default and shown only in "yapilanmudahale" mode.
		llyEmirTip.setVisibility(View.GONE);

		if (extras != null) {
			islemTip = extras.getString("IslemTip");
		}

		if (islemTip.contentEquals("takilanmalzeme") || islemTip.contentEquals("yapilanmudahale")) {
			btMalzemeEkle.setVisibility(View.GONE);
			tvUyari.setVisibility(View.GONE);

			// Yapilan mudahalede emir tipi secimini goster
			if (islemTip.contentEquals("yapilanmudahale"))
				llyEmirTip.setVisibility(View.VISIBLE);
		}

		// Malzeme secimini sil
		lvStokListe.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adptrVw, View vw, int position, long id) {

				if (!islemTip.contentEquals("takilanmalzeme") && !islemTip.contentEquals("yapilanmudahale")) {
					// The position is valid for both parallel lists because ListeDoldur appends to
					// them and to the adapter's data in the same loop.
					final int TabloID = lstTabloID.get(position);
					final String MalzemeAdi = lstTakilanMalzeme.get(position);

					AlertDialog.Builder alert = new AlertDialog.Builder(TakilanStok.this);
					alert.setTitle(getString(R.string.OnayVeriniz));
					alert.setMessage(MalzemeAdi + getString(R.string.silinecekEminMisiniz));

					alert.setPositiveButton(getString(R.string.Evet) + "(" + getString(R.string.Sil) + ")", new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SqlTablolar dbTes = new SqlTablolar(TakilanStok.this);
							// Deletes by TklMlz_ID, then ListeDoldur rebuilds all three lists so
							// positions stay aligned with the new rows.
							dbTes.TabloKaydiSil("GidenTakilanMlz", "TklMlz_ID= " + TabloID);
							ListeDoldur();
							Toast.makeText(TakilanStok.this, getString(R.string.TakilanMalzemeSilindi), Toast.LENGTH_SHORT).show();
						}
					});
					alert.setNegativeButton(getString(R.string.Hayir), null);
					alert.show();
				}
				// Returns true in every mode, so a long press is consumed and no item click
				// follows it.
				return true;
			}
		});

		// Gerceklestirilen bakim emirleri listesinde
		// birini secince ayrintiyi goster
		lvStokListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				HashMap<String, String> mapItem;

				if (islemTip.contentEquals("yapilanmudahale")) {
					// The row's map comes from listhmap2 at the clicked position, and eleven of
					// its values are passed as extras under the same keys.
					mapItem = listhmap2.get(position);

					String arzBkmId = mapItem.get("arzBkmId");
					String mudTip = mapItem.get("mudTip");
					String tarih = mapItem.get("tarih");
					String fisNo = mapItem.get("fisNo");
					String bakimAy = mapItem.get("bakimAy");
					String mudahaleAck = mapItem.get("mudahaleAck");
					String kayitAlan = mapItem.get("kayitAlan");
					String personel = mapItem.get("personel");
					String ariza = mapItem.get("ariza");
					String sikayet = mapItem.get("sikayet");
					String fisTeslimAlan = mapItem.get("fisTeslimAlan");

					Intent ayrinti = new Intent(con, MudahaleAyrinti.class);
					ayrinti.putExtra("arzBkmId", arzBkmId);
					ayrinti.putExtra("mudTip", mudTip);
					ayrinti.putExtra("tarih", tarih);
					ayrinti.putExtra("fisNo", fisNo);
					ayrinti.putExtra("bakimAy", bakimAy);
					ayrinti.putExtra("mudahaleAck", mudahaleAck);
					ayrinti.putExtra("kayitAlan", kayitAlan);
					ayrinti.putExtra("personel", personel);
					ayrinti.putExtra("ariza", ariza);
					ayrinti.putExtra("sikayet", sikayet);
					ayrinti.putExtra("fisTeslimAlan", fisTeslimAlan);
					startActivity(ayrinti);
				}
			}
		});

		rdgEmirTip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGrup, int checkedId) {
				// The selection is matched by the checked button's visible text against localized
				// strings, so it relies on the labels equalling R.string.Ariza, Bakim and Hepsi.
				rdbEmirTip = findViewById(rdgEmirTip.getCheckedRadioButtonId());
				String secilenButonTxt = rdbEmirTip.getText().toString();

				if (secilenButonTxt.contentEquals(getString(R.string.Ariza))) {

				} else if (secilenButonTxt.contentEquals(getString(R.string.Bakim))) {

				} else if (secilenButonTxt.contentEquals(getString(R.string.Hepsi))) {

				}
			}
		});
	}

	@Override
	protected void onStart() {
		// Loading here rather than in onCreate reloads the list each time the screen becomes
		// visible again.
		ListeDoldur();
		super.onStart();
	}

	private void ListeDoldur() {
		// In the two viewing modes nothing is loaded, and the adapter below gets listhmap as it
		// is, which starts out as the empty list built at construction.
		if (!islemTip.contentEquals("takilanmalzeme") && !islemTip.contentEquals("yapilanmudahale")) {
			lstTabloID = new ArrayList<Integer>();
			lstTakilanMalzeme = new ArrayList<String>();
			listhmap = new ArrayList<HashMap<String, String>>();

			SqlTablolar dbTes = new SqlTablolar(TakilanStok.this);
			gloPre = new GloPreferences(con);

			SQLiteDatabase dbTeso = dbTes.getReadableDatabase();
			// The LEFT JOIN keeps material rows that have no matching Stok row; their Kdv,
			// DovizTipi and Birim then come back NULL. Only rows for the current entry's GidSnc_ID
			// are selected.
			String crsrStr = " SELECT gm.*, s.[Kdv], s.[DovizTipi], s.[Birim] "
							+" FROM [GidenTakilanMlz] gm "
							+" LEFT JOIN Stok s ON s.[StokID] = gm.[StokID] "
							+" WHERE GidSnc_ID= " + glo.getGidSncID(con);
			Log.v("TakilanStok>ListeDoldur>SQL:", crsrStr);
			Cursor crsr = dbTeso.rawQuery(crsrStr, null);

			while (crsr.moveToNext()) {
				int TklMlz_ID = crsr.getInt(crsr.getColumnIndexOrThrow("TklMlz_ID"));
				String StokAd = crsr.getString(crsr.getColumnIndexOrThrow("StokAd"));
				String DovizTipi = crsr.getString(crsr.getColumnIndexOrThrow("DovizTipi"));
				String Birim = crsr.getString(crsr.getColumnIndexOrThrow("Birim"));
				double BirimFiyat = crsr.getDouble(crsr.getColumnIndexOrThrow("BirimFiyat"));
				String Miktar = crsr.getString(crsr.getColumnIndexOrThrow("Adet"));
				String SeriNo = crsr.getString(crsr.getColumnIndexOrThrow("SeriNo"));
				String TakilanYer = crsr.getString(crsr.getColumnIndexOrThrow("TakilanYer"));
				int Kdv = crsr.getInt(crsr.getColumnIndexOrThrow("Kdv"));

				// Adet is stored as text and parsed here, for example "3" at 12.5 gives 37.5.
				// Non-numeric text throws NumberFormatException.
				double Tutar = Double.parseDouble(Miktar) * BirimFiyat;

				lstTabloID.add(TklMlz_ID);

				// The preference defaults to "0", so prices are hidden unless it is set. "1" shows
				// them, while "0" or "10" hides them because any "0" counts.
				boolean birimFiyatiGizle = gloPre.GetString("BFIYGOR", "0").contains("0");
				// Kdv is a percentage: 37.5 with Kdv 18 gives 37.5 × 1.18 = 44.25.
				double TutarKdv = Tutar * (1 + 0.01 * Kdv);

				// Fiyat gosterimi acik ise fiyatlari da koy...
				if (!birimFiyatiGizle) {
					// String.format with no locale uses the device default, so the decimal
					// separator follows the phone's language.
					lstTakilanMalzeme.add(
									"Malzeme adı: " + StokAd + "\n"
											+ getString(R.string.BirimFiyat) + ": " + String.format("%.2f", BirimFiyat) + " " + DovizTipi + getString(R.string.kdvHaric) + "\n"
											+ getString(R.string.Miktar) + ": " + Miktar + " " + Birim + "\n"
											+ getString(R.string.Tutar) + ": " + String.format("%.2f", TutarKdv) + " " + DovizTipi + getString(R.string.kdvDahil) + "\n"
											+ getString(R.string.SeriNo) + ": " + SeriNo + "\n"
											+ getString(R.string.TakilanYer) + ": " + TakilanYer + "\n");
				} else {
					lstTakilanMalzeme.add(getString(R.string.MalzemeAdi) + ": " + StokAd + "\n"
							+ getString(R.string.Miktar) + ": " + Miktar + " " + Birim + "\n" + getString(R.string.SeriNo) + ": " + SeriNo + "\n"
							+ getString(R.string.TakilanYer) + ": " + TakilanYer + "\n");
				}

				Log.v("TakilanStok>ListeDoldur>Degerler:",
								"Malzeme adı: " + StokAd + "\n"
								+ "Miktar: " + Miktar + " " + Birim + "\n"
								+ "Seri no: " + SeriNo + "\n"
								+ "Takilan Yer: " + TakilanYer + "\n");

				// This map drives the visible row, while lstTakilanMalzeme only keeps each row's
				// name text for the delete dialog.
				hmap = new HashMap<String, String>();
				hmap.put("Adi", getString(R.string.MalzemeAdi) + ": " + StokAd);
				hmap.put("Miktar", getString(R.string.Miktar) + ": " + Miktar + " " + Birim);
				hmap.put("SeriNo", getString(R.string.SeriNo) + ": " + SeriNo);
				hmap.put("TakilanYer", getString(R.string.TakilanYer) + ": " + TakilanYer);
				// Same test as birimFiyatiGizle. When prices are hidden, the BirimFiyat and Tutar
				// keys are left out and SimpleAdapter shows those fields empty.
				if (!gloPre.GetString("BFIYGOR", "0").contains("0")) {
					hmap.put("BirimFiyat", getString(R.string.BirimFiyat) + ": " + String.format("%.2f", BirimFiyat) + " " + DovizTipi + getString(R.string.kdvHaric));
					hmap.put("Tutar", getString(R.string.Tutar) + ": " + String.format("%.2f", TutarKdv) + " " + DovizTipi + getString(R.string.kdvDahil));
				}
				listhmap.add(hmap);

			}
			dbTeso.close();
			crsr.close();
		}

		OzelAdapter stokListesi = new OzelAdapter(con, listhmap, R.layout.takilan_stok_mgrid, from, to);
		lvStokListe.setAdapter(stokListesi);
	}

	@Override
	public void onClick(View tiklanan) {
		if (tiklanan == btMalzemeEkle) {
			// The new row is picked up when onStart runs ListeDoldur on return.
			startActivity(new Intent(TakilanStok.this, TakilanStokEkle.class));
		}
	}

}
