package com.valtevel.ashizmet.cari;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.activity.CariEkstre;
import com.valtevel.ashizmet.global.glo;

import org.robolectric.Robolectric;

import java.util.Map;

/** Shared steps of the customer tests; the device and permissions come from TestOrtam.hazirla. */
class CariOrtam extends TestOrtam {

    /** CariEkstre as CariIslemler opens it after a pick, with its list loaded. */
    static CariEkstre ekstreAc(Application app, int cariID, String unvan) throws Exception {
        glo.setCariID(cariID, app);
        glo.setCariUnvan(unvan);
        CariEkstre ekstre = Robolectric.buildActivity(CariEkstre.class, new Intent(app, CariEkstre.class)).setup().get();
        ListView lv = ekstre.findViewById(R.id.lv_cariekstre);
        bekle(() -> lv.getAdapter() != null);
        return ekstre;
    }

    /** Position of the first list row whose key has the value. */
    @SuppressWarnings("unchecked")
    static int satir(ListView lv, String anahtar, String deger) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (deger.equals(((Map<String, String>) lv.getAdapter().getItem(i)).get(anahtar))) return i;
        throw new AssertionError(anahtar + "=" + deger + " yok");
    }
}
