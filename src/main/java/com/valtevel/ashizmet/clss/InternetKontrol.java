/*
 * Checks whether the device has an active network that is both available and connected, and can
 * show an error dialog when it does not. InternetVarmi reads the active network info and, when
 * asked, calls the static InternetYok, which shows a dialog whose single button only closes it.
 */
package com.valtevel.ashizmet.clss;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.valtevel.ashizmet.R;

public class InternetKontrol {
    private String serverURL ="";
    private String wifiIP ="";
    /**
     * Context used by this instance.
     */
    private Context context;

    public InternetKontrol(Context con) {
        context = con;
    }

    /**
     * Passing true for Goster shows the dialog on failure, so in that case it must be called where
     * the given context can display a dialog.
     */
    public boolean InternetVarmi(boolean Goster){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            if (Goster) InternetYok(context.getString(R.string.InternetYokUyari), context);
            return false;
        }
    }

    public static  void InternetYok(String msg , Context context){
        AlertDialog.Builder a_builder = new AlertDialog.Builder(context);
        a_builder.setTitle(context.getString(R.string.hata));
        a_builder.setIcon(android.R.drawable.ic_dialog_info);
        a_builder.setMessage(msg);
        a_builder.setPositiveButton(context.getString(R.string.Tamam), null);
        AlertDialog alert = a_builder.create();
        alert.show();

    }
}
