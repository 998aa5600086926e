package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.global.glo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

// Setup shared by the visit tests (needs the server stand-in, bash stubs/server/start.sh).
final class Ziyaret {

    static final String ADRES = "127.0.0.1:" + System.getenv().getOrDefault("ASHIZMET_PORT", "8089");

    static ActivityController<EmirAyrinti> emirAyrinti;

    // The registered device as the app sets it up: authorisation (PerID 11, schema demofirma), then stock,
    // results and the site downloaded from the stand-in.
    static Application cihaz(int tesisID) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it resolved in a static cache; each test has new app folders.
        Field kok = FileProvider.class.getDeclaredField("sCache");
        kok.setAccessible(true);
        ((Map<?, ?>) kok.get(null)).clear();
        glo.setServerUrl(ADRES, app);
        glo.setCihazID("robocihaz01", app);
        new MySqlAl(app).CihazYetkileriAl();
        MySqlAl al = new MySqlAl(app);
        al.StokGuncelle_v64("-1");
        al.SonucGuncelle_v64("-1");
        al.TesisVeriAl_v64(String.valueOf(tesisID));
        return app;
    }

    // A visit started as EmirAyrinti starts it (no barcode rule): the local order row, its tick box and
    // "start"; returns the Operasyon screen EmirAyrinti opens.
    static Operasyon operasyon(Application app, String emirTip, int emirID, int tesisID) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        glo.setTesisID(tesisID, app);
        SQLiteDatabase db = new SqlTablolar(app).getWritableDatabase();
        db.execSQL("INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID, EmirAciklama, BakimAyi, BakimYili) VALUES (?, ?, ?, 'Ziyaret', "
                + "CAST(strftime('%m', 'now') AS INTEGER), CAST(strftime('%Y', 'now') AS INTEGER))", new Object[] {emirTip, emirID, tesisID});
        db.close();
        emirAyrinti = Robolectric.buildActivity(EmirAyrinti.class).setup();
        int kutu = emirTip.equals("A") ? R.id.chkAriza_emirayrinti : emirTip.equals("B") ? R.id.chkbakim_emirayrinti : R.id.chkisemir_emirayrinti;
        emirAyrinti.get().<CheckBox>findViewById(kutu).setChecked(true);
        emirAyrinti.get().<Button>findViewById(R.id.btnislemebasla_emirayrinti).performClick();
        Intent acilan = shadowOf(emirAyrinti.get()).getNextStartedActivityForResult().intent;
        assertEquals(Operasyon.class.getName(), acilan.getComponent().getClassName());
        return Robolectric.buildActivity(Operasyon.class, acilan).setup().get();
    }

    static String tekDeger(Application app, String sql, Object... args) {
        SQLiteDatabase db = new SqlTablolar(app).getReadableDatabase();
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
        Cursor c = db.rawQuery(sql, s);
        String deger = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return deger;
    }

    // Waits up to 20 s, running the main looper, until the condition holds.
    static void bekle(String ne, Callable<Boolean> kosul) throws Exception {
        long son = System.currentTimeMillis() + 20000;
        while (!kosul.call() && System.currentTimeMillis() < son) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(ne, kosul.call());
    }

    // One statement on the stand-in through its exec-SQL endpoint (CALL -> JSON rows, SELECT -> "ok=<value>").
    static String sunucu(String sql) throws Exception {
        HttpURLConnection baglanti = (HttpURLConnection) new URL("http://" + ADRES + "/ashizmet/execsql/").openConnection();
        baglanti.setDoOutput(true);
        baglanti.getOutputStream().write(("sonuc=2&SQL=" + URLEncoder.encode(sql, "UTF-8")).getBytes("UTF-8"));
        return new String(baglanti.getInputStream().readAllBytes(), "UTF-8");
    }
}
