/*
 * Main menu screen of the app. On creation it forces the Turkish locale and stores the device id
 * in AppSession. It shows the work buttons only when a server URL is configured, loads the staff
 * name (downloading staff data first when the local name is empty) and schedules a repeating sync
 * alarm. The options menu opens the other screens and also covers update, database reset and
 * sending the database with its preferences. For that last step, copyDatabaseToSd and
 * copyPrefsToSd put copies in the app's external files folder, and the kopyaHatasi flag they share
 * decides whether the description dialog is shown. onRestart reads the server URL again so
 * settings changes apply on return.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.common.AppSession;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.DeviceIdHelper;
import com.valtevel.clss.GonderAlServisi34;
import com.valtevel.clss.MessageUtil;
import com.valtevel.clss.NetworkChecker;
import com.valtevel.clss.StatusNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AsHizmetMain extends Activity implements OnClickListener{

	Context context = this;
	
	AppDataManager syncHelper;
	DatabaseHelper dbHelper;
	
	/**
	 * These views are held in static fields, so they can be reached through the class without an
	 * instance of this screen.
	 */
	public static TextView personelAdiText;
	TextView uyariText;
	TextView versiyonText;
	public static TextView serverProblemText;
	
	Button isEmirleriButton;
	Button tesisRaporButton;
	Button cariIslemlerButton;
	Button prgAyarButton;
	
	Spinner spinner;
	
	String serverUrl = "";
	
	/**
	 * Replaced on each scheduleSync call; they refer to the alarm and broadcast most recently
	 * scheduled.
	 */
	static AlarmManager alarmManager;
	static PendingIntent alarmIntent;
	
	String lastMessage = null;
	
	StatusNotifier kayitHelper;
    
	ProgressDialog progressDialog;
	
	Locale yerel;

	File sharedPre;
	File veriTabani;
	/**
	 * Set by either copy method on an IOException. The send-database menu action clears it before
	 * copying and checks it after both copies.
	 */
	boolean kopyaHatasi = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ashizmet_main);
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, AsHizmetMain.class.getName()));

		syncHelper = new AppDataManager(context);
		kayitHelper = new StatusNotifier(context);
		dbHelper = new DatabaseHelper(context);
		// The device id goes into the session first, before any data download below can use it.
		AppSession.setDeviceId(getDeviceId(),context);
		NetworkChecker netHelper = new NetworkChecker(context);
		
		// Sets Turkish as both the JVM default locale and the locale of the application resources,
		// so formatting and string lookups follow it.
		yerel = new Locale("tr", "TR");
		Locale.setDefault(yerel);
		Configuration config = new Configuration();
		config.locale = yerel;
		context.getApplicationContext().getResources().updateConfiguration(config, null);
		
		personelAdiText = findViewById(R.id.main_tv_personeladi);
		uyariText = findViewById(R.id.main_tvuyari);
		versiyonText = findViewById(R.id.main_tv_versiyon);
		serverProblemText = findViewById(R.id.main_tv_serverproblem);
		isEmirleriButton = findViewById(R.id.main_btnIsEmirleri);
		tesisRaporButton = findViewById(R.id.main_btn_tesisrapormenu);
		cariIslemlerButton = findViewById(R.id.main_btn_cariislemler);
		prgAyarButton = findViewById(R.id.main_prgayar);
		spinner = findViewById(R.id.spinner1);

		isEmirleriButton.setOnClickListener(this);
		tesisRaporButton.setOnClickListener(this);
		cariIslemlerButton.setOnClickListener(this);
		prgAyarButton.setOnClickListener(this);
		
		// Every optional control starts hidden; the server URL check below decides which ones
		// become visible.
		spinner.setVisibility(View.GONE);
		serverProblemText.setVisibility(View.GONE);
		personelAdiText.setVisibility(View.GONE);
		uyariText.setVisibility(View.GONE);
		isEmirleriButton.setVisibility(View.GONE);
		tesisRaporButton.setVisibility(View.GONE);
		cariIslemlerButton.setVisibility(View.GONE);
		
		serverUrl = AppSession.getServerUrl(context);
		
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
			versiyonText.setText("  "+versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.w("kontrol>serverurl================", serverUrl);
		
		// AppSession returns this resource text when no server URL has been saved; in that case
		// only the warning is shown.
		if(serverUrl.contentEquals(getString(R.string.GloPre_ServerUrlBulunamadi))){
			uyariText.setVisibility(View.VISIBLE);
		}else{
			personelAdiText.setVisibility(View.VISIBLE);
			isEmirleriButton.setVisibility(View.VISIBLE);
			tesisRaporButton.setVisibility(View.VISIBLE);
			cariIslemlerButton.setVisibility(View.VISIBLE);
			prgAyarButton.setVisibility(View.GONE);
			
			String personelAdi = dbHelper.getPersonelAdi(AppSession.getPersonelId(context));
			
			// The name shown below is the one read before the download; onRestart reads it again
			// later.
			if(personelAdi.contentEquals("")){
				if(netHelper.isConnected(false))
					try {
						syncHelper.downloadPersonelInfo();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
			}
			personelAdiText.setText(personelAdi);
		}
		
		// The sync alarm is scheduled whether or not a server URL is configured.
		scheduleSync();
	}
	
	/**
	 * Registers a repeating RTC_WAKEUP alarm that broadcasts to GonderAlServisi34 with the
	 * session's sync action. The first run is now, and repeats follow every sync interval.
	 */
	private void scheduleSync()
	{
		Intent intent = new Intent(this, GonderAlServisi34.class);
		
		Log.w("kontrol>ashizmetmain>getAction()=", ""+ intent.getAction());
		if(intent.getAction() == null){
			
			intent.setAction(AppSession.getSyncAction());
			// The same request code 111 and an equal intent give the same PendingIntent.
			// AlarmManager cancels an earlier alarm for that PendingIntent before setting the new
			// one, so calling this again only reschedules.
			alarmIntent = PendingIntent.getBroadcast(this, 111, intent, 0);
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Long f = System.currentTimeMillis();	
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(f);

			// the interval setting is given in minutes
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (AppSession.getSyncInterval(context) * 60000), alarmIntent);
		}else{
			System.out.println(""+intent.getAction());
		}
		
	}
	
	/**
	 * Copies the app's private SQLite file to the app-specific external files folder under the
	 * same name, where sendMail later attaches it.
	 */
	private void copyDatabaseToSd(){
		File sd = getExternalFilesDir(null);
        File data = Environment.getDataDirectory();
        FileChannel source=null;
        FileChannel destination=null;
        // Environment.getDataDirectory() is /data, so the full source path is
        // /data/data/<package>/databases/ASHizmet.db.
        String currentDBPath = "/data/"+ getPackageName() +"/databases/ASHizmet.db";
        String backupDBPath = "ASHizmet.db";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // transferFrom copies source.size() bytes starting at offset 0, so the whole file is
            // copied and any older copy is overwritten.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
        } catch(IOException e) {
        	e.printStackTrace();
        	kopyaHatasi = true;
        } finally {
        	// kapat runs again here so the channels are closed even when copying throws. Closing a
        	// FileChannel that is already closed has no effect.
        	kapat(source);
        	kapat(destination);
        }
	}
	
	/**
	 * Does the same copy for the GlobalPre.xml preferences file, setting the same shared error
	 * flag on failure.
	 */
	private void copyPrefsToSd(){
		File sd = getExternalFilesDir(null);
        File data = Environment.getDataDirectory();
        FileChannel source=null;
        FileChannel destination=null;
        String currentDBPath = "/data/"+ getPackageName() +"/shared_prefs/GlobalPre.xml";
        String backupDBPath = "GlobalPre.xml";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
        } catch(IOException e) {
        	e.printStackTrace();
        	kopyaHatasi = true;
        } finally {
        	kapat(source);
        	kapat(destination);
        }
	}
	
	/**
	 * Closes without throwing, so a failed close of the first channel still lets the second one be
	 * closed; null is skipped for channels that never opened.
	 */
	private void kapat(FileChannel kanal){
		if(kanal == null)
			return;
		try {
			kanal.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the helper's id and falls back to the platform ANDROID_ID when the helper returns null
	 * or an empty string.
	 */
	private String getDeviceId(){
		DeviceIdHelper loc = DeviceIdHelper.getInstance(this);
		String deviceId = loc.getId();
		
		if(deviceId == null || deviceId.isEmpty())
			deviceId = Secure.getString(getBaseContext().getContentResolver(),Secure.ANDROID_ID);
		
	    return deviceId;
	}
	
	/**
	 * Created when the activity object is constructed, so messages posted from other threads run
	 * on the thread that created the activity.
	 */
	Handler messageHandler = new Handler();
	
	public void postMessage(String message){
		messageHandler.post(new ShowMessageTask(this, message));
	}
	
	Handler uiHandler = new MainHandler(this);

	String emptyText = "";
	boolean busy = false;
	
	protected void showErrorDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.hata));
		alert.setMessage(getString(R.string.GidenJsonHata));
		alert.setPositiveButton(getString(R.string.Tamam), new GidenJsonOkListener(this));

		alert.show();
	}
	
	/**
	 * Shows the given text in a failure dialog; the null button listener means the button only
	 * dismisses it.
	 */
	final void showUpdateError(String hata){
		AlertDialog.Builder updateError = new AlertDialog.Builder(context);
		updateError.setTitle(getString(R.string.GuncellemeBasarisiz));
		updateError.setMessage(hata);
		updateError.setPositiveButton(getString(R.string.Tamam), null);
		updateError.show();
	}
	
	final void runUpdate(){
		new RunUpdateTask(this).execute();
	}

	/**
	 * Kept as a field so the entered text can still be reached after the dialog is shown; each
	 * showDescriptionDialog call replaces it with a new EditText.
	 */
	EditText aciklamaEdit;
	
	final void showDescriptionDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.AciklamaGirinBaslik));
		alert.setMessage(getString(R.string.AciklamaGirin));
		aciklamaEdit = new EditText(context);
		alert.setView(aciklamaEdit);
		alert.setPositiveButton(getString(R.string.Tamam), new DescriptionOkListener(this));

		alert.show();
	}
	
	/**
	 * Opens a chooser for a multi-attachment message. The subject is sender, PN name and device
	 * id, and the body adds the resource text and mesaj. Both copied files are attached, so they
	 * should already exist in the external files folder.
	 */
	final void sendMail(String mesaj){
		String gonderen = AppSession.getSenderName(context);
		String pnAdi = AppSession.getPnAdi(context);
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		String konu = gonderen+" - "+pnAdi+" - "+AppSession.getDeviceId(context);
		String mesajGvd = gonderen+" - "+pnAdi+" - "+AppSession.getDeviceId(context)+getString(R.string.MailAck)+mesaj;
		String[] alici = {"user@mail.example", "support@mail.example"};
		
		File sd = getExternalFilesDir(null);
		veriTabani = new File(sd, "ASHizmet.db");
		sharedPre = new File(sd, "GlobalPre.xml");
		uris.add(Uri.fromFile(veriTabani));
		uris.add(Uri.fromFile(sharedPre));
		
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			intent.setType("application/octet-stream");
			intent.putExtra(Intent.EXTRA_STREAM, uris);
			intent.putExtra(Intent.EXTRA_EMAIL, alici);
			intent.putExtra(Intent.EXTRA_SUBJECT, konu);
			intent.putExtra(Intent.EXTRA_TEXT, mesajGvd);
			
			// Any exception while starting the chooser is shown as an error together with its
			// message.
			startActivity(Intent.createChooser(intent, getString(R.string.EpostaSeciniz)));
			
		} catch (Exception e) {
			e.printStackTrace();
			MessageUtil.showError(getString(R.string.MailGonderHata)+e.getMessage(), AsHizmetMain.this);
		}
	}
	
	/**
	 * Counts queued outgoing JSON records not yet marked Ok and passes the count to the confirm
	 * listener; Cancel just closes the dialog.
	 */
	private void confirmDbReset(){		
		int bekleyenGidenJson = dbHelper.getRecordCount("SELECT gj.[GJson_ID] FROM [GidenJSON] gj "
									+"WHERE gj.[Ok] = 0 ");
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Onay Veriniz...");
		alert.setMessage(getString(R.string.VerileriSifirlaUyari));
		alert.setPositiveButton(getString(R.string.Tamam), new ResetDbListener(this, bekleyenGidenJson));
		alert.setNegativeButton(getString(R.string.Iptal), null);
		alert.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ashizmet_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * All ten items are enabled or disabled together, depending only on whether serverUrl equals
	 * the not-configured text.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		MenuItem miServer = menu.findItem(R.id.menu_servis); 
		MenuItem miGuncelle = menu.findItem(R.id.menu_guncelle); 
		MenuItem miAriza = menu.findItem(R.id.menu_arizakaydi_al); 
		MenuItem miArzBkm = menu.findItem(R.id.menu_arzbkm_form_basim); 
		MenuItem miServisDisi = menu.findItem(R.id.menu_servis_disi_asansorler); 
		MenuItem miKonum = menu.findItem(R.id.menu_tesis_koordinat); 
		MenuItem miCihazYetkileri = menu.findItem(R.id.menu_cihaz_yetki); 
		MenuItem miInternetKontrol = menu.findItem(R.id.menu_internetkontrol); 
		MenuItem miDbSifirla = menu.findItem(R.id.menu_dbsifirla);
		MenuItem miDbGonder = menu.findItem(R.id.menu_dbgonder); 
		
		
		if(serverUrl.contentEquals("GloPre:ServerUrl Bulunamadı")){
			miServer.setEnabled(false);
			miGuncelle.setEnabled(false);
			miAriza.setEnabled(false);
			miArzBkm.setEnabled(false);
			miServisDisi.setEnabled(false);
			miKonum.setEnabled(false);
			miCihazYetkileri.setEnabled(false);
			miInternetKontrol.setEnabled(false);
			miDbSifirla.setEnabled(false);
			miDbGonder.setEnabled(false);
		}else{
			miServer.setEnabled(true);
			miGuncelle.setEnabled(true);
			miAriza.setEnabled(true);
			miArzBkm.setEnabled(true);
			miServisDisi.setEnabled(true);
			miKonum.setEnabled(true);
			miCihazYetkileri.setEnabled(true);
			miInternetKontrol.setEnabled(true);
			miDbSifirla.setEnabled(true);
			miDbGonder.setEnabled(true);
		}
		
		return super.onMenuOpened(featureId, menu);
	}
	
	/**
	 * Every known item returns true, even when there is no connection and nothing is done; only
	 * ids not listed here return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		NetworkChecker netHelper = new NetworkChecker(context);
		
		switch (item.getItemId()) {
			case R.id.menu_ayarlar:
				startActivity(new Intent(this, Mn_PrgAyar.class));
				return true;
				
			case R.id.menu_guncelle:{
				if(netHelper.isConnected(true)){
					runUpdate();
					return true;
				}else{
					return true;
				}
			}
	     
		     case R.id.menu_servis:
		    	startActivity(new Intent(this, Mn_ServisAl.class));
		 		return true;    	 
		     
		     case R.id.menu_arizakaydi_al:
		    	 startActivity(new Intent(this, ArizaKaydi.class));
		 		 return true;
		     
		     case R.id.menu_arzbkm_form_basim:
		 		startActivity(new Intent(context, ArzBkmFormBasimi.class));
		 		return true;
		 		
		     case R.id.menu_servis_disi_asansorler:
			    startActivity(new Intent(this, ServisDisiAsansorler.class));
			 	 return true;
	   	    
		     case R.id.menu_tesis_koordinat:
			     startActivity(new Intent(this, TesisKoordinatAl.class));
			 	 return true;
			 	 
		     case R.id.menu_cihaz_yetki:
			     startActivity(new Intent(this, CihazYetkileri.class));
			 	 return true;
			 	 
		     case R.id.menu_internetkontrol:
		    	 if(netHelper.isConnected(true)){
		    		 MessageUtil.showInfo(getString(R.string.InternetBaglantinizMevcuttur), context);
		    		 return true;
		    	 }else{
		    		 return true;
		    	 }
		    	 
		     case R.id.menu_dbsifirla:
		    	 if(netHelper.isConnected(true)){
					try {
						confirmDbReset();
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		 return true;
		    	 }else{
		    		 return true;
		    	 }
		     
		     // Both files are copied before the description dialog. If either copy fails, the
		     // error is shown and the dialog is skipped.
		     case R.id.menu_dbgonder:
		    	 if(netHelper.isConnected(true)){
					kopyaHatasi = false;
					copyDatabaseToSd();
					copyPrefsToSd();
					if(kopyaHatasi){
						MessageUtil.showError(getString(R.string.MailGonderHata), context);
						return true;
					}
					showDescriptionDialog();
		    		return true;
		    	 }else{
		    		 return true;
		    	 }
	     }
	     
	     return false;
	}
	
	@Override
	public void onClick(View v) {
		
		// Shows an indeterminate, cancelable progress dialog and then starts SyncThread, which
		// does the work off the UI thread.
		if(v == isEmirleriButton){
			progressDialog = ProgressDialog.show(AsHizmetMain.this, "", getString(R.string.IslemBaslatildiLutfenBekleyin), true);
			new SyncThread(this).start();
		} 
		
		if(v == tesisRaporButton){
			startActivity(new Intent(context, TesisRaporlari.class));
		}
		
		if(v == cariIslemlerButton){
			startActivity(new Intent(context, CariIslemler.class));
		}
		
		if(v == prgAyarButton){
			startActivity(new Intent(AsHizmetMain.this, Mn_PrgAyar.class));
		}
	}
	
	/**
	 * The URL is read again because the settings screen may have changed it. The sync alarm is
	 * rescheduled only when a URL is configured, and the staff name is reloaded either way.
	 */
	@Override
	protected void onRestart() {
		serverUrl = AppSession.getServerUrl(context);
		if(serverUrl.contentEquals(getString(R.string.GloPre_ServerUrlBulunamadi))){
			uyariText.setVisibility(View.VISIBLE);
		}else{
			uyariText.setVisibility(View.GONE);
			personelAdiText.setVisibility(View.VISIBLE);
			isEmirleriButton.setVisibility(View.VISIBLE);
			tesisRaporButton.setVisibility(View.VISIBLE);
			cariIslemlerButton.setVisibility(View.VISIBLE);
			prgAyarButton.setVisibility(View.GONE);
			scheduleSync();
		}
		String personelAdi = dbHelper.getPersonelAdi(AppSession.getPersonelId(context));
		personelAdiText.setText(personelAdi);
		
		super.onRestart();
	}
}
