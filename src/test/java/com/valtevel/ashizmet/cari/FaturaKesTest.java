package com.valtevel.ashizmet.cari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.FaturaKes;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaturaKesTest {

    // Customer 101's billable lines (seed AbDetayId 1: 2 x 150, 2: 1 x 45, VAT 20%) are listed,
    // both ticked, and the server makes one invoice of them.
    @Test
    public void secilenKalemlerFaturalanir() throws Exception {
        Application app = CariOrtam.hazirla();
        glo.setCariID(101, app);
        glo.setCariUnvan("Gül Apartmanı Yönetimi");
        FaturaKes fatura = Robolectric.buildActivity(FaturaKes.class, new Intent(app, FaturaKes.class)).setup().get();
        ListView lv = fatura.findViewById(R.id.list_fatura_kes);
        assertEquals(2, lv.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            @SuppressWarnings("unchecked") Map<String, String> kalem = (Map<String, String>) lv.getAdapter().getItem(i);
            assertEquals(String.valueOf(i + 1), kalem.get("AbDetayID"));
            lv.getAdapter().getView(i, null, lv).<CheckBox>findViewById(R.id.checkbox).setChecked(true);
        }
        assertEquals("345.00", fatura.<TextView>findViewById(R.id.tv_toplam_faturakes).getText().toString());
        assertEquals("69.00", fatura.<TextView>findViewById(R.id.tv_kdv_fatura_kes).getText().toString());
        assertEquals("414.00", fatura.<TextView>findViewById(R.id.tv_geneltoplam_faturakes).getText().toString());

        fatura.findViewById(R.id.btn_fatura_kes_fatura_kes).performClick();
        assertEquals("Müşteriye ait fatura kesilerek muhasebe bölümüne gönderilmiştir.", ShadowToast.getTextOfLatestToast());
        assertTrue(fatura.isFinishing());
        assertEquals("ok=0", CariOrtam.sunucu("SELECT COUNT(*) FROM demofirma.arzbkm_detay WHERE AbDetayId IN (1, 2) AND FaturaId = 0"));
        assertEquals("ok=1", CariOrtam.sunucu("SELECT COUNT(DISTINCT FaturaId) FROM demofirma.arzbkm_detay WHERE AbDetayId IN (1, 2)"));
        assertEquals("ok=414.00", CariOrtam.sunucu("SELECT GenelToplam FROM demofirma.fatura WHERE CariID = 101 AND FaturaId = "
                + "(SELECT MAX(FaturaId) FROM demofirma.arzbkm_detay WHERE AbDetayId IN (1, 2))"));
    }

    // A customer whose mobile invoicing the manager closed (local Cari.MobilFatura) gets no invoice screen.
    @Test
    public void mobilFaturasiKapaliCariyeFaturaKesilmez() throws Exception {
        Application app = CariOrtam.hazirla();
        CariOrtam.yerel(app, "INSERT INTO Cari (CariID, CariUnvan, MobilFatura) VALUES (102, 'Deniz Plaza İşletmesi AŞ', 1)");
        glo.setCariID(102, app);
        FaturaKes fatura = Robolectric.buildActivity(FaturaKes.class, new Intent(app, FaturaKes.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(CariOrtam.mesaj(dlg).startsWith("Cari'ye ait fatura kesilme işlemi Yöneticiniz tarafından kapatılmıştır."));
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fatura.isFinishing());
    }
}
