/*
 * Adds one installed-material record to GidenTakilanMlz for the current session and facility. A
 * stock code, typed or returned by TakilanStokAra, is resolved through loadStock, which fills the
 * name, currency, unit, VAT rate and list price and sets bStokDurum. Permissions from
 * AppPreferences decide whether prices are visible and editable. The facility's warranty date can
 * tick the warranty box, which hides prices and forces a zero price. calculateTotal previews the
 * total from the VAT spinner mode, and the save click strips VAT back out so the stored unit price
 * is always net.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;

public class TakilanStokEkle extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	Context ctx = this;
	EditText et_StokKod, et_StokAdi, et_BirimFiyat, et_Miktar,et_TakilanYer,et_SeriNo ;
	TextView tv_DovizTipi,tv_Birim,tv_Tutar,tv_GarantiBitTarih,tv_GarantiGun;
	LinearLayout lnr_GarantiTarih,lnr_BirimFiyat,lnr_Tutar;
	Spinner sp_KDV;
	Button bt_StokAra, bt_Kaydet; 
	CheckBox chk_Garantili;
	
	/**
	 * KDV is the VAT percent of the loaded stock; KDVTipi is the spinner's starting index from the
	 * KDVDH preference.
	 */
	int stokID = 0, birimFiyatGir=0,BirimFiyatGorunsun=0,KDV=0,KDVTipi=0;
	
	String  strStoKAd = "", StokAdi="";
	
	/**
	 * True only after loadStock found a matching stock row; saving is refused while it is false.
	 */
	boolean bStokDurum;
	
	
	private Animation createBlinkAnimation()
	{
		// Fades from fully visible to invisible in 500 ms and then back. Thirty repeats in REVERSE
		// mode give 31 passes, about 15.5 seconds in total.
		Animation animation = new AlphaAnimation(1, 0); 
	     animation.setDuration(500); 
	     animation.setInterpolator(new LinearInterpolator()); 
	     animation.setRepeatCount(30); 
	     animation.setRepeatMode(Animation.REVERSE); 
		
	     return animation;
		
	}
	
	private void loadWarranty(){
		
		com.valtevel.clss.DatabaseHelper controller = new com.valtevel.clss.DatabaseHelper(ctx);
		SQLiteDatabase db = controller.getReadableDatabase();
		Cursor cursor;
		String strSQL;
		
		
		// GarantiGun is the difference of Julian day numbers, that is, the days left until the
		// warranty ends, and negative once it has passed.
		strSQL = "SELECT strftime('%d.%m.%Y', t.[GarantiTarih]) AS GarantiTarih, strftime('%J',t.[GarantiTarih]) - strftime('%J',date('now')) AS GarantiGun" +
				 " FROM Tesis t " +
				 "WHERE t.[TesisID] = " + com.valtevel.prefs.AppSession.getTesisId(ctx);
		
		 cursor = db.rawQuery(strSQL, null);
			while(cursor.moveToNext()) {
				
				String 	GarantiTarih 	= cursor.getString(cursor.getColumnIndex("GarantiTarih")); 
				int 	GarantiGun	 	= cursor.getInt(cursor.getColumnIndex("GarantiGun")); 
				
				if(GarantiTarih != null){
					 lnr_GarantiTarih.setVisibility(View.VISIBLE);
					 tv_GarantiBitTarih.setText(ctx.getString(R.string.GarantiBitisTarihi)+": "+GarantiTarih);
					 
					 // The checkbox listener is attached before this method runs in onCreate, so
					 // ticking it here also hides the price and total rows. Example: GarantiGun 10
					 // ticks the box and shows the countdown "10 ...".
					 if(GarantiGun >= 0)
							chk_Garantili.setChecked(true);
					 
					 // Any value of 45 or less shows the countdown, negative values included,
					 // until the next block replaces the text.
					 if(GarantiGun <= 45){
						 
						 tv_GarantiGun.setVisibility(View.VISIBLE);
						 tv_GarantiGun.setText(GarantiGun + " "+ctx.getString(R.string.GunSonraGarantiBitiyor));
						 
					 }
					 
					// This runs after the countdown block, so for GarantiGun < 0 the expired text
					// replaces the countdown text.
					if (GarantiGun < 0 || GarantiGun == -20)
					{
						tv_GarantiGun.setVisibility(View.VISIBLE);
						tv_GarantiGun.setText(ctx.getString(R.string.GarantiSonaErmis));
						tv_GarantiGun.setTextColor(Color.RED);
						
					} 
					
					// Example: -5 keeps the red expired text visible, while -30 hides the whole
					// warranty date area.
					if (GarantiGun < -20)
					{
						lnr_GarantiTarih.setVisibility(View.GONE);
					}
					
					 
				}
				
				// The blink starts for every returned row, even when the text view stays hidden.
				tv_GarantiGun.startAnimation(createBlinkAnimation());
		   }
			
		 cursor.close(); db.close();
		 
		
	}
	
	private  void setGUIBasedOnSetting(){
		
		// Only 0 hides the price rows; any other stored value shows them.
		if(BirimFiyatGorunsun == 0){
			lnr_BirimFiyat.setVisibility(View.GONE);
			lnr_Tutar.setVisibility(View.GONE);
		}
		else{
			lnr_BirimFiyat.setVisibility(View.VISIBLE);
			lnr_Tutar.setVisibility(View.VISIBLE);
		}
		
		if(birimFiyatGir == 0){
			// Removing the key listener leaves the price field visible but uneditable, so the
			// price can only come from loadStock.
			et_BirimFiyat.setKeyListener(null);
		}
		else{
			et_BirimFiyat.setKeyListener(TextKeyListener.getInstance());
		}
		
		
		
	}
	
	private void KDVSpinneriDoldur(){
		
		// Index 0 means the entered price already includes VAT and index 1 means it excludes VAT;
		// calculateTotal and the save step rely on this order.
		String[] KDVTipleri = new String[]{
				ctx.getString(R.string.kdvDahil),
				ctx.getString(R.string.kdvHaric)
				
				
	       
	    };

	    ArrayAdapter<String> adaptorKDV;
	    adaptorKDV = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, KDVTipleri);
	    adaptorKDV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    
	    sp_KDV.setAdapter(adaptorKDV);
	    sp_KDV.setSelection(KDVTipi);
	    
		
	}
	
	protected void calculateTotal()
	{
		String fiyat=et_BirimFiyat.getText().toString().trim();
		String miktar=et_Miktar.getText().toString().trim();
		try {
			 // Example with price 100, quantity 2 and KDV 18: index 0 shows 200.00, taking the
			 // price as gross, while index 1 adds VAT and shows 236.00.
			 if(sp_KDV.getSelectedItemPosition() == 0) 
			 {
				 double bf =Double.parseDouble(fiyat);
				double mt =Double.parseDouble(miktar);
				double t = bf * mt;
				tv_Tutar.setText(String.format("%.2f", t) + " "+tv_DovizTipi.getText().toString() + ctx.getString(R.string.kdvDahil));
			 }
		
			 else 
			 {
				 double bf =Double.parseDouble(fiyat);
				 double mt =Double.parseDouble(miktar);
				 
				 double t = bf * mt * ((KDV * 0.01)+1) ;
				 tv_Tutar.setText(String.format("%.2f", t) + " "+ tv_DovizTipi.getText().toString()+ctx.getString(R.string.kdvDahil));
			 }
		}
		catch (Exception ex) 
		{
			// An empty or non-numeric price or quantity makes parseDouble throw, so the preview
			// falls back to zero instead of failing.
			tv_Tutar.setText("0.00 " + tv_DovizTipi.getText().toString());
		}
		
		
	}
	/**
	 * Matches the code exactly, and the facility's FiyatTipi picks which sale price column fills
	 * the price field.
	 */
	protected void loadStock(String stokKodu){
		
		   bStokDurum = false;
			
			com.valtevel.clss.DatabaseHelper controller = new com.valtevel.clss.DatabaseHelper(this);
			SQLiteDatabase db = controller.getReadableDatabase();

			Cursor cursor = db.rawQuery(" SELECT StokID, StokKodu, StokAdi, DovizTipi, Birim, Kdv, t.[FiyatTipi], Satis1, Satis2, Satis3" +
										"  FROM [Stok] " +
										" LEFT JOIN vw_Tesis t ON t.[TesisID] = " + com.valtevel.prefs.AppSession.getTesisId(ctx) +
										" WHERE [StokKodu] =?", new String [] { stokKodu });

			
			
			while (cursor.moveToNext()) {

				
				stokID = cursor.getInt(cursor.getColumnIndex("StokID"));
				et_StokAdi.setText(cursor.getString(cursor.getColumnIndex("StokAdi")).toString());
				tv_DovizTipi.setText(cursor.getString(cursor.getColumnIndex("DovizTipi")).toString());
				tv_Birim.setText(cursor.getString(cursor.getColumnIndex("Birim")).toString());
				KDV = cursor.getInt(cursor.getColumnIndex("Kdv"));
				int FiyatTipi = cursor.getInt(cursor.getColumnIndex("FiyatTipi"));
				
				if(!chk_Garantili.isChecked()){
					
					// FiyatTipi 0, 1 and 2 pick Satis1, Satis2 and Satis3; any other value leaves
					// the price field unchanged.
					if (FiyatTipi == 0)
						et_BirimFiyat.setText(cursor.getString(cursor.getColumnIndex("Satis1")));
					if (FiyatTipi == 1) 
						et_BirimFiyat.setText(cursor.getString(cursor.getColumnIndex("Satis2")));
					if (FiyatTipi == 2) 
						et_BirimFiyat.setText(cursor.getString(cursor.getColumnIndex("Satis3")));
				
				}else
					et_BirimFiyat.setText("0");

				
				
			}

			// When there is no match, the fields reset to the default currency and bStokDurum
			// stays false, which blocks saving.
			if (cursor.getCount() == 0)
			{
				stokID = 0;
				et_StokAdi.setText("");
				et_BirimFiyat.setText("");
				tv_DovizTipi.setText(ctx.getString(R.string.SabitParaBirim));
				tv_Tutar.setText("0.00 " +ctx.getString(R.string.SabitParaBirim));
			}
			else
			{
				bStokDurum = true;
			}

			db.close();
			cursor.close();
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {
		  // Request code 1 is the one used by the search button, so only results from
		  // TakilanStokAra are handled here.
		  case 1:
		       if(resultCode == Activity.RESULT_OK)
		       {
			        String StokKodu = data.getStringExtra("StokKodu"); 
			       
			        // setText notifies the StokCodeWatcher registered in onCreate, so the chosen
			        // code goes through the same path as a typed one.
			        et_StokKod.setText(StokKodu);
		       }
		       else 
		       {
		    	   Toast.makeText(ctx, getString(R.string.StokSecilmedi), Toast.LENGTH_LONG).show();
		    	   
		    	   // A cancelled search clears the stock just as an unmatched code does, so an
		    	   // earlier valid choice cannot be saved by mistake.
		    	   stokID = 0;
		    	   et_StokAdi.setText("");
		    	   et_BirimFiyat.setText("");
		    	   tv_DovizTipi.setText(ctx.getString(R.string.SabitParaBirim));
		    	   tv_Tutar.setText("0.00 " +ctx.getString(R.string.SabitParaBirim));
		    	   bStokDurum=false;
		       }
		}
	      super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if(buttonView == chk_Garantili){
			
			if(isChecked) 
			{
				lnr_BirimFiyat.setVisibility(View.GONE);
				lnr_Tutar.setVisibility(View.GONE);
			}
			else
			{
				// Unlike setGUIBasedOnSetting, only the value 1 shows the price rows here.
				if(BirimFiyatGorunsun == 1){
					lnr_BirimFiyat.setVisibility(View.VISIBLE);
					lnr_Tutar.setVisibility(View.VISIBLE);
				}
				// Reloading restores the list price, because loadStock writes 0 to the price field
				// while the box is ticked.
				loadStock(et_StokKod.getText().toString().trim());
						
			}
			
		}
		
		
	}
	
	
	@Override
	public void onClick(View v) {

		
		if(v == bt_Kaydet)
		{
			
			boolean Kontrol=true;
			double bf=0,mt = 0;
			String StokKod 	= et_StokKod.getText().toString().trim();
			String StokAd	= et_StokAdi.getText().toString().trim();
			String SeriNo    = et_SeriNo.getText().toString().trim();
			String TakilanYer = et_TakilanYer.getText().toString().trim();
			int  Garantili	= chk_Garantili.isChecked() ? 1:0 ;

			// Empty serial number and location fields are stored as "-" rather than as empty
			// strings.
			if(SeriNo.length()	== 0)	SeriNo = "-"; 	 
			if(TakilanYer.length() == 0)	TakilanYer = "-";
			
			if(StokKod.contentEquals(""))
			{
					Toast.makeText(this, getString(R.string.StokKodBosGecilemez), Toast.LENGTH_SHORT).show();
					Kontrol = false;
			}
			else if(bStokDurum == false)	/** Stok kaydı olmadan giden malzeme kaydı açılamasın!*/
			{
				Toast.makeText(this, getString(R.string.GirilenStokKodGecerliDegil), Toast.LENGTH_SHORT).show();
				Kontrol = false;
			}
		
			if(bStokDurum == true && Kontrol == true)	
			{
				try {
					
						 // Index 0 means the typed price includes VAT, so it is divided back to
						 // net. Example: 118 with KDV 18 gives 118 / 1.18 = 100. TakilanStok later
						 // multiplies by (Kdv * 0.01 + 1) again.
						 if(sp_KDV.getSelectedItemPosition() == 0){
							double 	bt 	= Double.parseDouble(et_BirimFiyat.getText().toString().trim());
							bf =  bt /(0.01 * KDV + 1);
							
						}else{
							bf 			= Double.parseDouble(et_BirimFiyat.getText().toString().trim());
						}
					} 
				catch (Exception e) 
					{
					Toast.makeText(this, getString(R.string.BirimFiyatBosGecilemez), Toast.LENGTH_SHORT).show();
					et_BirimFiyat.requestFocus();
					Kontrol = false;
					}
					// This runs even if the price failed, so both error toasts can appear for one
					// click.
					try {
					mt 			= Double.parseDouble(et_Miktar.getText().toString().trim());
					} catch (Exception e) {
						Toast.makeText(this, getString(R.string.AdetBosGecilemez), Toast.LENGTH_SHORT).show();
						et_Miktar.requestFocus();
						Kontrol = false;
					}
			}
				
			if(bStokDurum == true && Kontrol == true)
			{					

				com.valtevel.clss.DatabaseHelper  myDBHelper= new com.valtevel.clss.DatabaseHelper(this);
				SQLiteDatabase db = myDBHelper.getReadableDatabase();
				
				
				ContentValues cv = new ContentValues(); 
				
				
				cv.put("GidSnc_ID",com.valtevel.prefs.AppSession.getGidSncId(ctx)); 
				cv.put("TesisID", com.valtevel.prefs.AppSession.getTesisId(ctx)); 	
				cv.put("StokID",stokID); 	
				cv.put("StokKod",StokKod); 
				cv.put("StokAd",StokAd); 
				cv.put("BirimFiyat",bf); 
				cv.put("Adet",mt); 
				cv.put("SeriNo",SeriNo);
				cv.put("TakilanYer",TakilanYer);
				cv.put("Garanti",Garantili);
			
			try {
				
				// The second argument is SQLite's null-column hack. After finish, TakilanStok's
				// onStart reloads the list and shows the new row.
				db.insert("GidenTakilanMlz", "TesisID", cv);
				Toast.makeText(this, getString(R.string.KayitBasariIleEklendi), Toast.LENGTH_SHORT).show();
				finish();
				
				} catch (Exception e) {e.printStackTrace();
					// On an exception the screen stays open with its input, and the error is only
					// logged.
					Log.e("TakilanStokEkle>Insert GidenTakilanMalzeme Hata: ",e.getMessage());}
				
				db.close();
						
			
			
			
		}
			
		
	}
		
		else if(v == bt_StokAra)
		{
			Intent intent = new Intent(ctx, TakilanStokAra.class);
			// The current code is sent as the search box's starting text, and request code 1
			// routes the answer to onActivityResult.
			intent.putExtra("StokKodu", et_StokKod.getText().toString().trim());
			startActivityForResult(intent, 1);
	    }
			
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The views are bound before any preference or database step, because those steps write
		// straight into them.
		setContentView(R.layout.takilanstok_ekle);
		Thread.setDefaultUncaughtExceptionHandler(new com.valtevel.clss.CrashHandler(ctx,TakilanStokEkle.class.getName()));

	    et_StokKod = findViewById(R.id.stokkod_et_stokekle);
		et_StokAdi = findViewById(R.id.stokadi_et_stokekle);
		et_BirimFiyat = findViewById(R.id.birimfiyat_et_stokekle);
		et_Miktar = findViewById(R.id.miktar_et_stokekle);
		et_TakilanYer = findViewById(R.id.takilanyer_et_stokekle);
		et_SeriNo = findViewById(R.id.serino_et_stokekle);
		
		tv_DovizTipi = findViewById(R.id.dovizTip_tv_stokekle);
		tv_Tutar = findViewById(R.id.tutar_tv_stokekle);
		tv_GarantiBitTarih = findViewById(R.id.garantiTarih_tv_stokekle);
		tv_Birim = findViewById(R.id.stokbirim_tv_stokekle);
		tv_GarantiGun = findViewById(R.id.garantigun_tv_stokekle);
		
		bt_StokAra = findViewById(R.id.stokara_btn_stokekle);
		bt_Kaydet = findViewById(R.id.kaydet_btn_stokekle);
		
		chk_Garantili = findViewById(R.id.garantili_chbox_stokekle);
		sp_KDV = findViewById(R.id.kdv_sp_stokekle);
		
		lnr_GarantiTarih = findViewById(R.id.garantitarih_ly_stokekle);
		lnr_BirimFiyat = findViewById(R.id.birimfiyat_lnly_stokekle);
		lnr_Tutar = findViewById(R.id.tutar_ly_stokekle);
		
		lnr_GarantiTarih.setVisibility(View.GONE);
		tv_GarantiGun.setVisibility(View.GONE);
		
		// Quantity defaults to 1, so a selected stock can be saved without typing a quantity.
		et_Miktar.setText("1");
		
		bt_Kaydet.setOnClickListener(this);
		bt_StokAra.setOnClickListener(this);
		chk_Garantili.setOnCheckedChangeListener(this);
		
		com.valtevel.prefs.AppPreferences settings = new com.valtevel.prefs.AppPreferences(ctx);
		// These preference values are parsed as integers, so a non-numeric stored value throws
		// here.
		birimFiyatGir 			= Integer.valueOf(settings.getPreference("BFIYDEG", "0"));
		BirimFiyatGorunsun 		= Integer.valueOf(settings.getPreference("BFIYGOR", "0"));
		KDVTipi 					= Integer.valueOf(settings.getPreference("KDVDH", "0"));
		
		Log.w("TakilanStokEkle>Oncreate>PersonelYetkiler", "BirimFiyatGirebilir= "+ birimFiyatGir+" / "+ "BirimFiyatGorebilir= "+ BirimFiyatGorunsun);
		
		// Order matters: the permissions set the price rows first, and loadWarranty can then hide
		// them again by ticking the warranty box.
		setGUIBasedOnSetting();
		KDVSpinneriDoldur();
		loadWarranty();
		
		sp_KDV.setOnItemSelectedListener(new VatSelectedListener(this));
		
		// The text watchers are attached last, so the default quantity and the spinner setup above
		// do not reach them.
		et_StokKod.addTextChangedListener(new StokCodeWatcher(this));

	 	et_Miktar.addTextChangedListener(new QuantityWatcher(this));

	
		et_BirimFiyat.addTextChangedListener(new PriceWatcher(this));
		
		super.onCreate(savedInstanceState);
	}
	
	

}
