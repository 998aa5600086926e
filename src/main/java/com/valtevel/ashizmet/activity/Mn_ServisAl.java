/*
 * Downloads fault, maintenance and work-order records for the device. The update button shows a
 * progress dialog and runs fetchDeviceAuthorizations on HelperExecutor's IO thread. Back on the UI
 * thread, it closes the screen on a null result or shows an error dialog whose button also closes
 * it. For each checked type, the local ArzBkmEmr rows of that EmirTip are deleted and fetched
 * again with "-1"; unchecked types are fetched with "".
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.HelperExecutor;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;

public class Mn_ServisAl extends Activity {
	
	ProgressDialog progressDialog;
	Context context = this;
	
	Button updateButton;
	CheckBox bakimCheckBox, arizaCheckBox, isemirCheckBox;

	/**
	 * Created in onCreate; used from the IO thread.
	 */
	MySqlAl deviceClient;
	
	SqlTablolar dbHelper = new SqlTablolar(this);
	/**
	 * Created while the activity is constructed on the main thread, so posted messages run on the
	 * UI thread.
	 */
	Handler handler = new Handler();

	final void showUpdateError(String errorText) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(getString(R.string.GuncellemeBasarisiz));
		alert.setMessage(errorText);
		alert.setPositiveButton(getString(R.string.Tamam), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.show();
	}

	/**
	 * Returns null on success, otherwise the first error text. When authorization fails, nothing
	 * else is fetched.
	 */
	public String fetchDeviceAuthorizations() throws InterruptedException {
		String sonuc, bakimSonuc, arizaSonuc;
		sonuc = deviceClient.CihazYetkileriAl();

		Log.w("Mn_ServisAl>CihazYetkileriAl() ", sonuc + "");

		if (sonuc == null) {
			// Runs on the IO thread, so the message goes through the handler.
			postMessage(getString(R.string.MevcutArizalarAliniyor));

			if (arizaCheckBox.isChecked()) {
				// If the delete fails, its error is kept and the fetch for that type is skipped.
				arizaSonuc = dbHelper.TabloKaydiSil("ArzBkmEmr", "EmirTip = 'A'");
				if (arizaSonuc == null) {
					arizaSonuc = deviceClient.ArizaAl("-1");
				}
			} else {
				arizaSonuc = deviceClient.ArizaAl("");
			}

			if (bakimCheckBox.isChecked()) {
				bakimSonuc = dbHelper.TabloKaydiSil("ArzBkmEmr", "EmirTip = 'B'");
				if (bakimSonuc == null) {
					bakimSonuc = deviceClient.BakimAl("-1");
				}
			} else {
				bakimSonuc = deviceClient.BakimAl("");
			}

			if (isemirCheckBox.isChecked()) {
				sonuc = dbHelper.TabloKaydiSil("ArzBkmEmr", "EmirTip = 'I'");
				if (sonuc == null) {
					sonuc = deviceClient.IsEmriAl("-1");
				}
			} else {
				sonuc = deviceClient.IsEmriAl("");
			}
			// Work-order errors win, then fault, then maintenance; e.g. fault "x" and the rest
			// null gives "x".
			if (sonuc == null)
				sonuc = arizaSonuc != null ? arizaSonuc : bakimSonuc;
		}
		return sonuc;
	}
	
	public void postMessage(String message) {
		handler.post(new ServisAlProgressMessage(this, message));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mn_servisal);
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(context, Mn_ServisAl.class.getName()));
		deviceClient = new MySqlAl(context);

		arizaCheckBox = findViewById(R.id.ariza_chk_mn_servisal);
		bakimCheckBox = findViewById(R.id.bakim_chk_mn_servisal);
		isemirCheckBox = findViewById(R.id.isemir_chk_mn_servisal);

		updateButton = findViewById(R.id.guncelle_btn_mn_servisal);
		updateButton.setOnClickListener(new ServisAlUpdateClickListener(this));

		super.onCreate(savedInstanceState);
	}

	/** Sets the progress dialog's message on the UI thread. */
	static class ServisAlProgressMessage implements Runnable {
		/**
		 * Checks for null because the dialog is assigned only when the button is clicked.
		 */
		final Mn_ServisAl activity;
		final String message;

		ServisAlProgressMessage(Mn_ServisAl activity, String message) {
			this.activity = activity;
			this.message = message;
		}

		@Override
		public void run() {
			if (activity.progressDialog != null)
				activity.progressDialog.setMessage(message);
		}
	}

	/**
	 * Runs the download off the UI thread behind a progress dialog; closes the screen when it
	 * succeeds, otherwise shows the error.
	 */
	static class ServisAlUpdateClickListener implements View.OnClickListener {
		final Mn_ServisAl activity;

		ServisAlUpdateClickListener(Mn_ServisAl activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.progressDialog = ProgressDialog.show(activity,
					activity.getString(R.string.LutfenBekleyiniz),
					activity.getString(R.string.YetkilerAliniyor), true);
			// An interruption's message is treated as the error text.
			HelperExecutor.runOnIo(() -> {
				String sonuc;
				try {
					sonuc = activity.fetchDeviceAuthorizations();
				} catch (InterruptedException e) {
					sonuc = e.getMessage();
				}
				final String hata = sonuc;
				HelperExecutor.runOnUi(() -> {
					activity.progressDialog.dismiss();
					if (hata != null)
						activity.showUpdateError(hata);
					else
						activity.finish();
				});
			});
		}
	}
}
