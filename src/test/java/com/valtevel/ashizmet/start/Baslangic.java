package com.valtevel.ashizmet.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import com.valtevel.ashizmet.activity.AsHizmetMain;
import com.valtevel.ashizmet.clss.SqlTablolar;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

// Setup shared by the start-screen tests; needs the server stand-in (bash stubs/server/start.sh).
class Baslangic {

    static final String ADRES = "127.0.0.1:" + System.getenv().getOrDefault("ASHIZMET_PORT", "8089");

    // The phone's ANDROID_ID, which AsHizmetMain takes as the device id.
    static Application cihaz(String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return app;
    }

    // A phone on which the user has granted everything the start screen asks for.
    static void izinlerVerildi(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    // AsHizmetMain started with the intent the launcher uses.
    static ActivityController<AsHizmetMain> anaEkran(Application app) {
        Intent giris = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AsHizmetMain.class.getName(), giris.getComponent().getClassName());
        return Robolectric.buildActivity(AsHizmetMain.class, giris).setup();
    }

    // The screen the activity started last (activities only), null if none.
    static String acilan(android.app.Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    // Runs the main looper until the condition holds (at most 20 s).
    static void bekle(String ne, BooleanSupplier kosul) throws InterruptedException {
        long son = System.currentTimeMillis() + 20000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) fail("timed out: " + ne + " (last dialog: " + dialogMetni() + ")");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The latest dialog still showing, progress dialogs left out.
    static Dialog acikDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    static String dialogMetni() {
        Dialog d = acikDialog();
        TextView mesaj = d == null ? null : d.findViewById(android.R.id.message);
        return mesaj == null ? null : mesaj.getText().toString();
    }

    // Presses the positive button of the dialog showing.
    static void onayla() {
        Dialog d = acikDialog();
        if (d == null) fail("no dialog showing");
        (d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String yerelDeger(Application app, String sql) {
        SQLiteDatabase db = new SqlTablolar(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        String deger = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return deger;
    }

    // One statement through the stand-in's exec-SQL endpoint (a SELECT answers "ok=<first value>").
    static String sunucu(String sql) throws Exception {
        HttpURLConnection baglanti = (HttpURLConnection) new URL("http://" + ADRES + "/ashizmet/execsql/").openConnection();
        baglanti.setDoOutput(true);
        baglanti.getOutputStream().write(("sonuc=2&SQL=" + URLEncoder.encode(sql, "UTF-8")).getBytes("UTF-8"));
        return new String(baglanti.getInputStream().readAllBytes(), "UTF-8");
    }

    static JSONArray sunucuSatirlar(String sql) throws Exception {
        return new JSONArray(sunucu(sql));
    }
}
