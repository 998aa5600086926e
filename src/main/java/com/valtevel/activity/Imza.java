/*
 * Screen that hosts a signature drawing view and prepares where a signature image would be stored.
 * onCreate names the image from the current date, time and a random number and builds a File for
 * it in the DCIM folder of external storage. It sets saveFolder to a separate app folder there and
 * adds a white SignatureView filling the layout. It then wires the clear, get and cancel buttons
 * to listener objects, with the get button disabled at first. Several fields are public, and both
 * the view and the listeners receive this activity.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;

import java.io.File;
import java.util.Calendar;

public class Imza extends Activity {

	/**
	 * Static, so all instances share one value, and each onCreate overwrites it.
	 */
	public static String saveFolder;
	
	Button getSignButton;
	Button clearButton;
	Button cancelButton;
	LinearLayout container;
	SignatureView signatureView;
	View containerView;
	public String fileName = null;
	File imageFile;

	private String fileBase;
	Bitmap newsign;
	/** Bu degisken kullanildi. refacting yaparken dikkat **/
	public int penWidth =1;;
	public String placeholder = "";
	Context context = this;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imza);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context,Imza.class.getName()));

		saveFolder = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.external_dir) + "/";

		// Math.random appends a fraction such as 0.4821 after the time stamp, so two names made in
		// the same second still differ in practice; its dot stays in the name before .png.
		fileBase = getDateStamp() + "_" + getTimeStamp() + "_" + Math.random();
		fileName = fileBase + ".png";

		// The file sits in DCIM, not in saveFolder; only the path is built here, nothing is
		// written.
		imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM", fileName);

		container = findViewById(R.id.linearLayout);
		signatureView = new SignatureView(this, this, null);
		signatureView.setBackgroundColor(Color.WHITE);
		// FILL_PARENT for both width and height makes the view take all the space in the
		// container.
		container.addView(signatureView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		clearButton = findViewById(R.id.clear);
		getSignButton = findViewById(R.id.getsign);
		// Starts disabled, so a tap does nothing until it is enabled.
		getSignButton.setEnabled(false);
		cancelButton = findViewById(R.id.cancel);
		containerView = container;
		clearButton.setOnClickListener(new ClearClickListener(this));
		getSignButton.setOnClickListener(new GetSignClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	/**************************************************************/
	/**
	 * Always returns false
	 * */
	/*********************************************************/
	final boolean canSign() {
		return false;
	}
	/**********************************************************/
	@Override
	protected void onDestroy() {
		Log.w("GetSignature", "onDestroy");
		super.onDestroy();
	}

	/**************************************************************/
	/**
	 * A date stamp to use on the signature
	 * **/
	/*********************************************************/
	private String getDateStamp() {
		String xDate;

		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; year*10000 + month*100 + day lays the digits
		// out as YYYYMMDD, with month and day always taking two places.
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentYear = calendar.get(Calendar.YEAR);

		xDate = "" + ((currentYear * 10000) + (currentMonth * 100) + currentDay);
		Log.w("DATE:", xDate);

		return xDate;

	}
	/**********************************************************/
	
	/**********************************************************/
	/**
	 * A time stamp to use on the signature
	 * * */
	/*********************************************************/
	private String getTimeStamp() {
		String xTime;

		Calendar calendar = Calendar.getInstance();
		int currentHr = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMin = calendar.get(Calendar.MINUTE);
		int currentSec = calendar.get(Calendar.SECOND);

		// Packed the same way, but the hour has no zero padding: 9:05:07 gives 90507 (five digits)
		// and 14:05:07 gives 140507.
		xTime = "" + ((currentHr * 10000) + (currentMin * 100) + currentSec);
		Log.w("TIME:", xTime);

		return xTime;
	}
	/**********************************************************/

}
