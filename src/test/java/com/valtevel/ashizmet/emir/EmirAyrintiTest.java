package com.valtevel.ashizmet.emir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.client.android.Intents;
import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.activity.AdresBilgisi;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.clss.MySqlGonder_v64;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EmirAyrintiTest {

    // Site 201 with its fault order (caller known) and this month's maintenance, as the sync stores them.
    static void tesis201(Application app) {
        TestOrtam.yerel(app,
                "INSERT INTO Cari (CariID, CariUnvan, Yetkili, YTelefon, YCep) VALUES (101, 'Gül Apartmanı Yönetimi', 'Ali Veli', "
                        + "'0216 444 22 33', '0532 111 22 33')",
                "INSERT INTO Tesis (TesisID, CariID, TesisAdi, Bolge, Adres, Latitude, Longitude) VALUES (201, 101, "
                        + "'Gül Apartmanı A Blok', 'Kadıköy', 'Gül Sok. No:5/A Kadıköy/İstanbul', 40.9901, 29.029)",
                "INSERT INTO TesisBarkod (BarkodID, TesisID, BarkodTipi, BarkodNo) VALUES (1, 201, 0, 'TSB-201'), (2, 201, 1, 'TSB-201-U')",
                "INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID, PlanTarih, EmirAciklama, Arayan, Telefon, KayitAlanAdi) VALUES "
                        + "('A', 7001, 201, '2025-12-01', 'Asansör 3. katta durdu', 'Ali Veli', '0532 111 22 33', 'Ayşe Kaya')",
                "INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID, PlanTarih, EmirAciklama, BakimAyi, BakimYili) VALUES "
                        + "('B', 7003, 201, '2025-12-01', 'Aylık periyodik bakım', 12, 2025)");
        glo.setTesisID(201, app);
        glo.setTesisAdi("Gül Apartmanı A Blok", app);
    }

    // A fix for the passive registration only: on a device (API 30+) the listener that
    // GetCurrentLocation registers three times keeps its last (passive) registration, so a fix
    // arrives once; the shadow would hand a GPS fix to both the GPS and the passive registration.
    static Location konum(double enlem, double boylam) {
        Location l = new Location(LocationManager.PASSIVE_PROVIDER);
        l.setLatitude(enlem);
        l.setLongitude(boylam);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void emirSecilirArayanAranirTesisBilgisiAcilir() throws Exception {
        Application app = TestOrtam.hazirla();
        tesis201(app);
        EmirAyrinti ekran = Robolectric.buildActivity(EmirAyrinti.class).setup().get();
        ShadowActivity golge = shadowOf(ekran);
        assertEquals(View.VISIBLE, ekran.findViewById(R.id.llyAriza_emirayrinti).getVisibility());
        assertEquals(View.VISIBLE, ekran.findViewById(R.id.llyBakim_emirayrinti).getVisibility());
        assertEquals(View.GONE, ekran.findViewById(R.id.llyIsEmirleri_emirayrinti).getVisibility());
        assertEquals("Ali Veli\n0532 111 22 33", ekran.<TextView>findViewById(R.id.tvarzarayan_emirayrinti).getText().toString());
        assertFalse(ekran.findViewById(R.id.btnislemebasla_emirayrinti).isEnabled());

        ekran.<CheckBox>findViewById(R.id.chkAriza_emirayrinti).setChecked(true);
        assertTrue(ekran.findViewById(R.id.btnislemebasla_emirayrinti).isEnabled());
        assertFalse(ekran.findViewById(R.id.chkbakim_emirayrinti).isEnabled());
        String gidSnc = String.valueOf(glo.getGidSncID(app));
        assertEquals("A|7001|201", TestOrtam.yerelDeger(app, "SELECT EmirTip || '|' || EmirID || '|' || TesisID FROM GidenSonuc WHERE GidSnc_ID = " + gidSnc));
        assertEquals(gidSnc, TestOrtam.yerelDeger(app, "SELECT GidSnc_ID FROM ArzBkmEmr WHERE EmirTip = 'A' AND EmirID = 7001"));

        ekran.findViewById(R.id.ibtntelara_emirayrinti).performClick();
        Intent arama = golge.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, arama.getAction());
        assertEquals("tel:0532 111 22 33", arama.getData().toString());

        ekran.findViewById(R.id.ibtntesisbilgi_emirayrinti).performClick();
        Intent bilgi = golge.getNextStartedActivity();
        assertEquals(AdresBilgisi.class.getName(), bilgi.getComponent().getClassName());
        AdresBilgisi adres = Robolectric.buildActivity(AdresBilgisi.class, bilgi).setup().get();
        assertEquals("Gül Apartmanı A Blok", adres.<TextView>findViewById(R.id.tvTesisAdi).getText().toString());
        assertEquals("Gül Sok. No:5/A Kadıköy/İstanbul", adres.<TextView>findViewById(R.id.tvAdres).getText().toString());
        assertEquals("Ali Veli", adres.<TextView>findViewById(R.id.srm_adi_tv_tesisadres).getText().toString());
        assertEquals("0532 111 22 33", adres.<TextView>findViewById(R.id.srm_cep_tv_tesisadres).getText().toString());
    }

    // Start with the site barcode inside the allowed radius (permissions BRKD_OKU 1, radius 100 m).
    @Test
    public void isBaslamaKonumVeTesisBarkoduylaOperasyonuAcar() throws Exception {
        Application app = TestOrtam.hazirla();
        new GloPreferences(app).SetString("KNM_YRC", "100");
        new GloPreferences(app).SetInt("BarkodOkuyucuTip", 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        tesis201(app);
        EmirAyrinti ekran = Robolectric.buildActivity(EmirAyrinti.class).setup().get();
        ShadowActivity golge = shadowOf(ekran);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ekran.<CheckBox>findViewById(R.id.chkAriza_emirayrinti).setChecked(true);
        Button basla = ekran.findViewById(R.id.btnislemebasla_emirayrinti);

        // About 1 km away: no scanner.
        basla.performClick();
        shadowOf(lm).simulateLocation(konum(40.9991, 29.029));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.YetkisizLokasyon), ShadowToast.getTextOfLatestToast());
        assertNull(golge.getNextStartedActivityForResult());

        // About 30 m away; a part of the site's barcode is not the barcode.
        basla.performClick();
        shadowOf(lm).simulateLocation(konum(40.9903, 29.0292));
        shadowOf(Looper.getMainLooper()).idle();
        Intent tarayici = golge.getNextStartedActivityForResult().intent;
        golge.receiveResult(tarayici, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TSB-20"));
        AlertDialog uyari = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestOrtam.mesaj(uyari).startsWith(app.getString(R.string.BarkodYetkisizAciklama)));
        assertNull(golge.getNextStartedActivityForResult());
        assertEquals("0", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek"));

        basla.performClick();
        shadowOf(lm).simulateLocation(konum(40.9903, 29.0292));
        shadowOf(Looper.getMainLooper()).idle();
        tarayici = golge.getNextStartedActivityForResult().intent;
        golge.receiveResult(tarayici, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TSB-201"));
        Intent operasyon = golge.getNextStartedActivityForResult().intent;
        assertEquals(Operasyon.class.getName(), operasyon.getComponent().getClassName());
        assertEquals("ARALIK", operasyon.getStringExtra("BakimAyStr"));

        // The start events are queued: the customer's "work started" SMS and the start time with the barcode id.
        assertEquals("1", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE SPText LIKE "
                + "'CALL demofirma.arzbkm_baslama_sms(''1'', ''7001'', %'"));
        assertEquals("1", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE SPText LIKE "
                + "'CALL demofirma.mbl64_gonder_arzbkm_islemsure_ekle(''64'',''0'', ''robocihaz01'',''201'',''11'',''0'', %,''0000-00-00 00:00:00'',''1'',%''2'', ''A'', ''7001'','''')'"));
        assertEquals(String.valueOf(glo.getGidSncID(app)), TestOrtam.yerelDeger(app,
                "SELECT GidSnc_ID FROM IslemSure WHERE IslemTip = 2 AND EmirTip = 'A' AND EmirID = 7001"));
    }

    // The visit of maintenance 7270 (reserved on the stand-in) as start and Operasyon's save left it:
    // result, a fitted part, an intervention, a nonconformity, a second technician.
    @Test
    public void bitisPaketiArkaPlanGonderimiyleSunucuyaKaydolur() throws Exception {
        Application app = TestOrtam.hazirla();
        new GloPreferences(app).SetInt("BarkodOkuyucuTip", 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Calendar simdi = Calendar.getInstance();
        int ay = simdi.get(Calendar.MONTH) + 1, yil = simdi.get(Calendar.YEAR);
        TestOrtam.yerel(app,
                "INSERT INTO Cari (CariID, CariUnvan) VALUES (101, 'Gül Apartmanı Yönetimi')",
                "INSERT INTO Tesis (TesisID, CariID, TesisAdi, Bolge, Latitude, Longitude) VALUES (270, 101, 'Papatya Apartmanı', 'Üsküdar', 41.025, 29.02)",
                "INSERT INTO TesisBarkod (BarkodID, TesisID, BarkodTipi, BarkodNo) VALUES (270, 270, 0, 'TSB-270')",
                "INSERT INTO Stok (StokID, StokKodu, StokAdi, Kdv, Birim, DovizTipi) VALUES (5002, 'ASN-002', 'Kabin lambası (LED)', 20, 'Adet', 'TL')",
                "INSERT INTO Sonuc (SonucID, Tipi, Sonuc) VALUES (3, 0, 'Bakım yapıldı'), (22, 1, 'Yağlama yapıldı')",
                "INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID, PlanTarih, EmirAciklama, BakimAyi, BakimYili, GidSnc_ID) VALUES "
                        + "('B', 7270, 270, '" + yil + "-" + ay + "-01', 'Aylık periyodik bakım', " + ay + ", " + yil + ", 1)",
                "INSERT INTO GidenSonuc (GidSnc_ID, EmirTip, EmirID, TesisID, SonucID, PersonelGorus, TeslimAlan) VALUES "
                        + "(1, 'B', 7270, 270, 3, 'Kabin lambası değiştirildi', 'Ali Veli')",
                "INSERT INTO IslemSure (TesisID, EmirTip, EmirID, IslemTip, BaslamaSaat, GidSnc_ID) VALUES (270, 'B', 7270, 2, '" + yil + "-" + ay + "-01 09:00:00', 1)",
                "INSERT INTO GidenTakilanMlz (GidSnc_ID, TesisID, StokID, StokKod, StokAd, BirimFiyat, Adet, TakilanYer, Garanti) VALUES "
                        + "(1, 270, 5002, 'ASN-002', 'Kabin lambası (LED)', 45, 1, 'Kabin', 1)",
                "INSERT INTO GidenParcasizMdhl (GidSnc_ID, TesisID, Mudahale, MudahaleID) VALUES (1, 270, 'Yağlama yapıldı', 22)",
                "INSERT INTO BakimKriterKontrol (TesisID, GidSnc_ID, KriterID, Ay, Yil, Kat, Sonuc, SebepIdList, SebepAckList) VALUES "
                        + "(270, 1, 1002, " + ay + ", " + yil + ", 0, 1, '3', 'Lamba yanmıyor')",
                "INSERT INTO ArzbkmPersonel (KayitTip, EmirTip, EmirID, PerID) VALUES (2, 'B', 7270, 12)");
        glo.setTesisID(270, app);
        glo.setTesisAdi("Papatya Apartmanı", app);

        EmirAyrinti ekran = Robolectric.buildActivity(EmirAyrinti.class).setup().get();
        ShadowActivity golge = shadowOf(ekran);
        Button bitir = ekran.findViewById(R.id.btnislemisonlandir_emirayrinti);
        assertTrue(bitir.isEnabled());

        // Closing scan; declining the confirmation and finishing again asks for no second scan.
        bitir.performClick();
        Intent tarayici = golge.getNextStartedActivityForResult().intent;
        golge.receiveResult(tarayici, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TSB-270"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        bitir.performClick();
        assertNull(golge.getNextStartedActivityForResult());
        TestOrtam.onayla();
        assertEquals("Başarılı..", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("0", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE SPText LIKE '%baslama_sms%'"));
        assertEquals("1", TestOrtam.yerelDeger(app, "SELECT BilgileriGonder FROM GidenSonuc WHERE GidSnc_ID = 1"));
        // the extra technician's end time is set at closing, so no empty end time goes to the server
        assertEquals("0", TestOrtam.yerelDeger(app, "SELECT COUNT(*) FROM ArzbkmPersonel WHERE BitisSaat IS NULL"));
        String paket = TestOrtam.yerelDeger(app, "SELECT JsonText FROM GidenJSON WHERE Ok = 0");
        for (String grup : new String[] {"01-ikazemir-B-7270", "02-bakimkriter_kontrol OLUSTUR-B-7270", "05-arzbkm_detay-TakilanMalzeme-B-7270",
                "06-arzbkm_detay-ParcasizMudahale-B-7270", "07-bakimkriter_kontrol-BakimKriterKontrol-B-7270", "08-arzbkm_islemsure-IslemSureB-7270",
                "09-arzbkm_islemsure-SetArzBkmIdB-7270", "10-arzbkm_personelB-7270"})
            assertTrue(grup + " in " + paket, paket.contains("\"" + grup + "\":[\""));

        // The background sync's send step.
        Thread gonderim = new Thread(() -> {
            try {
                new MySqlGonder_v64(app).GidenJSON_Servis(app);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        gonderim.start();
        gonderim.join(20000);
        assertEquals("1", TestOrtam.yerelDeger(app, "SELECT Ok FROM GidenJSON"));

        assertEquals("ok=1|Ali Veli|Kabin lambası değiştirildi|Bakım yapıldı|1:Kabin lambası (LED):1,2:Yağlama yapıldı:0|1002:1|5:270|12",
                TestOrtam.sunucu("SELECT CONCAT_WS('|', e.Durum, a.TeslimAlan, a.PersonelGorus, a.SonucAck, "
                        + "(SELECT GROUP_CONCAT(d.KayitTipi, ':', d.StokAd, ':', d.Garanti ORDER BY d.KayitTipi) FROM demofirma.arzbkm_detay d WHERE d.ArzBkmID = a.ArzBkmID), "
                        + "(SELECT GROUP_CONCAT(k.KriterID, ':', k.Sonuc) FROM demofirma.bakimkriter_kontrol k WHERE k.ArzBkmID = a.ArzBkmID), "
                        + "(SELECT GROUP_CONCAT(s.IslemTip, ':', s.KapatBarkodID) FROM demofirma.arzbkm_islemsure s WHERE s.ArzBkmID = a.ArzBkmID), "
                        + "(SELECT GROUP_CONCAT(p.PerID) FROM demofirma.arzbkm_personel p WHERE p.ArzBkmID = a.ArzBkmID)) "
                        + "FROM demofirma.emir e JOIN demofirma.arzbkm a ON a.ArzBkmID = e.ArzBkmID WHERE e.EmirID = 7270"));
    }
}
