package com.valtevel.ashizmet.cari;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.CariEkstre;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.global.glo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared setup of the customer tests: the device and permissions as the app gets them from the stand-in server. */
class CariOrtam {

    static final String ADRES = "127.0.0.1:" + System.getenv().getOrDefault("ASHIZMET_PORT", "8089");

    /** Server address, the registered device's id, then staff/company and permission prefs from the server. */
    static Application hazirla() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        glo.setServerUrl(ADRES, app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robocihaz01");
        glo.setCihazID(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), app);
        MySqlAl al = new MySqlAl(app);
        assertTrue(al.CihazYetkileriAl() == null);
        al.PersonelYetkiAl();
        return app;
    }

    /** CariEkstre as CariIslemler opens it after a pick, with its list loaded. */
    static CariEkstre ekstreAc(Application app, int cariID, String unvan) throws Exception {
        glo.setCariID(cariID, app);
        glo.setCariUnvan(unvan);
        CariEkstre ekstre = Robolectric.buildActivity(CariEkstre.class, new Intent(app, CariEkstre.class)).setup().get();
        ListView lv = ekstre.findViewById(R.id.lv_cariekstre);
        bekle(() -> lv.getAdapter() != null);
        return ekstre;
    }

    /** Position of the first list row whose key has the value. */
    @SuppressWarnings("unchecked")
    static int satir(ListView lv, String anahtar, String deger) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (deger.equals(((Map<String, String>) lv.getAdapter().getItem(i)).get(anahtar))) return i;
        throw new AssertionError(anahtar + "=" + deger + " yok");
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void bekle(BooleanSupplier kosul) throws InterruptedException {
        long son = System.currentTimeMillis() + 20000;
        while (!kosul.getAsBoolean() && System.currentTimeMillis() < son) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("zaman aşımı", kosul.getAsBoolean());
    }

    /** The message text of a shown dialog. */
    static String mesaj(Dialog dlg) {
        return ((TextView) dlg.findViewById(android.R.id.message)).getText().toString();
    }

    /** The stand-in's answer to a statement, through its execsql endpoint. */
    static String sunucu(String sql) throws Exception {
        HttpURLConnection baglanti = (HttpURLConnection) new URL("http://" + ADRES + "/ashizmet/execsql/").openConnection();
        baglanti.setDoOutput(true);
        try (OutputStream os = baglanti.getOutputStream()) {
            os.write(("SQL=" + URLEncoder.encode(sql, "UTF-8")).getBytes("UTF-8"));
        }
        ByteArrayOutputStream cevap = new ByteArrayOutputStream();
        try (InputStream is = baglanti.getInputStream()) {
            for (int b; (b = is.read()) != -1; ) cevap.write(b);
        }
        return cevap.toString("UTF-8");
    }
}
