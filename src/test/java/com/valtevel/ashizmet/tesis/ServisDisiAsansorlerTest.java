package com.valtevel.ashizmet.tesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.ServisDisiAsansorler;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServisDisiAsansorlerTest {

    // Main screen menu -> out-of-service lifts (seed: site 203); a tap records the
    // back-in-service fault on the server for this device's technician.
    @Test
    public void dokunulanAsansoreDevreyeAlmaArizasiKaydedilir() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        String metin = app.getString(R.string.AsansoruDervreyeAl);
        int sonEmir = TesisOrtam.sonEmir();
        try {
            ListView lv = listele(app);
            lv.performItemClick(null, satir203(lv), 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String basari = app.getString(R.string.ArizaKaydiGonderildi);
            TesisOrtam.bekle("success toast", () -> basari.equals(ShadowToast.getTextOfLatestToast()));

            String kayit = TesisOrtam.sunucu("SELECT GROUP_CONCAT(CONCAT_WS('|', PerID, KayitAlan, PlanTarih) SEPARATOR ';') FROM demofirma.emir"
                    + " WHERE EmirID > " + sonEmir + " AND TesisID = 203 AND EmirTip = 'A' AND Durum = 0 AND EmirAciklama = '" + metin + "'");
            assertEquals("ok=11|11|" + TarihFormat.Now("yyyy-MM-dd"), kayit);
        } finally {
            TesisOrtam.emirleriSil(sonEmir, metin);
        }
    }

    // A server error is shown as such, and no "sent" message appears.
    @Test
    public void sunucuHatasindaGonderildiDenmez() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        ListView lv = listele(app);
        glo.setSirket("olmayanfirma", app);
        lv.performItemClick(null, satir203(lv), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TesisOrtam.bekle("error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && TesisOrtam.mesaj().contains("Hata"));
        assertNotEquals(app.getString(R.string.ArizaKaydiGonderildi), ShadowToast.getTextOfLatestToast());
    }

    // Offline, a search keeps the list shown, and a tap on one of its rows still asks to record it.
    @Test
    public void cevrimdisiAramadanSonraGosterilenSatirSecilir() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        ListView lv = listele(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((ServisDisiAsansorler) lv.getContext()).findViewById(R.id.ibtn_ara_servisdisiasansorler).performClick();
        lv.performItemClick(null, satir203(lv), 0);
        assertEquals(app.getString(R.string.ServisDisiAsansoreArizaKaydiOlusturulacak), TesisOrtam.mesaj());
    }

    private static ListView listele(Application app) throws InterruptedException {
        ServisDisiAsansorler ekran = Robolectric.buildActivity(ServisDisiAsansorler.class).setup().get();
        ListView lv = ekran.findViewById(R.id.lv_servisdisi);
        TesisOrtam.bekle("out-of-service list", () -> lv.getAdapter() != null && satir203(lv) >= 0);
        assertEquals("Deniz Plaza Yük Asansörü", ((Map<?, ?>) lv.getAdapter().getItem(satir203(lv))).get("Adi"));
        return lv;
    }

    private static int satir203(ListView lv) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if ("203".equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("TesisId"))) return i;
        return -1;
    }
}
