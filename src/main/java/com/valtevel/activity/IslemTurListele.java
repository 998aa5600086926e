/*
 * List screen that reads an IslemTip value from the launching intent. When the device has a
 * connected network, it shows a blocking progress dialog and starts a ConnectionThread given this
 * activity; otherwise it shows a no-internet dialog. hideProgress, refreshList and showMessage
 * each post a runnable to the handler, so code off the main thread can ask for these UI changes
 * through them. progressDialog is created only on the connected path.
 */
package com.valtevel.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import com.valtevel.ashizmet.R;
import com.valtevel.settings.AppSession;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class IslemTurListele extends ListActivity {

	Context context = this;
	List items = new ArrayList();
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and the
	 * runnables posted below run on the UI thread.
	 */
	Handler handler = new Handler();
	ProgressDialog progressDialog;

	/**
	 * Holds -1 until onCreate reads the session value.
	 */
	int userId = -1;
	/**
	 * Stays null when there are no extras or the key is absent.
	 */
	String islemTip = null;
	/**************************************************************/
	/*AppDataManager Class */
	/**************************************************************/
	AppDataManager dataManager;
	
	/**************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context,IslemTurListele.class.getName()));

		dataManager = new AppDataManager(context);
		//* Check from were we were called 
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// Get Passed data 
			islemTip= extras.getString("IslemTip");
		}
		
		userId = AppSession.getUserId(context);
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when there is no active network; availability and
		// connection are both required.
		if ((cm.getActiveNetworkInfo() != null)
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {

			// The last argument makes the dialog indeterminate; it is shown before the thread
			// starts.
			progressDialog = ProgressDialog.show(IslemTurListele.this,
					getString(R.string.LutfenBekleyiniz),
					getString(R.string.BaglantiKuruldu), true);

			new ConnectionThread(this).start();
		} else {
			showNoInternetDialog();
		}

		// super.onCreate runs last, after the thread has been started or the dialog shown.
		super.onCreate(savedInstanceState);
	}

	/**************************************************************/

	final void hideProgress() {
		handler.post(new DismissProgressRunnable(this));
	}
	/**************************************************************/
	private void showNoInternetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.InternetBaglantisiBulunamadi));
		builder.setMessage(getString(R.string.InternetYokUyari));
		builder.setPositiveButton(getString(R.string.Tamam),new NoInternetOkListener(this));
		builder.show();
	}
	/**************************************************************/

	public void refreshList() {
		handler.post(new RefreshListRunnable(this));
	}
	/**************************************************************/

	public void showMessage(String message) {
		handler.post(new ShowMessageRunnable(this,message));
	}
}
