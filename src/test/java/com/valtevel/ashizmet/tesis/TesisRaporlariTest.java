package com.valtevel.ashizmet.tesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.AdresBilgisi;
import com.valtevel.ashizmet.activity.AsansorSorumlusu;
import com.valtevel.ashizmet.activity.IslemTurListele;
import com.valtevel.ashizmet.activity.Sec_CariTesis;
import com.valtevel.ashizmet.activity.TesisRaporMevcutUygunsuzluk;
import com.valtevel.ashizmet.activity.TesisRaporlari;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TesisRaporlariTest {

    // Main screen -> Tesis Raporları: a site picked by text, then its history and its open
    // nonconformities (seed: site 201, criterion 1002 "Lamba yanmıyor").
    @Test
    public void metinleSecilenTesisinGecmisiVeUygunsuzluklari() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        MySqlAl al = new MySqlAl(app);
        al.BakimKriterGrup("-1");
        al.BakimKriter("-1");
        // another site's nonconformity carried into a later month by a maintenance visit
        TesisOrtam.yerel(app, "INSERT INTO TeknikSorunlar (TsrID, TesisID, KriterID, Ay, SebepAckList) VALUES (900, 202, 1006, 12, 'Balata aşınmış')");

        TesisRaporlari rapor = Robolectric.buildActivity(TesisRaporlari.class).setup().get();
        rapor.<ImageButton>findViewById(R.id.tesisara_ibtn_tesisrapormenu).performClick();
        TesisOrtam.listedenSec(rapor, "Gül Apartmanı A", "Gül Apartmanı A Blok");
        assertEquals("Gül Apartmanı A Blok", rapor.<TextView>findViewById(R.id.tesisadi_tv_tesisrapormenu).getText().toString());
        assertEquals(201, glo.getTesisID(app));

        rapor.<Button>findViewById(R.id.yapilanmudahale_btn_tesisrapormenu).performClick();
        Intent gecmis = shadowOf(rapor).getNextStartedActivity();
        assertEquals(IslemTurListele.class.getName(), gecmis.getComponent().getClassName());
        assertEquals("yapilanmudahale", gecmis.getStringExtra("IslemTip"));

        rapor.<Button>findViewById(R.id.mevcutuygunsuzluklar_btn_tesisrapormenu).performClick();
        Intent mevcut = shadowOf(rapor).getNextStartedActivity();
        assertEquals(TesisRaporMevcutUygunsuzluk.class.getName(), mevcut.getComponent().getClassName());
        TesisRaporMevcutUygunsuzluk uyg = Robolectric.buildActivity(TesisRaporMevcutUygunsuzluk.class, mevcut).setup().get();
        ListView lv = uyg.findViewById(R.id.lv_mevcut_uygunsuzluk);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Kabin ve Durak Kapıları-Kabin aydınlatması ve acil aydınlatma [Lamba yanmıyor]", lv.getAdapter().getItem(0).toString());
        assertEquals("Gül Apartmanı A Blok", uyg.<TextView>findViewById(R.id.tesisAdi_tv_mevcut_uygunsuzluk).getText().toString());
    }

    // Contact person of a site picked by its barcode (ZXing): edited, saved locally and queued.
    @Test
    public void barkodlaSecilenTesisinSorumlusuKaydedilir() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new GloPreferences(app).SetInt("BarkodOkuyucuTip", 1);

        TesisRaporlari rapor = Robolectric.buildActivity(TesisRaporlari.class).setup().get();
        // no site yet: the report button opens the picker first
        rapor.<Button>findViewById(R.id.btnasansorsorumlusu_tesisrapormenu).performClick();
        Intent secici = shadowOf(rapor).getNextStartedActivityForResult().intent;
        Sec_CariTesis sec = Robolectric.buildActivity(Sec_CariTesis.class, secici).setup().get();
        sec.<ImageButton>findViewById(R.id.ibtnbarkodoku_tesissec).performClick();
        Intent tarayici = shadowOf(sec).getNextStartedActivityForResult().intent;
        shadowOf(sec).receiveResult(tarayici, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TSB-201-K"));
        assertTrue(sec.isFinishing());
        shadowOf(rapor).receiveResult(secici, shadowOf(sec).getResultCode(), shadowOf(sec).getResultIntent());
        assertEquals("Gül Apartmanı Yönetimi\nGül Apartmanı A Blok", rapor.<TextView>findViewById(R.id.tesisadi_tv_tesisrapormenu).getText().toString());

        Intent sorumlu = shadowOf(rapor).getNextStartedActivity();
        assertEquals(AsansorSorumlusu.class.getName(), sorumlu.getComponent().getClassName());
        AsansorSorumlusu form = Robolectric.buildActivity(AsansorSorumlusu.class, sorumlu).setup().get();
        assertEquals("Ali Veli", form.<EditText>findViewById(R.id.etyadi_asnsorumlu).getText().toString());
        form.<EditText>findViewById(R.id.etycep_asnsorumlu).setText("0532 999 00 11");
        form.<EditText>findViewById(R.id.etyposta_asnsorumlu).setText("Yeni@GulApt.example");
        form.<Button>findViewById(R.id.btnkaydet_asnsorumlu).performClick();
        assertTrue(form.isFinishing());
        assertEquals(app.getString(R.string.BilgilerKaydedildi), ShadowToast.getTextOfLatestToast());

        assertEquals("0532 999 00 11|yeni@gulapt.example", TesisOrtam.yerelDeger(app, "SELECT YCep || '|' || YEposta FROM Cari WHERE CariID = 101"));
        String kuyruk = TesisOrtam.kuyruk(app, "mbl64_gonder_cari");
        assertTrue(kuyruk, kuyruk.startsWith("CALL demofirma.mbl64_gonder_cari('64','101','Ali Veli',")
                && kuyruk.contains(",'0532 999 00 11',") && kuyruk.contains(",'yeni@gulapt.example')"));
    }

    // Navigation: Google Maps opens with the route from the device's GPS fix to the site.
    @Test
    public void navigasyonKonumdanTesiseYolAcar() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ComponentName harita = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(harita);
        IntentFilter haritaFiltre = new IntentFilter(Intent.ACTION_VIEW);
        haritaFiltre.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(harita, haritaFiltre);

        TesisRaporlari rapor = Robolectric.buildActivity(TesisRaporlari.class).setup().get();
        rapor.<Button>findViewById(R.id.btnnavigasyon_tesisrapormenu).performClick();
        TesisOrtam.listedenSec(rapor, "Gül Apartmanı A", "Gül Apartmanı A Blok");
        Intent adres = shadowOf(rapor).getNextStartedActivity();
        assertEquals(AdresBilgisi.class.getName(), adres.getComponent().getClassName());
        AdresBilgisi adresBilgisi = Robolectric.buildActivity(AdresBilgisi.class, adres).setup().get();
        assertEquals("Ali Veli", adresBilgisi.<TextView>findViewById(R.id.srm_adi_tv_tesisadres).getText().toString());
        assertEquals("0532 111 22 33", adresBilgisi.<TextView>findViewById(R.id.srm_cep_tv_tesisadres).getText().toString());

        Location konum = new Location(LocationManager.GPS_PROVIDER);
        konum.setLatitude(40.9812);
        konum.setLongitude(29.0561);
        konum.setAccuracy(5);
        konum.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(konum);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Button navigasyon = adresBilgisi.findViewById(R.id.navigasyon_bt_tesisadres);
        assertEquals(app.getString(R.string.GoogleNavigasyonuAc), navigasyon.getText().toString());
        navigasyon.performClick();
        Intent yol = shadowOf(adresBilgisi).getNextStartedActivity();
        assertEquals(harita, yol.getComponent());
        assertEquals(Intent.ACTION_VIEW, yol.getAction());
        assertEquals("http://maps.google.com/maps?daddr=40.9901,29.029&saddr=40.9812,29.0561", yol.getDataString());
    }
}
