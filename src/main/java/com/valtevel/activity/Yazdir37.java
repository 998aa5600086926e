/*
 * Shows the invoice detail lines of the session's current account (cari), fetched from the server,
 * lets the user toggle lines, sums the selected amounts, and prints by posting to the server's
 * yazici.php and streaming the response bytes to a Bluetooth printer socket. onCreate reads
 * session values and printer preferences, checks Bluetooth, loads the account title from the local
 * vw_tesis view, fetches and lists the lines, computes totals, attaches PrintButtonClickListener
 * and may lock the screen. Call order matters: invoiceDetails must exist before
 * fetchInvoiceDetails fills it, and adapter must exist before updateTotals reads it.
 * printViaBluetooth collects its failures in errorLog and returns them.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.InvoiceDetailItem;
import com.valtevel.clss.MessageUtil;
import com.valtevel.clss.NetworkChecker;
import com.valtevel.clss.ServerClient;
import com.valtevel.config.AppPreferences;
import com.valtevel.config.AppSession;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yazdir37 extends Activity {

	Context context = this;
	Button printButton;
	ListView invoiceList;
	TextView cariTitleView;
	TextView totalView;
	TextView kdvView;
	TextView grandTotalView;
	EditText seriField;
	EditText faturaNoField;
	LinearLayout onayLayout;
	LinearLayout seriLayout;
	AppDataManager dataManager;
	/**
	 * Both helpers are created when the activity object is built, before onCreate runs;
	 * fetchInvoiceDetails later replaces dbHelper with a new instance.
	 */
	NetworkChecker networkChecker = new NetworkChecker(context);
	DatabaseHelper dbHelper = new DatabaseHelper(context);
	java.util.ArrayList items;
	java.util.ArrayList invoiceDetails;

	int cariId;
	String printerName;
	String printerIp;
	/**
	 * Comma list of the selected lines' AbDetayId values built by updateTotals, always starting
	 * with "-1", e.g. "-1,12,15".
	 */
	String selectedIds;
	String serverHost;
	String serialNo;
	InvoiceDetailAdapter adapter = null;
	String lastMessage = null;
	String lastStatus = null;

	HttpResponse httpResponse = null;
	HttpEntity responseEntity = null;
	InputStream responseStream = null;

	/**
	 * Set by buildPrintParams from serverHost, so it holds a value only after that method has run.
	 */
	String printUrl;
	String errorLog = "";
	int firmId;
	String dbName;

	AppPreferences settings;

	BluetoothAdapter bluetoothAdapter;

	int printerPort;
	boolean printEnabled = false;
	String cariUnvan = "";
	ProgressDialog progressDialog;

	/**
	 * The query uses the cariId field rather than the parameter; if several rows match, the last
	 * row's title wins, and with no match cariUnvan keeps its earlier value (empty at start).
	 */
	private void loadCariName(int cariId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT CariID, CariUnvan FROM vw_tesis WHERE [CariID] = "
				+ this.cariId;
		Log.w("Yazdir37>CariIDSorgula>sql= ", sql);
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			this.cariId = cursor.getInt(cursor.getColumnIndex("CariID"));
			cariUnvan = cursor.getString(cursor.getColumnIndex("CariUnvan"));
		}
		this.cariTitleView.setText(this.cariUnvan);
		db.close();
		cursor.close();
	}

	/**
	 * Builds the POST form: serial number, fixed report type "5", printer name and the record id.
	 * It also sets printUrl as a side effect, which the HttpPost in printViaBluetooth depends on.
	 */
	private ArrayList buildPrintParams(int abMstrId) {
		printUrl = "http://" + serverHost + "/ashizmet/yazici.php";
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("SeriNo", serialNo));
		nameValuePairs.add(new BasicNameValuePair("Rapor", "5"));
		nameValuePairs.add(new BasicNameValuePair("YaziciAdi", printerName));
		nameValuePairs.add(new BasicNameValuePair("KayitId", String
				.valueOf(abMstrId)));

		return nameValuePairs;
	}

	/**
	 * With no adapter the print button is disabled and relabelled; with Bluetooth switched off the
	 * system enable dialog is started with request code 1, whose outcome arrives in
	 * onActivityResult.
	 */
	final void checkBluetooth() {
		if (bluetoothAdapter == null) {
			printButton.setEnabled(false);
			printButton.setText("Cihazınızda Bluetooth Bulunamadı.");
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 0x1);
			}
		}
	}

	/**
	 * Returns null when every step succeeded, otherwise the accumulated error text. The printer
	 * socket is opened and connected before the server is contacted, and the server response is
	 * then copied byte for byte to the printer.
	 */
	final String printViaBluetooth(int abMstrId) {
		errorLog = "";
		java.util.ArrayList nameValuePairs = buildPrintParams(abMstrId);

		BluetoothAdapter bltAdapter;
		BluetoothSocket bltSocket = null;

		bltAdapter = BluetoothAdapter.getDefaultAdapter();

		try {
			UUID uuid = UUID
					.fromString("00001101-0000-1000-8000-00805F9B34FB"); // Standard
																			// SerialPortService
																			// ID
			Log.w("Bluetooth", "1");
			// printerIp is used as the Bluetooth hardware address; a malformed address throws
			// IllegalArgumentException, which ends up in the Try-3 branch.
			BluetoothDevice remoteDevice = bltAdapter
					.getRemoteDevice(printerIp);
			Log.w("Bluetooth", "2");
			bltSocket = remoteDevice
					.createInsecureRfcommSocketToServiceRecord(uuid);

			// Looks up the hidden createRfcommSocket(int) method; if the lookup fails, m stays
			// null and the insecure socket created just above is kept.
			Method m = null;
			try {
				m = remoteDevice.getClass().getMethod("createRfcommSocket",
						new Class[] { int.class });

			} catch (SecurityException e) {
				errorLog += "Blt-1 Hata: " + e.getMessage();
				e.printStackTrace();

			} catch (NoSuchMethodException e) {
				errorLog += "Blt-2 Hata: " + e.getMessage();
				e.printStackTrace();
			}

			try {
				if (m != null) {
					// The socket from the first attempt is closed once the reflective call has
					// produced a channel-1 socket, so only one socket stays open.
					BluetoothSocket insecureSocket = bltSocket;
					bltSocket = (BluetoothSocket) m.invoke(remoteDevice, 1);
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
			// Connecting first means an unreachable printer fails here with an IOException (Try-2)
			// before any HTTP request is sent.
			bltSocket.connect();
			Log.w("Bluetooth", "4");

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(printUrl);

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"US-ASCII"));
			} catch (UnsupportedEncodingException e) {
				errorLog = "Http-1 Hata: " + e.getMessage();
				e.printStackTrace();
			}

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

			// When the request threw, httpResponse is still null, so no entity is read and "bos
			// yanit" is appended instead.
			responseEntity = httpResponse != null ? httpResponse.getEntity()
					: null;
			if (responseEntity != null) {
				responseStream = new BufferedInputStream(
						responseEntity.getContent());

				DataOutputStream dataOutput = new DataOutputStream(
						bltSocket.getOutputStream());
				// The finally block closes the response stream, the output stream and the socket
				// even when copying throws; that IOException then reaches the outer catch.
				try {
					copyStream(responseStream, dataOutput);
				} finally {
					responseStream.close();
					dataOutput.close();

					bltSocket.close();
				}
			} else
				errorLog += "Http Hata: bos yanit";

			bltSocket.close();

		} catch (UnknownHostException ex) {
			errorLog += "Try-1 Hata: " + ex.getMessage();
			ex.printStackTrace();
		} catch (IOException ex) {
			errorLog += "Try-2 Hata: " + ex.getMessage();
			ex.printStackTrace();
		} catch (IllegalArgumentException ex) {
			errorLog += "Try-3 Hata: " + ex.getMessage();
			ex.printStackTrace();
		} finally {
			try {
				if (bltSocket != null)
					bltSocket.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// A log nothing was appended to is still the "" literal and becomes null, which is how a
		// successful print is signalled.
		if (errorLog != "")
			Log.w("Bluetooth", "Hata : " + errorLog);
		else
			errorLog = null;

		return errorLog;
	}

	/**
	 * Fetches the lines synchronously into a fresh list, then binds an adapter over it. A row tap
	 * flips the item's selection and mirrors it on the row's checkbox.
	 */
	private void loadInvoiceList() {
		invoiceDetails = new java.util.ArrayList();

		this.fetchInvoiceDetails(this, cariId);

		adapter = new InvoiceDetailAdapter(this, this,
				R.layout.fatura_detay, invoiceDetails);
		ListView invoiceList = findViewById(R.id.list_fatura_onay);
		invoiceList.setAdapter(adapter);
		invoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the holder stored as the row's tag to reach the item and checkbox behind
				// the tapped row.
				InvoiceDetailViewHolder viewHolder = (InvoiceDetailViewHolder) view
						.getTag();
				InvoiceDetailItem item = viewHolder.getInvoiceDetailItem();
				item.setSeciliMi(!item.isSeciliMi());

				viewHolder.getCheckbox().setChecked(item.isSeciliMi());
			}
		});

	}

	private void showEFaturaWarning() {
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);

		String title = getString(R.string.hata);
		String message = getString(R.string.EFaturaUyari);
		popupBuilder.setTitle(title);
		popupBuilder.setIcon(android.R.drawable.ic_dialog_info);
		popupBuilder.setMessage(message);
		popupBuilder.setPositiveButton(getString(R.string.Tamam),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		popupBuilder.show();
	}

	/**
	 * checkEFatura is asked only while the device is online; offline, eFatura stays 0 and nothing
	 * is locked. A positive result shows the warning, disables every child of the series/number
	 * row, removes row tapping and disables printing.
	 */
	private void lockInvoiceIfInvalid(int cariId) {
		int eFatura = 0;
		if (networkChecker.isConnected(true)) {

			try {
				eFatura = dataManager.checkEFatura(context, cariId);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (eFatura > 0) {
			showEFaturaWarning();
			for (int i = 0; i < seriLayout.getChildCount(); i++) {
				View child = seriLayout.getChildAt(i);
				child.setEnabled(false);
			}
			invoiceList.setOnItemClickListener(null);
			printButton.setEnabled(false);
		}
	}

	/**
	 * Sums the three amount strings of each selected item, treating "--" and empty strings as 0.
	 * Example: two selected lines with AraToplam "100" and "50.5" and KdvTutar "18" and "9.09"
	 * give 150.50 TL and 27.09 TL in an English locale.
	 */
	protected void updateTotals() {

		java.util.ArrayList invoiceDetailItems = adapter.itemList;
		double totalInvoiceAmountDouble = 0;
		double totalInvoiceAmountKdvDouble = 0;
		double altTotalInvoiceAmountDouble = 0;
		// The list restarts at "-1" on every call, so it is never empty even when nothing is
		// selected.
		selectedIds = "-1";
		for (int i = 0; i < invoiceDetailItems.size(); i++) {
			InvoiceDetailItem invoiceItem = (InvoiceDetailItem) invoiceDetailItems
					.get(i);
			boolean selectedItem = invoiceItem.isSeciliMi();
			try {
				if (selectedItem) {

					// If any of the three values fails to parse, the catch shows the message and
					// that line adds nothing to the totals or to selectedIds, because the sums
					// come after all three parses.
					double totalInvoiceAmountKdv = (invoiceItem.getKdvTutar()
							.contentEquals("--") || invoiceItem.getKdvTutar() == null || invoiceItem
							.getKdvTutar().isEmpty()) ? 0 : Double.valueOf(invoiceItem
							.getKdvTutar());
					double altTotalInvoiceAmount = (invoiceItem.getAraToplam().contentEquals(
							"--") || invoiceItem.getAraToplam() == null || invoiceItem.getAraToplam()
							.isEmpty()) ? 0 : Double.valueOf(invoiceItem.getAraToplam());
					double totalInvoiceAmount = (invoiceItem.getGenelToplam()
							.contentEquals("--") || invoiceItem.getGenelToplam() == null || invoiceItem
							.getGenelToplam().isEmpty()) ? 0 : Double.valueOf(invoiceItem
							.getGenelToplam());

					altTotalInvoiceAmountDouble += altTotalInvoiceAmount;
					totalInvoiceAmountKdvDouble += totalInvoiceAmountKdv;
					totalInvoiceAmountDouble += totalInvoiceAmount;

					selectedIds += "," + invoiceItem.getAbDetayId();
				}
			} catch (Exception e) {
				MessageUtil.show(e.getMessage(), this);
				e.printStackTrace();
			}

		}
		// The pattern groups thousands and keeps two decimals with a literal " TL" suffix, e.g.
		// 1234.5 becomes "1,234.50 TL"; the separators follow the default locale.
		totalView.setText(new DecimalFormat("##,##0.00 TL")
				.format(altTotalInvoiceAmountDouble));
		kdvView.setText(new DecimalFormat("##,##0.00 TL")
				.format(totalInvoiceAmountKdvDouble));
		grandTotalView.setText(new DecimalFormat("##,##0.00 TL")
				.format(totalInvoiceAmountDouble));

	}

	@SuppressWarnings("unchecked")
	public void fetchInvoiceDetails(Context context, int cariId) {
		ArrayList items = new ArrayList();
		dbHelper = new DatabaseHelper(context);
		dataManager = new AppDataManager(context);

		ServerClient serverClient = new ServerClient(context);

		items.add(new BasicNameValuePair("SQL", "call " + dbName
				+ ".mbl64_al_cari_faturadetay('64','" + cariId + "','1')"));

		String bilgi = null;
		try {
			bilgi = serverClient.sendRequest(2, items);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			JSONArray cariInvoiceDetails = new JSONArray(bilgi);
			for (int ii = 0; ii < cariInvoiceDetails.length(); ii++) {
				JSONObject detailJson = cariInvoiceDetails.getJSONObject(ii);
				String invoiceDetailsId = detailJson.getString("AbDetayId");
				String recordType = detailJson.getString("KayitTipi");
				String invoiceDate = detailJson.getString("Tarih");
				String maintenanceMonth = detailJson.getString("BakimAy");
				String invoiceNumber = detailJson.getString("FisNo");
				String stockId = detailJson.getString("StokId");
				String stockName = detailJson.getString("StokAdi");
				String stockUnit = detailJson.getString("StokBirim");
				String installedAt = detailJson.getString("TakilanYer");
				String teslimMiktar = detailJson.getString("Adet");

				String birimFiyatText = detailJson.getString("BirimFiyat");
				// BirimFiyat is reformatted with grouping and two decimals, e.g. 1234.5 becomes
				// "1,234.50"; "--" or an empty value becomes "0".
				String birimFiyat = (birimFiyatText.contentEquals("--")
						|| birimFiyatText == null || birimFiyatText.isEmpty()) ? "0"
						: new DecimalFormat("##,##0.00")
								.format(detailJson.getDouble("BirimFiyat"));

				String currencyType = detailJson.getString("DovizTipi");
				String exchangeRate = detailJson.getString("GuncelKur");
				String unitPriceTl = detailJson.getString("BirimFiyatTL");
				String altTotalInvoiceAmount = detailJson
						.getString("AraToplamTL");
				String kdvAmount = detailJson.getString("KdvTutarTL");
				String totalInvoiceAmount = detailJson.getString("GenelToplamTL");
				// Builds the line's multi-line description, one localized label and value per
				// line, from the fields read above.
				String details = String.valueOf(getString(R.string.TarihVeFisNo))
						+ ": "
						+ invoiceDate
						+ " - "
						+ invoiceNumber
						+ "\n"
						+ String.valueOf(getString(R.string.MalinCinsi))
						+ ": "
						+ stockName
						+ "\n"
						+ String.valueOf(getString(R.string.BirimFiyat))
						+ ": "
						+ birimFiyat
						+ " "
						+ currencyType
						+ "\n"
						+ String.valueOf(getString(R.string.DovizKur))
						+ ": "
						+ exchangeRate
						+ "\n"
						+ String.valueOf(getString(R.string.Miktar))
						+ ": "
						+ teslimMiktar
						+ " "
						+ stockUnit
						+ "\n"
						+ String.valueOf(getString(R.string.BirimFiyat))
						+ String.valueOf(getString(R.string.TL))
						+ " : "
						+ unitPriceTl
						+ "\n"
						+ String.valueOf(getString(R.string.Tutar))
						+ String.valueOf(getString(R.string.TL))
						+ " : "
						+ altTotalInvoiceAmount
						+ "\n"
						+ String.valueOf(getString(R.string.Kdv))
						+ String.valueOf(getString(R.string.TL))
						+ " :"
						+ kdvAmount
						+ "\n"
						+ String.valueOf(getString(R.string.GenelToplam))
						+ String.valueOf(getString(R.string.TL))
						+ " : "
						+ totalInvoiceAmount
						+ "\n"
						+ String.valueOf(getString(R.string.TakilanYer))
						+ ": " + installedAt;

				// Lines are numbered from 1, and the final true marks every line as selected, so
				// the first updateTotals call in onCreate sums all lines.
				InvoiceDetailItem detailItem = new InvoiceDetailItem(
						String.valueOf(ii + 1), invoiceDetailsId, stockName,
						teslimMiktar, altTotalInvoiceAmount, kdvAmount,
						totalInvoiceAmount, details, true);

				invoiceDetails.add(detailItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ////////Copy Akım
	public void copyStream(InputStream dataInput, DataOutputStream dataOutput)
			throws IOException {
		// Copies in 1024-byte chunks until read returns -1 or 0, then flushes once; a 2500-byte
		// reply is written as 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		int readBytes = 0;
		while ((readBytes = dataInput.read(buffer, 0, buffer.length)) > 0) {
			dataOutput.write(buffer, 0, readBytes);
		}
		dataOutput.flush();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request code 1 is the enable request from checkBluetooth; this result code brings up a
		// non-cancelable notice with only an OK button.
		if (requestCode == 0x1
				&& resultCode == BluetoothAdapter.STATE_DISCONNECTED) {
			AlertDialog.Builder alertB = new AlertDialog.Builder(this);
			alertB.setTitle("BlueTooth Açılmadı..");
			alertB.setMessage(getString(R.string.BluetoothAcilmadanYazdirilamaz))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.Tamam),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = alertB.create();
			alert.show();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be found before checkBluetooth and loadCariName, which write to
		// printButton and cariTitleView; loadInvoiceList must run before updateTotals, which reads
		// its adapter.
		setContentView(R.layout.fatura_onay);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context,
				Yazdir37.class.getName()));
		settings = new AppPreferences(context);
		serverHost = AppSession.getServerHost(context);
		serialNo = AppSession.getSerialNo(context);
		firmId = AppSession.getFirmId(context);
		dbName = AppSession.getDbName(context);

		// The fallback strings are used when no printer has been saved in the preferences.
		printerName = settings.getString("YaziciAdi",
				"YaziciAdi_Bulunamadi(GLOPRE)");
		printerIp = settings.getString("YaziciIP",
				"YaziciIP_Bulunamadı(GLOPRE)");
		printerPort = settings.getInt("YaziciPort", -1);

		cariId = AppSession.getCariId(context);

		this.invoiceList = this.findViewById(R.id.list_fatura_onay);
		this.cariTitleView = (TextView) this
				.findViewById(R.id.tv_cariunvan_faturaonay);
		this.totalView = (TextView) this
				.findViewById(R.id.tv_toplam_faturaonay);
		this.kdvView = this.findViewById(R.id.tv_kdv_faturaonay);
		this.grandTotalView = (TextView) this
				.findViewById(R.id.tv_geneltoplam_faturaonay);
		this.seriField = this.findViewById(R.id.et_seri_faturaonay);
		this.faturaNoField = (EditText) this
				.findViewById(R.id.et_faturano_faturaonay);
		this.printButton = (Button) this
				.findViewById(R.id.bt_faturakes_fatura_onay);
		this.seriLayout = (LinearLayout) this
				.findViewById(R.id.lly_serifaturano);
		this.onayLayout = this.findViewById(R.id.lly_faturaonay);

		// Bluetooth Kontrolu
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		checkBluetooth();

		this.loadCariName(cariId);
		// Fatura Maddelerini Listele
		loadInvoiceList();

		updateTotals();

		printButton.setOnClickListener(new PrintButtonClickListener(this));

		// Runs last so it can undo what was set up above; loadInvoiceList looked up the same list
		// view by id, so clearing the listener on the invoiceList field removes its row tap
		// handler.
		lockInvoiceIfInvalid(cariId);

		super.onCreate(savedInstanceState);
	}

}
