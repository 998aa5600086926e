package com.valtevel.ashizmet.tesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.AdresBilgisi;
import com.valtevel.ashizmet.activity.TesisKoordinatAl;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TesisKoordinatAlTest {

    // Main screen menu -> TesisKoordinatAl: a site without coordinates picked, its project code
    // chosen, twelve GPS fixes taken; the most accurate one is queued under the project code.
    @Test
    public void projeKoduylaEnIyiKonumKuyrugaGirer() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        ShadowLocationManager gps = gpsAcik(app);

        TesisKoordinatAl koordinat = Robolectric.buildActivity(TesisKoordinatAl.class).setup().get();
        Button gonder = koordinat.findViewById(R.id.gonder_btn_koordinat_al);
        assertFalse(gonder.isEnabled());
        koordinat.<ImageButton>findViewById(R.id.ibtntesisara_koordinat_al).performClick();
        TesisOrtam.listedenSec(koordinat, "Gül Apartmanı B", "Gül Apartmanı B Blok");
        assertEquals("Gül Apartmanı B Blok", koordinat.<TextView>findViewById(R.id.tesisad_tv_koordinat_al).getText().toString());
        // the site's project code (seed PRJ-0202) offers the Yes/No choice
        assertEquals(View.VISIBLE, koordinat.findViewById(R.id.ly_projeKod_koordinat_al).getVisibility());
        koordinat.<Spinner>findViewById(R.id.sp_projekod_onay_koordinat_al).setSelection(1);

        gonder.performClick();
        assertFalse(gonder.isEnabled());
        float[] dogruluk = {30, 22, 18, 4, 9, 12, 15, 7, 25, 11, 6, 40};
        for (int i = 0; i < dogruluk.length; i++) konum(gps, 40.98 + i * 0.001, 29.03 + i * 0.001, dogruluk[i]);

        assertTrue(koordinat.isFinishing());
        assertEquals(app.getString(R.string.EnUygunKonumGonderildi), ShadowToast.getTextOfLatestToast());
        assertEquals("CALL demofirma.mbl713_gonder_tesiskoordinat('713','robocihaz01','0','PRJ-0202','29.033','40.983','4.0')\n",
                TesisOrtam.kuyruk(app, "mbl713_gonder_tesiskoordinat"));
    }

    // AdresBilgisi -> TesisKoordinatAl (site passed in, project code not chosen): without a usable
    // fix nothing is queued and sending can be tried again; then the site's own id is queued.
    @Test
    public void konumAlinamazsaTekrarDenenirSonraTesisIdGider() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        ShadowLocationManager gps = gpsAcik(app);
        new MySqlAl(app).TesisVeriAl_v64("202");
        glo.setTesisID(202, app);
        glo.setTesisAdi("Gül Apartmanı B Blok", app);

        AdresBilgisi adres = Robolectric.buildActivity(AdresBilgisi.class, new Intent().putExtra("Tip", "tesis")).setup().get();
        adres.<Button>findViewById(R.id.koordinatgonder_btn_adresbilgisi).performClick();
        Intent acilan = shadowOf(adres).getNextStartedActivity();
        assertEquals(202, acilan.getIntExtra("ID", 0));
        TesisKoordinatAl koordinat = Robolectric.buildActivity(TesisKoordinatAl.class, acilan).setup().get();
        Button gonder = koordinat.findViewById(R.id.gonder_btn_koordinat_al);

        gonder.performClick();
        for (int i = 0; i < 12; i++) konum(gps, 0, 0, 5);
        assertEquals(app.getString(R.string.KonumAlinamadi), ShadowToast.getTextOfLatestToast());
        assertFalse(koordinat.isFinishing());
        assertTrue(gonder.isEnabled());
        assertEquals("", TesisOrtam.kuyruk(app, "mbl713_gonder_tesiskoordinat"));

        gonder.performClick();
        for (int i = 0; i < 12; i++) konum(gps, 40.9911, 29.0302, 8);
        assertTrue(koordinat.isFinishing());
        assertEquals("CALL demofirma.mbl713_gonder_tesiskoordinat('713','robocihaz01','202','0','29.0302','40.9911','8.0')\n",
                TesisOrtam.kuyruk(app, "mbl713_gonder_tesiskoordinat"));
    }

    private static ShadowLocationManager gpsAcik(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    private static void konum(ShadowLocationManager gps, double enlem, double boylam, float dogruluk) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(enlem);
        l.setLongitude(boylam);
        l.setAccuracy(dogruluk);
        l.setTime(System.currentTimeMillis());
        gps.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
