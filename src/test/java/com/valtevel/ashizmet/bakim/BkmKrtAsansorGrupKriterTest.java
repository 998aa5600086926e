package com.valtevel.ashizmet.bakim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.client.android.Intents;
import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.BkmKrtAsansorGrupKriter;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BkmKrtAsansorGrupKriterTest {

    // A device that reads group barcodes (TesisBarkodTip 1, BRKD_OKU 1): the visit starts with the
    // site barcode, then the machine-room barcode of site 261 lists that group's criteria.
    @Test
    public void grupBarkoduGrubunKriterleriniListeler() throws Exception {
        Application app = BakimOrtami.hazirla();
        GloPreferences pre = new GloPreferences(app);
        pre.SetString("BRKD_OKU", "1");
        pre.SetInt("BarkodOkuyucuTip", 1);
        glo.setTesisBarkodTip(1, app);

        ActivityController<EmirAyrinti> emir = BakimOrtami.emirBaslat(app, 261, "Lale Sitesi B Blok", R.id.chkbakim_emirayrinti);
        oku(emir.get(), "TSB-261");
        Operasyon operasyon = Robolectric.buildActivity(Operasyon.class, BakimOrtami.operasyon(emir.get())).setup().get();
        operasyon.<Button>findViewById(R.id.btnbakimkriter_operasyon).performClick();
        Intent grupIntent = BakimOrtami.acilan(operasyon);
        assertEquals(BkmKrtAsansorGrupKriter.class.getName(), grupIntent.getComponent().getClassName());

        // the screen takes the site's barcodes from the stand-in again
        BakimOrtami.yerel(app, "DELETE FROM TesisBarkod WHERE TesisID = 261");
        BkmKrtAsansorGrupKriter grup = Robolectric.buildActivity(BkmKrtAsansorGrupKriter.class, grupIntent).setup().get();
        grup.<Button>findViewById(R.id.btn_barkodoku_asngrp_kriter).performClick();
        oku(grup, "TSB-261-M");

        assertEquals(app.getString(R.string.BkmGrupM), grup.<TextView>findViewById(R.id.tv_baslik_asngrp_kriter).getText().toString());
        ListView lv = grup.findViewById(R.id.lv_asngrp_kriter);
        StringBuilder kriterler = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            kriterler.append(((Map<?, ?>) lv.getAdapter().getItem(i)).get("KriterAdi")).append(";");
        assertTrue(kriterler.toString(), kriterler.toString().startsWith("Makine Dairesi - Fren balatası kontrolü;Makine Dairesi - Makine yağ seviyesi;"));
        assertTrue(kriterler.toString(), !kriterler.toString().contains("Kat kapısı") && !kriterler.toString().contains("Tampon"));

        assertEquals("1", BakimOrtami.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE SPText LIKE ?",
                "%mbl64_gonder_arzbkm_islemsure_ekle(%'4', 'B', '7261', '3')"));
        assertEquals("1", BakimOrtami.yerelDeger(app, "SELECT COUNT(*) FROM BakimGrubuKontrol WHERE BarkodNo = 'TSB-261-M' AND GidSnc_ID = ?",
                glo.getGidSncID(app)));

        // the floor-checked door group says each row's floor, and the open finding's reasons
        grup.<Button>findViewById(R.id.btn_barkodoku_asngrp_kriter).performClick();
        oku(grup, "TSB-261-U");
        StringBuilder katlar = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            katlar.append(((Map<?, ?>) lv.getAdapter().getItem(i)).get("KriterAdi")).append(";");
        assertTrue(katlar.toString(), katlar.toString().contains("0.KAT - Alarm butonu ve iletişim;1.KAT - Kat kapısı kilitleri ve kontakları (Kontak arızalı );"));

        // a group with nothing due empties the list: no row of the previous group stays to be tapped
        BakimOrtami.yerel(app, "DELETE FROM BakimKriterleri WHERE BakimGrubu = 'K'");
        grup.<Button>findViewById(R.id.btn_barkodoku_asngrp_kriter).performClick();
        oku(grup, "TSB-261-K");
        assertEquals(app.getString(R.string.BkmGrupK), grup.<TextView>findViewById(R.id.tv_baslik_asngrp_kriter).getText().toString());
        assertTrue(lv.getAdapter() == null || lv.getAdapter().getCount() == 0);

        // another site's barcode is refused and the screen closes
        grup.<Button>findViewById(R.id.btn_barkodoku_asngrp_kriter).performClick();
        oku(grup, "TSB-260");
        AlertDialog uyari = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.BarkodYetkisiz), uyari.<TextView>findViewById(androidx.appcompat.R.id.alertTitle).getText().toString());
        uyari.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grup.isFinishing());
    }

    // The ZXing screen the activity started answers with the scanned code.
    private static void oku(Activity activity, String barkod) {
        Intent tarayici = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(tarayici, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, barkod));
    }
}
