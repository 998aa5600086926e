package com.valtevel.ashizmet.cari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.CariEkstre;
import com.valtevel.ashizmet.activity.TahsilatEkle;
import com.valtevel.ashizmet.clss.ServisAlarmReceiver;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TahsilatEkleTest {

    static TahsilatEkle makbuzGonder(Intent istek, String makbuzNo, String tutar, String aciklama) {
        TahsilatEkle ekle = Robolectric.buildActivity(TahsilatEkle.class, istek).setup().get();
        ekle.<EditText>findViewById(R.id.makbuzno_et_thsgonder).setText(makbuzNo);
        ekle.<EditText>findViewById(R.id.tutar_et_thsgonder).setText(tutar);
        ekle.<EditText>findViewById(R.id.aciklama_et_thsgonder).setText(aciklama);
        ekle.findViewById(R.id.kaydetgonder_btn_thsgonder).performClick();
        CariOrtam.onayla();
        return ekle;
    }

    // A receipt from customer 102's statement: stored on the server at once, its queued copy sent
    // by the service later leaves it a single receipt, and the statement shows it on return.
    @Test
    public void makbuzSunucudaBirKezKaydedilir() throws Exception {
        Application app = CariOrtam.hazirla();
        CariEkstre ekstre = CariOrtam.ekstreAc(app, 102, "Deniz Plaza İşletmesi AŞ");
        ListView lv = ekstre.findViewById(R.id.lv_cariekstre);
        int satirSayisi = lv.getAdapter().getCount();
        ekstre.findViewById(R.id.btntahsilatekle_cariekstre).performClick();
        Intent istek = shadowOf(ekstre).getNextStartedActivityForResult().intent;
        assertEquals(TahsilatEkle.class.getName(), istek.getComponent().getClassName());

        String makbuzNo = "T-" + System.currentTimeMillis();
        TahsilatEkle ekle = makbuzGonder(istek, makbuzNo, "250", "nakit");
        assertEquals(app.getString(R.string.TahsilatMakbuzuGonderilmistir), ShadowToast.getTextOfLatestToast());
        assertTrue(ekle.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ekle).getResultCode());

        String sayi = "SELECT COUNT(*) FROM demofirma.cari_hareket WHERE MakbuzNo = '" + makbuzNo + "' AND CariId = 102 AND Alacak = 250";
        assertEquals("ok=1", CariOrtam.sunucu(sayi));
        String id = CariOrtam.sunucu("SELECT CariHareketId FROM demofirma.cari_hareket WHERE MakbuzNo = '" + makbuzNo + "'").substring(3);
        assertEquals(id, CariOrtam.yerelDeger(app, "SELECT CariHareketID FROM TahsilatMakbuzu WHERE MakbuzNo = '" + makbuzNo + "'"));

        // the service sends the queued statement again
        new ServisAlarmReceiver().onReceive(app, new Intent());
        CariOrtam.bekle(() -> glo.getServisCalis() && "1".equals(CariOrtam.yerelDeger(app, "SELECT MIN(Ok) FROM GidenJSON")));
        assertTrue(CariOrtam.yerelDeger(app, "SELECT JsonText FROM GidenJSON").contains("'" + makbuzNo + "'"));
        assertEquals("ok=1", CariOrtam.sunucu(sayi));

        shadowOf(ekstre).receiveResult(istek, Activity.RESULT_OK, null);
        CariOrtam.bekle(() -> lv.getAdapter().getCount() == satirSayisi + 1);
        CariOrtam.satir(lv, "CariHareketID", id);
    }

    // Turned while the receipt screen is open: its result no longer runs on the destroyed statement.
    @Test
    public void dondurulenEkstreninEskiEkraniSonuclaCalismaz() throws Exception {
        Application app = CariOrtam.hazirla();
        glo.setCariID(102, app);
        ActivityController<CariEkstre> c = Robolectric.buildActivity(CariEkstre.class, new Intent(app, CariEkstre.class)).setup();
        CariEkstre eski = c.get();
        CariOrtam.bekle(() -> eski.<ListView>findViewById(R.id.lv_cariekstre).getAdapter() != null);
        eski.findViewById(R.id.btntahsilatekle_cariekstre).performClick();
        ShadowActivity.IntentForResult istek = shadowOf(eski).getNextStartedActivityForResult();

        CariEkstre yeni = c.recreate().get();
        CariOrtam.bekle(() -> yeni.<ListView>findViewById(R.id.lv_cariekstre).getAdapter() != null);
        int gosterilen = ShadowDialog.getShownDialogs().size();
        yeni.getActivityResultRegistry().dispatchResult(istek.requestCode, Activity.RESULT_OK, null);
        assertEquals(gosterilen, ShadowDialog.getShownDialogs().size());
    }

    // A receipt number already in use (seed M-1001 of customer 101) is refused: the server's
    // answer is shown, nothing is stored or queued and the screen stays open.
    @Test
    public void kullanilmisMakbuzNoReddedilir() throws Exception {
        Application app = CariOrtam.hazirla();
        glo.setCariID(102, app);
        TahsilatEkle ekle = makbuzGonder(new Intent(app, TahsilatEkle.class), "M-1001", "300", "havale");
        assertEquals("Tahsilat Makbuz Numarasını kontrol ederek tekrar gönderiniz.", CariOrtam.mesaj());
        assertFalse(ekle.isFinishing());
        assertEquals("ok=1", CariOrtam.sunucu("SELECT COUNT(*) FROM demofirma.cari_hareket WHERE MakbuzNo = 'M-1001'"));
        assertEquals("0", CariOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek"));
    }

    // With automatic numbering (THSOTO 0) the number field is hidden and the server numbers the receipt.
    @Test
    public void otomatikNumaradaSunucuNumaraVerir() throws Exception {
        Application app = CariOrtam.hazirla();
        new GloPreferences(app).SetString("THSOTO", "0");
        glo.setCariID(102, app);
        String aciklama = "otomatik " + System.currentTimeMillis();
        TahsilatEkle ekle = Robolectric.buildActivity(TahsilatEkle.class, new Intent(app, TahsilatEkle.class)).setup().get();
        assertEquals(View.GONE, ekle.findViewById(R.id.llyMakbuzNo).getVisibility());
        ekle = makbuzGonder(new Intent(app, TahsilatEkle.class), "", "75", aciklama);
        assertTrue(ekle.isFinishing());
        String no = CariOrtam.sunucu("SELECT MakbuzNo FROM demofirma.cari_hareket WHERE Aciklama = ' Nolu Tahsilat Makbuzu ile + " + aciklama + "'");
        assertTrue(no, no.matches("ok=M\\d{6}"));
    }
}
