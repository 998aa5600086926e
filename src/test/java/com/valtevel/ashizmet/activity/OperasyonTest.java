package com.valtevel.ashizmet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OperasyonTest {

    // EmirAyrinti's start step opens Operasyon; its Save writes GidenSonuc, which the finish step
    // then packs into the queued result (GidenJSON). Reopened, the visit shows the saved result, whose
    // id (811) is not its list position (1).
    @Test
    public void kaydedilenSonucBitistekiGonderimeGirer() {
        Application app = RuntimeEnvironment.getApplication();
        new GloPreferences(app).SetString("FISNO", "Mobil Cihaz");
        glo.setSirket("demofirma", app);
        TestOrtam.yerel(app, "INSERT INTO Tesis (TesisID, TesisAdi) VALUES (5, 'Deneme Apt.')",
                "INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID, EmirAciklama) VALUES ('A', 11, 5, 'Kapı açılmıyor')",
                "INSERT INTO Sonuc (SonucID, Tipi, Sonuc) VALUES (811, 0, 'Arıza giderildi')");

        ActivityController<EmirAyrinti> emir = TestOrtam.emirBaslat(app, 5, R.id.chkAriza_emirayrinti);
        ShadowActivity emirShadow = shadowOf(emir.get());
        Intent acilan = emirShadow.getNextStartedActivityForResult().intent;
        assertEquals(Operasyon.class.getName(), acilan.getComponent().getClassName());

        Operasyon operasyon = Robolectric.buildActivity(Operasyon.class, acilan).setup().get();
        operasyon.<Spinner>findViewById(R.id.spsonuc_operasyon).setSelection(1);
        operasyon.<EditText>findViewById(R.id.etpersonelgorus_operasyon).setText("Kapı kilidi değişti");
        operasyon.<EditText>findViewById(R.id.etteslimalan_operasyon).setText("Ali Veli");
        operasyon.<EditText>findViewById(R.id.etfisNo_operasyon).setText("F-77");
        operasyon.<Button>findViewById(R.id.btnkaydet_operasyon).performClick();
        assertTrue(operasyon.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(operasyon).getResultCode());
        Operasyon yeniden = Robolectric.buildActivity(Operasyon.class, acilan).setup().get();
        assertEquals(1, yeniden.<Spinner>findViewById(R.id.spsonuc_operasyon).getSelectedItemPosition());

        emirShadow.receiveResult(acilan, Activity.RESULT_OK, shadowOf(operasyon).getResultIntent());
        emir.pause().stop().restart().resume();
        emir.get().<Button>findViewById(R.id.btnislemisonlandir_emirayrinti).performClick();
        TestOrtam.onayla();

        String json = TestOrtam.yerelDeger(app, "SELECT JsonText FROM GidenJSON");
        assertNotNull(json);
        assertTrue(json, json.contains("mbl716_gonder_arzbkm('64','11','F-77',"));
        assertTrue(json, json.contains("','811','") && json.contains("Kapı kilidi değişti','Ali Veli','0')"));
    }
}
