/*
 * Prints a report rendered by the server on a paired Bluetooth printer. onCreate checks for an
 * adapter; if Bluetooth is off it requests enabling with request code 1, and onActivityResult
 * starts the print task on success or shows an alert on cancel. The task reads the record extras
 * and printer preferences, then calls sendData off the UI thread. sendData opens an RFCOMM socket
 * on channel 1, posts the form to the server and streams the reply body to the printer. It returns
 * null on success or an error string. The task then sets RESULT_OK and finishes, or shows the
 * error in a dialog whose button closes the screen.
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class MobilYazdir extends Activity {
	/**
	 * Shared between the connect and send steps of sendData and closed in its finally block.
	 */
	BluetoothSocket socket;
	ProgressDialog progressDialog;
	String printerNote, printerModel, printerStatus, bluetoothAddress;
	private BluetoothAdapter bluetoothAdapter;
	Context context = this;

	/**
	 * Builds a Handler on the calling thread; it is called from onCreate and onPostExecute, both
	 * on the UI thread.
	 */
	final void showMessage(String message) {
		Handler handler = new Handler();
		handler.post(new MobilYazdirMessagePoster(this, message));
	}

	/**
	 * Blocks on sleeps, network and socket I/O, so it must run off the UI thread. Each error
	 * string starts with "MobilYazdir>" so the failing step can be told apart.
	 */
	public String sendData(String urlAdd, ArrayList attachment,
			String btAddress) {
		String sonuc = null;
		Boolean connected = false;
		try {
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			BluetoothDevice device = bluetoothAdapter
					.getRemoteDevice(btAddress);

			// This socket is replaced below by one from createRfcommSocket on channel 1 and closed
			// after the swap.
			socket = device.createInsecureRfcommSocketToServiceRecord(uuid);

			Method m = null;

			// A lookup failure sets sonuc, which skips every later step.
			try {
				m = device.getClass().getMethod("createRfcommSocket",
						new Class[] { int.class });
			} catch (SecurityException e) {
				Log.e("MobilYazdir>1.Hata:", e.getMessage());
				sonuc = "MobilYazdir>1.Hata: " + e.getMessage();
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				Log.e("MobilYazdir>2.Hata:", e.getMessage());
				sonuc = "MobilYazdir>2.Hata: " + e.getMessage();
				e.printStackTrace();
			}

			if (sonuc == null) {
				try {
					BluetoothSocket guvensizSocket = socket;
					socket = (BluetoothSocket) m.invoke(device, 1);
					guvensizSocket.close();
				} catch (IllegalArgumentException e) {
					Log.e("MobilYazdir>3.Hata:", e.getMessage());
					sonuc = "MobilYazdir>3.Hata: " + e.getMessage();
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					Log.e("MobilYazdir>4.Hata:", e.getMessage());
					sonuc = "MobilYazdir>4.Hata: " + e.getMessage();
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					Log.e("MobilYazdir>5.Hata:", e.getMessage());
					sonuc = "MobilYazdir>5.Hata: " + e.getMessage();
					e.printStackTrace();
				}

				if (sonuc == null) {
					try {
						// The one-second pause after connect runs before anything is sent.
						socket.connect();
						TimeUnit.SECONDS.sleep(1);
						connected = true;
					} catch (Exception e) {
						sonuc = "MobilYazdir>ConnectionError " + e.getMessage();
					}

					// The IOException is caught by the outer handler, so the caller gets
					// "MobilYazdir>DataGonder  Could not connect to device: <address>" rather than
					// the connect error set above.
					if (!connected) { // Baglanti Saglanamazsa
						throw new IOException("Could not connect to device: "
								+ device.getAddress());
					} else {
						HttpEntity entity;
						try {
							// 10000 ms limits for both connecting and waiting on the server reply.
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, 10000);
							HttpConnectionParams.setSoTimeout(httpParameters,
									10000);
							HttpClient httpclient = new DefaultHttpClient(
									httpParameters);

							HttpPost httppost = new HttpPost(urlAdd);

							// The name/value pairs are sent as a US-ASCII form body.
							httppost.setEntity(new UrlEncodedFormEntity(
									attachment, HTTP.US_ASCII));

							HttpResponse response = httpclient
									.execute(httppost);
							entity = response.getEntity();

							// Returning here still runs the finally block that closes the socket.
							if (entity == null) {
								sonuc = "MobilYazdir>HttpPost Hata: bos yanit";
								return sonuc;
							}

						} catch (Exception e) {
							sonuc = "MobilYazdir>HttpPost Hata: "
									+ e.getMessage();
							e.printStackTrace();
							return sonuc;
						}

						BufferedInputStream bis = new BufferedInputStream(
								entity.getContent());
						DataOutputStream dos = new DataOutputStream(
								socket.getOutputStream());

						// Both streams are closed even if the copy throws; that exception then
						// reaches the outer handler.
						try {
							copyStream(bis, dos);
						} finally {
							bis.close();
							dos.close();
						}

						// Waits one more second before the finally block closes the socket.
						TimeUnit.SECONDS.sleep(1);
					}
				}
			}
			
		} catch (Exception e) {
			Log.e("MobilYazdir>DataGonder ", "HATA: " + e.getMessage());
			// The platform's invalid-address message is replaced by a localized one; any other
			// message is passed on as it is.
			if (e.getMessage() != null
					&& e.getMessage().contains("is not a valid Bluetooth address")) {
				sonuc = "MobilYazdir>DataGonder  "
						+ getString(R.string.YaziciBluetoothAdresiGecersiz);
			} else {
				sonuc = "MobilYazdir>DataGonder  " + e.getMessage();
			}
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sonuc;
	}

	/**
	 * Moves the body in chunks of up to 1024 bytes, waiting 1 s after the first read and 250 ms
	 * before each write. Reads of 1024, 1024 and 952 bytes give three writes and about 1.75 s of
	 * waiting. The loop ends when a read returns 0 or -1.
	 */
	public void copyStream(InputStream input, DataOutputStream output)
			throws IOException, InterruptedException {
		int bytes_read;
		byte[] buffer = new byte[1024];
		bytes_read = input.read(buffer, 0, buffer.length); // ilk gelen stream
		TimeUnit.SECONDS.sleep(1);
		while (bytes_read > 0) {
			TimeUnit.MILLISECONDS.sleep(250);
			output.write(buffer, 0, bytes_read);
			bytes_read = input.read(buffer);
		}
		output.flush();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Request code 1 comes from the Bluetooth enable request in onCreate.
		case 1:

			if (resultCode == RESULT_OK) {
				new MobilYazdirPrintTask(this).execute();
			}

			// The alert cannot be cancelled and its button only dismisses it; the screen stays
			// open.
			if (resultCode == RESULT_CANCELED) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

				alertbox.setTitle("BlueTooth A\u00e7\u0131lmad\u0131..");
				alertbox.setMessage(
						getString(R.string.BluetoothAcilmadanYazdirilamaz))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.Tamam),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {
									}
								});

				AlertDialog alertbox2 = alertbox.create();
				alertbox2.show();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(context, 
				MobilYazdir.class.getName()));

		// 2. Bluetooth varmi
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// With no adapter, the message dialog's button closes the screen.
		if (bluetoothAdapter == null) {

			showMessage(getString(R.string.YazdirmaGerceklesemezBluetoothYok));

		} else {

			if (!bluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 1); // 1 kodu
															// requestCODE
															// olarak
															// adlanitiliyor..
			} else {
				new MobilYazdirPrintTask(this).execute();
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Shows a message; its button closes the screen. */
	static class MobilYazdirMessagePoster implements Runnable {
		/**
		 * Posted through showMessage, so the dialog is built on the UI thread.
		 */
		final MobilYazdir activity;
		final String message;

		MobilYazdirMessagePoster(MobilYazdir activity, String message) {
			this.activity = activity;
			this.message = message;
		}

		@Override
		public void run() {
			new AlertDialog.Builder(activity)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(activity.getString(R.string.Tamam),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									activity.finish();
								}
							}).show();
		}
	}

	/**
	 * Asks the server's yazici.php for the report (extras KayitID, RaporTip, optional Kopya) and
	 * sends the reply to the paired printer (prefs YaziciBtAdres, YaziciBtAd). RESULT_OK when it
	 * was printed.
	 */
	static class MobilYazdirPrintTask extends AsyncTask<Void, Void, String> {
		final MobilYazdir activity;

		MobilYazdirPrintTask(MobilYazdir activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.progressDialog = ProgressDialog.show(activity,
					activity.getString(R.string.LutfenBekleyiniz),
					activity.getString(R.string.YazicidanAliniyor), true);
		}

		@Override
		protected String doInBackground(Void... voids) {
			// The extras and preferences are read on the background thread each time the task
			// runs.
			Bundle extras = activity.getIntent().getExtras();
			GloPreferences gloPre = new GloPreferences(activity);
			activity.bluetoothAddress = gloPre.GetString("YaziciBtAdres", "");
			activity.printerModel = gloPre.GetString("YaziciBtAd", "");

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("SeriNo", glo.getCihazID(activity)));
			params.add(new BasicNameValuePair("Rapor", extras.getString("RaporTip")));
			params.add(new BasicNameValuePair("YaziciAdi", activity.printerModel));
			params.add(new BasicNameValuePair("KayitId", extras.getString("KayitID")));
			// Kopya is sent only when the extra exists.
			if (extras.getString("Kopya") != null)
				params.add(new BasicNameValuePair("Kopya", extras.getString("Kopya")));

			return activity.sendData("http://" + glo.getServerUrl(activity) + "/ashizmet/yazici.php",
					params, activity.bluetoothAddress);
		}

		@Override
		protected void onPostExecute(String sonuc) {
			activity.progressDialog.dismiss();
			// Null from sendData means the reply was sent to the printer.
			if (sonuc == null) {
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				activity.showMessage(sonuc);
			}
		}
	}
}
