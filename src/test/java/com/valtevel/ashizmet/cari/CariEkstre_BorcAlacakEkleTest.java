package com.valtevel.ashizmet.cari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.CariEkstre;
import com.valtevel.ashizmet.activity.CariEkstre_BorcAlacakEkle;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CariEkstre_BorcAlacakEkleTest {

    static CariEkstre_BorcAlacakEkle gonder(Intent istek, String makbuzNo, String tutar, String aciklama) {
        CariEkstre_BorcAlacakEkle ekle = Robolectric.buildActivity(CariEkstre_BorcAlacakEkle.class, istek).setup().get();
        ekle.<EditText>findViewById(R.id.etMakbuzNo_ba).setText(makbuzNo);
        ekle.<EditText>findViewById(R.id.etTutar_ba).setText(tutar);
        ekle.<EditText>findViewById(R.id.etAciklama_ba).setText(aciklama);
        ekle.findViewById(R.id.btnGonder_ba).performClick();
        return ekle;
    }

    // A credit entry from customer 102's statement popup: stored on the server to the kuruş, the
    // server's success reported, and the statement reloaded with it.
    @Test
    public void alacakSunucudaKaydedilir() throws Exception {
        Application app = CariOrtam.hazirla();
        CariEkstre ekstre = CariOrtam.ekstreAc(app, 102, "Deniz Plaza İşletmesi AŞ");
        ListView lv = ekstre.findViewById(R.id.lv_cariekstre);
        int satirSayisi = lv.getAdapter().getCount();
        ekstre.findViewById(R.id.btnborcalacak_cariekstre).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        Intent istek = shadowOf(ekstre).getNextStartedActivityForResult().intent;
        assertEquals(CariEkstre_BorcAlacakEkle.class.getName(), istek.getComponent().getClassName());
        assertEquals(4, istek.getIntExtra("IslemTip", -1));

        String makbuzNo = "BA-" + System.currentTimeMillis();
        CariEkstre_BorcAlacakEkle ekle = gonder(istek, makbuzNo, "200000.01", "iade");
        CariOrtam.bekle(ekle::isFinishing);
        assertEquals("Alacak eklenerek başarı ile Gönderildi.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(ekle).getResultCode());
        assertEquals("ok=1", CariOrtam.sunucu("SELECT COUNT(*) FROM demofirma.cari_hareket WHERE MakbuzNo = '" + makbuzNo
                + "' AND CariId = 102 AND KayitTipi = 4 AND Alacak = 200000.01 AND Borc = 0 AND Tahsildar = 'Ahmet Yılmaz'"));

        shadowOf(ekstre).receiveResult(istek, Activity.RESULT_OK, shadowOf(ekle).getResultIntent());
        CariOrtam.bekle(() -> lv.getAdapter().getCount() == satirSayisi + 1);
        CariOrtam.satir(lv, "MakbuzNo", makbuzNo);
    }

    // A server error is shown as the server gave it; the entry stays open for another try.
    @Test
    public void sunucuHatasiGosterilir() throws Exception {
        Application app = CariOrtam.hazirla();
        glo.setCariID(102, app);
        glo.setSirket("yokfirma", app);
        CariEkstre_BorcAlacakEkle ekle = gonder(new Intent(app, CariEkstre_BorcAlacakEkle.class).putExtra("IslemTip", 3),
                "", "100", "deneme");
        CariOrtam.bekle(() -> ekle.findViewById(R.id.btnGonder_ba).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Hata: ")
                && ShadowToast.getTextOfLatestToast().contains("yokfirma"));
        assertFalse(ekle.isFinishing());
    }
}
