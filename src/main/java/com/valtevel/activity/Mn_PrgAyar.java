/*
 * Runs a settings screen for the server address, password, service period and printer, and can
 * email a backup of the local data. onCreate loads the stored values and disables every input. It
 * then asks for the stored password, and only a match enables the save button. Save checks the
 * server address and the two password fields, stores address and prefix, checks the network and
 * requests device authorization on a worker thread. Only a null reply writes the remaining
 * settings and closes the screen. The backup button copies the database and preferences file to
 * external storage and, if both copies succeed, opens a mail chooser with them attached; the copy
 * methods report failure through the shared yedekHatasi flag.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;
import com.valtevel.b.AppPreferences;
import com.valtevel.b.AppSession;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.MessageUtil;
import com.valtevel.clss.NetworkChecker;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class Mn_PrgAyar extends Activity implements View.OnClickListener {
	/**
	 * Input fields are looked up in onCreate and all start disabled.
	 */
	EditText serverUrlEdit, dialogPasswordEdit, onEkEdit, printerNameEdit,
			printerIpEdit, passwordEdit, passwordRepeatEdit, servicePeriodEdit,
			printerPortEdit;
	Button saveButton, bluetoothButton, sendDbButton;
	Context context = this;

	/**
	 * Only passwordRepeat starts as an empty string; printerName and password get their values
	 * from preferences in onCreate.
	 */
	String printerName, password, passwordRepeat = "";
	String testBaglan = "";
	int servisSure = 0;

	/**
	 * Set by sendBackupByEmail to the two copies at the external storage root.
	 */
	File dbfile, prefsfile;
	List<Uri> att = new ArrayList<Uri>();

	/**
	 * Static, so the values last loaded or saved stay reachable through the class after this
	 * screen closes.
	 */
	public static String onEk;
	public static String serverUrl = "";
	public static String printerIp;

	TextView cihazId, onEkTv;

	AppPreferences settings;

	int yazdiriciPort;

	/**
	 * Reset to false before a backup and set to true by either copy method on an IOException;
	 * while true, no email is offered.
	 */
	boolean yedekHatasi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mn_prg_ayar);
		// Replaces the default handler for every thread in the process, not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, Mn_PrgAyar.class.getName()));
		settings = new AppPreferences(context);
		password = settings.getString("Sifre", "YOUR_DEFAULT_PASSWORD");
		serverUrl = AppSession.getServerUrl(context);
		onEk = settings.getString("OnEk", "");
		servisSure = AppSession.getServisSure(context);
		printerName = settings.getString("YaziciAdi", "");
		printerIp = settings.getString("YaziciIP", "");
		yazdiriciPort = settings.getInt("YaziciPort", 0);

		if (onEk != null && !onEk.isEmpty())
			Log.v("ONEK:", onEk);

		// A stored period of 0 becomes 1; this value is what gets saved when the period field
		// fails to parse on save.
		if (servisSure == 0) {
			servisSure = 1;
		}

		serverUrlEdit = findViewById(R.id.prgayar_etserverurl);
		onEkEdit = findViewById(R.id.prgayar_etonek);
		passwordEdit = findViewById(R.id.prgayar_etsifre);
		passwordRepeatEdit = findViewById(R.id.prgayar_etsifreTekrar);
		servicePeriodEdit = findViewById(R.id.prgayar_etservissure);
		printerNameEdit = findViewById(R.id.prgayar_etyzcadi);
		printerIpEdit = findViewById(R.id.prgayar_etyzcip);
		printerPortEdit = findViewById(R.id.prgayar_etyzcport);
		bluetoothButton = findViewById(R.id.pairsdevice_bt_prgayar);
		sendDbButton = findViewById(R.id.dbgonder_btn_prgayar);
		saveButton = findViewById(R.id.prgayar_btn_kaydet);
		cihazId = findViewById(R.id.cihazid);
		onEkTv = findViewById(R.id.prgayar_tvonek);

		// The prefix input and its label are hidden, so save normally reads an empty prefix.
		onEkEdit.setVisibility(View.GONE);
		onEkTv.setVisibility(View.GONE);

		saveButton.setOnClickListener(this);
		bluetoothButton.setOnClickListener(this);
		sendDbButton.setOnClickListener(this);

		serverUrlEdit.setEnabled(false);
		onEkEdit.setEnabled(false);
		passwordEdit.setEnabled(false);
		passwordRepeatEdit.setEnabled(false);
		servicePeriodEdit.setEnabled(false);
		printerNameEdit.setEnabled(false);
		printerIpEdit.setEnabled(false);
		printerPortEdit.setEnabled(false);

		sendDbButton.setVisibility(View.GONE);
		// Stays disabled until the password dialog gets the stored password.
		saveButton.setEnabled(false);
		// Html.fromHtml shows the device id in white after the plain label.
		cihazId.setText(Html.fromHtml("Cihaz Imei No: <font color='white'>" + AppSession.getDeviceId(context) + "</font>"));
		showPasswordDialog();
	}

	@Override
	protected void onResume() {
		// An empty stored address leaves the field as the layout defines it; showPasswordDialog
		// clears the not-found placeholder before this runs.
		if (!serverUrl.contentEquals("")) {
			serverUrlEdit.setText(serverUrl);
		}
		// The prefix is stored with a trailing underscore that is stripped for display, e.g. "AB_"
		// shows as "AB"; a prefix without the underscore is not shown.
		if (!onEk.contentEquals("") && onEk != null && onEk.length() > 0
				&& onEk.charAt(onEk.length() - 1) == '_') {
			onEkEdit.setText(onEk.substring(0, onEk.length() - 1));
		}
		// Always written, so an empty stored IP clears the field.
		printerIpEdit.setText(printerIp);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == bluetoothButton) {
			startActivity(new Intent(Mn_PrgAyar.this, DeviceListActivity.class));
		}

		// Order matters: both copies must finish before the email, whose attachments point at the
		// copied files.
		if (v == sendDbButton) {
			yedekHatasi = false;
			copyDatabaseToSdcard();
			copyPrefsToSdcard();
			if (!yedekHatasi)
				sendBackupByEmail();
		}
		if (v == saveButton) {
			// trim drops surrounding whitespace and replaceAll removes inner spaces, so " my host
			// " becomes "myhost".
			serverUrl = serverUrlEdit.getText().toString().trim()
					.replaceAll(" ", "");
			onEk = onEkEdit.getText().toString().trim().replaceAll(" ", "");

			// A non-empty prefix gets an underscore, e.g. "AB" becomes "AB_"; an empty prefix
			// stays empty.
			if (onEk != null && !onEk.isEmpty()) {
				onEk = onEk + "_";
			}

			try {
				// On a parse failure servisSure keeps its earlier value and the field text is
				// reset to "1".
				servisSure = Integer.valueOf(this.servicePeriodEdit.getText()
						.toString());
			} catch (Exception e) {
				servicePeriodEdit.setText("1");
				e.printStackTrace();
			}

			password = passwordEdit.getText().toString().trim();
			passwordRepeat = passwordRepeatEdit.getText().toString().trim();
			printerName = printerNameEdit.getText().toString().trim();
			printerIp = printerIpEdit.getText().toString().trim();
			try {
				// On a parse failure the earlier port is kept.
				yazdiriciPort = Integer.valueOf(printerPortEdit.getText()
						.toString().trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Each later check runs only while this is still true, so at most one warning toast is
			// shown.
			Boolean kontrolEdildi = true;

			if (serverUrl.length() == 0) {
				serverUrlEdit.requestFocus();
				Toast.makeText(this, getString(R.string.ServerBilgileriniziGirin),
						Toast.LENGTH_SHORT).show();
				kontrolEdildi = false;
			}

			if (kontrolEdildi) {

				// Rejects only when both fields are empty; one empty field is caught by the
				// mismatch check below.
				if (password.length() == 0 && passwordRepeat.length() == 0) {
					Toast.makeText(this, getString(R.string.SifreBilgileriniGirin),
							Toast.LENGTH_SHORT).show();
					kontrolEdildi = false;
				}

				if (kontrolEdildi && !password.contentEquals(passwordRepeat)) {
					Toast.makeText(this, getString(R.string.SifrenizAyniDegil),
							Toast.LENGTH_SHORT).show();
					kontrolEdildi = false;
				}

				if (kontrolEdildi) {
					// Address and prefix are stored before the authorization request and are not
					// rolled back if it fails.
					AppSession.setServerUrl(serverUrl, context);
					AppSession.setOnEk(onEk, context);
					AppDataManager client = new AppDataManager(context);
					NetworkChecker checkConnection = new NetworkChecker(this);
					// When this reports no connection, nothing more happens on save.
					if (checkConnection.isConnected(true)) {
						// The authorization request waits for the server, so it runs off the UI
						// thread and its result is handled back on it.
						new Thread(() -> {
							String sonuc = client.getDeviceAuthorization();
							runOnUiThread(() -> {
								// A null reply means authorized; only then are the password,
								// period, printer name and IP stored, and the port only when above
								// 0.
								if (sonuc == null) {
									AppSession.setServerUrl(serverUrl, context);
									AppSession.setOnEk(onEk, context);
									settings.putString("Sifre", password);
									AppSession.setServisSure(servisSure, context);
									settings.putString("YaziciAdi", printerName);
									settings.putString("YaziciIP", printerIp);
									if (yazdiriciPort > 0) {
										settings.putInt("YaziciPort",
												yazdiriciPort);
									}
									Toast.makeText(this, getString(R.string.BilgilerKaydedildi)
											, Toast.LENGTH_SHORT).show();
									finish();
								} else {
									// A non-null reply is the error text and is shown; the screen
									// stays open.
									MessageUtil.show(sonuc, this);
								}
							});
						}).start();
					}
				}
			}
		}
	}

	/**
	 * Clears a stored address equal to the GloPre_ServerUrlBulunamadi string, then asks for the
	 * password. A trimmed match with the stored password enables save; a mismatch shows an error,
	 * and the login dialog is not shown again.
	 */
	final void showPasswordDialog() {

		if (serverUrl.equals(getString(R.string.GloPre_ServerUrlBulunamadi)))
			serverUrl = "";

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.Login));
			alert.setMessage(getString(R.string.SifreniziGiriniz));
			dialogPasswordEdit = new EditText(this);
			dialogPasswordEdit.setSingleLine();
			alert.setView(dialogPasswordEdit);
			alert.setPositiveButton(getString(R.string.Tamam), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String passwd = dialogPasswordEdit.getText().toString().trim();
			
					if (passwd.contentEquals(password)) {
						saveButton.setEnabled(true);
					} else {
						showPasswordError();
					}
				}
			});
			alert.show();
	}

	/**
	 * Sends the two copied files to fixed recipients through a chooser; subject and body start
	 * with the account email, device id and database version joined by " - ".
	 */
	private void sendBackupByEmail() {
		String email = AppSession.getEmail(context);
		String idNo = AppSession.getDeviceId(context);
		String dbVersion = AppSession.getDbVersion(context);
		ArrayList<Uri> att = new ArrayList<Uri>();
		String konu = email + " - " + idNo + " - " + dbVersion;
		String mesaj = email + " - " + idNo + " - " + dbVersion + getString(R.string.MailAck);

		// Same directory and file names as the copy methods write to.
		File dir = Environment.getExternalStorageDirectory();

		dbfile = new File(dir, "ASHizmet.db");
		prefsfile = new File(dir, "GlobalPre.xml");

		att.add(Uri.fromFile(dbfile));
		att.add(Uri.fromFile(prefsfile));

		try {
			Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			mailIntent.setType("application/octet-stream");
			mailIntent.putExtra(android.content.Intent.EXTRA_STREAM, att);
			mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "developer@mail.example", "support@mail.example" });
			mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, konu);
			mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mesaj);
			startActivity(Intent.createChooser(mailIntent, getString(R.string.EpostaSeciniz)));

		} catch (Exception e) {
			e.printStackTrace();
			MessageUtil.show(getString(R.string.MailGonderHata) + e.getMessage(), this);
		}
	}

	/**
	 * Copies the app's database file to the external storage root. transferFrom copies fcin.size()
	 * bytes starting at position 0, so the copy is the whole file. An IOException sets yedekHatasi
	 * and shows the message; the finally block closes both streams on every path.
	 */
	private void copyDatabaseToSdcard() {
		File sdcardFolder = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();

		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		FileChannel fcin;
		FileChannel fcout;

		// create file object from database file
		File sourceFile = new File(data,
				"/data/" + getPackageName() + "/databases/ASHizmet.db");
		File destinationFile = new File(sdcardFolder, "ASHizmet.db");

		try {
			inStream = new FileInputStream(sourceFile);
			fcin = inStream.getChannel();
			outStream = new FileOutputStream(destinationFile);
			fcout = outStream.getChannel();

			fcout.transferFrom(fcin, 0, fcin.size());

			fcin.close();
			fcout.close();

		} catch (IOException e) {
			e.printStackTrace();
			yedekHatasi = true;
			MessageUtil.show(getString(R.string.MailGonderHata) + e.getMessage(), this);
		} finally {
			kapat(inStream);
			kapat(outStream);
		}
	}

	/**
	 * Copies the shared_prefs file GlobalPre.xml the same way as the database copy, but it keeps
	 * only the channels and closes those.
	 */
	private void copyPrefsToSdcard() {
		File sdcardFolder = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();

		FileChannel fcin = null, fcout = null;

		File sourceFile = new File(data, "/data/" + getPackageName()
				+ "/shared_prefs/GlobalPre.xml"); // preflerin dosya yolu (Shared folder)

		File destinationFile = new File(sdcardFolder, "GlobalPre.xml");

		try {
			fcin = new FileInputStream(sourceFile).getChannel();
			fcout = new FileOutputStream(destinationFile).getChannel();
			fcout.transferFrom(fcin, 0, fcin.size());
			fcin.close();
			fcout.close();

		} catch (IOException e) {
			e.printStackTrace();
			yedekHatasi = true;
			MessageUtil.show(getString(R.string.MailGonderHata) + e.getMessage(), this);
		} finally {
			kapat(fcin);
			kapat(fcout);
		}
	}

	/**
	 * Closes a Closeable if it is not null, logging rather than throwing an IOException, so it can
	 * run in finally blocks.
	 */
	private static void kapat(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog's only button just dismisses it; the save button stays disabled.
	 */
	protected void showPasswordError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.SifreYanlis));
		alert.setMessage(getString(R.string.LutfenSifreniziKontrolEdin));
		alert.setPositiveButton(getString(R.string.Tamam), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}
}
