/*
 * Shows the details of one statement row that arrive as intent extras and, for collection rows,
 * lets the user print the receipt. onCreate copies the extras into fields, fills the text views
 * and hides the print button unless KayitTipi is "2". The button checks that a printer name is
 * set; OnayAl then asks for confirmation before starting MobilYazdir with KayitID and RaporTip.
 * onActivityResult only reports a failed print.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;

public class CariEkstreAyrinti extends AppCompatActivity  {

	// Değişkenler veya Global Nesneler //////////////////////////////////////////////////////////

	Context con = this;

	TextView tvBaslik;		// activity başlığı
	TextView tvCari;		// Gelen carinin adı
	TextView tvTarih;		// Seçili kaydın tarihi
	TextView tvMakbuzNo;	// İşlemin makbuz numarası
	TextView tvAciklama;	// yapılan işlemin açıklaması
	TextView tvBorc;		// ekli borç miktarı
	TextView tvAlacak;	// ekli alacak miktarı
	Button   btnYazdir;			// makbuz yazdır butonu


	/**
	 * These keep their "" defaults when the activity starts with no extras.
	 */
	String cariAdi = "";
	String tarih = "";
	String makbuzNo = "";
	String aciklama = "";
	String borc = "";
	String alacak = "";
	String KayitID = "";
	String RaporTip = "";

	String KayitTipi = "";
	String KayitTipiAck = "";

	/**
	 * Request code for the MobilYazdir launch, matched in onActivityResult.
	 */
	int formBas_REQ=2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cari_ekstre_ayrinti);

		// Yakalanamayan hatalar için işleyici
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, CariEkstreAyrinti.class.getName()));

		tvBaslik = findViewById(R.id.tvbaslik_cariekstre_ayrinti);
		tvCari = findViewById(R.id.tvcariadi_cariekstre_ayrinti); // cari adı
		tvTarih = findViewById(R.id.tvtarih_cariekstre_ayrinti); // seçilen tarih
		tvMakbuzNo = findViewById(R.id.tvmakbuzno_cariekstre_ayrinti); // makbuz no
		tvAciklama = findViewById(R.id.tvaciklama_cariekstre_ayrinti);
		tvBorc = findViewById(R.id.tvborc_cariekstre_ayrinti);
		tvAlacak = findViewById(R.id.tvalacak_cariekstre_ayrinti);
		btnYazdir = findViewById(R.id.btnyazdir_cariekstre_ayrinti);

		final Bundle bundle = getIntent().getExtras();

		if(bundle!=null) {
			cariAdi = bundle.getString("CariAdi");
			tarih = bundle.getString("Tarih");
			makbuzNo = bundle.getString("MakbuzNo");
			aciklama = bundle.getString("Aciklama");
			borc = bundle.getString("Borc");
			alacak = bundle.getString("Alacak");
			KayitID = bundle.getString("KayitID");
			RaporTip = bundle.getString("RaporTip");
			KayitTipi = bundle.getString("KayitTipi");
			KayitTipiAck = bundle.getString("KayitTipiAck");
		}

		// For rows that are not collections, the title shows the row's type text and printing is
		// not offered.
		if(!KayitTipi.equals("2")) {
			tvBaslik.setText(KayitTipiAck);
			btnYazdir.setVisibility(View.GONE);
		}

		tvCari.setText(": " + cariAdi+"\n\n");
		tvTarih.setText(": " + tarih+"\n\n");
		tvMakbuzNo.setText(": " + makbuzNo+"\n\n");
		tvAciklama.setText(": " + aciklama+"\n\n");
		tvBorc.setText(": " + borc+"\n\n");
		tvAlacak.setText(": " + alacak+"\n\n");

		btnYazdir.setOnClickListener(arg0 -> {

			GloPreferences opsiyon = new GloPreferences(con);

			// An empty YaziciBtAd preference means no printer is configured, so the confirmation
			// dialog is not shown.
			if(opsiyon.GetString("YaziciBtAd", "").isEmpty()) {
				Toast.makeText(con, "BlueTooth Yazıcı tanımı bulunamadı. Lütfen BlueTooth yazıcı tanımlayınız.", Toast.LENGTH_LONG).show();
			}
			else {
				OnayAl();
			}

		});

	}

	private void OnayAl() {
		// The dialog is built on a later looper message rather than directly inside the click
		// handler.
		new Handler().post(() -> {

			AlertDialog.Builder alert = new AlertDialog.Builder(con);

			alert.setTitle(getString(R.string.OnayVeriniz));
			alert.setMessage(getString(R.string.TahsilatYazdirOnay));

			alert.setPositiveButton(getString(R.string.Tamam), (dialog, whichButton) -> {

				Intent intn = new Intent(con, MobilYazdir.class);
				intn.putExtra("KayitID", KayitID);
				intn.putExtra("RaporTip", RaporTip);
				// Unlike the statement screen, no Kopya extra is sent here.
				startActivityForResult(intn, formBas_REQ);

			});

			alert.setNegativeButton(getString(R.string.Iptal), null);
			alert.show();
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// A successful print needs no action here; only a non-OK result shows MakbuzAlinamadi.
		if ((requestCode == formBas_REQ) && (resultCode != RESULT_OK)) {
			Toast.makeText(con, getString(R.string.MakbuzAlinamadi), Toast.LENGTH_LONG).show();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}


}
