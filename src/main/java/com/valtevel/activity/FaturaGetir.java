/*
 * Screen that shows a cari's title from SQLite, lists its invoices fetched from a server, and
 * sends a printable document to a Bluetooth printer. onCreate reads the session ids, binds the
 * views and checks the Bluetooth adapter. It then fills the title and disables the reprint button
 * when the server reports a positive e-fatura count. fetchFaturas rebuilds the two parallel lists
 * behind the list view, so an id and its summary share an index. printOverBluetooth first calls
 * buildPrintParams, which fills the printer and server fields it reads, then opens an RFCOMM
 * socket, copies the HTTP response of the print endpoint into it, and collects failures in
 * errorLog.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.settings.AppPreferences;
import com.valtevel.settings.AppSession;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.MessageUtil;
import com.valtevel.clss.NetworkChecker;
import com.valtevel.clss.ServerClient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaturaGetir extends Activity {

	/**
	 * The field initializer runs at construction, so this already refers to the activity; the same
	 * object is passed wherever a Context is needed below.
	 */
	Context context = this;

	int userId;
	String serverAddress;
	String databaseName ;
	String serialNo;
	String printerName;
	String printerIp;
	/**
	 * buildPrintParams reads this from preferences, with -1 when no port was saved.
	 */
	int printerPort;
	// Bluetooth yaziciya gonderilecek icerik bu adresten aliniyor
	String printUrl;

	BluetoothAdapter bluetoothAdapter;
	AppPreferences preferences;
	NetworkChecker connectionGate;

	EditText serialNoInput;
	EditText faturaNoInput;
	Button fetchButton;
	Button reprintButton;
	ListView faturaListView;
	/**
	 * Built in a field initializer with the activity as context, before onCreate runs;
	 * loadCariTitle opens and closes a readable database from it on each call.
	 */
	DatabaseHelper databaseHelper = new DatabaseHelper(this);

	/**************************************************************/
	/*** EFATURA Ozel Degiskenleri								***/
	int cariId;
	/**
	 * Starts empty, so the title view shows an empty string when the query in loadCariTitle
	 * matches no row.
	 */
	String cariUnvan = "";
	TextView cariTitleView;
	/**
	 * fetchFaturas fills this list and faturaIds together: entry i here is the text shown in list
	 * row i, and entry i of faturaIds is the FaturaId string of that same invoice.
	 */
	List faturaSummaries = new ArrayList();
	List faturaIds = new ArrayList();
	String userCode;
	/**************************************************************/
	
	HttpResponse httpResponse = null;
	HttpEntity responseEntity;
	InputStream responseStream = null;
	/**
	 * Collects printOverBluetooth failure messages; it is reset to the empty literal at the start
	 * of each call and set to null when nothing was added.
	 */
	String errorLog = "";

	boolean canPrint = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before any findViewById call, and super.onCreate runs only at the end,
		// after all setup.
		setContentView(R.layout.fatura_getir);
		// This is installed as the process-wide default handler, so uncaught exceptions on any
		// thread go to CrashHandler, not only those of this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context,FaturaGetir.class.getName()));
		
		userId = AppSession.getUserId(context);
		cariId = AppSession.getCariId(context);

		connectionGate = new NetworkChecker(context);

		cariTitleView = findViewById(R.id.tv_cariunvan_faturagetir);
		serialNoInput = findViewById(R.id.et_seri_faturagetir);
		faturaNoInput = findViewById(R.id.et_faturano_faturagetir);
		fetchButton = findViewById(R.id.bt_faturagetir_fatura_getir);
		reprintButton = findViewById(R.id.fattekrarbas_btn_faturagetir);
		faturaListView = findViewById(R.id.faturalistview_faturagetir);

		// -----------------------------------------------
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Runs after the reprint button is bound, because a missing adapter disables that button
		// and rewrites its text.
		checkBluetooth();
		// -----------------------------------------------
		//Cari Unvani yaziliyor
		loadCariTitle(cariId);
		
		fetchButton.setOnClickListener(new FetchClickListener(this));
		reprintButton.setOnClickListener(new ReprintClickListener(this));

		// Makes a network call when connected; on a positive result it shows a dialog and disables
		// reprinting, whatever checkBluetooth left.
		lockReprintIfEFatura(cariId);
		super.onCreate(savedInstanceState);
	}

	/******************************************************************/
	/*** Bluetooth Kontrolu
	/******************************************************************/
	final void checkBluetooth() {
		// A null default adapter means the device has no Bluetooth; only the reprint button
		// changes, so fetching still works.
		if (bluetoothAdapter == null) {
			reprintButton.setEnabled(false);
			reprintButton.setText(getString(R.string.CihazinizdaBluetoothBulunamadi));
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				// Bluetooth is not enabled
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 1 is matched in onActivityResult, which warns the user if the
				// enable request is cancelled.
				startActivityForResult(enableBtIntent, 1);
			}
		}
	}

	private void showWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.hata));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(getString(R.string.EFaturaUyari));
		// The dialog only informs; the caller, lockReprintIfEFatura, is the one that disables the
		// reprint button.
		builder.setPositiveButton(getString(R.string.Tamam), new OkClickListener(this));
		builder.show();
	}
	
	/******************************************************************/
	/*** EFATURA - Ozel 
	/*** DatabaseHelper yardimci siniftan kullanilacak.
	/******************************************************************/
	private void loadCariTitle(int cariId_) {
		// Veritabanindan cari unvan bilgisi aliniyor.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// The WHERE clause uses the cariId field, which onCreate set from the session and passes
		// in as the same value.
		String sql = " SELECT CariID, CariUnvan "
				+ " FROM vw_tesis "
				+ " WHERE [CariID] = " + cariId;
		
		Cursor cursor = db.rawQuery(sql, null);
		// With several matching rows the last one wins; each row also rewrites the cariId field
		// with the id read back.
		while (cursor.moveToNext()) { 
			cariId = cursor.getInt(cursor.getColumnIndex("CariID"));
			cariUnvan = (cursor.getString(cursor.getColumnIndex("CariUnvan")));
		}
		cariTitleView.setText(cariUnvan);
		db.close();
		cursor.close();
	}

	/******************************************************************/
	/*** EFATURA - Ozel 
	/*** Yazdirma istegi icin parametreler hazirlaniyor.
	/******************************************************************/
	private ArrayList buildPrintParams(int efaturaId_) {
		// Yazici degiskenleri Setleniyor.
		preferences = new AppPreferences(context);

		serverAddress = AppSession.getServerAddress(context);	
		serialNo = AppSession.getSerialNo(context);
		databaseName = AppSession.getDatabaseName(context);
		
		// Missing preferences fall back to placeholder strings. A placeholder in YaziciIP is not a
		// valid Bluetooth address, so getRemoteDevice in printOverBluetooth throws
		// IllegalArgumentException, which ends up as a Try-3 entry in errorLog.
		printerName = preferences.getString("YaziciAdi","YaziciAdi_Bulunamadi(GLOPRE)");
		printerIp   = preferences.getString("YaziciIP","YaziciIP_Bulunamadı(GLOPRE)");
		printerPort = preferences.getInt("YaziciPort",-1);
		// Every print goes to the same endpoint on the session's server address over plain HTTP;
		// the POST body is the list built below.
		printUrl = "http://" + serverAddress + "/ashizmet/yazici.php";

		final ArrayList<NameValuePair> printParams = new ArrayList<NameValuePair>();
		printParams.add(new BasicNameValuePair("SeriNo", serialNo));
		printParams.add(new BasicNameValuePair("Rapor", "5"));
		printParams.add(new BasicNameValuePair("YaziciAdi", printerName));
		// KayitId carries the record id passed in, as decimal text.
		printParams.add(new BasicNameValuePair("KayitId", String.valueOf(efaturaId_)));
		
		return printParams;
	}
	
	final String printOverBluetooth(int efaturaId_) {
		errorLog = "";
		// This must run first: it sets printerIp and printUrl, which this method reads further
		// down.
		ArrayList<NameValuePair> printParams = buildPrintParams(efaturaId_);

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothSocket socket = null;
		try {
			// This is the well-known Serial Port Profile UUID, used for serial-style Bluetooth
			// devices.
			UUID standardSppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			Log.w("Bluetooth", "1");
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(printerIp);

			Log.w("Bluetooth", "2");
			Method m;

			// setup BT socket.
			socket = device.createInsecureRfcommSocketToServiceRecord(standardSppUuid);

			// kanal 1 soketi icin createRfcommSocket reflection ile aliniyor
			try {

				// createRfcommSocket(int) is not part of the public BluetoothDevice API, so it is
				// looked up by reflection; when the lookup fails, m stays null and the fallback
				// socket is used.
				m = device.getClass().getMethod("createRfcommSocket",new Class[] { int.class });
			} catch (SecurityException e) {
				errorLog += "Blt-1 Hata: " + e.getMessage();
				e.printStackTrace();
				m = null;
			} catch (NoSuchMethodException e) {
				errorLog += "Blt-2 Hata: " + e.getMessage();
				e.printStackTrace();
				m = null;
			}

			try {
				if (m != null) {
					BluetoothSocket insecureSocket = socket;
					// On success the channel-1 socket replaces the fallback, which is closed; if
					// invoke throws, the close is skipped and socket still holds the fallback.
					socket = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
					insecureSocket.close();
				}
			} catch (IllegalArgumentException e) {
				errorLog += "Blt-3 Hata: " + e.getMessage();
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				errorLog += "Blt-4 Hata: " + e.getMessage();
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				errorLog += "Blt-5 Hata: " + e.getMessage();
				e.printStackTrace();
			}
			Log.w("Bluetooth", "3");
			// Blocks until connected; an IOException here jumps to the Try-2 catch, so no HTTP
			// request is made.
			socket.connect();
			Log.w("Bluetooth", "4");

			/**** Baglanti saglandiktan sonra Yazdir Dosyasina istekte bulunuyoruz ****/
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(printUrl);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(printParams,"US-ASCII"));
			} catch (UnsupportedEncodingException e) {
				errorLog = "Http-1 Hata: " + e.getMessage();
				e.printStackTrace();
			}

			// Cleared so a response from an earlier call is never reused when execute fails.
			httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				errorLog += "Http-2 Hata: " + e.getMessage();
			} catch (IOException e) {
				e.printStackTrace();
				errorLog += "Http-3 Hata: " + e.getMessage();
			}

			// Null when execute threw, which leads to the empty-response entry below instead of
			// writing to the printer.
			responseEntity = httpResponse != null ? httpResponse.getEntity() : null;

			if (responseEntity != null) {

				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				responseStream = responseEntity.getContent();
				// A one-byte buffer, so each read and write moves a single byte; the loop ends
				// when read returns -1 at end of stream.
				byte[] buf = new byte[1];
				int len;
				
				while ((len = responseStream.read(buf, 0, buf.length)) > 0) {
					out.write(buf, 0, len);
				}

				out.flush();
				// Closing the data stream also closes the socket's output stream.
				out.close();
			} else {
				errorLog += "Http Hata: bos yanit";
			}
			// The finally block closes the socket again, covering paths where an exception skipped
			// this line.
			socket.close();

		} catch (UnknownHostException e) {
			errorLog += "Try-1 Hata: " + e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			errorLog += "Try-2 Hata: " + e.getMessage();
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			errorLog += "Try-3 Hata: " + e.getMessage();
			e.printStackTrace();
		} finally {
			try {
				if (responseStream != null) {
					responseStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The field is cleared so the next call does not try to close a stream from this one.
			responseStream = null;
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// This is a reference comparison. It is false only while errorLog still holds the ""
		// literal set at the start, because each += or assignment of a message makes a new String.
		// So any message is logged and returned, and a run without messages returns null.
		if (errorLog != "") {
			Log.w("Bluetooth", "Hata : " + errorLog);
		} else {
			errorLog = null;
		}
		return errorLog;
	}

	/*******************************
	 * Baglanti varsa e-fatura kontrolu yapiliyor; sonuc varsa uyari
	 * gosterilip tekrar basma kapatiliyor
	 *******************************/
	private void lockReprintIfEFatura(int cariId_) {
		AppDataManager dataManager = new AppDataManager(context);
		int result = 0;
		// Without a connection, result stays 0 and reprinting stays enabled; an interrupted check
		// also leaves result at 0.
		if (connectionGate.isConnected(true)) {
			try {
				result = dataManager.checkEFatura(context,cariId_);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (result > 0)
			{
				showWarningDialog();
				reprintButton.setEnabled(false);
			}
		}
	}

	/******************************************************************/
	/*** EFATURA - Ozel 
	/*** Fatura Listeleme 
	/******************************************************************/
	protected void fetchFaturas(int EFaturaTip_ ) {
		// Session values are read again on every fetch.
		databaseName = AppSession.getDatabaseName(context);
		
		userCode = AppSession.getUserCode(context);
		serialNo = AppSession.getSerialNo(context);
		final ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();

		ServerClient serverClient = new ServerClient(context);
		// Both inputs are trimmed and then joined without a separator, so seri "AB" and number
		// "123" are sent as "AB123".
		final String faturaSeri = serialNoInput.getText() .toString() .trim();
		final String faturaNo   = faturaNoInput.getText().toString() .trim();
		
		// Kullanici girisi SQL metnine eklenmeden once kaciriliyor
		String sql = "CALL "
					+ databaseName + ".mbl64_al_cari_fatura('64','" + EFaturaTip_ + "','','"
					+ (faturaSeri + faturaNo).replace("\\", "\\\\").replace("'", "''") + "')";
	
		Log.v("FaturaGetir>CariFaturaGetir>sql= ",sql);	
		
		String response = null;
		// removeAll with the list itself empties both lists, so a new fetch replaces the old rows
		// instead of appending.
		faturaSummaries.removeAll(faturaSummaries);
		faturaIds.removeAll(faturaIds);
		requestParams.add(new BasicNameValuePair("SQL", sql));
		try {
			response = serverClient.request(2, requestParams);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			JSONArray faturaArray = new JSONArray(response);

			// A JSONException on any element, such as a missing key, ends the loop; rows parsed
			// before it stay in both lists and are shown.
			for (int i = 0; i < faturaArray.length(); i++) {
				JSONObject fatura = faturaArray.getJSONObject(i);

				final String faturaId = fatura
						.getString("FaturaId");
				final String faturaNum = fatura
						.getString("FaturaNo");
				final String faturaTrh = fatura
						.getString("Tarih");
				// DecimalFormat uses the default locale's symbols and always two decimals: 1234.5
				// becomes "1,234.50 TL" in an English locale and "1.234,50 TL" in a Turkish one.
				final String faturaMeblg = new DecimalFormat(
						"##,##0.00 TL").format(fatura
						.getDouble("GenelToplam"));

				String faturaSumTxt = "";
				faturaSumTxt += getString(R.string.Tarih) + ": "
						+ faturaTrh + "\n";
				faturaSumTxt += "Fatura No: " + faturaNum
						+ getString(R.string.NoluFatura) + "\n";
				faturaSumTxt += getString(R.string.GenelToplam)
						+ ": " + faturaMeblg;

				faturaSummaries.add(faturaSumTxt);
				faturaIds.add(faturaId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The adapter is built over faturaSummaries itself, so row positions match indexes in
		// faturaIds.
		final ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, faturaSummaries);
		faturaListView.setAdapter(adapter);

		// Counts the adapter's rows; a response with no parsed invoices shows the not-found
		// message.
		if (faturaListView.getCount() == 0) {
			MessageUtil.show(getString(R.string.IstenilenFaturaBilgisiBulunamadi),this);
		}
	}

	/******************************************************************/
	/*** Other Methods
	/******************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == 1) {

			// Only a cancelled enable request with request code 1 is handled; the dialog is not
			// cancelable, so it closes only through its button.
			if (resultCode == RESULT_CANCELED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.BluetoothAcilmadi));
				builder.setMessage(getString(R.string.BluetoothAcilmadanYazdirilamaz))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.Tamam),new BluetoothEnableListener(this));

				builder.create().show();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
