/*
 * Shows the details of one statement entry passed in through intent extras and offers a print
 * button. Printing is handled by YazdirClickListener, and populateDetails defers
 * PopulateDetailsRunnable to a Handler post. A non-OK result for the receipt request code shows a
 * toast.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;

public class CariEkstreAyrinti extends Activity {

	Context context = this;
	TextView tvCariAdi, tvTarih, tvMakbuzNo, tvAciklama, tvBorc, tvAlacak;
	Button btnYazdir;
	/**
	 * This request code is the one onActivityResult checks for the receipt result.
	 */
	int makbuzRequestCode = 2;

	/**
	 * The empty defaults stay in place only when the intent carries no extras at all.
	 */
	String cariAdi = "", tarih = "", makbuzNo = "", aciklama = "", borc = "",
			alacak = "", kayitId = "", raporTip = "";

	Bundle extras;

	/**
	 * Posting defers the runnable until after the current callback returns, on the calling
	 * thread's looper.
	 */
	final void populateDetails() {
		Handler handler = new Handler();
		handler.post(new PopulateDetailsRunnable(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == makbuzRequestCode) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(context, getString(R.string.MakbuzAlinamadi),
						Toast.LENGTH_LONG).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}// ONactivityResult

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.cari_ekstre_ayrinti);

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, CariEkstreAyrinti.class.getName()));

		tvCariAdi = findViewById(R.id.tvcariadi_cariekstre_ayrinti);
		tvTarih = findViewById(R.id.tvtarih_cariekstre_ayrinti);
		tvMakbuzNo = findViewById(R.id.tvmakbuzno_cariekstre_ayrinti);
		tvAciklama = findViewById(R.id.tvaciklama_cariekstre_ayrinti);
		tvBorc = findViewById(R.id.tvborc_cariekstre_ayrinti);
		tvAlacak = findViewById(R.id.tvalacak_cariekstre_ayrinti);
		btnYazdir = findViewById(R.id.btnyazdir_cariekstre_ayrinti);

		extras = getIntent().getExtras();

		// A key missing from a non-null bundle gives null, and the string concatenation below then
		// shows it as "null".
		if (extras != null) {
			cariAdi = extras.getString("CariAdi");
			tarih = extras.getString("Tarih");
			makbuzNo = extras.getString("MakbuzNo");
			aciklama = extras.getString("Aciklama");
			borc = extras.getString("Borc");
			alacak = extras.getString("Alacak");
			kayitId = extras.getString("KayitID");
			raporTip = extras.getString("RaporTip");
		}

		// Each value is prefixed with ": " and followed by two line breaks, to sit beside its
		// label.
		tvCariAdi.setText(": " + cariAdi + "\n\n");
		tvTarih.setText(": " + tarih + "\n\n");
		tvMakbuzNo.setText(": " + makbuzNo + "\n\n");
		tvAciklama.setText(": " + aciklama + "\n\n");
		tvBorc.setText(": " + borc + "\n\n");
		tvAlacak.setText(": " + alacak + "\n\n");

		btnYazdir.setOnClickListener(new YazdirClickListener(this));

		super.onCreate(savedInstanceState);
	}// onCreate

	@Override
	protected void onStart() {
		super.onStart();
	}

}// CariEkstreAyrinti
