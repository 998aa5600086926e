package com.valtevel.ashizmet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.global.glo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeMap;

// Needs the server stand-in (bash stubs/server/start.sh) on 127.0.0.1:8089 or $ASHIZMET_PORT;
// without it the screen shows its error dialog, whose text the failure reports.
@RunWith(RobolectricTestRunner.class)
public class Mn_ServisAlTest {

    @Test
    public void teknisyeninEmirleriYerelVeritabaninaGelir() throws Exception {
        Application app = TestOrtam.cihaz();

        // Staff id and company come from the screen's own device check (CihazYetkileriAl).
        Mn_ServisAl servisAl = Robolectric.buildActivity(Mn_ServisAl.class).setup().get();
        servisAl.<CheckBox>findViewById(R.id.ariza_chk_mn_servisal).setChecked(true);
        servisAl.<CheckBox>findViewById(R.id.bakim_chk_mn_servisal).setChecked(true);
        servisAl.<CheckBox>findViewById(R.id.isemir_chk_mn_servisal).setChecked(true);
        servisAl.<Button>findViewById(R.id.guncelle_btn_mn_servisal).performClick();

        long son = System.currentTimeMillis() + 20000;
        while (!servisAl.isFinishing() && System.currentTimeMillis() < son) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
                fail("Mn_ServisAl error dialog: " + shadowOf((AlertDialog) d).getMessage());
            Thread.sleep(100);
        }
        assertTrue("Mn_ServisAl did not finish", servisAl.isFinishing());
        assertEquals(11, glo.getPerID(app));

        // What the stand-in holds open for technician 11 (seed: A7001, A7002, B7003, B7004, I7005, I7009).
        TreeMap<Integer, String> acik = new TreeMap<>();
        for (String sql : new String[] {"mbl64_al_ariza('64','robocihaz01','11','NOTIN','-1')",
                "mbl64_al_bakim('64','11','robocihaz01','NOTIN','-1')", "mbl64_al_isemirleri('64','11','NOTIN','-1')"}) {
            JSONArray satirlar = new JSONArray(TestOrtam.sunucu("CALL demofirma." + sql));
            for (int i = 0; i < satirlar.length(); i++)
                acik.put(satirlar.getJSONObject(i).getInt("EmirID"), satirlar.getJSONObject(i).getString("EmirTip"));
        }
        StringBuilder beklenen = new StringBuilder();
        for (Integer id : acik.keySet()) beklenen.append(beklenen.length() > 0 ? "," : "").append(acik.get(id)).append(id);

        String emirler = TestOrtam.yerelDeger(app, "SELECT GROUP_CONCAT(EmirTip || EmirID) FROM (SELECT EmirTip, EmirID FROM ArzBkmEmr ORDER BY EmirID)");
        assertTrue(acik.size() > 0);
        assertEquals(beklenen.toString(), emirler);
    }
}
