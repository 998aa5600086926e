/*
 * Form for sending a collection receipt. onCreate shows today's date as dd/MM/yyyy and keeps a
 * yyyy-MM-dd copy. It hides the receipt-number row depending on the THSOTO preference. The send
 * button checks, in order, that an amount was entered and that a network is connected, then asks
 * for confirmation. The confirmation's OK button is handled by TahsilatGonderListener, which
 * receives this activity and can reach the package-visible fields.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.DateUtil;
import com.valtevel.clss.MessageUtil;
import com.valtevel.common.AppPreferences;

public class TahsilatEkle extends Activity {
	
	EditText makbn_no,tutar,aciklama;
	TextView tarih;
	Button gonder;
	LinearLayout llyMakbuzNo;
	Context baglam = this;
	/**
	 * The yyyy-MM-dd form of the date, set in onCreate next to the dd/MM/yyyy text shown in tarih.
	 */
	String tarih_iso = "";
	AppPreferences settings; 
	
	final boolean checkNetwork() {
		// Returns true only when an active network exists and reports both available and
		// connected; otherwise it shows the no-internet message and returns false.
		ConnectivityManager Baglanti_Yonetimi = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean internet = false;
		if (( Baglanti_Yonetimi.getActiveNetworkInfo() != null ) && ( Baglanti_Yonetimi.getActiveNetworkInfo().isAvailable())  && (Baglanti_Yonetimi.getActiveNetworkInfo().isConnected()))
		{
			internet = true;
		
		}
		else
		{
			internet = false;
			MessageUtil.show(getString(R.string.InternetYokUyari), this);
		}
		return internet;
	}
	
	//-- Talep Edilene Onay Kutusu Göster
	//
	protected void confirmSubmit() {
	
		AlertDialog.Builder GondermeOnay = new AlertDialog.Builder(TahsilatEkle.this);
		GondermeOnay.setTitle(getString(R.string.OnayVeriniz));
		GondermeOnay.setMessage(getString(R.string.TahsilatMakbuzunuGondermekIstediginizeEminMisiniz));
		GondermeOnay.setPositiveButton(getString(R.string.Tamam), new TahsilatGonderListener(this) );
		GondermeOnay.setNegativeButton(getString(R.string.Iptal), null);
		GondermeOnay.show();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		setContentView(R.layout.tahsilat_ekle);
		Thread.setDefaultUncaughtExceptionHandler(new com.valtevel.clss.CrashHandler(baglam,TahsilatEkle.class.getName()));
		
		makbn_no = findViewById(R.id.makbuzno_et_thsgonder);
		tutar = findViewById(R.id.tutar_et_thsgonder);
		aciklama = findViewById(R.id.aciklama_et_thsgonder);
		tarih = findViewById(R.id.tarih_tv_thsgonder);		
		gonder = findViewById(R.id.kaydetgonder_btn_thsgonder);
		llyMakbuzNo = findViewById(R.id.llyMakbuzNo);
		
		tarih.setText(DateUtil.formatNow("dd/MM/yyyy"));
		tarih_iso = DateUtil.formatNow("yyyy-MM-dd");
		
		settings = new AppPreferences(baglam);
		
		// The default "0" applies when the key is unset, which hides the row. Any stored value
		// containing a 0, such as "10", also hides it; only values with no 0 show it.
		if (settings.getString("THSOTO", "0").contains("0"))
		{
			llyMakbuzNo.setVisibility(View.GONE);
		}
		else
		{
			llyMakbuzNo.setVisibility(View.VISIBLE);
		}
		
		gonder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Only emptiness is checked, so input made only of spaces passes this test.
				if(tutar.getText().toString().length() == 0){
					
					AlertDialog.Builder TutarEksik = new AlertDialog.Builder(TahsilatEkle.this);
					TutarEksik.setTitle(getString(R.string.ZorunluAlan));
					TutarEksik.setMessage(getString(R.string.TutarBilgisiGerekli));
					TutarEksik.setPositiveButton(getString(R.string.Tamam), null);
					TutarEksik.show();
				}
				else
				{
					// The network check runs only after the amount check passes, and the
					// confirmation dialog appears only when it returns true.
					if (checkNetwork())
					{
						confirmSubmit();
					}
				}
				
				
			}
		});
		
		super.onCreate(savedInstanceState);
	}
}
