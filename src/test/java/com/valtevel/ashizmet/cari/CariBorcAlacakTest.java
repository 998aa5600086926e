package com.valtevel.ashizmet.cari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.CariBorcAlacak;
import com.valtevel.ashizmet.activity.CariIslemler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class CariBorcAlacakTest {

    // Every customer with a balance is listed, in Turkish number format; customer 103 (seed: 750
    // debt, 750 paid) has none and is left out.
    @Test
    public void bakiyesiOlanCarilerListelenir() throws Exception {
        Application app = CariOrtam.hazirla();
        CariIslemler menu = Robolectric.buildActivity(CariIslemler.class, new Intent(app, CariIslemler.class)).setup().get();
        menu.findViewById(R.id.ba_liste_btn_cari_islemlermenu).performClick();
        Intent liste = shadowOf(menu).getNextStartedActivity();
        assertEquals(CariBorcAlacak.class.getName(), liste.getComponent().getClassName());

        CariBorcAlacak ekran = Robolectric.buildActivity(CariBorcAlacak.class, liste).setup().get();
        ListView lv = ekran.findViewById(R.id.lv_borcalacak);
        CariOrtam.bekle(() -> lv.getAdapter() != null);
        Map<String, String> bakiyeler = new HashMap<>();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            @SuppressWarnings("unchecked") Map<String, String> satir = (Map<String, String>) ad.getItem(i);
            bakiyeler.put(satir.get("CariID"), satir.get("Bakiye"));
        }
        assertFalse(bakiyeler.toString(), bakiyeler.containsKey("103"));
        String bakiye101 = CariOrtam.sunucu("SELECT SUM(Borc - Alacak) FROM demofirma.cari_hareket WHERE CariId = 101").substring(3);
        assertEquals(new java.text.DecimalFormat("##,##0.00").format(Double.parseDouble(bakiye101)), bakiyeler.get("101"));
        assertTrue(bakiyeler.get("101"), bakiyeler.get("101").contains(","));
    }
}
