package com.valtevel.ashizmet.emir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.zxing.client.android.Intents;
import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.activity.BakimlarList;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.EmirlerList;
import com.valtevel.ashizmet.global.GloPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmirlerListTest {

    // Open orders of the technician as the sync stores them: 201 has a fault and two maintenance
    // orders (this month's and a late one), 202 one maintenance, 203 a work order.
    static void emirleriYukle(Application app) {
        TestOrtam.yerel(app,
                "INSERT INTO Tesis (TesisID, CariID, TesisAdi, Bolge, DurumServisDisi) VALUES (201, 101, 'Gül Apartmanı A Blok', 'Kadıköy', 0), "
                        + "(202, 101, 'Gül Apartmanı B Blok', 'Kadıköy', 0), (203, 102, 'Deniz Plaza Yük Asansörü', 'Ataşehir', 3)",
                "INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID, PlanTarih, EmirAciklama, BakimAyi, BakimYili) VALUES "
                        + "('A', 7001, 201, '2025-12-01', 'Asansör 3. katta durdu', 12, 2025), "
                        + "('B', 7003, 201, '2025-12-01', 'Aylık periyodik bakım', 12, 2025), "
                        + "('B', 7013, 201, '2025-11-01', 'Gecikmiş bakım', 11, 2025), "
                        + "('B', 7004, 202, '2025-12-01', 'Aylık periyodik bakım', 12, 2025), "
                        + "('I', 7005, 203, '2025-12-01', 'Kapı kontağı değişimi', 12, 2025)");
    }

    static String satirlar(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(lv.getAdapter().getItem(i)).append('\n');
        return sb.toString();
    }

    @Test
    public void emirlerTesisBasinaListelenirSuzulurGorulmeBirKezKuyruklanir() throws Exception {
        Application app = TestOrtam.hazirla();
        emirleriYukle(app);

        ActivityController<EmirlerList> kontrol = Robolectric.buildActivity(EmirlerList.class).setup();
        EmirlerList ekran = kontrol.get();
        ListView lv = ekran.findViewById(R.id.lv_emirlerlist);
        assertEquals(3, lv.getAdapter().getCount());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ekran.<EditText>findViewById(R.id.tesisara_et_emirlerlist).setText("deniz");
        ekran.findViewById(R.id.ibtn_ara_emirlerlist).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(satirlar(lv), satirlar(lv).contains("Deniz Plaza Yük Asansörü") && satirlar(lv).contains("SERVİS DIŞI"));

        ekran.findViewById(R.id.ibtn_temizle_emirlerlist).performClick();
        Button sorgula = ekran.findViewById(R.id.btnsorgula_emirlerlist);
        sorgula.performClick();
        ekran.<RadioGroup>findViewById(R.id.rdgemirtip_emirlerlist).check(R.id.rdbtnbakim_emirlerlist);
        sorgula.performClick();
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(satirlar(lv), satirlar(lv).contains("Gül Apartmanı A Blok") && satirlar(lv).contains("Gül Apartmanı B Blok"));

        sorgula.performClick();
        ekran.<RadioGroup>findViewById(R.id.rdgemirtip_emirlerlist).check(R.id.rdbtnHepsi_emirlerlist);
        Spinner bolge = ekran.findViewById(R.id.spbolge_emirlerlist);
        assertEquals(3, bolge.getAdapter().getCount());
        for (int i = 0; i < bolge.getAdapter().getCount(); i++)
            if (bolge.getAdapter().getItem(i).equals("Ataşehir")) bolge.setSelection(i);
        sorgula.performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(satirlar(lv).contains("Deniz Plaza"));

        // The "seen" event of each order is queued at the first sight only.
        kontrol.pause().stop().destroy();
        Robolectric.buildActivity(EmirlerList.class).setup();
        assertEquals("5", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM IslemSure WHERE IslemTip = 1"));
        assertEquals("10", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek"));
        assertEquals("1", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE SPText LIKE "
                + "'CALL `demofirma`.mbl64_gonder_arzbkm_islemsure_ekle(''64'',''0'',''robocihaz01'',''201'',''11'',''0'',%''1'',''A'',''7001'','''')'"));
        assertEquals("5", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE SPText LIKE "
                + "'CALL `demofirma`.mbl64_islemsure_setarzbkmid_kontrol(%'"));
    }

    @Test
    public void bosListedeUyariBirKezGorunur() throws Exception {
        TestOrtam.hazirla();
        Robolectric.buildActivity(EmirlerList.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog uyari = ShadowDialog.getLatestDialog();
        assertEquals("Yeni iş emri yok.", TestOrtam.mesaj(uyari));
    }

    @Test
    public void okutulanTesisBarkoduListeyiSuzer() throws Exception {
        Application app = TestOrtam.hazirla();
        new GloPreferences(app).SetInt("BarkodOkuyucuTip", 1);
        emirleriYukle(app);
        EmirlerList ekran = Robolectric.buildActivity(EmirlerList.class).setup().get();
        ListView lv = ekran.findViewById(R.id.lv_emirlerlist);
        ShadowActivity golge = shadowOf(ekran);

        ekran.findViewById(R.id.ibtn_barkodoku_emirlerlist).performClick();
        Intent tarayici = golge.getNextStartedActivityForResult().intent;
        golge.receiveResult(tarayici, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TSB-203"));
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(satirlar(lv).contains("Deniz Plaza Yük Asansörü"));

        ekran.findViewById(R.id.ibtn_barkodoku_emirlerlist).performClick();
        tarayici = golge.getNextStartedActivityForResult().intent;
        golge.receiveResult(tarayici, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TSB-999"));
        assertEquals("Okutulan Barkod(TSB-999) HİÇ BİR TESİSE AİT DEĞİL.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void tesisAcilincaBirdenFazlaBakimdaBakimlarListesiAcilir() throws Exception {
        Application app = TestOrtam.hazirla();
        emirleriYukle(app);
        EmirlerList ekran = Robolectric.buildActivity(EmirlerList.class).setup().get();
        ListView lv = ekran.findViewById(R.id.lv_emirlerlist);
        ShadowActivity golge = shadowOf(ekran);

        lv.performItemClick(null, 0, 0);
        Intent acilan = golge.getNextStartedActivity();
        assertEquals(BakimlarList.class.getName(), acilan.getComponent().getClassName());
        assertEquals("7003,7013", acilan.getStringExtra("EmirIDler"));
        assertNull(golge.getNextStartedActivity());

        BakimlarList bakimlar = Robolectric.buildActivity(BakimlarList.class, acilan).setup().get();
        ListView lvBakim = bakimlar.findViewById(R.id.lvbakimlarlist);
        assertEquals(2, lvBakim.getAdapter().getCount());
        lvBakim.performItemClick(null, 1, 1);
        Intent ayrinti = shadowOf(bakimlar).getNextStartedActivity();
        assertEquals(EmirAyrinti.class.getName(), ayrinti.getComponent().getClassName());
        assertEquals("7013", ayrinti.getStringExtra("EmirID"));
        assertEquals("11", ayrinti.getStringExtra("Ay"));
        assertEquals("Gecikmiş bakım", ayrinti.getStringExtra("EmirAciklama"));
        assertEquals("2025-11-01", ayrinti.getStringExtra("PlanTarih"));

        // 202 has a single maintenance order: the detail screen opens directly, without extras.
        lv.performItemClick(null, 1, 1);
        acilan = golge.getNextStartedActivity();
        assertEquals(EmirAyrinti.class.getName(), acilan.getComponent().getClassName());
        assertNull(acilan.getExtras());
    }
}
