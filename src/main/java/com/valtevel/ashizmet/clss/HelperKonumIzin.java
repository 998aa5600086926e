/*
 * Checks and requests location permission, including background location on Android 10 and later,
 * and shows blocking dialogs when the user refuses it. izinlerVerildiMi reports whether location
 * access is usable, and izinleriIste asks only for what is still missing. izinReddiBilgilendir
 * offers the app's settings page or, on refusal, a second dialog whose only button closes the
 * app's activities. Request results arrive in the activity's onRequestPermissionsResult under
 * REQUEST_CODE_KONUM.
 */
package com.valtevel.ashizmet.clss;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HelperKonumIzin {
    public static final int REQUEST_CODE_KONUM = 2001;

    /**
     * Fine or coarse access is enough below Android 10. From Android 10 on, the answer is true
     * only when background location is also granted, so foreground-only access returns false.
     */
    public static boolean izinlerVerildiMi(Context context) {
        boolean kesin = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean kaba = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (kesin || kaba) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean arkaplan = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                return arkaplan;
            } else {
                return true;
            }
        }
        return false;
    }

    public static void izinleriIste(Activity activity) {
        List<String> izinler = new ArrayList<>();
        // Only fine location is requested here; coarse access is not asked for, even though
        // izinlerVerildiMi accepts it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            izinler.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Background location joins the request on Android 10 itself, or on 11 and later only once
        // fine location is already held, because from Android 11 it has to be asked for
        // separately. For example, on Android 12 with nothing granted, the first call requests
        // only fine location and a later call requests background location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || izinler.isEmpty()) &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            izinler.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        // When nothing is missing no request is made, so no result callback follows.
        if (!izinler.isEmpty()) {
            ActivityCompat.requestPermissions(activity, izinler.toArray(new String[0]), REQUEST_CODE_KONUM);
        }
    }

    public static void izinReddiBilgilendir(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Konum İzni Gerekli")
                .setMessage("Bu uygulama arka planda konum bilgisi toplamaktadır NEDENİ: \n" +
                        "\n 1- Navigasyon ile adrese yönlendirme için " +
                        "\n\n2- Arızalanan Asansöre en yakın yetkili personeli belirlemek için " +
                        "\n\n3- Asansörlerin konumlarını belirleyerek merkez büronuza göndermek için \n" +
                        "\n'Her zaman konuma izin ver' seçeneğini gerektirir." +
                        "\n\nLütfen Ayarları Aç yardımı ile izni veriniz.")
                .setCancelable(false)
                .setPositiveButton("Ayarları Aç", (d, w) -> {
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(i);
                })
                .setNegativeButton("Vazgeç",
                        (dialog, which) -> {
                            izinRedMesaji(activity);
                            dialog.dismiss();

                        })
                .show();
    }

    /**
     * Its only button calls finishAffinity, which closes this activity and those below it in the
     * same task that share its affinity.
     */
    static void izinRedMesaji(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Gerekli Konum İzni Verilmedi")
                .setMessage("Gerekli Konum İzini Verilmediği İçin Uygulama Kapatılıyor.")
                .setCancelable(false)
                .setPositiveButton("Tamam", (d, w) -> {
                    activity.finishAffinity();
                })
                .show();
    }
}
