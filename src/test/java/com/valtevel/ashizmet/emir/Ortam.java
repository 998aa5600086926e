package com.valtevel.ashizmet.emir;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.global.glo;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// Setup shared by the work-order tests; needs the server stand-in (bash stubs/server/start.sh).
class Ortam {

    static final String ADRES = "127.0.0.1:" + System.getenv().getOrDefault("ASHIZMET_PORT", "8089");

    // The registered device as AsHizmetMain sets it up: server address, ANDROID_ID as device id,
    // then staff id/company and the staff permissions (BRKD_OKU 1, EMRPERDEG 1, KNM_YRC 0) from the server.
    static Application hazirla() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robocihaz01");
        glo.setServerUrl(ADRES, app);
        glo.setCihazID(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), app);
        assertNull(new MySqlAl(app).CihazYetkileriAl());
        new MySqlAl(app).PersonelYetkiAl();
        return app;
    }

    // Rows as the sync writes them into the local database.
    static void yerel(Application app, String... sqller) {
        SQLiteDatabase db = new SqlTablolar(app).getWritableDatabase();
        for (String sql : sqller) db.execSQL(sql);
        db.close();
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
}
