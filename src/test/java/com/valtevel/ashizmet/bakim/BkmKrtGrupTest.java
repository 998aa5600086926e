package com.valtevel.ashizmet.bakim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.BkmKrtGrup;
import com.valtevel.ashizmet.activity.BkmKrtGrupKriter;
import com.valtevel.ashizmet.activity.BkmKrtKntSonuc;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BkmKrtGrupTest {

    // Maintenance 7261 (site 261, floors "0|1|2|3"): the per-floor group opens the criteria of floor
    // "2", where the open finding of criterion 1001 waits; its result gets one more reason.
    @Test
    public void katKriterleriRenkleriyleListelenirSonucKaydedilir() throws Exception {
        Application app = BakimOrtami.hazirla();
        ActivityController<EmirAyrinti> emir = BakimOrtami.emirBaslat(app, 261, "Lale Sitesi B Blok", R.id.chkbakim_emirayrinti);
        Operasyon operasyon = Robolectric.buildActivity(Operasyon.class, BakimOrtami.operasyon(emir.get())).setup().get();
        // rows of an earlier visit this month (GidSnc_ID 0) hide nothing from this visit
        BakimOrtami.yerel(app, "INSERT INTO BakimKriterKontrol (TesisID, GidSnc_ID, TsrID, KriterID, Ay, Yil, Kat, Sonuc)"
                + " SELECT TesisID, 0, TsrID, KriterID, Ay, Yil, Kat, Sonuc FROM TeknikSorunlar WHERE TesisID = 261"
                + " UNION ALL SELECT 261, 0, -1, 1003, Ay, Yil, 3, 0 FROM TeknikSorunlar WHERE TesisID = 261");
        operasyon.<Button>findViewById(R.id.btnbakimkriter_operasyon).performClick();
        BkmKrtGrup grup = Robolectric.buildActivity(BkmKrtGrup.class, BakimOrtami.acilan(operasyon)).setup().get();

        List<TextView> gruplar = new ArrayList<>();
        ViewGroup liste = (ViewGroup) ((ViewGroup) grup.<ViewGroup>findViewById(android.R.id.content).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < liste.getChildCount(); i++) gruplar.add((TextView) liste.getChildAt(i));
        List<String> adlar = new ArrayList<>();
        for (TextView tv : gruplar) adlar.add(tv.getText().toString());
        assertTrue(adlar.toString(), adlar.containsAll(List.of("Kabin ve Durak Kapıları (0. Kat)", "Kabin ve Durak Kapıları (3. Kat)",
                "Kuyu ve Kuyu Dibi", "Makine Dairesi")));

        gruplar.get(adlar.indexOf("Kabin ve Durak Kapıları (2. Kat)")).performClick();
        Intent kriterIntent = BakimOrtami.acilan(grup);
        assertEquals(3, kriterIntent.getIntExtra("DurakNo", -1));
        ActivityController<BkmKrtGrupKriter> kriterCtrl = Robolectric.buildActivity(BkmKrtGrupKriter.class, kriterIntent).setup();
        BkmKrtGrupKriter kriter = kriterCtrl.get();
        ListView lv = kriter.findViewById(R.id.lv_bakimkriter_bakim_grup_kriter);
        assertEquals(3, lv.getAdapter().getCount());
        View lamba = satir(lv, "Kabin aydınlatması");
        View kapi = satir(lv, "Kat kapısı kilitleri");
        assertEquals(glo.UYGUN, this.<TextView>hucre(lamba, R.id.tv_bakimkriter_bakim_grup_kritergrid).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.etiket_mavi), zemin(lamba));
        assertEquals(glo.UYGUNDEGIL, this.<TextView>hucre(kapi, R.id.tv_bakimkriter_bakim_grup_kritergrid).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.etiket_kirmizi), zemin(kapi));

        // the search narrows the list; the tapped row is the one shown
        kriter.<EditText>findViewById(R.id.etkriterara_bakimkriter_bakim_grup_kriter).setText("kat");
        kriter.<ImageButton>findViewById(R.id.btnara_bakimkriter_bakim_grup_kriter).performClick();
        BakimOrtami.bekle(() -> lv.getAdapter().getCount() == 1);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        Intent sonucIntent = BakimOrtami.acilan(kriter);
        BkmKrtKntSonuc sonuc = Robolectric.buildActivity(BkmKrtKntSonuc.class, sonucIntent).setup().get();
        assertTrue(sonuc.<RadioButton>findViewById(R.id.radio_UygunDegil).isChecked());
        ViewGroup sebepler = sonuc.findViewById(R.id.layoutKrtSnc);
        for (int i = 0; i < sebepler.getChildCount(); i++) {
            CheckBox cb = (CheckBox) sebepler.getChildAt(i);
            if (cb.getText().toString().equals("Kontak arızalı")) assertTrue(cb.isChecked());
            if (cb.getText().toString().equals("Kilit ayarsız")) cb.performClick();
        }
        sonuc.<Button>findViewById(R.id.btnKrtSncKaydet).performClick();
        assertTrue(sonuc.isFinishing());

        kriterCtrl.pause().stop().restart().start().resume();
        BakimOrtami.bekle(() -> lv.getAdapter().getCount() == 1);
        assertEquals(" Kat kapısı kilitleri ve kontakları (Kontak arızalı, Kilit ayarsız )",
                this.<TextView>hucre(lv.getAdapter().getView(0, null, lv), R.id.tv_bakimkriter_bakim_grup_kritergrid).getText().toString());

        assertEquals("3/1/" + glo.UYGUNDEGIL + "/1;2", BakimOrtami.yerelDeger(app, "SELECT Kat || '/' || Sonuc || '/' || Renk || '/' || SebepIdList"
                + " FROM BakimKriterKontrol WHERE KrtKnt_ID = ?", sonucIntent.getIntExtra("KrtKnt_ID", -1)));
    }

    private static View satir(ListView lv, String ad) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (((TextView) v.findViewById(R.id.tv_bakimkriter_bakim_grup_kritergrid)).getText().toString().contains(ad)) return v;
        }
        throw new AssertionError(ad + " listede yok");
    }

    private <T extends View> T hucre(View satir, int id) {
        return satir.findViewById(id);
    }

    private static int zemin(View satir) {
        return ((ColorDrawable) satir.findViewById(R.id.tv_guvn_sinif_bakim_grup_kritergrid).getBackground()).getColor();
    }
}
