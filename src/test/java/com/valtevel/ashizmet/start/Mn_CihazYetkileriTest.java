package com.valtevel.ashizmet.start;

import static com.valtevel.ashizmet.start.Baslangic.bekle;
import static com.valtevel.ashizmet.start.Baslangic.sunucuSatirlar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.AsHizmetMain;
import com.valtevel.ashizmet.activity.Mn_CihazYetkileri;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

// The device and staff permissions, fetched from the server and listed.
@RunWith(RobolectricTestRunner.class)
public class Mn_CihazYetkileriTest {

    // the list as shown: label -> value
    static Map<String, String> satirlar(Mn_CihazYetkileri ekran) {
        ListAdapter liste = ekran.<ListView>findViewById(R.id.lvcihaz_yetki).getAdapter();
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < liste.getCount(); i++) {
            @SuppressWarnings("unchecked") Map<String, String> satir = (Map<String, String>) liste.getItem(i);
            m.put(satir.get("CihazYetki"), satir.get("Yetki"));
        }
        return m;
    }

    @Test
    public void yetkilerSunucudanAlinipListelenir() throws Exception {
        Application app = Baslangic.cihaz();
        AsHizmetMain ana = Baslangic.anaEkran(app).get();
        while (Baslangic.acilan(ana) != null) ;
        shadowOf(ana).clickMenuItem(R.id.menu_cihaz_yetki);
        Intent acilan = shadowOf(ana).getNextStartedActivity();
        assertEquals(Mn_CihazYetkileri.class.getName(), acilan.getComponent().getClassName());
        Mn_CihazYetkileri ekran = Robolectric.buildActivity(Mn_CihazYetkileri.class, acilan).setup().get();
        String barkodOku = app.getString(R.string.YetkiBarkodOku);
        assertEquals(app.getString(R.string.Hayir), satirlar(ekran).get(barkodOku));

        ekran.findViewById(R.id.btnyetkiguncelle_cihaz_yetki).performClick();
        bekle("permissions", () -> app.getString(R.string.Evet).equals(satirlar(ekran).get(barkodOku)));

        Map<String, String> durum = new HashMap<>();
        JSONArray yetkiler = sunucuSatirlar("CALL ashizmet.mbl64_al_personelyetki('64','robocihaz01')");
        for (int i = 0; i < yetkiler.length(); i++)
            durum.put(yetkiler.getJSONObject(i).getString("TanimKod"), yetkiler.getJSONObject(i).getString("Durum"));
        Map<String, String> gorunen = satirlar(ekran);
        assertEquals("1", durum.get("BRKD_OKU"));
        assertEquals(durum.get("PLNTARIH"), gorunen.get(app.getString(R.string.YetkiBakimGun)));
        assertEquals(app.getString("1".equals(durum.get("KDVDH")) ? R.string.Haric : R.string.Dahil), gorunen.get(app.getString(R.string.YetkiKDVTipi)));
        assertEquals(app.getString("1".equals(durum.get("THSOTO")) ? R.string.Manuel : R.string.Otomatik), gorunen.get(app.getString(R.string.YetkiMakbuzNo)));
        assertEquals(new String[] {"Ana Makina", "Mobil Cihaz"}[Integer.parseInt(durum.get("FISNO"))], gorunen.get(app.getString(R.string.FisNoTip)));
        // device permission: facility barcode type 0 of the registered device
        assertEquals("Genel", gorunen.get("Barkod Okutma Tipi"));
    }
}
