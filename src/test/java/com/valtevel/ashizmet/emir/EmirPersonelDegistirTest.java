package com.valtevel.ashizmet.emir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.activity.EmirPersonelDegistirMultiSelection;
import com.valtevel.ashizmet.activity.EmirlerList;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.global.GloPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmirPersonelDegistirTest {

    // Work order 7271 of site 270 is reserved on the stand-in (technician 13); maintenance 7007 of 201
    // is closed there, so its reassignment is refused.
    @Test
    public void uzunBasmaylaIsaretlenenEmirBaskaPersoneleDevredilir() throws Exception {
        Application app = TestOrtam.hazirla();
        new MySqlAl(app).Personel("-1");
        TestOrtam.yerel(app,
                "INSERT INTO Tesis (TesisID, CariID, TesisAdi, Bolge) VALUES (201, 101, 'Gül Apartmanı A Blok', 'Kadıköy'), "
                        + "(270, 101, 'Papatya Apartmanı', 'Üsküdar')",
                "INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID, PlanTarih, EmirAciklama) VALUES "
                        + "('B', 7007, 201, '2025-11-17', 'Aylık periyodik bakım'), ('I', 7271, 270, '2025-12-01', 'Kabin aydınlatması yenilenecek')");

        EmirlerList liste = Robolectric.buildActivity(EmirlerList.class).setup().get();
        ListView lvListe = liste.findViewById(R.id.lv_emirlerlist);
        lvListe.getOnItemLongClickListener().onItemLongClick(lvListe, null, 0, 0);
        Intent acilan = shadowOf(liste).getNextStartedActivity();
        assertEquals(EmirPersonelDegistirMultiSelection.class.getName(), acilan.getComponent().getClassName());
        new GloPreferences(app).SetString("EMRPERDEG", "0");
        lvListe.getOnItemLongClickListener().onItemLongClick(lvListe, null, 0, 0);
        assertNull(shadowOf(liste).getNextStartedActivity());
        int gorulme = Integer.parseInt(TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek"));

        EmirPersonelDegistirMultiSelection ekran = Robolectric.buildActivity(EmirPersonelDegistirMultiSelection.class, acilan).setup().get();
        ListView lv = ekran.findViewById(R.id.lv_emirperdegismulti);
        Spinner personel = ekran.findViewById(R.id.sp_per_emirperdegismulti);
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(lv.getAdapter().getItem(1).toString().contains("Papatya Apartmanı"));

        ekran.findViewById(R.id.btn_gonder_emirperdegismulti).performClick();
        assertEquals(app.getString(R.string.GonderilecekPersonelSecilmelidir), TestOrtam.mesaj());
        for (int i = 0; i < personel.getAdapter().getCount(); i++)
            if (personel.getAdapter().getItem(i).equals("Mehmet Demir")) personel.setSelection(i);
        // A row ticked and then unticked is not a chosen order.
        lv.setItemChecked(0, true);
        lv.setItemChecked(0, false);
        ekran.findViewById(R.id.btn_gonder_emirperdegismulti).performClick();
        assertEquals(app.getString(R.string.GonderilecekEmirBulunamadi), TestOrtam.mesaj());

        lv.setItemChecked(0, true);
        ekran.findViewById(R.id.btn_gonder_emirperdegismulti).performClick();
        assertEquals(app.getString(R.string.PersonelDegisiklikOnay), TestOrtam.mesaj());
        TestOrtam.onayla();
        assertTrue(TestOrtam.mesaj(), TestOrtam.mesaj().startsWith(app.getString(R.string.PersonelDuzenlemesiGecersiz) + "Personel Düzenlemesi Gerçekleşmedi."));
        assertFalse(ekran.isFinishing());
        assertEquals(gorulme, Integer.parseInt(TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek")));

        lv.setItemChecked(0, false);
        lv.setItemChecked(1, true);
        ekran.findViewById(R.id.btn_gonder_emirperdegismulti).performClick();
        TestOrtam.onayla();

        assertEquals(app.getString(R.string.GondermeIslemiBasarili), ShadowToast.getTextOfLatestToast());
        assertTrue(ekran.isFinishing());
        assertEquals("ok=12", TestOrtam.sunucu("SELECT PerID FROM demofirma.emir WHERE EmirID = 7271"));
        // Its time event (IslemTip 6: from 11's device, new staff 12) waits in the queue.
        assertEquals(gorulme + 1, Integer.parseInt(TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek")));
        assertEquals("1", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE SPText LIKE "
                + "'CALL demofirma.mbl64_gonder_arzbkm_islemsure_ekle(''64'',''0'',''robocihaz01'',''270'',''11'',''12'', %,''6'', ''I'', ''7271'','''')'"));
    }
}
