package com.valtevel.ashizmet.cari;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.ArzBkmFormAyrinti;
import com.valtevel.ashizmet.activity.ArzBkmFormBasimi;
import com.valtevel.ashizmet.activity.MobilYazdir;
import com.valtevel.ashizmet.activity.Sec_CariTesis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArzBkmFormBasimiTest {

    static Intent yazdirOnayla(Activity ekran) {
        shadowOf(Looper.getMainLooper()).idle();
        CariOrtam.onayla();
        Intent yazdir = shadowOf(ekran).getNextStartedActivityForResult().intent;
        assertEquals(MobilYazdir.class.getName(), yazdir.getComponent().getClassName());
        return yazdir;
    }

    // Site 201 picked by name: its fault forms are listed, the seed slip 1002 opens in detail and
    // is sent to MobilYazdir as a fault form (RaporTip 2).
    @Test
    public void arizaFormuListelenirVeYazdirilir() throws Exception {
        Application app = CariOrtam.hazirla();
        ArzBkmFormBasimi formlar = Robolectric.buildActivity(ArzBkmFormBasimi.class, new Intent(app, ArzBkmFormBasimi.class)).setup().get();
        formlar.findViewById(R.id.tesisara_ibtn_arzbkmformbas).performClick();
        ShadowActivity formlarShadow = shadowOf(formlar);
        Intent secim = formlarShadow.getNextStartedActivityForResult().intent;
        assertEquals(Sec_CariTesis.class.getName(), secim.getComponent().getClassName());
        Sec_CariTesis sec = Robolectric.buildActivity(Sec_CariTesis.class, secim).setup().get();
        sec.<EditText>findViewById(R.id.etcariara_tesissec).setText("A Blok");
        sec.<Button>findViewById(R.id.tesissec_btara).performClick();
        ListView tesisler = sec.findViewById(R.id.tesissec_lvtesis);
        CariOrtam.bekle(() -> tesisler.getAdapter() != null && tesisler.getAdapter().getCount() > 0);
        tesisler.performItemClick(null, 0, 0);
        formlarShadow.receiveResult(secim, Activity.RESULT_OK, shadowOf(sec).getResultIntent());
        assertEquals("Gül Apartmanı A Blok", formlar.<TextView>findViewById(R.id.tesisadi_tv_arzbkmformbas).getText().toString());

        ListView lv = formlar.findViewById(R.id.lv_arzbkmformbas);
        lv.performItemClick(null, CariOrtam.satir(lv, "ArzBkmID", "9002"), 0);
        Intent ayrintiIstek = formlarShadow.getNextStartedActivity();
        assertEquals("9002", ayrintiIstek.getStringExtra("KayitID"));
        ArzBkmFormAyrinti ayrinti = Robolectric.buildActivity(ArzBkmFormAyrinti.class, ayrintiIstek).setup().get();
        assertEquals(": 1002\n\n", ayrinti.<TextView>findViewById(R.id.tvfisno_arzbkmform_ayrinti).getText().toString());
        assertEquals(": Gül Apartmanı A Blok\n\n", ayrinti.<TextView>findViewById(R.id.tvtesisadi_arzbkmform_ayrinti).getText().toString());
        assertEquals(": Kabin lambası değiştirildi, kapı ayarı yapıldı.\n\n",
                ayrinti.<TextView>findViewById(R.id.tvsonuc_arzbkmform_ayrinti).getText().toString());

        ayrinti.findViewById(R.id.btnyazdir_arzbkm_form_ayrinti).performClick();
        Intent yazdir = yazdirOnayla(ayrinti);
        assertEquals("9002", yazdir.getStringExtra("KayitID"));
        assertEquals("2", yazdir.getStringExtra("RaporTip"));
        shadowOf(ayrinti).receiveResult(yazdir, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.FormAlinamadi), ShadowToast.getTextOfLatestToast());
    }

    // Maintenance forms are asked for as report type 1; a long press prints straight from the list.
    @Test
    public void bakimFormuListedenYazdirilir() throws Exception {
        Application app = CariOrtam.hazirla();
        // a form whose text holds "Hata" (here the street Hatay) is listed like the others
        CariOrtam.sunucu("UPDATE demofirma.arzbkm SET EmirAck = 'Hatay Cad. aylık bakım' WHERE ArzBkmID = 9001");
        try {
            ArzBkmFormBasimi formlar = Robolectric.buildActivity(ArzBkmFormBasimi.class, new Intent(app, ArzBkmFormBasimi.class)).setup().get();
            formlar.<RadioButton>findViewById(R.id.bakim_rdb_arzbkmformbas).setChecked(true);
            formlar.findViewById(R.id.tesisara_ibtn_arzbkmformbas).performClick();
            Intent secim = shadowOf(formlar).getNextStartedActivityForResult().intent;
            shadowOf(formlar).receiveResult(secim, Activity.RESULT_OK,
                    new Intent().putExtra("TesisID", "201").putExtra("TesisAdi", "Gül Apartmanı A Blok"));
            ListView lv = formlar.findViewById(R.id.lv_arzbkmformbas);
            lv.getOnItemLongClickListener().onItemLongClick(lv, null, CariOrtam.satir(lv, "ArzBkmID", "9001"), 0);
            Intent yazdir = yazdirOnayla(formlar);
            assertEquals("9001", yazdir.getStringExtra("KayitID"));
            assertEquals("1", yazdir.getStringExtra("RaporTip"));
        } finally {
            CariOrtam.sunucu("UPDATE demofirma.arzbkm SET EmirAck = 'Aylık periyodik bakım' WHERE ArzBkmID = 9001");
        }
    }
}
