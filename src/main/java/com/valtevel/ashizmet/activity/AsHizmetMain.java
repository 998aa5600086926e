/*
 * Hosts the app's start screen. A configured server URL decides whether the work buttons and staff
 * name are shown or only a warning. A permission check runs on create and restart; its callbacks
 * start the location foreground service, create the notification channel, and, once everything is
 * granted, refresh the count from mySqlAl and schedule the repeating alarm. Options menu items
 * open other screens or run local-data actions. Guncelle refreshes reference tables step by step
 * on an IO executor, DbSifirla checks for unsent GidenJSON rows before deleting the database, and
 * SendEmail attaches the database and preferences file through a FileProvider. The field sonuc
 * carries the refresh result from the IO thread to the UI callback, and glo's service flag is
 * cleared during a refresh and restored afterwards.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.HelperExecutor;
import com.valtevel.ashizmet.clss.HelperKonumIzin;
import com.valtevel.ashizmet.clss.HelperNotification;
import com.valtevel.ashizmet.clss.HelperPermissionCheck;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.LocationService;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.MySqlGonder_v64;
import com.valtevel.ashizmet.clss.ServisAlarmUtils;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

public class AsHizmetMain extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Work buttons are visible only when a server URL is set; btnPrgAyar is hidden in that case,
	 * and btnSatisYonetimi is finally decided in onStart by the SY_PTLP preference.
	 */
	Button btnIsEmirleri,btnTesisRaporlari,btnCariIslemler,btnSatisYonetimi,btnPrgAyar;
	ImageButton ibtnPermissionAlert;
	TextView  tvUyari,tvVersiyon,tvBakimYapilmayan;
	/**
	 * Static, so the field is shared by every instance of this activity and is reassigned by each
	 * onCreate.
	 */
	public static TextView tvPerAdi;
	EditText etMailAciklama;
	MySqlAl mySqlAl;
	MySqlGonder gonder;
	/**
	 * The activity itself, used as the Context for helpers, dialogs and glo calls.
	 */
	Context con = this;
	String TAG= "AsHizmetMain----->";
	/**
	 * serverUrl is read in onCreate and onRestart and then drives onMenuOpened; imei is filled by
	 * cihazIdAl and stored through glo.setCihazID.
	 */
	String serverUrl ="",imei;
	/**
	 * Refresh result from Guncelle: null means every step succeeded, any other value is the error
	 * text shown by GuncelleHata.
	 */
	String sonuc = null;
	/**
	 * Shared by onClick and Guncelle; MesajiDegistir dereferences it, so it must be set before any
	 * message update runs.
	 */
	ProgressDialog pDialog;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    Handler handler = new Handler();

	/**
	 * Parsed from preference strings in onStart, defaulting to "0"; a non-numeric stored value
	 * would throw NumberFormatException there.
	 */
	int py_syParcaTalep = 0,py_faturaKes=0;
	Spinner spLanguage;
	/**
	 * Request codes; the switch in onRequestPermissionsResult matches the literal values 1, 2, 3
	 * and 5.
	 */
	static final Integer REQ_READ_PHONE_STATE=0x1;
	static final Integer REQ_WRITE_EXTERNAL_STATE=0x2;
    static final Integer REQ_READ_EXTERNAL_STATE=0x3;
	static final Integer REQ_ACCESS_FINE_LOCATION=0x5;
	static final Integer REQ_LOCATION_PERMISSION=0x6;

	/**
	 * Replaced on every zorunluIzinler call; both result callbacks forward to the current
	 * instance.
	 */
	private HelperPermissionCheck permissionChecker;


	/**
	 * When true, Guncelle also pulls ArizaAl, BakimAl and IsEmriAl; only DbSifirla sets it, and
	 * nothing here clears it, so later refreshes from this instance include those steps too.
	 */
	boolean manuelIsEmriGuncelle=false;  //GÜNCELLEME SIRASINDA EMİRLERİN DE GÜNCELLENMESİ BAYRAĞI

	/**
	 * onStart runs after this method, so its SY_PTLP check overrides the btnSatisYonetimi
	 * visibility set here.
	 */
	@Override
	protected void onRestart()
	{
        serverUrl= glo.getServerUrl(con);

		// A missing URL is either the sentinel string resource or an empty string; either one
		// hides nothing here beyond showing the warning.
		if(serverUrl.contentEquals(getString(R.string.GloPre_ServerUrlBulunamadi)) || serverUrl.contentEquals(""))
		{
			tvUyari.setVisibility(View.VISIBLE);
		}
		else
		{
			tvUyari.setVisibility(View.GONE);
			tvPerAdi.setVisibility(View.VISIBLE);
			btnIsEmirleri.setVisibility(View.VISIBLE);
			btnTesisRaporlari.setVisibility(View.VISIBLE);
			btnCariIslemler.setVisibility(View.VISIBLE);
			btnSatisYonetimi.setVisibility(View.VISIBLE);
			spLanguage.setVisibility(View.GONE);
			btnPrgAyar.setVisibility(View.GONE);
		}

		String per_adi;

		// try-with-resources closes the SqlTablolar connection, which keeps the StrictMode leak
		// detection set up in onCreate quiet.
		try(SqlTablolar sqlTablolar = new SqlTablolar(con))
		{
            per_adi= sqlTablolar.PersonelAdi(glo.getPerID(con));
        }


		tvPerAdi.setText(per_adi);
		// Re-runs the permission check on every return to the screen, so ibtnPermissionAlert
		// reflects permissions changed elsewhere.
		zorunluIzinler();

		super.onRestart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ashizmet_main);

		//region YAKALANAMAYAN HATA TANIMLAMALARI
		/**************************************************************************************************************************************
		 YAKALANAMAYAN HATA TANIMLAMALARI
		 *************************************************************************************************************************************/

		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, AsHizmetMain.class.getName()));

		// StrictMode ihlallerini yakalayan ve bir Log'a basan kod
		StrictMode.VmPolicy vmp = new StrictMode.VmPolicy.Builder()
				.detectLeakedClosableObjects()
				.detectLeakedSqlLiteObjects()
				.penaltyLog()
				.build();
		// The VM policy only logs leaked closables and SQLite objects; it does not crash the app.
		StrictMode.setVmPolicy(vmp);
		//endregion
		
		mySqlAl = new MySqlAl(con);
		// Helpers are built before the permission callbacks can run, since onAllPermissionsChecked
		// uses mySqlAl.
		gonder = new MySqlGonder(con);
		tvPerAdi = findViewById(R.id.main_tv_personeladi);
		tvUyari = findViewById(R.id.main_tvuyari);
		tvVersiyon = findViewById(R.id.main_tv_versiyon);
		tvBakimYapilmayan = findViewById(R.id.tvbakimyapilmayan_main);


		btnIsEmirleri=findViewById(R.id.main_btnIsEmirleri);
		btnTesisRaporlari=findViewById(R.id.main_btn_tesisrapormenu);
		btnCariIslemler=findViewById(R.id.main_btn_cariislemler);
		btnSatisYonetimi=findViewById(R.id.main_btn_satisyonetimi);
		btnPrgAyar=findViewById(R.id.main_prgayar);
        spLanguage =findViewById(R.id.spinner1);
		ibtnPermissionAlert =findViewById(R.id.ibtn_permission_alert_main);


		btnIsEmirleri.setOnClickListener(this);
		btnTesisRaporlari.setOnClickListener(this);
		btnCariIslemler.setOnClickListener(this);
		btnSatisYonetimi.setOnClickListener(this);
		btnPrgAyar.setOnClickListener(this);
		ibtnPermissionAlert.setOnClickListener(this);

		//Dil seçecek bileşen gizleniyor...
		spLanguage.setVisibility(View.GONE);

		// Every control starts hidden; the server URL check below decides which ones become
		// visible.
		tvPerAdi.setVisibility(View.GONE);
		
		tvUyari.setVisibility(View.GONE);
		btnIsEmirleri.setVisibility(View.GONE);
		btnTesisRaporlari.setVisibility(View.GONE);
		btnCariIslemler.setVisibility(View.GONE);
		btnSatisYonetimi.setVisibility(View.GONE);
		tvBakimYapilmayan.setVisibility(View.GONE);
		ibtnPermissionAlert.setVisibility(View.GONE);

		// Stores the device id before anything else reads it through glo.
		cihazIdAl();
		serverUrl= glo.getServerUrl(con);




		try
		{
			// A failed lookup only prints the stack trace and leaves the version text unchanged.
			PackageInfo packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			String versionName = packageInfo.versionName;
			tvVersiyon.setText(" "+versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Same sentinel-or-empty test as onRestart and onMenuOpened; with no URL only the warning
		// is shown.
		if(serverUrl.contentEquals(getString(R.string.GloPre_ServerUrlBulunamadi)) || serverUrl.contentEquals(""))
		{
			tvUyari.setVisibility(View.VISIBLE);
		}
		else
		{
			tvPerAdi.setVisibility(View.VISIBLE);
			btnIsEmirleri.setVisibility(View.VISIBLE);
			btnTesisRaporlari.setVisibility(View.VISIBLE);
			btnCariIslemler.setVisibility(View.VISIBLE);
			// Unlike onRestart, this path does not show btnSatisYonetimi; onStart shows it when
			// SY_PTLP is 1.
			tvBakimYapilmayan.setVisibility(View.VISIBLE);
			spLanguage.setVisibility(View.GONE);
			btnPrgAyar.setVisibility(View.GONE);

		    String per_adi;

		    try( SqlTablolar sqlTablolar = new SqlTablolar(con))
            {
                per_adi = sqlTablolar.PersonelAdi(glo.getPerID(con));
            }


			// An empty name means the local staff table has no row for the stored id, so device
			// permissions and the count are fetched; an interruption only prints the stack trace
			// and the empty name is still shown.
			if(per_adi.contentEquals(""))
			{
				try
				{
					mySqlAl.CihazYetkileriAl();
					mySqlAl.BakimYapilmayanAsansorSayisi(); //PERSONELE ATANAN BAKIM YAPILMAYAN ASANSÖR SAYISI
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			tvPerAdi.setText(per_adi);
		}

		// Runs whether or not a server URL is configured.
		zorunluIzinler();
    }


	private void zorunluIzinler()
	{
		// The callback receives permission types as strings; only the three handled cases trigger
		// actions, and any other granted type is only logged.
		permissionChecker = new HelperPermissionCheck(this, new HelperPermissionCheck.PermissionCallback() {
			@Override
			public void onPermissionGranted(String permissionType)
			{
				Log.d(TAG, ">zorunluIzinler>" + permissionType + " İZİN VERİLDİ!!!");
				switch (permissionType) {
					case "READ_PHONE_STATE" -> {

						cihazIdAl();
					}
					case "LOCATION" -> startLocationService();
					case "NOTIFICATION" -> HelperNotification.createNotificationChannel(con);
				}

			}

			@Override
			public void onPermissionDenied(String permissionType)
			{
				Log.d("Permission", permissionType + " ret edildi.");

				// Any single denial shows the alert button, which opens IzinlerKontrol from
				// onClick.
				ibtnPermissionAlert.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAllPermissionsChecked()
			{
				Log.d(TAG+">Permission", "ZORUNLU İZİNLER VERİLDİ!!!");
				 // Reached once all required permissions are granted: the alert button is hidden,
				 // the count is refreshed and the alarm is scheduled.
				 ibtnPermissionAlert.setVisibility(View.GONE);
				 try
				{
					mySqlAl.BakimYapilmayanAsansorSayisi();
				} catch (InterruptedException e)
				{
					// An interruption is rethrown unchecked, so it escapes the callback instead of
					// being logged and ignored.
					throw new RuntimeException(e);
				}
				startDataService();
			}
		});

		permissionChecker.checkAllPermissions(); // Tek seferde tüm izinleri kontrol et

    }

	private void startLocationService()
	{
       // Starts the service only when HelperKonumIzin reports the location permissions as granted;
       // a foreground service must then call startForeground shortly after it starts.
       if (HelperKonumIzin.izinlerVerildiMi(AsHizmetMain.this))
	   {
		   Intent servisIntent = new Intent(con, LocationService.class);
		   ContextCompat.startForegroundService(AsHizmetMain.this, servisIntent);
	   }
	}

    private void startDataService()
    {
		// Scheduled every time all permissions pass, so the call must tolerate an alarm that is
		// already set.
		ServisAlarmUtils.scheduleRepeatingAlarm(getApplicationContext());

        // Uygulama batarya optimizasyonundan muaf değilse muafiyet isteniyor...
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        String packageName = getPackageName();
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

        // The exemption request opens a system dialog; until the user grants it, each later call
        // to this method opens it again.
        if (!isIgnoringBatteryOptimizations)
        {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }
    }

	@Override
	protected void onStart() {

        GloPreferences gloPreferences = new GloPreferences(con);
        // Re-read on every start, so a preference changed in another screen takes effect when the
        // user comes back here.
        py_syParcaTalep = Integer.parseInt(gloPreferences.GetString("SY_PTLP", "0"));
		py_faturaKes = Integer.parseInt(gloPreferences.GetString("FTRKES", "0"));

        if (py_syParcaTalep == 1)
		{
			btnSatisYonetimi.setVisibility(View.VISIBLE);
		}
		else
		{
			btnSatisYonetimi.setVisibility(View.GONE);
		}

		// Shows the count cached in glo; Guncelle and onAllPermissionsChecked refresh the value.
		tvBakimYapilmayan.setText(glo.getPerBakimSayi());
		super.onStart();

		
    }

    private void cihazIdAl()
    {
        // The manager is used only on the pre-Q branch.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Android 10+ için önce Android ID'yi dene
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above ordinary apps cannot read the IMEI, so ANDROID_ID is used
            // directly.
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG + ">CihazIdAl()", "CihazIdAl()>Android_ID kullanıldı (API 29+): " + imei);
        } else {
            try
            {
                // Slot 0 IMEI; without READ_PHONE_STATE this throws a SecurityException, which the
                // catch below turns into the ANDROID_ID fallback.
                imei = manager.getImei(0);
                if (imei != null && !imei.isEmpty()) {
                    Log.d(TAG + ">CihazIdAl()", "getImei() kullanıldı: " + imei);
                } else {
                    // Eğer IMEI boşsa fallback Android ID
                    imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    Log.d(TAG + ">CihazIdAl()", "getImei boş geldi, fallback Android_ID kullanıldı: " + imei);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // IMEI almazsa Android ID fallback
                imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.d(TAG + ">CihazIdAl()", "getImei() hata, Android_ID fallback: " + imei);
            }
        }

        // Son çare fallback
        if (imei == null || imei.isEmpty()) {
            // Covers a null or empty result from any branch above, including an empty ANDROID_ID
            // on the Q path.
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG + ">CihazIdAl()", "Final fallback Android_ID kullanıldı: " + imei);
        }

        // Runs again whenever READ_PHONE_STATE is granted, so the stored id can change from
        // ANDROID_ID to the IMEI on older devices.
        glo.setCihazID(imei, con);

    }

	@Override
	public void onClick(View v)
	{
		if(v == btnIsEmirleri)
		{
			// Shows a non-cancelable spinner and opens EmirlerList 1000 ms later, dismissing the
			// dialog right after the start call.
			pDialog = ProgressDialog.show(AsHizmetMain.this,"",getString(R.string.IslemBaslatildiLutfenBekleyin),true);
			// A local main-looper handler that hides the field of the same name; both post to the
			// UI thread.
			final Handler handler = new Handler(Looper.getMainLooper());
			int bekletici = 1000;
			handler.postDelayed(() ->
			{

				startActivity(new Intent(this, EmirlerList.class));
				pDialog.dismiss();
			}, bekletici);


		}
		// Separate if blocks rather than else-if; a click matches at most one view, so only one
		// screen opens.
		if(v == btnTesisRaporlari)
		{
			startActivity(new Intent(this, TesisRaporlari.class));
        }

		if(v == btnCariIslemler)
		{
			startActivity(new Intent(this, CariIslemler.class));
        }

		if(v == btnPrgAyar)
		{
			startActivity(new Intent(this, Mn_PrgAyar.class));
        }

		if(v==ibtnPermissionAlert)
		{
			startActivity(new Intent(this, IzinlerKontrol.class));
		}
	}

	private void ExportDB()
	{
		File sd = getExternalFilesDir(null);
		File data = Environment.getDataDirectory();
		// Environment.getDataDirectory() is /data, so the joined path is
		// /data/data/<package>/databases/ASHizmet.db.
		String currentDBPath = "/data/" + getPackageName()+ "/databases/ASHizmet.db";
		String backupDBPath = "ASHizmet.db";
		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd, backupDBPath);

		try (FileChannel source = new FileInputStream(currentDB).getChannel();
			 FileChannel destination = new FileOutputStream(backupDB).getChannel())
		{
			// Copies the whole file into the app-specific external directory, overwriting any
			// earlier copy; an IOException is only printed.
			destination.transferFrom(source, 0, source.size());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void ExportGloPre()
	{
		File sd = getExternalFilesDir(null);
		File data = Environment.getDataDirectory();
		// Same copy as ExportDB, applied to the GlobalPre shared preferences XML.
		String currentDBPath = "/data/" + getPackageName()+ "/shared_prefs/GlobalPre.xml";
		String backupDBPath = "GlobalPre.xml";
		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd, backupDBPath);

		try (FileChannel source = new FileInputStream(currentDB).getChannel();
			 FileChannel destination = new FileOutputStream(backupDB).getChannel())
		{
			destination.transferFrom(source, 0, source.size());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void setLocale(String languageCode)
	{
		// Changes the default locale and the resource configuration, then finishes and relaunches
		// this activity so its layout is inflated with the new strings.
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		Intent intent =new Intent(AsHizmetMain.this, AsHizmetMain.class);
		finish();
		startActivity(intent);

	}

    public void MesajiDegistir(String mesaj)
    {
        // Posts through the main-thread handler, so it can be called from any thread.
        handler.post(() -> pDialog.setMessage(mesaj));
    }

	// Menu ekleme işlemi
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.ashizmet_main, menu);
		return true;
	}

	// Menu denetleme işlemi
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		MenuItem servis = menu.findItem(R.id.menu_servis);
		MenuItem guncelle = menu.findItem(R.id.menu_guncelle);
		MenuItem arizakaydi_al = menu.findItem(R.id.menu_arizakaydi_al);
		MenuItem arzbkm_form_basim = menu.findItem(R.id.menu_arzbkm_form_basim);
		MenuItem servis_disi_asansorler = menu.findItem(R.id.menu_servis_disi_asansorler);
		MenuItem tesis_koordinat = menu.findItem(R.id.menu_tesis_koordinat);
		MenuItem cihaz_yetki = menu.findItem(R.id.menu_cihaz_yetki);
		MenuItem internetkontrol = menu.findItem(R.id.menu_internetkontrol);
		MenuItem dbsifirla = menu.findItem(R.id.menu_dbsifirla);
		MenuItem dbgonder = menu.findItem(R.id.menu_dbgonder);
		MenuItem barkod_okuyuc_sec = menu.findItem(R.id.menu_barkod_okuyuc_sec);
		MenuItem izin_kontrol = menu.findItem(R.id.menu_izin_kontrol);

		//Sunucu adresi tanımlı değilse menü öğeleri pasif yapılıyor
		if (serverUrl.contentEquals(getString(R.string.GloPre_ServerUrlBulunamadi)) || serverUrl.contentEquals(""))
		{
			servis.setEnabled(false);
			guncelle.setEnabled(false);
			arizakaydi_al.setEnabled(false);
			arzbkm_form_basim.setEnabled(false);
            servis_disi_asansorler.setEnabled(false);
            tesis_koordinat.setEnabled(false);
			cihaz_yetki.setEnabled(false);
			internetkontrol.setEnabled(false);
			dbsifirla.setEnabled(false);
			dbgonder.setEnabled(false);
			barkod_okuyuc_sec.setEnabled(false);
			izin_kontrol.setEnabled(false);
		}
		else
		{
			servis.setEnabled(true);
			guncelle.setEnabled(true);
			arizakaydi_al.setEnabled(true);
			arzbkm_form_basim.setEnabled(true);
			servis_disi_asansorler.setEnabled(true);
			tesis_koordinat.setEnabled(true);
			cihaz_yetki.setEnabled(true);
			internetkontrol.setEnabled(true);
			dbsifirla.setEnabled(true);
			dbgonder.setEnabled(true);
			barkod_okuyuc_sec.setEnabled(true);
			izin_kontrol.setEnabled(true);

		}
		return super.onMenuOpened(featureId, menu);
	}

    private void DbSifirla()
    {
		int tabloKontrol;
	    try(SqlTablolar sqlTablolar = new SqlTablolar(con))
        {
            // Counts GidenJSON rows whose Ok is 0. The count is taken when the menu item is
            // chosen, not when the user confirms.
            tabloKontrol = sqlTablolar.TabloKontrolEtSorgu("SELECT gj.[GJson_ID] FROM [GidenJSON] gj WHERE gj.[Ok] = 0 ");
        }


		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle("Onay Veriniz...");
		builder.setMessage(getString(R.string.VerileriSifirlaUyari));
		builder.setPositiveButton(getString(R.string.Tamam), (dialog, which) ->
		{
			// Only with no pending rows is the database deleted and rebuilt by Guncelle with work
			// orders included; otherwise GidenJsonHata offers to send the pending rows first.
			if (tabloKontrol ==0)
			{
				con.deleteDatabase("ASHizmet.db");
				Toast.makeText(con, getString(R.string.VerileriSifirlaBilgi), Toast.LENGTH_LONG).show();
				manuelIsEmriGuncelle=true;
				Guncelle();
			}
			else
				GidenJsonHata();
		});
		builder.setNegativeButton(getString(R.string.Iptal), null);
		builder.show();

    }

	protected void GidenJsonHata()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(AsHizmetMain.this);
		builder.setTitle(getString( R.string.hata));
		builder.setMessage(getString(R.string.GidenJsonHata));
		// The OK button runs GidenJSON_Servis on the IO executor; the dialog has no cancel button,
		// and an interruption is only printed.
		builder.setPositiveButton(getString(R.string.Tamam), (dialog, which) -> HelperExecutor.runOnIo(() -> {

			MySqlGonder_v64 gonder= new MySqlGonder_v64(con);
			try
			{
				gonder.GidenJSON_Servis(con);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}));
		builder.show();
	}

	// Menu elemanları ile işlemlerin yapıldığı fonksiyon
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// InternetVarmi(true) gates the network actions below; Guncelle checks again with false on
		// its worker thread.
		InternetKontrol internetKontrol = new InternetKontrol(con);
		int itemId = item.getItemId();

		if (itemId == R.id.menu_ayarlar)
		{
			startActivity(new Intent(this, Mn_PrgAyar.class));
			return true;
		}

		if (itemId == R.id.menu_guncelle)
		{
			// The refresh runs without manuelIsEmriGuncelle unless DbSifirla has already set it.
			if(internetKontrol.InternetVarmi(true))
				Guncelle();
			return true;
		}

		if (itemId == R.id.menu_servis)
		{
			startActivity(new Intent(this, Mn_ServisAl.class));
			return true;
		}

		if (itemId == R.id.menu_arizakaydi_al)
		{
			startActivity(new Intent(this,Mn_ArizaKaydi.class));
			return true;
		}

		if (itemId == R.id.menu_arzbkm_form_basim)
		{
			startActivity(new Intent(con, ArzBkmFormBasimi.class));
			return true;
		}

		if (itemId == R.id.menu_servis_disi_asansorler)
		{
			startActivity(new Intent(this, ServisDisiAsansorler.class));
			return true;
		}

		if (itemId == R.id.menu_tesis_koordinat)
		{
			startActivity(new Intent(this, TesisKoordinatAl.class));
			return true;
		}

		if (itemId == R.id.menu_cihaz_yetki)
		{
			startActivity(new Intent(this, Mn_CihazYetkileri.class));
			return true;
		}

		if (itemId == R.id.menu_internetkontrol)
		{
			if(internetKontrol.InternetVarmi(true))
				Mesaj.Uyari(getString(R.string.InternetBaglantinizMevcuttur), con);
			return true;
		}

		if (itemId == R.id.menu_dbsifirla)
		{
			if(internetKontrol.InternetVarmi(true))
			{
                try
                {
                    // Any exception from building the dialog is printed and the menu event is
                    // still consumed.
                    DbSifirla();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
			return true;
		}

		if (itemId == R.id.menu_dbgonder)
		{
			// On API 29 and above checkPerMissionRead always returns true, so the description
			// dialog opens directly.
			if(internetKontrol.InternetVarmi(true))
				if(checkPerMissionRead())
				{
					MailAciklamaGir();
				}
				else
				{
			            askPermissionRead();
				}
			return true;
		}

		if (itemId == R.id.menu_barkod_okuyuc_sec)
		{
			startActivity(new Intent(this,BarkodOkuyucuSec.class));
			return true;
		}

		if (itemId == R.id.menu_izin_kontrol)
		{
			startActivity(new Intent(this,IzinlerKontrol.class));
			return true;
		}
		// Unmatched ids also return true, so the superclass is never consulted.
		return true;
	}

	private boolean checkPerMissionRead()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)  // ANDROİD 10+ DOSYA SİSTEMİ FARKLI OLDUĞU İÇİN İZİN İSTEĞİ DE FARKLI OLUYOR
		{
			//Android 10 ve üstü, bu permission function kullanılmıyor...
			return true;
		}
		else
		{
			// Below API 29 the result depends on the runtime READ_EXTERNAL_STORAGE grant.
			int result = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);

			return result == PackageManager.PERMISSION_GRANTED;
		}
	}

	private void askPermissionRead()
	{
		// Both rationale branches send the same request; its result comes back as code 3 and opens
		// MailAciklamaGir in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)  // ANDROİD 11+ İÇİN İZİN İSTEĞİ
		{
			if (ContextCompat.checkSelfPermission(con, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				//ask permission
				//Yetki isteme
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					//Bu eklenti izin isteğinin tekrar uyarı
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQ_READ_EXTERNAL_STATE);

				}
				else
				{
					//Sistem için sistem uyarısı penceresi
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_READ_EXTERNAL_STATE);
				}
			}
			else
			{
				// The permission is already held, so the flow continues without asking.
				MailAciklamaGir();
			}
		}
		else
		{
			//Android 10 ve öncesi, izin istenmeden devam ediliyor...
			MailAciklamaGir();
		}
	}

	private void MailAciklamaGir()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.AciklamaGirinBaslik));
		builder.setMessage(getString(R.string.AciklamaGirin));
		// A new EditText is created on each call, so the field always refers to the dialog now on
		// screen.
		etMailAciklama = new EditText(con);
		builder.setView(etMailAciklama);
		builder.setNegativeButton(getString(R.string.Iptal), null);
		builder.setPositiveButton(getString(R.string.Tamam), (dialog, which) ->
		{
			String mailaciklama = etMailAciklama.getText().toString();
			// An empty description shows a toast and reopens the dialog; this repeats until text
			// is entered or the user cancels.
			if(!mailaciklama.isEmpty())
				SendEmail(mailaciklama);
			else{
				Toast.makeText(con, getString(R.string.AciklamaBosUyari), Toast.LENGTH_LONG).show();
				MailAciklamaGir();
			}
		});
		builder.show();

	}

	private void SendEmail(String aciklama)
	{
		ArrayList<Uri> uriList = new ArrayList<>();
		String sirket = glo.getSirket(con);
		String cihazID = glo.getCihazID(con);
		// Subject and body both start with company, device id and staff name joined by " - ", for
		// example "X - abc123 - Y".
		String subject = sirket+" - "+cihazID+" - "+glo.getPerAdi(con);
		String body = sirket
				+" - "+ cihazID
				+" - "+ glo.getPerAdi(con)
				+ getString(R.string.MailAck)
				+aciklama;

		try {
			// 1. Database dosyasını getir
			File dbFile = getDatabasePath("ASHizmet.db");
			if (dbFile.exists()) {
				// The authority must match a provider in the manifest whose paths cover this
				// directory; otherwise getUriForFile throws IllegalArgumentException, which the
				// catch below turns into a toast.
				Uri uri = FileProvider.getUriForFile(
						this,
						getPackageName() + ".provider",
						dbFile
				);
				uriList.add(uri);
			}

			// 2. SharedPreferences dosyasını ekle (XML uzantılı)
			File prefFile = new File(getApplicationInfo().dataDir + "/shared_prefs/GlobalPre.xml");
			Log.d("DATABASE_PATH", "prefsFile path: " + prefFile.getAbsolutePath());
			if (prefFile.exists()) {
				Uri uri = FileProvider.getUriForFile(
						this,
						getPackageName() + ".provider",
						prefFile
				);
				uriList.add(uri);
			}

			// Either file or both may be attached; when neither exists no intent is sent.
			if (!uriList.isEmpty()) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("application/octet-stream");
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"gelistirici@firma.example", "destek@firma.example"});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, body);
				// Lets the receiving mail app read the content URIs without holding any storage
				// permission.
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivity(Intent.createChooser(emailIntent, "E-posta ile gönder"));

			}
			else
			{
				Toast.makeText(this, "Dosya bulunamadı!", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "Hata oluştu: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Yeni izin kontrol cihazının sonucunu bildirme önemlidir
		if (permissionChecker != null)
		{
			// Forwarded so the checker can handle results of screens it launched, such as settings
			// pages.
			permissionChecker.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

        // Yeni izin kontrol cihazının sonucunu bildirme önemlidir
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The literal cases line up with the REQ_ constants: 1 phone state, 2 write storage, 3
        // read storage for mail, 5 fine location.
        switch (requestCode)
		{
			case 1:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					cihazIdAl();
				}
				break;
			}
			// Granting write access exports the database and preferences; a denial closes this
			// activity.
			case 2:
			{
				//Yazma Dizin erişim izni kontrolü
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					//External dizine kopyalar
					ExportDB();
					ExportGloPre();
				}
				else
				{
					Toast.makeText(con,"Gerekli Yetki Verilmediği için AsHizmet Mobil Modülü Kapatıldı...",Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			}
            // Denial finishes the activity, not only the mail flow.
            case 3: //mail gönder veritabanı yazma izinler kontrolü
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    MailAciklamaGir();
                }
                else
                {
                    Toast.makeText(con,"Gerekli Yetki Verilmediği için AsHizmet Mobil Modülü Kapatıldı...",Toast.LENGTH_LONG).show();
                    finish();
                }
                break;

			case 5:
				startLocationService();
				break;

			// Case labels must be compile-time constants that differ from the literal codes above;
			// a clash would not compile.
			case HelperNotification.PERMISSION_REQUEST_CODE:
				HelperNotification.permissionResult(this,requestCode,grantResults);
				break;

			case HelperKonumIzin.REQUEST_CODE_KONUM:
			{
                // Re-checks through HelperKonumIzin instead of reading grantResults, so a partial
                // grant also goes through the denial notice.
                if (HelperKonumIzin.izinlerVerildiMi(this))
				{
					Intent servisIntent = new Intent(this, LocationService.class);
					ContextCompat.startForegroundService(this, servisIntent);
                }
				else
				{
                    HelperKonumIzin.izinReddiBilgilendir(this);
                }
				break;
			}
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	private void GuncelleHata(String hata)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle(getString(R.string.GuncellemeBasarisiz));
		// Shows the raw error text, which may be a server message or an exception's toString.
		builder.setMessage(hata);
		builder.setPositiveButton(getString(R.string.Tamam), null);
		builder.show();
	}

	private void Guncelle()
	{
		// The dialog is shown on the UI thread before the work is handed to the IO executor; sonuc
		// is cleared so an earlier error does not leak into this run.
		pDialog =  ProgressDialog.show(con, getString(R.string.LutfenBekleyiniz), getString(R.string.GuncellemeBilgisi));

		sonuc = null;
		HelperExecutor.runOnIo(() -> {
			// A one-element array so the lambda can set the flag; the UI callback in finally reads
			// it to decide whether to restore the service flag.
			final boolean[] bayrakAlindi = {false};

			try
			{
				InternetKontrol ik = new InternetKontrol(con);
				if (ik.InternetVarmi(false))
				{
					// Runs only while the service flag is true and clears it for the refresh. If
					// the flag is already false nothing is fetched, sonuc stays null, and the
					// success path just reloads the name.
					if(glo.getServisCalis())
					{
						glo.setServisCalis(false);
						bayrakAlindi[0] = true;

                        HelperExecutor.runOnUi(() ->
                        {
                            MesajiDegistir(getString(R.string.StokGuncelleniyor));
                        });

						try
						{
							//Nesneye veri yükleme işlemleri burada yapilmaktadir.
							sonuc = mySqlAl.StokGuncelle_v64("-1");
							HelperExecutor.runOnUi(() ->
							{
								MesajiDegistir(getString(R.string.SonucBilgileriGuncelleniyor));
							});


							if (sonuc == null)
							{
								sonuc =mySqlAl.SonucGuncelle_v64("-1");
							}

							HelperExecutor.runOnUi(() ->
							{
								MesajiDegistir(getString(R.string.BakimKriterleriGuncelleniyor));
							});

							if (sonuc == null)
							{
								sonuc =mySqlAl.BakimKriterGrup("-1");
							}

							if (sonuc == null)
							{
								sonuc =mySqlAl.BakimKriter("-1");
							}

							if (sonuc == null)
							{
								sonuc =mySqlAl.BakimKriterSebep("-1");
							}

							if (sonuc == null)
							{
								sonuc =mySqlAl.BakimKriterAsansorTip_v64("-1");
							}

							HelperExecutor.runOnUi(() ->
							{
								MesajiDegistir(getString(R.string.AsansorTipleriGuncelleniyor));
							});

							if (sonuc == null)
							{
								sonuc = mySqlAl.Asansortip("-1");
							}

							HelperExecutor.runOnUi(() ->
							{
								MesajiDegistir(getString(R.string.AsansorKodlariGuncelleniyor));
							});

							if (sonuc == null)
							{
								sonuc =mySqlAl.Kodlar("-1");
							}

							HelperExecutor.runOnUi(() ->
							{
								MesajiDegistir(getString(R.string.AsansorOzellikleriGuncelleniyor));
							});

							if(sonuc == null)
							{
								sonuc =mySqlAl.TesisOzellikMarkaAl("-1");
							}

							if(sonuc == null)
							{
								sonuc =mySqlAl.TesisOzellikModelAl("-1");
							}

							HelperExecutor.runOnUi(() ->
							{
								MesajiDegistir(getString(R.string.PersonelBilgileriGuncelleniyor));
							});

							if (sonuc == null)
							{
								sonuc =mySqlAl.Personel("-1");
							}

							if (sonuc == null)
							{
								// The return value is not stored, so a failure in this step does
								// not stop the order steps.
								mySqlAl.PersonelYetkiAl();
							}


							// Order tables are pulled only after a database reset has set
							// manuelIsEmriGuncelle.
							if (manuelIsEmriGuncelle)
							{
								HelperExecutor.runOnUi(() ->
								{
									MesajiDegistir(getString(R.string.EmirlerGuncelleniyor));
								});

								if (sonuc == null)
								{
									sonuc =mySqlAl.ArizaAl("-1");
								}

								if (sonuc == null)
								{
									sonuc =mySqlAl.BakimAl("-1");
								}

								if (sonuc == null)
								{
									sonuc =mySqlAl.IsEmriAl("-1");
								}

								if(sonuc != null)
								{
									// Any error from the order steps, or one left from earlier
									// steps, gets the EmirGuncellemeHata prefix.
									sonuc= getString(R.string.EmirGuncellemeHata)+ sonuc;
								}

								HelperExecutor.runOnUi(() ->
								{
									// Refreshes the count text even when one of the order steps
									// failed.
									tvBakimYapilmayan.setText(glo.getPerBakimSayi());
								});

							}

						} catch (InterruptedException ex) {
							ex.printStackTrace();
							// Both catch blocks turn the exception text into the reported error,
							// so the UI callback always shows it.
							sonuc = ex.toString();
						} catch (Exception ex) {
							// Genel hata yakalama
							Log.e("Guncelle_Run>", "Hata: " + ex.getMessage(), ex);
							sonuc = ex.toString();
						}

					}
				}
				else sonuc = getString(R.string.InternetYokUyari);

				} finally {
					// This runs on the UI thread whether the update succeeded, failed or was
					// skipped. It closes the dialog, reports the result and sets the service flag
					// back to true if this call cleared it.
					HelperExecutor.runOnUi(() -> {
						try {
							// Any Throwable from dismiss is ignored so the result is still
							// reported and the flag restored.
							pDialog.dismiss();
						} catch (Throwable ignored) {
						}

						if (sonuc != null) {
							GuncelleHata(sonuc);
						} else {
							String per_adi;

							// On success the staff name is reloaded, since the Personel step may
							// have replaced the local staff rows.
							try (SqlTablolar sqlTablolar = new SqlTablolar(con)) {
								per_adi = sqlTablolar.PersonelAdi(glo.getPerID(con));
							}
							tvPerAdi.setText(per_adi);
						}

						// This re-enables getServisCalis() for the next run, only when this call
						// cleared the flag.
						if (bayrakAlindi[0])
							glo.setServisCalis(true);

					});
				}
		});
	}

}
