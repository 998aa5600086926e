package com.valtevel.ashizmet.bakim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.BkmKrtGrup2;
import com.valtevel.ashizmet.activity.BkmKrtGrupKriter;
import com.valtevel.ashizmet.activity.BkmKrtKntSonuc;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.activity.OperasyonMevcutUygunsuzluklar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OperasyonMevcutUygunsuzluklarTest {

    // Fault 7262 at site 261: the lift's open finding is listed; "Ekle" adds a new one on floor "1"
    // through the group list, and it joins the list.
    @Test
    public void mevcutUygunsuzluklarListelenirYenisiEklenir() throws Exception {
        Application app = BakimOrtami.hazirla();
        ActivityController<EmirAyrinti> emir = BakimOrtami.emirBaslat(app, 261, "Lale Sitesi B Blok", R.id.chkAriza_emirayrinti);
        Operasyon operasyon = Robolectric.buildActivity(Operasyon.class, BakimOrtami.operasyon(emir.get())).setup().get();
        // a copy made at an earlier visit (GidSnc_ID 0) does not hide the finding from this one
        BakimOrtami.yerel(app, "INSERT INTO BakimKriterKontrol (TesisID, GidSnc_ID, TsrID, KriterID, Ay, Yil, Kat, Sonuc)"
                + " SELECT TesisID, 0, TsrID, KriterID, Ay, Yil, Kat, Sonuc FROM TeknikSorunlar WHERE TesisID = 261");
        operasyon.<Button>findViewById(R.id.btnuygunsuzluklar_operasyon).performClick();
        ActivityController<OperasyonMevcutUygunsuzluklar> mevcutCtrl =
                Robolectric.buildActivity(OperasyonMevcutUygunsuzluklar.class, BakimOrtami.acilan(operasyon)).setup();
        OperasyonMevcutUygunsuzluklar mevcut = mevcutCtrl.get();
        ListView lv = mevcut.findViewById(R.id.lv_arzbkm_mevcut_uygunsuzluk);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Kabin ve Durak Kapıları-Kat kapısı kilitleri ve kontakları [Kontak arızalı]", lv.getAdapter().getItem(0).toString());
        assertEquals(View.VISIBLE, mevcut.findViewById(R.id.tvrisk_arzbkm_mevcut_uygusuzluk).getVisibility());
        // the visit's copy keeps the finding's first slip, which the finish step sends back
        assertEquals("9951", BakimOrtami.yerelDeger(app, "SELECT IlkArzBkmID FROM BakimKriterKontrol WHERE KriterID = 1001 AND GidSnc_ID <> 0"));

        mevcut.<Button>findViewById(R.id.btnekle_arzbkm_mevcut_uygunsuzluk).performClick();
        ActivityController<BkmKrtGrup2> grupCtrl = Robolectric.buildActivity(BkmKrtGrup2.class, BakimOrtami.acilan(mevcut)).setup();
        ListView grupLv = grupCtrl.get().findViewById(R.id.lv_bkmgrup);
        assertEquals(6, grupLv.getAdapter().getCount());
        int satir = -1;
        for (int i = 0; i < grupLv.getAdapter().getCount(); i++)
            if ("Kabin ve Durak Kapıları ( 1 )".equals(((Map<?, ?>) grupLv.getAdapter().getItem(i)).get("GrupAdi"))) satir = i;
        TextView grupAdi = grupLv.getAdapter().getView(satir, null, grupLv).findViewById(R.id.tv_bakim_grup_adi_mgrid);
        assertEquals(app.getColor(R.color.uygundegil), grupAdi.getCurrentTextColor());
        shadowOf(grupLv).performItemClick(satir);
        Intent kriterIntent = BakimOrtami.acilan(grupCtrl.get());
        assertEquals(2, kriterIntent.getIntExtra("DurakNo", -1));

        ActivityController<BkmKrtGrupKriter> kriterCtrl = Robolectric.buildActivity(BkmKrtGrupKriter.class, kriterIntent).setup();
        ListView kriterLv = kriterCtrl.get().findViewById(R.id.lv_bakimkriter_bakim_grup_kriter);
        StringBuilder kriterler = new StringBuilder();
        int lamba = -1;
        for (int i = 0; i < kriterLv.getAdapter().getCount(); i++) {
            String ad = (String) ((Map<?, ?>) kriterLv.getAdapter().getItem(i)).get("KriterAdi");
            kriterler.append(ad).append(";");
            if (ad.contains("Kabin aydınlatması")) lamba = i;
        }
        // the finding on floor "2" does not hide the criterion on this floor
        assertTrue(kriterler.toString(), kriterler.toString().contains("Kat kapısı kilitleri") && kriterler.toString().contains("Alarm butonu"));
        shadowOf(kriterLv).performItemClick(lamba);
        BkmKrtKntSonuc sonuc = Robolectric.buildActivity(BkmKrtKntSonuc.class, BakimOrtami.acilan(kriterCtrl.get())).setup().get();
        sonuc.<RadioButton>findViewById(R.id.radio_UygunDegil).setChecked(true);
        ViewGroup sebepler = sonuc.findViewById(R.id.layoutKrtSnc);
        for (int i = 0; i < sebepler.getChildCount(); i++)
            if (((CheckBox) sebepler.getChildAt(i)).getText().toString().equals("Lamba yanmıyor")) sebepler.getChildAt(i).performClick();
        sonuc.<Button>findViewById(R.id.btnKrtSncKaydet).performClick();
        assertTrue(sonuc.isFinishing());

        kriterCtrl.pause().stop().destroy();
        grupCtrl.pause().stop().restart().start().resume();
        assertEquals(6, grupLv.getAdapter().getCount());
        grupCtrl.pause().stop().destroy();
        mevcutCtrl.pause().stop().restart().start().resume();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Kabin ve Durak Kapıları-Kabin aydınlatması ve acil aydınlatma [Lamba yanmıyor]", lv.getAdapter().getItem(1).toString());

        assertEquals("2", BakimOrtami.yerelDeger(app, "SELECT Kat FROM BakimKriterKontrol WHERE KriterID = 1002 AND Sonuc = 1"));
    }
}
