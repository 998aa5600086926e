package com.valtevel.ashizmet.bakim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.global.glo;

import org.robolectric.android.controller.ActivityController;

// Shared steps of the checklist tests. Needs the server stand-in (bash stubs/server/start.sh) on
// 127.0.0.1:8089 or $ASHIZMET_PORT; uses the seed rows reserved for these tests (technician 14,
// sites 260/261, orders 7260-7262).
final class BakimOrtami extends TestOrtam {

    // The criteria tables (menu "Güncelle") and technician 14's orders with their sites, barcodes
    // and open findings (Mn_ServisAl), downloaded the way the app does it.
    public static Application hazirla() throws Exception {
        Application app = cihaz();
        glo.setSirket("demofirma", app);
        glo.setPerID(14, app);
        MySqlAl al = new MySqlAl(app);
        assertNull(al.SonucGuncelle_v64("-1"));
        assertNull(al.BakimKriterGrup("-1"));
        assertNull(al.BakimKriter("-1"));
        assertNull(al.BakimKriterSebep("-1"));
        assertNull(al.BakimKriterAsansorTip_v64("-1"));
        assertNull(al.BakimAl(""));
        assertNull(al.ArizaAl(""));
        return app;
    }

    // EmirlerList's tap on the site, then EmirAyrinti with the order's box checked and "start" pressed.
    static ActivityController<EmirAyrinti> emirBaslat(Application app, int tesisID, String tesisAdi, int kutu) {
        glo.setTesisAdi(tesisAdi, app);
        return emirBaslat(app, tesisID, kutu);
    }

    // The Operasyon screen EmirAyrinti started (for a result).
    static Intent operasyon(Activity emir) throws InterruptedException {
        Intent intent = acilan(emir);
        assertEquals(Operasyon.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // The next screen the activity opened (also from a worker thread), waiting at most 20 s.
    static Intent acilan(Activity activity) throws InterruptedException {
        Intent[] intent = new Intent[1];
        bekle("no screen opened", () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    private BakimOrtami() {
    }
}
