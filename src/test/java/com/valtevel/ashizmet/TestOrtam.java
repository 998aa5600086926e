package com.valtevel.ashizmet;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.global.glo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

// Setup shared by the tests (the area helpers extend it). Needs the server stand-in
// (bash stubs/server/start.sh) on 127.0.0.1:8089 or $ASHIZMET_PORT.
public class TestOrtam {

    public static final String ADRES = "127.0.0.1:" + System.getenv().getOrDefault("ASHIZMET_PORT", "8089");

    // The phone's ANDROID_ID, which AsHizmetMain takes as the device id.
    public static Application cihaz(String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return app;
    }

    // The registered device as AsHizmetMain sets it up: server address, ANDROID_ID as device id.
    public static Application cihaz() {
        Application app = cihaz("robocihaz01");
        glo.setServerUrl(ADRES, app);
        glo.setCihazID(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), app);
        return app;
    }

    // ... then its staff id and company from the server (PerID 11, schema demofirma).
    public static Application kayitliCihaz() throws Exception {
        Application app = cihaz();
        assertNull(new MySqlAl(app).CihazYetkileriAl());
        return app;
    }

    // ... and the staff permissions (BRKD_OKU 1, EMRPERDEG 1, KNM_YRC 0) from the server.
    public static Application hazirla() throws Exception {
        Application app = kayitliCihaz();
        new MySqlAl(app).PersonelYetkiAl();
        return app;
    }

    // EmirAyrinti with the order's box checked and "start" pressed (camera allowed, as the start may
    // need a barcode scan).
    public static ActivityController<EmirAyrinti> emirBaslat(Application app, int tesisID, int kutu) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        glo.setTesisID(tesisID, app);
        ActivityController<EmirAyrinti> emir = Robolectric.buildActivity(EmirAyrinti.class).setup();
        emir.get().<CheckBox>findViewById(kutu).setChecked(true);
        emir.get().<Button>findViewById(R.id.btnislemebasla_emirayrinti).performClick();
        return emir;
    }

    // Rows as the sync writes them into the local database.
    public static void yerel(Application app, String... sqller) {
        SQLiteDatabase db = new SqlTablolar(app).getWritableDatabase();
        for (String sql : sqller) db.execSQL(sql);
        db.close();
    }

    // The first value a local query answers, null without a row.
    public static String yerelDeger(Application app, String sql, Object... args) {
        SQLiteDatabase db = new SqlTablolar(app).getReadableDatabase();
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
        Cursor c = db.rawQuery(sql, s);
        String deger = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return deger;
    }

    // One statement through the stand-in's exec-SQL endpoint (a SELECT answers "ok=<first value>", a CALL JSON rows).
    public static String sunucu(String sql) throws Exception {
        HttpURLConnection baglanti = (HttpURLConnection) new URL("http://" + ADRES + "/ashizmet/execsql/").openConnection();
        baglanti.setDoOutput(true);
        baglanti.getOutputStream().write(("sonuc=2&SQL=" + URLEncoder.encode(sql, "UTF-8")).getBytes("UTF-8"));
        return new String(baglanti.getInputStream().readAllBytes(), "UTF-8");
    }

    // Runs the main looper until the condition holds (at most 20 s).
    public static void bekle(String ne, BooleanSupplier kosul) throws InterruptedException {
        long son = System.currentTimeMillis() + 20000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) fail("timed out: " + ne + " (last dialog: " + dialogMetni() + ")");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void bekle(BooleanSupplier kosul) throws InterruptedException {
        bekle("condition", kosul);
    }

    // The latest dialog still showing, progress dialogs left out.
    public static Dialog acikDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    public static String dialogMetni() {
        Dialog d = acikDialog();
        TextView mesaj = d == null ? null : d.findViewById(android.R.id.message);
        return mesaj == null ? null : mesaj.getText().toString();
    }

    // The message text of a shown dialog (without one: of the latest).
    public static String mesaj(Dialog dlg) {
        return ((TextView) dlg.findViewById(android.R.id.message)).getText().toString();
    }

    public static String mesaj() {
        return mesaj(ShadowDialog.getLatestDialog());
    }

    // Presses the positive button of the dialog showing.
    public static void onayla() {
        Dialog d = acikDialog();
        if (d == null) fail("no dialog showing");
        (d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
