package com.valtevel.ashizmet.cari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.CariEkstre;
import com.valtevel.ashizmet.activity.CariIslemler;
import com.valtevel.ashizmet.activity.Sec_CariTesis;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CariIslemlerTest {

    // Staff 11 may do all three: the statement button without a customer opens the picker first,
    // and the picked customer's statement follows.
    @Test
    public void cariSecilipEkstreyeGecilir() throws Exception {
        Application app = CariOrtam.hazirla();
        CariIslemler menu = Robolectric.buildActivity(CariIslemler.class, new Intent(app, CariIslemler.class)).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cariekstre_btn_cari_islemlermenu).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ba_liste_btn_cari_islemlermenu).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.faturakes_btn_cari_islemlermenu).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.faturagetir_btn_cari_islemlermenu).getVisibility());

        menu.findViewById(R.id.cariekstre_btn_cari_islemlermenu).performClick();
        ShadowActivity menuShadow = shadowOf(menu);
        Intent secim = menuShadow.getNextStartedActivityForResult().intent;
        assertEquals(Sec_CariTesis.class.getName(), secim.getComponent().getClassName());

        Sec_CariTesis sec = Robolectric.buildActivity(Sec_CariTesis.class, secim).setup().get();
        sec.<EditText>findViewById(R.id.etcariara_tesissec).setText("Gül Apart");
        sec.<Button>findViewById(R.id.tesissec_btara).performClick();
        ListView lv = sec.findViewById(R.id.tesissec_lvtesis);
        CariOrtam.bekle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        assertTrue(sec.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sec).getResultCode());

        // the pick stored the customer's row locally
        assertEquals("Gül Apartmanı Yönetimi", CariOrtam.yerelDeger(app, "SELECT CariUnvan FROM Cari WHERE CariID = 101"));

        menuShadow.receiveResult(secim, Activity.RESULT_OK, shadowOf(sec).getResultIntent());
        assertEquals("Gül Apartmanı Yönetimi", menu.<TextView>findViewById(R.id.cariadi_tv_cari_islemlermenu).getText().toString());
        assertEquals(101, glo.getCariID(app));
        assertEquals(CariEkstre.class.getName(), menuShadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yetkisizPersoneleMesajVerilirEkranKapanir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GloPreferences gp = new GloPreferences(app);
        gp.SetString("CREKST", "0");
        gp.SetString("CRBALIST", "0");
        gp.SetString("FTRKES", "0");
        CariIslemler menu = Robolectric.buildActivity(CariIslemler.class, new Intent(app, CariIslemler.class)).setup().get();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Dialog_Mesaj_PersonelYetki), CariOrtam.mesaj(dlg));
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
