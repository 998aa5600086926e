package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.IslemTurListele;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.activity.TesisRaporlari;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GecmisTest {

    // The site's history from the stand-in: parts fitted from Operasyon's menu, interventions from
    // TesisRaporlari after choosing the site (seed slips 9001/9002 of site 201).
    @Test
    public void takilanMalzemeVeYapilanMudahaleListelenir() throws Exception {
        Application app = Ziyaret.cihaz(201);
        Operasyon operasyon = Ziyaret.operasyon(app, "A", 3, 201);
        shadowOf(operasyon).clickMenuItem(R.id.menu_operasyon_takilanmalzeme);
        String malzemeler = liste(shadowOf(operasyon).getNextStartedActivity());
        assertTrue(malzemeler, malzemeler.contains("Kapı kontağı (2. kat) + [Wittur]"));

        TesisRaporlari raporlar = Robolectric.buildActivity(TesisRaporlari.class).setup().get();
        raporlar.findViewById(R.id.yapilanmudahale_btn_tesisrapormenu).performClick();
        ShadowActivity.IntentForResult secim = shadowOf(raporlar).getNextStartedActivityForResult();
        shadowOf(raporlar).receiveResult(secim.intent, Activity.RESULT_OK,
                new Intent().putExtra("TesisID", "201").putExtra("TesisAdi", "Gül Apartmanı A Blok"));
        Intent acilan = shadowOf(raporlar).getNextStartedActivity();
        assertEquals("yapilanmudahale", acilan.getStringExtra("IslemTip"));
        String mudahaleler = liste(acilan);
        assertTrue(mudahaleler, mudahaleler.contains("(Ariza) ") && mudahaleler.contains(" - Fiş No: 1002"));
        assertTrue(mudahaleler, mudahaleler.contains("(Bakim) ") && mudahaleler.contains(" - Fiş No: 1001"));
    }

    // A site without slips: IslemTurListele says so and closes.
    @Test
    public void kaydiOlmayanTesisteUyariVerilir() throws Exception {
        Application app = Ziyaret.cihaz(281);
        glo.setTesisID(281, app);
        IslemTurListele liste = Robolectric.buildActivity(IslemTurListele.class,
                new Intent(app, IslemTurListele.class).putExtra("IslemTip", "takilanmalzeme")).setup().get();
        Ziyaret.bekle("no dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog uyari = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("İstenilen kayıt bulunamadı.", Ziyaret.mesaj(uyari));
        uyari.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(liste.isFinishing());
    }

    // Opens IslemTurListele with the intent and returns its rows once the background load has filled them.
    static String liste(Intent istek) throws Exception {
        assertEquals(IslemTurListele.class.getName(), istek.getComponent().getClassName());
        IslemTurListele liste = Robolectric.buildActivity(IslemTurListele.class, istek).setup().get();
        Ziyaret.bekle("history not listed", () -> liste.getListAdapter() != null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < liste.getListAdapter().getCount(); i++) sb.append(liste.getListAdapter().getItem(i)).append('\n');
        return sb.toString();
    }
}
