package com.valtevel.ashizmet.bakim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.BkmKrtGrup;
import com.valtevel.ashizmet.activity.BkmKrtGrupKriter;
import com.valtevel.ashizmet.activity.BkmKrtKntSonuc;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.clss.MySqlGonder_v64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BakimKriterGonderimTest {

    // Maintenance 7260 (site 260, reserved: the test closes it): a failed criterion with a reason and
    // an "other" text goes into the finish batch, and the stand-in stores it under the new slip.
    @Test
    public void uygunOlmayanKriterBitisleSunucuyaGider() throws Exception {
        Application app = BakimOrtami.hazirla();
        ActivityController<EmirAyrinti> emir = BakimOrtami.emirBaslat(app, 260, "Lale Sitesi A Blok", R.id.chkbakim_emirayrinti);
        Intent operasyonIntent = BakimOrtami.operasyon(emir.get());
        ActivityController<Operasyon> operasyonCtrl = Robolectric.buildActivity(Operasyon.class, operasyonIntent).setup();
        Operasyon operasyon = operasyonCtrl.get();
        operasyon.<Button>findViewById(R.id.btnbakimkriter_operasyon).performClick();
        ActivityController<BkmKrtGrup> grupCtrl = Robolectric.buildActivity(BkmKrtGrup.class, BakimOrtami.acilan(operasyon)).setup();
        ViewGroup liste = (ViewGroup) ((ViewGroup) grupCtrl.get().<ViewGroup>findViewById(android.R.id.content).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < liste.getChildCount(); i++)
            if (((TextView) liste.getChildAt(i)).getText().toString().equals("Makine Dairesi")) liste.getChildAt(i).performClick();

        ActivityController<BkmKrtGrupKriter> kriterCtrl =
                Robolectric.buildActivity(BkmKrtGrupKriter.class, BakimOrtami.acilan(grupCtrl.get())).setup();
        ListView lv = kriterCtrl.get().findViewById(R.id.lv_bakimkriter_bakim_grup_kriter);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Map<?, ?>) lv.getAdapter().getItem(i)).get("KriterAdi").toString().contains("Fren balatası")) shadowOf(lv).performItemClick(i);
        BkmKrtKntSonuc sonuc = Robolectric.buildActivity(BkmKrtKntSonuc.class, BakimOrtami.acilan(kriterCtrl.get())).setup().get();
        sonuc.<RadioButton>findViewById(R.id.radio_UygunDegil).setChecked(true);
        ViewGroup sebepler = sonuc.findViewById(R.id.layoutKrtSnc);
        for (int i = 0; i < sebepler.getChildCount(); i++) {
            CheckBox cb = (CheckBox) sebepler.getChildAt(i);
            if (cb.getText().toString().equals("Balata aşınmış") || cb.getText().toString().equals("Diğer")) cb.performClick();
        }
        sonuc.<EditText>findViewById(R.id.etKrtSncSonuc).setText("Sol taraf");
        sonuc.<Button>findViewById(R.id.btnKrtSncKaydet).performClick();
        assertTrue(sonuc.isFinishing());
        kriterCtrl.pause().stop().destroy();
        grupCtrl.pause().stop().destroy();

        operasyonCtrl.restart().start().resume();
        Spinner sonucSp = operasyon.findViewById(R.id.spsonuc_operasyon);
        for (int i = 0; i < sonucSp.getCount(); i++)
            if ("Bakım yapıldı".equals(sonucSp.getItemAtPosition(i))) sonucSp.setSelection(i);
        operasyon.<EditText>findViewById(R.id.etteslimalan_operasyon).setText("Site yöneticisi");
        operasyon.<Button>findViewById(R.id.btnkaydet_operasyon).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(operasyon).getResultCode());

        shadowOf(emir.get()).receiveResult(operasyonIntent, Activity.RESULT_OK, shadowOf(operasyon).getResultIntent());
        emir.pause().stop().restart().start().resume();
        emir.get().<Button>findViewById(R.id.btnislemisonlandir_emirayrinti).performClick();
        BakimOrtami.onayla();

        new MySqlGonder_v64(app).GidenJSON_Servis(app);
        assertEquals("1", BakimOrtami.yerelDeger(app, "SELECT Ok FROM GidenJSON"));
        assertEquals("ok=1006|0|1|Sol taraf|6|Sol taraf, Balata aşınmış|1", BakimOrtami.sunucu(
                "SELECT GROUP_CONCAT(CONCAT_WS('|', k.KriterID, k.Kat, k.Sonuc, k.Diger, k.SebepIdList, k.SebepAckList,"
                        + " k.ArzBkmID = e.ArzBkmID AND e.Durum = 1)) FROM demofirma.bakimkriter_kontrol k"
                        + " JOIN demofirma.emir e ON e.EmirID = 7260 WHERE k.TesisID = 260"));
    }
}
