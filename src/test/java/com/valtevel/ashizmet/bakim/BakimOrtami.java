package com.valtevel.ashizmet.bakim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.global.glo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// Shared steps of the checklist tests. Needs the server stand-in (bash stubs/server/start.sh) on
// 127.0.0.1:8089 or $ASHIZMET_PORT; uses the seed rows reserved for these tests (technician 14,
// sites 260/261, orders 7260-7262).
final class BakimOrtami {

    static final String ADRES = "127.0.0.1:" + System.getenv().getOrDefault("ASHIZMET_PORT", "8089");

    // The criteria tables (menu "Güncelle") and technician 14's orders with their sites, barcodes
    // and open findings (Mn_ServisAl), downloaded the way the app does it.
    static Application hazirla() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        glo.setServerUrl(ADRES, app);
        glo.setCihazID("robocihaz01", app);
        glo.setSirket("demofirma", app);
        glo.setPerID(14, app);
        MySqlAl al = new MySqlAl(app);
        assertNull(al.SonucGuncelle_v64("-1"));
        assertNull(al.BakimKriterGrup("-1"));
        assertNull(al.BakimKriter("-1"));
        assertNull(al.BakimKriterSebep("-1"));
        assertNull(al.BakimKriterAsansorTip_v64("-1"));
        assertNull(al.BakimAl(""));
        assertNull(al.ArizaAl(""));
        return app;
    }

    // EmirlerList's tap on the site, then EmirAyrinti with the order's box checked and "start" pressed
    // (camera allowed, as the start may need a barcode scan).
    static ActivityController<EmirAyrinti> emirBaslat(Application app, int tesisID, String tesisAdi, int kutu) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        glo.setTesisID(tesisID, app);
        glo.setTesisAdi(tesisAdi, app);
        ActivityController<EmirAyrinti> emir = Robolectric.buildActivity(EmirAyrinti.class).setup();
        emir.get().<CheckBox>findViewById(kutu).setChecked(true);
        emir.get().<Button>findViewById(R.id.btnislemebasla_emirayrinti).performClick();
        return emir;
    }

    // The Operasyon screen EmirAyrinti started (for a result).
    static Intent operasyon(Activity emir) throws InterruptedException {
        Intent intent = acilan(emir);
        assertEquals(Operasyon.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // The next screen the activity opened (also from a worker thread), waiting at most 20 s.
    static Intent acilan(Activity activity) throws InterruptedException {
        long son = System.currentTimeMillis() + 20000;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < son) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no screen opened", intent);
        return intent;
    }

    static void bekle(java.util.function.BooleanSupplier kosul) throws InterruptedException {
        long son = System.currentTimeMillis() + 20000;
        while (!kosul.getAsBoolean() && System.currentTimeMillis() < son) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    // A SELECT on the stand-in through its exec-SQL endpoint; the reply is "ok=<first value>".
    static String sunucu(String sql) throws Exception {
        HttpURLConnection baglanti = (HttpURLConnection) new URL("http://" + ADRES + "/ashizmet/execsql/").openConnection();
        baglanti.setDoOutput(true);
        baglanti.getOutputStream().write(("sonuc=1&SQL=" + URLEncoder.encode(sql, "UTF-8")).getBytes("UTF-8"));
        return new String(baglanti.getInputStream().readAllBytes(), "UTF-8");
    }

    private BakimOrtami() {
    }
}
