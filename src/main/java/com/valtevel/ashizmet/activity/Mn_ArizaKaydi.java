/*
 * Collects a fault report for one facility and sends it to the server through MySqlGonder. On
 * creation the activity opens Sec_CariTesis to pick a facility, fills the date and time with the
 * current moment, and fills the staff spinner from the local Personel table. The picked facility's
 * balances and risk limits decide whether the staff choice stays open. Saving validates the form
 * and asks for confirmation when the facility's ServisDisi value is 3. It then picks a target ID
 * from the spinner, and an AsyncTask posts the record off the UI thread.
 */
package com.valtevel.ashizmet.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class Mn_ArizaKaydi extends AppCompatActivity implements OnClickListener {
	/**
	 * Used as the Context for dialogs, toasts, helpers and the background task, so all of them are
	 * tied to this activity instance.
	 */
	Context con = this;
	
	InternetKontrol ik;
	MySqlAl mySqlAl;
	SqlTablolar sqlTablo;
	
	
	EditText etTesis, etKonusulan, etTelefon, etBildirilenAriza;
	TextView tvTarih, tvSaat,tvRiskUyari;
	ImageButton ibtnTesisSec, ibtnTarih, ibtnSaat;
	Button btnKaydet;
	Spinner spPersonel;
	
	/**
	 * These are static, so the selected target, facility and risk state outlive one activity
	 * instance until they are overwritten by the next selection or facility result.
	 */
	static String secilenPerID="", tesisAdi="";
	static int perID, durumServisDisi=-1,tesisID;
	
	int mYear;int mMonth;int mDay;
	int mHour;int mMinute;int mSecond;
	
    static final int tesisSec_REQ = 1; 
	static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
	static String secilenPerAdi;
	/**
	 * Kept as parallel lists: a spinner position indexes both, so a name and its ID must always be
	 * added together.
	 */
	List<String> listPersonelAdi = new ArrayList<String>();
	List<String> listPersonelID = new ArrayList<String>();
	
	/**
	 * Reset to true on each save click and cleared by every failed check, so all checks run and
	 * several toasts can appear at once.
	 */
	boolean kaydetOnay=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.arzbkm);
		// Replaces the default handler for every thread in the process, not only for this
		// activity's thread.
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,  Mn_ArizaKaydi.class.getName()));

		mySqlAl = new MySqlAl(con);
		sqlTablo= new SqlTablolar(con);
		
		perID = glo.getPerID(con);
		
		etTesis = findViewById(R.id.arzbkm_et_tesis);
		etKonusulan = findViewById(R.id.arzbmk_et_konusulankisi);
		etTelefon = findViewById(R.id.arzbkm_et_telefon);
		etBildirilenAriza = findViewById(R.id.arzbkm_et_bildirilenariza);
		
		tvTarih = findViewById(R.id.arzbkm_tv_arizatarih);
		tvSaat = findViewById(R.id.arzbkm_tv_arizasaat);
		
		
		ibtnTesisSec = findViewById(R.id.arzbkm_ibtn_asnsec);
		ibtnTarih = findViewById(R.id.arzbkm_ibtn_arizatarih);
		ibtnSaat  = findViewById(R.id.arzbkm_ibtn_arizasaat);
		
		spPersonel = findViewById(R.id.arzbkm_sp_personel);
		tvRiskUyari = findViewById(R.id.arzbkm_tv_riskuyari);
		
		btnKaydet = findViewById(R.id.arzbkm_btn_kaydet);
		
		ibtnTesisSec.setOnClickListener(this); 
		ibtnTarih.setOnClickListener(this);
		ibtnSaat.setOnClickListener(this);
		btnKaydet.setOnClickListener(this);
		
		// The listeners must already be set, because performClick only runs a registered listener;
		// this opens the facility picker as soon as the screen is created.
		ibtnTesisSec.performClick();

		etBildirilenAriza.setText(getString(R.string.AsansorCalismiyor));
		tvRiskUyari.setVisibility(View.GONE);

		// Date and time start at the current moment and change only through the picker dialogs.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mSecond= c.get(Calendar.SECOND);
        
        // Called once per instance; the lists are never cleared, so a second call would duplicate
        // every entry.
        SpPersonelDoldur();
		updateDisplay();
	        
		spPersonel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override  
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also reports position 0 once its adapter is laid out, so the device
				// entry is selected by default.
				secilenPerID = listPersonelID.get(spPersonel.getSelectedItemPosition()); 
				secilenPerAdi = listPersonelAdi.get(spPersonel.getSelectedItemPosition());
			} 
			@Override 
			public void onNothingSelected(AdapterView<?> arg0) {} });
		
		
		
	}
	
	private void SpPersonelDoldur() {
		// The first two entries are pseudo targets: this device and the server
		listPersonelAdi.add(getString(R.string.BuCihazaGonder)+" ("+glo.getPerAdi(con)+")");
		listPersonelID.add("Cihaz");

		listPersonelAdi.add(getString(R.string.ServeraGonder));
		listPersonelID.add("Server");

		// Rows are appended after the two pseudo entries in name order, so database rows start at
		// spinner position 2.
		SQLiteDatabase db= sqlTablo.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM Personel ORDER BY AdiSoyadi", null);
		while (c.moveToNext()) {
			String  perID = c.getString(c.getColumnIndexOrThrow("PerID")),
					perAdi =c.getString(c.getColumnIndexOrThrow("AdiSoyadi"));
			listPersonelAdi.add(perAdi); listPersonelID.add(perID);
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listPersonelAdi);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spPersonel.setAdapter(dataAdapter);
		// The cursor is still read by nothing after the loop, so closing the database before the
		// cursor does not affect the lists already filled.
		db.close();
		c.close();
	}
	
	
	
	private void updateDisplay() {
		// Calendar months are zero-based, hence the +1. For example, mMonth 2 is written as 3, and
		// the unpadded string is passed to TarihFormat along with the target pattern.
		String strDate= TarihFormat.FormatStrToStr(mDay+"-"+(mMonth+1)+"-"+mYear, "dd-MM-yyyy"); 
		tvTarih.setText(strDate);
		
		// For example, mHour 9 and mMinute 5 give "9:5", which is passed to TarihFormat with the
		// "HH:mm" pattern.
		String strTime= TarihFormat.FormatStrToStr(mHour+":"+mMinute, "HH:mm"); 
		tvSaat.setText(strTime);
	}
	
	@Override
 	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        // Dialogs from onCreateDialog are cached and reused by the activity, so the picker
	        // starts from the field values at its first showing.
	        return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,mDay);
	    case TIME_DIALOG_ID:
	        return new TimePickerDialog(this, mTimeSetListener, mHour,mMinute  , true);
	    }
	    return null;
	}
	
	
	@Override
	public void onClick(View v) {
		if (v==ibtnTesisSec) {
			Intent i = new Intent(con, Sec_CariTesis.class);
			i.putExtra("IslemTip", "tesis");
			startActivityForResult(i, tesisSec_REQ);
		}
		
		if(v==ibtnTarih){showDialog(DATE_DIALOG_ID);}
		
		if(v==ibtnSaat){ showDialog(TIME_DIALOG_ID);}
		    
		if (v==btnKaydet){  
			kaydetOnay=true;
			ik = new InternetKontrol(con);
			// The boolean argument is passed to InternetKontrol; a missing connection blocks
			// saving but does not stop the other checks.
			if (!ik.InternetVarmi(true)){ kaydetOnay=false;}
			
			// The text is also rejected when it still equals the "select a facility" placeholder
			// string.
			if (etTesis.getText().toString().isEmpty() || etTesis.getText().toString().contentEquals(getString(R.string.AsansorSeciniz))){
				Toast.makeText(this, getString(R.string.AsansorSecilmedi), Toast.LENGTH_LONG).show();
				kaydetOnay=false;
			}
			
			if (etBildirilenAriza.getText().toString().isEmpty()){
				Toast.makeText(this, getString(R.string.BildArizaBosGecilemez), Toast.LENGTH_LONG).show();
				kaydetOnay=false;
			}
			
			if (kaydetOnay==true){
				// durumServisDisi comes from the ServisDisi extra of the last facility result and
				// is -1 until a facility is picked; only the value 3 asks for confirmation.
				if (durumServisDisi==3){
					AlertDialog.Builder dialog = new AlertDialog.Builder(con);
					dialog.setTitle(getString(R.string.OnayVeriniz));
					dialog.setMessage(getString(R.string.Dialog_Mesaj_ServisDisiArizaKaydi));
					dialog.setPositiveButton(getString(R.string.Evet), (dialogInterface, i) -> KaydiGonder());
					// Declining closes the screen without sending anything.
					dialog.setNegativeButton(getString(R.string.Hayir), (dialogInterface, i) -> {
						kaydetOnay =false;
						finish();
					});
					dialog.show();
				}
				else KaydiGonder();
			}
		}
	}

	private void KaydiGonder() {
				// The "Cihaz" test runs before the perID check. When the device entry is selected
				// after risk limit 2 set perID to 0, the first branch still runs and sends "0".
				// The server entry, or perID 0 with a staff member selected, sends target 0.
				if (secilenPerID.contentEquals("Cihaz")){
					new ArizaKaydiGonder().execute(perID+"", glo.getPerID(con)+"",getString(R.string.ArzKaydiYaklasik)+" "+glo.getServisSure(con)
							+ getString(R.string.DkSonraCihazinizaGelecektir));
				} 
				else if (secilenPerID.contentEquals("Server") || perID==0){
					new ArizaKaydiGonder().execute( "0", glo.getPerID(con)+"",getString(R.string.ArzServeraGonderildi));
				}
				else{
					// A real staff ID from the Personel table is passed as text and parsed to int
					// in the background task.
					new ArizaKaydiGonder().execute(secilenPerID, glo.getPerID(con)+"",
							getString(R.string.ArizaKaydi)+secilenPerAdi+getString(R.string.PersoneleGonderildi));
				}
	}
	
	
	/**
	 * Parameters are the target staff ID, the recording staff ID (both as numeric strings) and the
	 * message to show on success.
	 */
	class ArizaKaydiGonder extends AsyncTask<String, String, String> {
		public ProgressDialog pDialog;
		String mesaj=null; 
		@Override 
		protected void onPreExecute() { 
			pDialog = ProgressDialog.show(con,getString(R.string.LutfenBekleyiniz),getString(R.string.ArizaKaydiAliniyor));
			super.onPreExecute();
		}  

		@Override 
		protected String doInBackground(String... par) {
			// Stored so onPostExecute can show it; the SMS text passed on is built separately here
			// and does not use this message.
			mesaj =par[2];
			return ArizaKaydiGonder(Integer.parseInt(par[0]), 
					Integer.parseInt(par[1]),
								getString(R.string.ArzKaydiYaklasik)+glo.getServisSure(con)
									+ getString(R.string.DkSonraCihazinizaGelecektir));
		}

		@Override
		protected void onPostExecute(String sonuc) {
			pDialog.dismiss();
			// A null result counts as success: the message is shown and the screen closes. Any
			// other string is treated as an error text.
			if(sonuc==null){
				Toast.makeText(con,mesaj, Toast.LENGTH_LONG).show();
				finish();  
			}
			else{ 
				Mesaj.BtnHata(sonuc,con);	 
			}
		    super.onPostExecute(sonuc);
		}
		
	}
	
	/**
	 * Reads the form views and returns whatever MySqlGonder.ArizaKaydi returns, or null when that
	 * call is interrupted.
	 */
	private String ArizaKaydiGonder(int gonderilenPerID, int kaydedenPerID, String Sms){
		MySqlGonder mysqlgonder = new MySqlGonder(con);
		
		// The date is converted from the displayed form by TarihFormat.MySqlTarih, while the time
		// is sent as displayed.
		String  
		tarih=TarihFormat.MySqlTarih(tvTarih.getText().toString().trim()),saat=tvSaat.getText().toString().trim(),
		konusulan=etKonusulan.getText().toString().trim(),telefon=etTelefon.getText().toString().trim(),
		ariza=etBildirilenAriza.getText().toString().trim();
		
		String dondur=null;
		
		// The warning view is visible only after risk limit 2 was exceeded, so only then is the
		// note appended to the fault text.
		if (tvRiskUyari.getVisibility() == View.VISIBLE){
			ariza += getString(R.string.RiskLimitiAsildiPersoneleBildirilmedi);}
		
		try {
			// tesisID is the static value set by the last successful facility result.
			dondur=mysqlgonder.ArizaKaydi(tesisID,tarih,saat,konusulan,telefon,ariza,gonderilenPerID,kaydedenPerID);
		} catch (InterruptedException e) { e.printStackTrace(); }
		return dondur;
	}
	
	
	/**
	 * Picker results only update the fields and the labels; the send path reads the labels, not
	 * the fields.
	 */
	private final TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener(){
		@Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
           mHour = hourOfDay;
           mMinute = minute;
           updateDisplay();
        }
    };
    
    
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
           mYear = year;
           mMonth = monthOfYear;
           mDay = dayOfMonth;
           updateDisplay();
        }
    };
	
	
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
    	// A missing extra throws NullPointerException from requireNonNull, and a non-numeric one
    	// throws NumberFormatException.
    	if (requestCode==tesisSec_REQ) { 
	    	if(resultCode==RESULT_OK) { 
	        	tesisID = Integer.parseInt(Objects.requireNonNull(data.getStringExtra("TesisID")));
	        	tesisAdi = data.getStringExtra("TesisAdi");
	        	durumServisDisi = Integer.parseInt(Objects.requireNonNull(data.getStringExtra("ServisDisi")));
	        	
				double carRiskLimit = Double.parseDouble(Objects.requireNonNull(data.getStringExtra("RiskLimit1")));
				double carRiskLimit2 = Double.parseDouble(Objects.requireNonNull(data.getStringExtra("RiskLimit2")));
				double carBakiye = Double.parseDouble(Objects.requireNonNull(data.getStringExtra("Bakiye1")))
						+ Double.parseDouble(Objects.requireNonNull(data.getStringExtra("Bakiye2")));
				// The pattern prints two decimals and drops a zero integer part, so 0.5 is shown
				// as ".50".
				DecimalFormat df = new DecimalFormat("#.00");
	        	
	        	// The spinner, warning and perID are reset first, so a risk-limit-2 state from an
	        	// earlier facility is undone when a new one is picked.
	        	etTesis.setText(tesisAdi);
				spPersonel.setVisibility(View.VISIBLE);
				tvRiskUyari.setVisibility(View.GONE);
				perID = glo.getPerID(con);
	        	
				// Risk limit 2 is tested first, so it wins when both limits are exceeded. Both
				// branches apply only when RiskLimit1 is above zero. For example, Bakiye1 150 and
				// Bakiye2 50 give a balance of 200; with RiskLimit1 100 and RiskLimit2 180 this
				// branch runs and shows 200-180 as "20.00".
				if(carRiskLimit>0 && carRiskLimit2 < carBakiye){
	        		etTesis.setText(tesisAdi);
	        		Mesaj.Uyari(getString(R.string.RiskLimiti2)+df.format((carBakiye-carRiskLimit2))+" "+getString(R.string.SabitParaBirim) + getString(R.string.CariRisk2UyariArizaServeraGonderilecek),con) ;
	        		perID =0;
					spPersonel.setVisibility(View.GONE);
					tvRiskUyari.setText(getString(R.string.CariRisk2PersonelSecmeUyari));
	        		tvRiskUyari.setVisibility(View.VISIBLE);
	        	}
				else if (carRiskLimit > 0 && carRiskLimit < carBakiye) {
					Mesaj.Uyari(getString(R.string.RiskLimiti1)+df.format(carBakiye-carRiskLimit)+getString(R.string.SabitParaBirim)+ getString(R.string.Asilmis), con) ;
					etTesis.setText(tesisAdi);
					spPersonel.setVisibility(View.VISIBLE);
					tvRiskUyari.setVisibility(View.GONE);
				}
	        } 
	        else {
	        	// tesisID is static and starts at 0, so this toast appears on cancel only if no
	        	// facility was ever selected.
	        	if (tesisID==0){ 
					Toast.makeText(con, getString(R.string.AsansorSecilmedenIslemYapilamaz), Toast.LENGTH_LONG).show();
				}
	        } 
	    } 
        super.onActivityResult(requestCode, resultCode, data); 
    } 
}
