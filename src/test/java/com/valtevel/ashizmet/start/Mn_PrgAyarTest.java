package com.valtevel.ashizmet.start;

import static com.valtevel.ashizmet.start.Baslangic.ADRES;
import static com.valtevel.ashizmet.start.Baslangic.dialogMetni;
import static com.valtevel.ashizmet.start.Baslangic.yerelDeger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.AsHizmetMain;
import com.valtevel.ashizmet.activity.Mn_PrgAyar;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// A new user enters the server address in the settings opened from the start screen.
@RunWith(RobolectricTestRunner.class)
public class Mn_PrgAyarTest {

    // Start screen without an address -> its settings button -> address and printer name -> Kaydet.
    static Mn_PrgAyar kaydet(ActivityController<AsHizmetMain> ana) {
        ana.get().findViewById(R.id.main_prgayar).performClick();
        Intent acilan = shadowOf(ana.get()).getNextStartedActivity();
        assertEquals(Mn_PrgAyar.class.getName(), acilan.getComponent().getClassName());
        ana.pause().stop();
        Mn_PrgAyar ayar = Robolectric.buildActivity(Mn_PrgAyar.class, acilan).setup().get();
        ayar.<EditText>findViewById(R.id.prgayar_etserverurl).setText(ADRES);
        ayar.<EditText>findViewById(R.id.prgayar_etyzcadi).setText("PT-210");
        ayar.<EditText>findViewById(R.id.prgayar_etyzcip).setText("00:11:22:33:44:55");
        ayar.findViewById(R.id.prgayar_btn_kaydet).performClick();
        return ayar;
    }

    @Test
    public void kayitliCihazAdresiKaydederSurumVeKonumGonderilir() throws Exception {
        Application app = Baslangic.cihaz("robocihaz01");
        ActivityController<AsHizmetMain> ana = Baslangic.anaEkran(app);
        Mn_PrgAyar ayar = kaydet(ana);

        Baslangic.bekle("saved", ayar::isFinishing);
        assertEquals(app.getString(R.string.BilgilerKaydedildi), ShadowToast.getTextOfLatestToast());
        assertEquals(ADRES, glo.getServerUrl(app));
        assertEquals(11, glo.getPerID(app));
        assertEquals("demofirma", glo.getSirket(app));
        assertEquals("PT-210", new GloPreferences(app).GetString("YaziciBtAd", ""));
        assertEquals("00:11:22:33:44:55", new GloPreferences(app).GetString("YaziciBtAdres", ""));
        assertEquals(0, new GloPreferences(app).GetInt("ServerTip", -1));  // central modem, host:port
        // app version and location state queued for the server
        String surum = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        String kuyruk = yerelDeger(app, "SELECT GROUP_CONCAT(SPText, '|') FROM JsonGonderilecek WHERE GidenJSON_ID = -1");
        assertNotNull(surum);
        assertTrue(kuyruk, kuyruk.contains("CALL ashizmet.mbl7020_gonder_mobil_versiyon('7020', 'robocihaz01', '" + surum + "', "));
        assertTrue(kuyruk, kuyruk.contains("CALL ashizmet.mbl64_gonder_mobil_gpshizmet('64', 'robocihaz01', '"
                + new GloPreferences(app).GetString("KonumIzin", "-") + "')"));

        // back on the start screen the main buttons show
        ana.restart().resume();
        assertEquals(View.GONE, ana.get().findViewById(R.id.main_tvuyari).getVisibility());
        assertEquals(View.VISIBLE, ana.get().findViewById(R.id.main_btnIsEmirleri).getVisibility());
    }

    @Test
    public void bilinmeyenCihazReddedilirEkranAcikKalir() throws Exception {
        Application app = Baslangic.cihaz("taninmayancihaz");
        ActivityController<AsHizmetMain> ana = Baslangic.anaEkran(app);
        Mn_PrgAyar ayar = kaydet(ana);

        Baslangic.bekle("refused", () -> "Yetki Ayarlarını Yapınız...".equals(dialogMetni()));
        assertFalse(ayar.isFinishing());
        // the id to register shows on the screen
        assertTrue(ayar.<TextView>findViewById(R.id.cihazid).getText().toString().contains("taninmayancihaz"));
        // the entered address stays saved, as the first commit keeps it
        assertEquals(ADRES, glo.getServerUrl(app));
        assertEquals(-1, glo.getPerID(app));
        assertEquals("", glo.getSirket(app));
        assertEquals("", new GloPreferences(app).GetString("YaziciBtAd", ""));
    }
}
