package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

public class Mn_ServisAl extends Activity {
	
	ProgressDialog progressDialog;
	Context context = this;
	
	Button updateButton;
	CheckBox checkAriza, arizaCheckBox, isemirCheckBox;

	AppDataManager deviceClient;
	
	DatabaseHelper dbHelper = new DatabaseHelper(this);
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

	public String fetchDeviceAuthorizations() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		String sonuc, bakimYetki, arizaYetki;
		sonuc = deviceClient.getDeviceAuthorization();

		Log.w("Mn_ServisAl>CihazYetkileriAl() ", sonuc + "");

		if (sonuc == null) {
			postMessage(getString(R.string.MevcutArizalarAliniyor));

			if (arizaCheckBox.isChecked()) {
				arizaYetki = dbHelper.findRecord("ArzBkmEmr", "EmirTip = 'A'");
				if (arizaYetki == null) {
					deviceClient.fetchFaultOrders("-1");
				}
			} else {
				deviceClient.fetchFaultOrders("");
			}

			if (checkAriza.isChecked()) {
				bakimYetki = dbHelper.findRecord("ArzBkmEmr", "EmirTip = 'B'");
				if (bakimYetki == null) {
					deviceClient.fetchMaintenanceOrders("-1");
				}
			} else {
				deviceClient.fetchMaintenanceOrders("");
			}

			if (isemirCheckBox.isChecked()) {
				sonuc = dbHelper.findRecord("ArzBkmEmr", "EmirTip = 'I'");
				if (sonuc == null) {
					sonuc = deviceClient.fetchWorkOrders("-1");
				}
			} else {
				sonuc = deviceClient.fetchWorkOrders("");
			}
		}
		return sonuc;
	}
	
	public void postMessage(String message) {
		handler.post(new ServisAlProgressMessage(this, message));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mn_servisal);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, Mn_ServisAl.class.getName()));
		deviceClient = new AppDataManager(context);

		arizaCheckBox = (CheckBox) findViewById(R.id.ariza_chk_mn_servisal);
		checkAriza = (CheckBox) findViewById(R.id.bakim_chk_mn_servisal);
		isemirCheckBox = (CheckBox) findViewById(R.id.isemir_chk_mn_servisal);

		updateButton = (Button) findViewById(R.id.guncelle_btn_mn_servisal);
		updateButton.setOnClickListener(new ServisAlUpdateClickListener(this));

		super.onCreate(savedInstanceState);
	}
}
