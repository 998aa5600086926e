/*
 * Shows the statement of the account held in AppSession and reloads its entries through
 * EkstreLoadTask on each start. Click, long-click, add-collection and address actions are
 * delegated to listener objects that receive this activity. Receipt reprinting is posted to a
 * Handler and confirmed through a dialog when a copy count is positive. A failed receipt request
 * is reported through onActivityResult.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.core.AppPreferences;
import com.valtevel.core.AppSession;

import java.util.HashMap;
import java.util.List;

public class CariEkstre extends Activity {

	Context context = this;
	TextView tvTesisAd, tvBakiye;
	Button btnTahsilatEkle;
	ImageButton btnAdres;
	ListView listEkstre;
	ProgressDialog progress;

	/**
	 * tahsilatYapilabilir is the THSYAP preference flag, where 0 hides the add-collection button.
	 */
	int tahsilatYapilabilir, selectedIndex = 0, kopyaSayisi;
	double bakiye = 0;

	int requestCodeMakbuz = 1;
	boolean yazdirildi = false;
	String selectedValue = null;

	String[] columns = { "Tarih", "Aciklama", "Borc", "Alacak" };
	int[] columnIds = { R.id.tarih_tv_cariekstre_grid, R.id.aciklama_tv_cariekstre_grid, R.id.borc_tv_cariekstre_grid, R.id.alacak_tv_cariekstre_grid };

	List items;
	HashMap map;
	
	private void loadEkstre() {
		new EkstreLoadTask(this).execute();
	}//loadEkstre
	
	
    /**
     * Posts the ReceiptRunnable to a Handler on the calling thread's looper, so it runs after the
     * current callback finishes rather than inline.
     */
    final void printReceiptLater(int kayitId) {
        Handler handler = new Handler();
        handler.post( new ReceiptRunnable(this, kayitId) );
    }//printReceiptLater
    
    
    /**
     * A positive count asks for reprint confirmation, a negative count shows a warning toast, and
     * zero does nothing.
     */
    public void handleCopies(int myId, int kopyaSayisi) {
    	if (kopyaSayisi > 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(getString(R.string.OnayVeriniz));
			alert.setMessage(getString(R.string.TahsilatYenidenYazdirOnay));
			alert.setPositiveButton(getString(R.string.Evet),
				new ReprintYesListener(this, myId));
			alert.setNegativeButton(getString(R.string.Hayir),
				new ReprintNoListener(this, myId));
			alert.show();
		} else if (kopyaSayisi < 0) {
			Toast.makeText(context, getString(R.string.KopyaSayisiEnaz1Olmali),
				Toast.LENGTH_LONG).show();
		}
    }//handleCopies
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for the receipt request shows the "receipt not received"
        // toast.
        if (requestCode == requestCodeMakbuz) {
            if (resultCode != Activity.RESULT_OK) 
            	Toast.makeText(context, getString(R.string.MakbuzAlinamadi), Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }//ONactivityResult
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cari_ekstre);

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, CariEkstre.class.getName()));
		
		tvTesisAd = findViewById(R.id.tesisad_tv_cariekstre);
		btnTahsilatEkle = findViewById(R.id.tahsilatekle_tv_cariekstre);
		btnAdres = findViewById(R.id.adres_cariekstre);
		tvBakiye = findViewById(R.id.bakiye_tv_cariekstre);
		listEkstre = findViewById(R.id.lv_cariekstre);
		
		tvBakiye.setText("Bakiye = 0.00 TL");
		tvTesisAd.setText(AppSession.getCariAdi());
		
		// Integer.valueOf throws if the stored value is not numeric; a missing key gives "0",
		// which hides the button.
		tahsilatYapilabilir = Integer.valueOf(new AppPreferences(context).getString("THSYAP", "0"));

		if(tahsilatYapilabilir == 0)
			btnTahsilatEkle.setVisibility(View.GONE);
		else
			btnTahsilatEkle.setVisibility(View.VISIBLE);
		
		btnTahsilatEkle.setOnClickListener(new TahsilatEkleClickListener(this));
		btnAdres.setOnClickListener(new AdresClickListener(this));
		
		listEkstre.setOnItemLongClickListener(new EkstreLongClickListener(this));
		listEkstre.setOnItemClickListener(new EkstreItemClickListener(this));

		super.onCreate(savedInstanceState);
	}// onCreate

	/**
	 * The statement is reloaded on every start.
	 */
	@Override
	protected void onStart() {
		
		loadEkstre();
		
		super.onStart();
	}



}//CariEkstre
