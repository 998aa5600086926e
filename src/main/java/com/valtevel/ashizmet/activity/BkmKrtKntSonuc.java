package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one BakimKriterKontrol row, chosen by the KrtKnt_ID extra. Sonuc is 0 (uygun), 1 (uygun
 * değil) or 2 (uygulama yok), and is saved with a colour, the chosen reason ids and their texts.
 */
public class BkmKrtKntSonuc extends AppCompatActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	
	String diger, digerSonuc, ilkArzBkmID, gonderSebepAckList, gonderSebepIdList, sebepIdList, // Radiobutton durumuna bağlı olarak kaydedilecek olan yada KrtKnt tablosundan gelen uygunsuzluk açıklması
			kriterAdi, grupAdi;
	Context con = this;
	int sonuc, renk, tsrID, grupID, kriterID, ilkSonuc, krtKnt_ID, tesisID;

	EditText etSonuc, etStandart;
	SqlTablolar sqlTablo;
	RadioButton rbUygun, rbUygunDegil, rbUygulamaYok;
	RadioGroup rg;
	Button btnKaydet;
	TextView tvBakimKriter, tvGrupAdi;
	List<String> listUygunsuzlukSebepID = new ArrayList<>(); // Uygunsuzluk nedenleri kaydedilecek.
	List<String> listUygunsuzlukSebepAck = new ArrayList<>(); // Listede görünecek olan uygunsuzluk nedenleri.
	CheckBox cb;
	LinearLayout llUygunsuzlukSebep; // Uygunsuzluk nedenleri verilirken formda göreceğimiz linearlayout
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed first so that a crash during the rest of setup also goes to YakalanamayanHata.
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,
				BkmKrtKntSonuc.class.getName()));

		// Uygulamaya bağlı tesis tespit edilir.
		tesisID = glo.getTesisID(con);
		sqlTablo = new SqlTablolar(this);
		
		// Must run before setContentView, because Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Title Bar Gizleme
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.setContentView(R.layout.krtknt_sonuclari);

		tvGrupAdi = findViewById(R.id.tvKrtSncGrup);
		tvBakimKriter = findViewById(R.id.tvKrtSncBakimKriter);
		rg = findViewById(R.id.radioKrtSncSonuc);
		etSonuc = findViewById(R.id.etKrtSncSonuc);
		btnKaydet = findViewById(R.id.btnKrtSncKaydet);
		llUygunsuzlukSebep = findViewById(R.id.layoutKrtSnc);
		rbUygun = findViewById(R.id.radio_uygun);
		rbUygunDegil = findViewById(R.id.radio_UygunDegil);
		rbUygulamaYok = findViewById(R.id.radio_UygulamaYok);

		etStandart = findViewById(R.id.et_krtsnc_standart);

		// Registered before KriterSonucOku, so that restoring a saved Sonuc of 1 through
		// setChecked runs onCheckedChanged and builds the reason checkboxes.
		rg.setOnCheckedChangeListener(this);

		btnKaydet.setOnClickListener(this);

		// başta edittextleri gizleyelim
		etSonuc.setVisibility(View.GONE);
		etStandart.setVisibility(View.GONE);

		// Intentten verilen bilgileri alıyoruz
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			krtKnt_ID = bundle.getInt("KrtKnt_ID");
			grupAdi = bundle.getString("GrupAdi");
			kriterAdi = bundle.getString("KriterAdi");
		}

		// If no row matches, sonuc stays 0, diger keeps "--" and sebepIdList stays "".
		KriterSonucOku();
	}
	
	private void KriterSonucOku() {// Kriterin sonuçları oku ve forma bas
		
		sonuc = 0;
		diger = "--";
		sebepIdList = "";

		String sql = " SELECT bkg.[GrupID], bkg.[GrupAdi], bk.[KriterAdi], bkk.*  "
				+ " FROM BakimKriterKontrol bkk " 
				+ " LEFT JOIN [BakimKriterleri] bk ON bk.[KriterID] = bkk.[KriterID] "
				+ " LEFT JOIN [BakimKriterGrup] bkg ON bkg.[GrupID] = bk.[GrupID] "
				+ " WHERE [KrtKnt_ID] =" + krtKnt_ID;

		Log.w("KrtKntSonuclari>KriterSonucOku>sql=", sql);


		SQLiteDatabase db = sqlTablo.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			tsrID = c.getInt(c.getColumnIndexOrThrow("TsrID"));
			grupID = c.getInt(c.getColumnIndexOrThrow("GrupID"));
			grupAdi = c.getString(c.getColumnIndexOrThrow("GrupAdi"));
			kriterID = c.getInt(c.getColumnIndexOrThrow("KriterID"));
			kriterAdi = c.getString(c.getColumnIndexOrThrow("KriterAdi"));
			ilkArzBkmID = c.getString(c.getColumnIndexOrThrow("IlkArzBkmID"));
			sonuc = c.getInt(c.getColumnIndexOrThrow("Sonuc"));
			diger = c.getString(c.getColumnIndexOrThrow("Diger"));
			sebepIdList = c.getString(c.getColumnIndexOrThrow("SebepIdList"));

			tvGrupAdi.setText(ilkArzBkmID);

			// "--" değeri boş açıklama olarak kabul edilir
			if (diger.contentEquals("--"))
				diger = "";
		}

		// Sonucun uygun, uygun degıl veya uygulama yok olmasina göre
		// ilgili controlleri forma ekleyip yada silelim

		tvGrupAdi.setText(grupAdi);
		tvBakimKriter.setText(kriterAdi);

		// Sonuc 0 calls no setChecked, so no listener fires and no checkboxes are built.
		if (sonuc == 0)// Uygun
		{
			renk = glo.UYGUN;
		}
		if (sonuc == 1)// Uygun degıl
		{
			rbUygunDegil.setChecked(true);
			renk = glo.UYGUNDEGIL;
		}
		if (sonuc == 2)// Uygulama yok
		{
			rbUygulamaYok.setChecked(true);
			renk = glo.UYGULAMAYOK;
		}

		// İlk girişteki sonuç ıc degerinin durumunu degiskene atadık
		ilkSonuc = sonuc;
		db.close();
		c.close();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int i) {

		if (i == R.id.radio_uygun) {

			// Sonuç text box gizleme
			etSonuc.setVisibility(View.GONE);
			renk = glo.UYGUN;

			// Both lists are emptied before every rebuild, because SebepFormunaEkle re-adds the
			// preselected ids. Without this, switching back and forth would duplicate entries.
			listUygunsuzlukSebepID.clear();
			listUygunsuzlukSebepAck.clear();
			// Arıza Tipi durumuna bağlı olarak checkboxlari formdan kaldiriyoruz.
			llUygunsuzlukSebep.removeAllViews();

		} else if (i == R.id.radio_UygunDegil) {

			// Uygunsuzluk sebepleri listele, seçilenleri kaydet,
			// önce formdaki checkboxları siliyoruz.
			renk = glo.UYGUNDEGIL;

			llUygunsuzlukSebep.removeAllViews();
			listUygunsuzlukSebepID.clear();
			listUygunsuzlukSebepAck.clear();
			UygunsuzlukSebepleri();

		}
		else if (i == R.id.radio_UygulamaYok) {
			
			renk = glo.UYGULAMAYOK;
			etSonuc.setVisibility(View.GONE);
			listUygunsuzlukSebepID.clear();
			// Arıza Tipi durumuna bağlı olarak checkboxlari formdan kaldiriyoruz.
			llUygunsuzlukSebep.removeAllViews();
			
		}
	}
	
	private void UygunsuzlukSebepleri()
	{
		// Bakim Kriter Sebebi tablosundan ilgili hata durumlarini alacagız

		SQLiteDatabase db = sqlTablo.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM BakimKriterSebep a WHERE a.[KriterID] = " + kriterID, null);
		while (c.moveToNext()) {

			UygunsuzlukSebebiCheckKontrolu(
					String.valueOf(c.getInt(c.getColumnIndexOrThrow("SebepID"))),
					c.getString(c.getColumnIndexOrThrow("SebepAdi")));
		}

		if (diger.length() > 0)// formdaki diger kısmına degerı atıyoruz
		{
			// Formdaki diğer controlune degeri atıyoruz
			etSonuc.setText(diger);
			// "Diğer" is always the last checkbox added, with id -2. The cb field therefore points
			// at it after this runs, and onClick relies on that.
			SebepFormunaEkle("Diğer", true, "-2");
			etSonuc.setVisibility(View.VISIBLE);
		} else {
			SebepFormunaEkle("Diğer", false, "-2");
			etSonuc.setText("");
			etSonuc.setVisibility(View.GONE);
		}
		db.close();
		c.close();
	}
	
	private void UygunsuzlukSebebiCheckKontrolu(String sebepID,
			String sebepAdi) {

		boolean secili = false;
		// "--" olan sebep listesi atlanır.

		if (!sebepIdList.contentEquals("--")) {
			if (sebepIdList.length() > 0)
			{
				// Birden fazla secim yapilmis ise bunların listesi varmi kontrol ediyoruz

				if (sebepIdList.indexOf(";") > -1) {
					// Example: sebepIdList "3;7" with sebepID "7" marks the box. A single id is
					// stored without ';'.
					String[] lst = sebepIdList.split(";");
					for (int i = 0; i < lst.length; i++) {
						if (Integer.parseInt(lst[i]) == Integer.parseInt(sebepID)) {
							secili = true;
						}
					}
					// Gelen liste değil, sadece tek bir deger ise
				} else {
					if (Integer.parseInt(sebepID) == Integer.parseInt(sebepIdList)) {
						secili = true;
					}
				}
			}
		}

		SebepFormunaEkle(sebepAdi, secili, sebepID);
	}
	private void SebepFormunaEkle(String sebepAdi, boolean secili, String sebepID)
	{
		cb = new CheckBox(this);
		// setChecked is called before the listeners are attached, so preselected ids are added
		// only once, below.
		cb.setChecked(secili);
		cb.setText(sebepAdi);
		// The id holds the reason id so that the listeners can get it back through box.getId().
		cb.setId(Integer.parseInt(sebepID));

		// işaretli olanları işaretli kaydedelim
		if (secili) {
			// "Diğer" adds only its id -2 here. Its text travels separately in etSonuc.
			listUygunsuzlukSebepID.add(sebepID);
			// Diğer secenegini ayrı bırakıyoruz en sona EditText ile
			if (!sebepAdi.equals("Diğer"))
				listUygunsuzlukSebepAck.add(sebepAdi);
		}
		llUygunsuzlukSebep.addView(cb);

		// DİKKAT!!! Uygun veya uygulama yok durumuna geri gelindiğinde ise eğer her ihtimale karşı temizlik yapıyoruz.
		if (rbUygun.isChecked() || rbUygulamaYok.isChecked()) {
			// Keeps the reason area empty if this runs while another result is selected.
			llUygunsuzlukSebep.removeAllViews();
		}

		cb.setOnClickListener(CheckOnclick(cb, sebepAdi, secili, sebepID));

		// Diğer seçeneğine tıklandığında metin alanı aktif olacak
		cb.setOnCheckedChangeListener(CheckListener(cb, sebepAdi));
	}
	private CompoundButton.OnCheckedChangeListener CheckListener(CheckBox box, String sebepAdi) {
		// List.remove(Object) drops the first entry whose string content is equal.
		return (button, isChecked) -> {
        if (isChecked && sebepAdi.contentEquals("Diğer")) {

            etSonuc.setVisibility(View.VISIBLE);
            // Diğer seçeneği kaydediliyor.
            listUygunsuzlukSebepID.add(String.valueOf(box.getId()));
        } else if (!isChecked && sebepAdi.contentEquals("Diğer")) {

            etSonuc.setVisibility(View.GONE);
			// Listede diğer seçeneği kaldırılıyor.
            listUygunsuzlukSebepAck.remove(sebepAdi);
            // Diğer seçeneği listeden çıkarılıyor.
            listUygunsuzlukSebepID.remove(String.valueOf(box.getId()));
        }
		// Diğer haricindeki seçenekler kaydediliyor
        if (isChecked && !sebepAdi.contentEquals("Diğer")) {
            listUygunsuzlukSebepID.add(String.valueOf(box.getId()));

            listUygunsuzlukSebepAck.add(sebepAdi);
        } else {
            // Diğer haricindeki  eğer işaret kaldırılmışsa kaldır.
            if (!sebepAdi.contentEquals("Diğer")) {
                listUygunsuzlukSebepID.remove(String.valueOf(box.getId()));
                listUygunsuzlukSebepAck.remove(sebepAdi);
            }
        }
    };
	}
	private View.OnClickListener CheckOnclick(CheckBox box, String sebepAdi, boolean secili, String sebepID) {
		return v ->
		{
			// Eğer diğer secenegi secilmiş ise diğer için metinbox'ı göster...
			if (box.isChecked() && sebepAdi.contentEquals("Diğer")) {
				etSonuc.setVisibility(View.VISIBLE);
			}
			else
			{
				// Diğer seçeneğini seçilmemiş ise diğer için metinbox'ı gizle ve içini temizle.
				if (sebepAdi.contentEquals("Diğer")) {
					etSonuc.setVisibility(View.GONE);
					etSonuc.setText("");
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		// UYGUN, UYGUN DEĞİL veya UYGULAMA YOK
		// secimlerinden boyle bir secim yapmadan
		// devam edilemesin.
		if (rbUygun.isChecked()) {

			digerSonuc = "";
			gonderSebepIdList = "";
			gonderSebepAckList = "";
			KriterKontrolGuncelle(0);

		}if (rbUygulamaYok.isChecked()) {

			digerSonuc = "";
			gonderSebepIdList = "";
			gonderSebepAckList = "";
			KriterKontrolGuncelle(2);

		}
		if (rbUygunDegil.isChecked()) {
			digerSonuc = etSonuc.getText().toString().trim();
			boolean kontrol = true;
			if (listUygunsuzlukSebepID.size() == 0) {
				Mesaj.Uyari("Bir Uygunsuzluk Nedeni Seçmelisiniz", this);
				kontrol = false;
			}
			// cb is the "Diğer" box, added last by UygunsuzlukSebepleri.
			if (cb.isChecked() && digerSonuc.length() == 0) {

				Mesaj.Uyari("Diğer Uygunsuzluğu Metin Alanına Giriniz.", this);
				etSonuc.requestFocus();
				kontrol = false;
			}

			// Diğer haricinde ki işareltenen uygunsuzluk nedenleri ve diğer seçeneği biriketirilerek
			// tekbir değişkende toplanır.
			if (kontrol) {
				gonderSebepIdList = "";
				gonderSebepAckList = "";

				for (int i = 0; i < listUygunsuzlukSebepID.size(); i++) {

					// -2 stands for "Diğer" and is left out. Example: ["3","-2","7"] gives "3;7".
					if (!listUygunsuzlukSebepID.get(i).contentEquals("-2")) {
						if (gonderSebepIdList.equals("")) {
							gonderSebepIdList += listUygunsuzlukSebepID.get(i);
						} else {
							gonderSebepIdList +=  ";" +listUygunsuzlukSebepID.get(i);
						}
					}
				}

				// Liste elemanları virgülle birleştirilerek uygunsuzluk açıklaması oluşturulur
				if (digerSonuc.length()>0)
				{
					// With digerSonuc "x" and reasons a, b this becomes "x, a, b", and with an
					// empty list it becomes "x".
					gonderSebepAckList = digerSonuc + (listUygunsuzlukSebepAck.isEmpty() ? ""
							: ", " + TextUtils.join(", ", listUygunsuzlukSebepAck));
				}
				else
				{
					gonderSebepAckList = TextUtils.join(", ", listUygunsuzlukSebepAck);
				}

				KriterKontrolGuncelle(1);
				
			}
		}
	}
	
	// gonderilen degere bağlı olarak kriterkontrol adlı tablomuza sonucu kaydet.
	public void KriterKontrolGuncelle(int deger) {
		// Sonuc uses the same 0/1/2 codes that KriterSonucOku reads. Renk is taken from the last
		// radio change.
		try {
			
			SqlTablolar sTablo = new SqlTablolar(this);
			SQLiteDatabase dbKaydet = sTablo.getWritableDatabase();

				ContentValues degerler = new ContentValues();

				degerler.put("Diger", digerSonuc);
				degerler.put("Sonuc", deger);
				degerler.put("Renk", renk);
				degerler.put("SebepIdList", gonderSebepIdList);
				degerler.put("SebepAckList", gonderSebepAckList);

				// If no row matches the id, nothing is updated and no error is raised.
				dbKaydet.update("BakimKriterKontrol", degerler, "KrtKnt_ID = " + krtKnt_ID, null);

			dbKaydet.close();
			// The activity closes only after the update. If an exception is thrown it stays open
			// and the error is shown.
			this.finish();

		} catch (Exception e) {
			e.printStackTrace();
			Mesaj.BtnHata("KriterKontrol>Update Hata:" + e.getMessage(), this);

		}
	}
	
}
