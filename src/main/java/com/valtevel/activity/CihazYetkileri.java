/*
 * Shows this device's permission settings as a two-column list. loadYetkiler reads each setting
 * from AppPreferences under its own key, with "0" as the default. It turns each one into a
 * label/value row map and binds the rows to listView through PermissionListAdapter. onCreate has
 * to look up listView before loadYetkiler runs, because loadYetkiler sets the adapter on it. The
 * update button is handed to a PermissionUpdateListener that receives this activity.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.settings.AppPreferences;
import com.valtevel.clss.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CihazYetkileri extends Activity {

	/**
	 * Rows for the adapter, in display order; every row is a map holding the two keys listed in
	 * keys.
	 */
	List yetkiList;
	/**
	 * Reference to the row being built. A fresh map is made before every row except the first, so
	 * rows already added to yetkiList are not overwritten.
	 */
	HashMap yetkiMap;
	ListView listView;
	Button updateButton;
	Context context = this;

	/**
	 * keys and ids are paired by position: the value under "CihazYetki" goes to the first TextView
	 * id and the value under "Yetki" to the second.
	 */
	String[] keys = {"CihazYetki", "Yetki"};
	int[] ids = {R.id.tvcihazyetki_cihazyetkigrid, R.id.tvyetki_cihazyetkigrid};

	/**
	 * Rebuilds the list from scratch on each call, 13 rows in a fixed order. Most rows are flags:
	 * a stored value of exactly "0" shows the Hayir string and any other value shows Evet. Two
	 * rows show the stored text itself, and two use other string pairs.
	 */
	final void loadYetkiler() {

		AppPreferences prefs = new AppPreferences(context);
		yetkiMap = new HashMap();
		yetkiList = new ArrayList();

		// Barkod Okuma Yetki
		String brkdoku = prefs.getValue("BRKD_OKU", "0");

		yetkiMap.put("CihazYetki", getString(R.string.YetkiBarkodOku));

		// contentEquals compares the whole text. A missing key reads as the default "0" and shows
		// Hayir; a stored "1" shows Evet.
		if(brkdoku.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// Planlı Bakım Gün Yetki
		String plntarih = prefs.getValue("PLNTARIH", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiBakimGun));
		// Not mapped to a yes/no pair: whatever text is stored under PLNTARIH is shown as is, or
		// "0" when the key is absent.
		yetkiMap.put("Yetki", plntarih);
		yetkiList.add(yetkiMap);

		// Stok Birim Fiyat Görme
		String bfiygor = prefs.getValue("BFIYGOR", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiStokBirimFiyatGor));

		if (bfiygor.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// Stok Birim Fiyat Değiştirebilir
		String bfiydeg = prefs.getValue("BFIYDEG", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki",
				getString(R.string.YetkiStokBirimFiyatDegistir));

		if (bfiydeg.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// KDV Tipi (Dahil / Hariç)
		String kdvdh = prefs.getValue("KDVDH", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiKDVTipi));

		// "0" maps to the Dahil string and anything else to Haric.
		if (kdvdh.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Dahil));
		else
			yetkiMap.put("Yetki", getString(R.string.Haric));
		
		yetkiList.add(yetkiMap);

		// Emir Personel Değişikliği Yapabilir
		String emrperdeg = prefs.getValue("EMRPERDEG", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki",
				getString(R.string.YetkiPersonelDegisikligiYapabilir));

		if (emrperdeg.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// Arıza Bakım Gün Yetki
		String bkmtarih = prefs.getValue("BKMTARIH", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiArzBakimGun));
		// Like PLNTARIH, the stored BKMTARIH text is shown unchanged.
		yetkiMap.put("Yetki", bkmtarih);
		yetkiList.add(yetkiMap);

		// Fatura Kesme
		String ftrkes = prefs.getValue("FTRKES", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiFaturaKes));

		if (ftrkes.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// Borç Alacak Listesi
		String balist = prefs.getValue("CRBALIST", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiBorcAlacakListe));

		if (balist.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// Cari Hareket
		String kst = prefs.getValue("CREKST", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiCariHareket));

		if (kst.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// Tahsilat Yapabilir
		String thsyap = prefs.getValue("THSYAP", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiTahsilatYapabilir));

		if (thsyap.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// Makbuz No
		String thsoto = prefs.getValue("THSOTO", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.YetkiMakbuzNo));

		// "0" shows Otomatik and any other value shows Manuel.
		if (thsoto.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Otomatik));
		else
			yetkiMap.put("Yetki", getString(R.string.Manuel));
		
		yetkiList.add(yetkiMap);

		//TAKILAN MALZEME PARCA NO MUD ZORUNLULUGU OLSUN MU?
		String pmudknt = prefs.getValue("PMUD_KNT", "0");

		yetkiMap = new HashMap();
		yetkiMap.put("CihazYetki", getString(R.string.TakilanMlzParcasizMudZorunlulugu));

		if (pmudknt.contentEquals("0"))
			yetkiMap.put("Yetki", getString(R.string.Hayir));
		else
			yetkiMap.put("Yetki", getString(R.string.Evet));
		
		yetkiList.add(yetkiMap);

		// The adapter gets the row list together with the row layout and the keys/ids pairing, and
		// fills each row's two TextViews from the map.
		PermissionListAdapter adapter = new PermissionListAdapter(this, context, yetkiList, R.layout.cihaz_yetkileri_mgrid, keys, ids);

		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.cihaz_yetkileri_main);

		// Installs a process-wide handler for uncaught exceptions, tagged with this class name,
		// replacing any default handler set before.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, CihazYetkileri.class.getName()));

		listView = findViewById(R.id.lvcihaz_yetki);
		updateButton = findViewById(R.id.btnyetkiguncelle_cihaz_yetki);

		// Runs only after listView has been found, because loadYetkiler calls setAdapter on it.
		loadYetkiler();

		updateButton.setOnClickListener(new PermissionUpdateListener(this));

		super.onCreate(arg0);
	}

}
