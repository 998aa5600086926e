package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.activity.TakilanMalzemeFiyat;
import com.valtevel.ashizmet.activity.TakilanStok;
import com.valtevel.ashizmet.activity.TakilanStokAra;
import com.valtevel.ashizmet.activity.TakilanStokEkle;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TakilanStokTest {

    // Operasyon -> TakilanStok -> TakilanStokEkle -> TakilanStokAra: the chosen stock comes back with the
    // price of site 203's price type (Satis2), is stored for the visit, listed, and deleted by a long press.
    @Test
    public void arananParcaTesisFiyatiylaTakilirVeSilinir() throws Exception {
        Application app = Ziyaret.cihaz(203);
        GloPreferences tercih = new GloPreferences(app);
        tercih.SetString("BFIYGOR", "1");
        tercih.SetString("BFIYDEG", "1");
        tercih.SetString("KDVDH", "1");
        Operasyon operasyon = Ziyaret.operasyon(app, "A", 1, 203);

        operasyon.findViewById(R.id.btnmalzemetak_operasyon).performClick();
        ActivityController<TakilanStok> listeC = Robolectric.buildActivity(TakilanStok.class,
                shadowOf(operasyon).getNextStartedActivity()).setup();
        TakilanStok liste = listeC.get();
        liste.findViewById(R.id.takilanstk_btmalzemeekle).performClick();
        TakilanStokEkle ekle = Robolectric.buildActivity(TakilanStokEkle.class, shadowOf(liste).getNextStartedActivity()).setup().get();

        ekle.findViewById(R.id.stokara_btn_stokekle).performClick();
        Intent araIstek = shadowOf(ekle).getNextStartedActivityForResult().intent;
        TakilanStokAra ara = Robolectric.buildActivity(TakilanStokAra.class, araIstek).setup().get();
        ara.<EditText>findViewById(R.id.stokara_etara).setText("fren");
        ListView stoklar = ara.findViewById(R.id.stokara_lvstoklistesi);
        assertEquals(1, stoklar.getAdapter().getCount());
        TextView kod = stoklar.getAdapter().getView(0, null, stoklar).findViewById(R.id.tvstokkod_stokara_fiyat_mgrid);
        assertEquals("ASN-003", kod.getText().toString());
        shadowOf(stoklar).performItemClick(0);
        assertTrue(ara.isFinishing());
        shadowOf(ekle).receiveResult(araIstek, shadowOf(ara).getResultCode(), shadowOf(ara).getResultIntent());

        assertEquals("Fren balatası", ekle.<EditText>findViewById(R.id.stokadi_et_stokekle).getText().toString());
        assertEquals(800.0, Double.parseDouble(ekle.<EditText>findViewById(R.id.birimfiyat_et_stokekle).getText().toString()), 0.001);
        ekle.<EditText>findViewById(R.id.miktar_et_stokekle).setText("2");
        ekle.<EditText>findViewById(R.id.takilanyer_et_stokekle).setText("Makine dairesi");
        // KDV excluded (KDVDH 1): 800 x 2 x 1.20
        assertTrue(ekle.<TextView>findViewById(R.id.tutar_tv_stokekle).getText().toString().startsWith("1920.00 TL"));
        ekle.findViewById(R.id.kaydet_btn_stokekle).performClick();
        assertTrue(ekle.isFinishing());
        assertEquals("5003|800.0|2.0|0|Makine dairesi", Ziyaret.yerelDeger(app, "SELECT StokID || '|' || BirimFiyat || '|' || Adet || '|' || "
                + "Garanti || '|' || TakilanYer FROM GidenTakilanMlz WHERE GidSnc_ID = ?", glo.getGidSncID(app)));

        listeC.pause().stop().restart().start().resume();
        ListView takilanlar = liste.findViewById(R.id.takilanstk_lvstokliste);
        assertEquals(1, takilanlar.getAdapter().getCount());
        TextView fiyat = takilanlar.getAdapter().getView(0, null, takilanlar).findViewById(R.id.tvtutar_mgrid_takilanstok);
        assertEquals("Tutar: 1920.00 TL (KDV Dahil)", fiyat.getText().toString());
        takilanlar.getOnItemLongClickListener().onItemLongClick(takilanlar, null, 0, 0);
        Ziyaret.onayla();
        assertEquals(0, takilanlar.getAdapter().getCount());
        assertEquals("0", Ziyaret.yerelDeger(app, "SELECT COUNT(*) FROM GidenTakilanMlz"));
    }

    // Warranty from the site's end date: on its last day the part is still under warranty (no price,
    // countdown), the day after it is expired; a price typed with KDV included is stored without it.
    @Test
    public void garantiSonGunuDahilVeKdvDahilFiyatNetSaklanir() {
        Application app = RuntimeEnvironment.getApplication();
        new GloPreferences(app).SetString("BFIYGOR", "1");
        new GloPreferences(app).SetString("BFIYDEG", "1");
        glo.setTesisID(901, app);
        glo.setGidSncID(1, app);
        Ziyaret.yerel(app, "INSERT INTO Tesis (TesisID, TesisAdi, FiyatTipi, GarantiTarih) VALUES (901, 'Deneme', 2, date('now'))",
                "INSERT INTO Stok (StokID, StokKodu, StokAdi, Satis1, Satis2, Satis3, Kdv, Birim, DovizTipi) "
                        + "VALUES (5004, 'ASN-004', 'Makine yağı', 320, 300, 290, 20, 'Litre', 'TL')");

        TakilanStokEkle ekle = Robolectric.buildActivity(TakilanStokEkle.class).setup().get();
        TextView garantiGun = ekle.findViewById(R.id.garantigun_tv_stokekle);
        CheckBox garantili = ekle.findViewById(R.id.garantili_chbox_stokekle);
        assertTrue(garantili.isChecked());
        assertEquals("0 gün sonra garanti bitiyor", garantiGun.getText().toString());
        ekle.<EditText>findViewById(R.id.stokkod_et_stokekle).setText("ASN-004");
        assertEquals("0", ekle.<EditText>findViewById(R.id.birimfiyat_et_stokekle).getText().toString());
        garantili.setChecked(false);
        EditText fiyat = ekle.findViewById(R.id.birimfiyat_et_stokekle);
        assertEquals(290.0, Double.parseDouble(fiyat.getText().toString()), 0.001);
        fiyat.setText("348");
        ekle.findViewById(R.id.kaydet_btn_stokekle).performClick();
        assertEquals("290.0|0", Ziyaret.yerelDeger(app, "SELECT BirimFiyat || '|' || Garanti FROM GidenTakilanMlz"));
        assertEquals("Kayıt başarı ile eklendi.", ShadowToast.getTextOfLatestToast());

        Ziyaret.yerel(app, "UPDATE Tesis SET GarantiTarih = date('now', '-1 day')");
        ekle = Robolectric.buildActivity(TakilanStokEkle.class).setup().get();
        assertFalse(ekle.<CheckBox>findViewById(R.id.garantili_chbox_stokekle).isChecked());
        assertEquals("Garanti süresi sona ermiş!", ekle.<TextView>findViewById(R.id.garantigun_tv_stokekle).getText().toString());
    }

    // The price list narrows to what is typed in the brand field, priced by the site's price type.
    @Test
    public void fiyatListesiYazilanMarkayaGoreSuzulur() {
        Application app = RuntimeEnvironment.getApplication();
        glo.setTesisID(901, app);
        Ziyaret.yerel(app, "INSERT INTO Tesis (TesisID, TesisAdi, FiyatTipi) VALUES (901, 'Deneme', 2)",
                "INSERT INTO Stok (StokID, StokKodu, StokAdi, Marka, Model, Satis3, DovizTipi) VALUES (5004, 'ASN-004', 'Kapı kilidi', 'Wittur', 'K1', 290, 'TL')",
                "INSERT INTO Stok (StokID, StokKodu, StokAdi, Marka, Model, Satis3, DovizTipi) VALUES (5005, 'ASN-005', 'Halat', 'Gustav', 'G8', 150, 'TL')");

        TakilanMalzemeFiyat fiyat = Robolectric.buildActivity(TakilanMalzemeFiyat.class).setup().get();
        ListView stoklar = fiyat.findViewById(R.id.stokara_lvstoklistesi);
        assertEquals(2, stoklar.getAdapter().getCount());
        fiyat.<EditText>findViewById(R.id.etmarka_stokara).setText("gustav");
        assertEquals(1, stoklar.getAdapter().getCount());
        assertEquals("Birim Fiyat (KDV Hariç): 150 TL", ((Map<?, ?>) stoklar.getAdapter().getItem(0)).get("BirimFiyat"));
    }
}
