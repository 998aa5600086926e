/*
 * Lists paired Bluetooth devices, one row per device, with the name and then the address. When
 * Bluetooth is on, loadDevices fills the adapter directly. Otherwise it asks the user to turn
 * Bluetooth on using request code 1. onActivityResult then either fills the same adapter or shows
 * a dialog that cannot be cancelled. Taps on a row go to a DeviceClickListener that receives this
 * activity.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;

import java.util.Iterator;
import java.util.Set;

public class DeviceListActivity extends Activity {

	private BluetoothAdapter bluetoothAdapter;
	private ListView deviceListView;
	private Set pairedDevices;
	/**
	 * Created in onCreate before loadDevices, which adds rows to it. Each row's text is the device
	 * name, a newline, then the hardware address.
	 */
	ArrayAdapter deviceAdapter;
	Context context = this;

	private void loadDevices() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter.isEnabled()) {

			pairedDevices = bluetoothAdapter.getBondedDevices();

			for (Iterator iterator = this.pairedDevices.iterator(); iterator
					.hasNext();) {
				BluetoothDevice device = (BluetoothDevice) iterator
						.next();

				this.deviceAdapter.add(device.getName() + "\n"
						+ device.getAddress());

			}

			deviceListView.setVisibility(View.VISIBLE);
			deviceListView.setAdapter(this.deviceAdapter);

		} else {

			// Bluetooth kapalıysa kullanıcıdan açması istenir
			Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			// Request code 1 is the value onActivityResult checks to match the user's answer to
			// this request.
			startActivityForResult(enableIntent, 1);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 1) {

			// The user declined. setCancelable(false) means the dialog closes only through its
			// button, which is handled by DialogOkListener.
			if (resultCode == Activity.RESULT_CANCELED) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("BlueTooth Açılmadı..");
				builder.setMessage("Bluetooth açılmadan eşleşen cihazlar görülemez.")
						.setCancelable(false)
						.setPositiveButton("Tamam", new DialogOkListener(this));

				builder.create().show();
			}

			if (resultCode == Activity.RESULT_OK) {

				// Reads the bonded devices now that the radio is on. bluetoothAdapter was already
				// set in loadDevices before the request was sent.
				this.pairedDevices = this.bluetoothAdapter.getBondedDevices();

				for (Iterator iterator = this.pairedDevices.iterator(); iterator
						.hasNext();) {

					BluetoothDevice device = (BluetoothDevice) iterator
							.next();

					this.deviceAdapter.add(device.getName() + "\n"
							+ device.getAddress());

				}

				this.deviceListView.setAdapter(this.deviceAdapter);

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, DeviceListActivity.class.getName()));
		
		// Must exist before loadDevices, which adds rows to it.
		deviceAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1);

		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.device_list);

		deviceListView = findViewById(R.id.paired_deviceslistv);

		loadDevices();

		deviceListView.setOnItemClickListener(new DeviceClickListener(this));
	}
}
