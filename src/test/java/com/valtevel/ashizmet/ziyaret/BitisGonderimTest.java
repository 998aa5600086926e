package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.clss.MySqlGonder_v64;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BitisGonderimTest {

    // With PMUD_KNT a fault visit cannot be saved without a part or an intervention. A part and an
    // intervention recorded on the visit (as TakilanStokEkle and ParcasizMudahaleEkle store them) go into the
    // finish batch of EmirAyrinti; the sync sends it and the stand-in stores them as lines of the fault's new
    // slip (reserved order 7280, site 280 with price type 2).
    @Test
    public void parcaVeMudahaleBitisGonderimiyleSunucuyaYazilir() throws Exception {
        Application app = Ziyaret.cihaz(280);
        new GloPreferences(app).SetString("PMUD_KNT", "1");
        Operasyon operasyon = Ziyaret.operasyon(app, "A", 7280, 280);
        operasyon.<Spinner>findViewById(R.id.spsonuc_operasyon).setSelection(1);
        operasyon.<Button>findViewById(R.id.btnkaydet_operasyon).performClick();
        assertEquals("Arıza için takılan malzeme veya parçasız müdahale girilmemiş.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(operasyon.isFinishing());

        SQLiteDatabase db = new SqlTablolar(app).getWritableDatabase();
        db.execSQL("INSERT INTO GidenTakilanMlz (GidSnc_ID, TesisID, StokID, StokKod, StokAd, BirimFiyat, Adet, SeriNo, TakilanYer, Garanti) "
                + "VALUES (?, 280, 5002, 'ASN-002', 'Kabin lambası (LED)', 40, 2, '-', 'Kabin', 0)", new Object[] {glo.getGidSncID(app)});
        db.execSQL("INSERT INTO GidenParcasizMdhl (GidSnc_ID, TesisID, Mudahale, MudahaleID, TakilanYer) VALUES (?, 280, 'Yağlama yapıldı', 22, '')",
                new Object[] {glo.getGidSncID(app)});
        db.close();

        operasyon.<EditText>findViewById(R.id.etteslimalan_operasyon).setText("Kemal Öz");
        operasyon.<Button>findViewById(R.id.btnkaydet_operasyon).performClick();
        shadowOf(Ziyaret.emirAyrinti.get()).receiveResult(operasyon.getIntent(),
                Activity.RESULT_OK, shadowOf(operasyon).getResultIntent());
        Ziyaret.emirAyrinti.pause().stop().restart().start().resume();
        Ziyaret.emirAyrinti.get().<Button>findViewById(R.id.btnislemisonlandir_emirayrinti).performClick();
        Ziyaret.onayla();

        new MySqlGonder_v64(app).GidenJSON_Servis(app);
        assertEquals("1", Ziyaret.yerelDeger(app, "SELECT Ok FROM GidenJSON"));
        assertEquals("ok=Kemal Öz;1/5002/Kabin lambası (LED)/Kabin/40.00/2.00/2;2/0/Yağlama yapıldı//0.00/0.00/0", Ziyaret.sunucu(
                "SELECT CONCAT(a.TeslimAlan, ';', GROUP_CONCAT(CONCAT_WS('/', d.KayitTipi, d.StokID, d.StokAd, d.TakilanYer, d.BirimFiyat, "
                        + "d.Adet, d.FiyatTipi) ORDER BY d.KayitTipi SEPARATOR ';')) FROM demofirma.arzbkm a JOIN demofirma.arzbkm_detay d "
                        + "ON d.ArzBkmID = a.ArzBkmID WHERE a.ArzBkmID = (SELECT MAX(ArzBkmID) FROM demofirma.arzbkm WHERE EmirID = 7280)"));
    }
}
