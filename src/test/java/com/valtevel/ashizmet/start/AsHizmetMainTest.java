package com.valtevel.ashizmet.start;

import static com.valtevel.ashizmet.start.Baslangic.ADRES;
import static com.valtevel.ashizmet.start.Baslangic.acikDialog;
import static com.valtevel.ashizmet.start.Baslangic.acilan;
import static com.valtevel.ashizmet.start.Baslangic.bekle;
import static com.valtevel.ashizmet.start.Baslangic.dialogMetni;
import static com.valtevel.ashizmet.start.Baslangic.onayla;
import static com.valtevel.ashizmet.start.Baslangic.sunucu;
import static com.valtevel.ashizmet.start.Baslangic.sunucuSatirlar;
import static com.valtevel.ashizmet.start.Baslangic.yerelDeger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.AsHizmetMain;
import com.valtevel.ashizmet.activity.CariIslemler;
import com.valtevel.ashizmet.activity.EmirlerList;
import com.valtevel.ashizmet.activity.IzinlerKontrol;
import com.valtevel.ashizmet.activity.Mn_PrgAyar;
import com.valtevel.ashizmet.activity.TesisRaporlari;
import com.valtevel.ashizmet.clss.HelperExecutor;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.ServisAlarmReceiver;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

// The start screen: its buttons, the update, the service pick-up, the reset, the support mail and the internet check.
@RunWith(RobolectricTestRunner.class)
public class AsHizmetMainTest {

    static int gorunur(AsHizmetMain ana, int id) {
        return ana.findViewById(id).getVisibility();
    }

    static String metin(AsHizmetMain ana, int id) {
        return ana.<TextView>findViewById(id).getText().toString();
    }

    // the unmaintained lifts of technician 11 per month, as the server counts them
    static void bakimSayisiGorunur(AsHizmetMain ana) throws Exception {
        JSONArray aylar = sunucuSatirlar("CALL demofirma.mbl7020_al_bakimsayisi_personel('7020','11')");
        assertTrue(aylar.length() > 0);
        String sayi = metin(ana, R.id.tvbakimyapilmayan_main);
        for (int i = 0; i < aylar.length(); i++) {
            JSONObject ay = aylar.getJSONObject(i);
            assertTrue(sayi, sayi.contains(ay.getString("BakimAy") + " AYI = " + ay.getString("Sayi") + " adet"));
        }
    }

    @Test
    public void adresYokkenSadeceUyariGorunur() {
        Application app = Baslangic.cihaz("robocihaz01");
        AsHizmetMain ana = Baslangic.anaEkran(app).get();

        assertEquals(View.VISIBLE, gorunur(ana, R.id.main_tvuyari));
        for (int id : new int[] {R.id.main_tv_personeladi, R.id.tvbakimyapilmayan_main, R.id.main_btnIsEmirleri,
                R.id.main_btn_tesisrapormenu, R.id.main_btn_cariislemler, R.id.main_btn_satisyonetimi})
            assertEquals(ana.getResources().getResourceEntryName(id), View.GONE, gorunur(ana, id));
        // the way to the settings stays open
        assertEquals(View.VISIBLE, gorunur(ana, R.id.main_prgayar));
    }

    @Test
    public void adresVarkenAnaButonlarGorunur() throws Exception {
        Application app = Baslangic.cihaz();
        AsHizmetMain ana = Baslangic.anaEkran(app).get();

        assertEquals(View.GONE, gorunur(ana, R.id.main_tvuyari));
        for (int id : new int[] {R.id.main_btnIsEmirleri, R.id.main_btn_tesisrapormenu, R.id.main_btn_cariislemler,
                R.id.main_tv_personeladi, R.id.tvbakimyapilmayan_main})
            assertEquals(ana.getResources().getResourceEntryName(id), View.VISIBLE, gorunur(ana, id));
        // the first start asked the server who this device belongs to, then for its unmaintained lifts
        assertEquals(11, glo.getPerID(app));
        bakimSayisiGorunur(ana);
        ekraniYaz(ana.getWindow().getDecorView());
    }

    // prints what the start screen shows (README: "Start the app")
    static void ekraniYaz(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
            System.out.println("[AsHizmetMain] " + ((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) ekraniYaz(((android.view.ViewGroup) v).getChildAt(i));
    }

    @Test
    public void kuruluEkranPersoneliBakimSayisiniVeEkranlariAcar() throws Exception {
        // set up as settings and update leave it: staff id and company, the staff list, all permissions
        Application app = Baslangic.kayitliCihaz();
        assertNull(new MySqlAl(app).Personel("-1"));
        Baslangic.izinlerVerildi(app);

        AsHizmetMain ana = Baslangic.anaEkran(app).get();
        assertEquals("Ahmet Yılmaz", metin(ana, R.id.main_tv_personeladi));
        bakimSayisiGorunur(ana);
        assertEquals(View.GONE, gorunur(ana, R.id.ibtn_permission_alert_main));
        while (acilan(ana) != null) ;

        ana.findViewById(R.id.main_btnIsEmirleri).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(EmirlerList.class.getName(), acilan(ana));
        ana.findViewById(R.id.main_btn_tesisrapormenu).performClick();
        assertEquals(TesisRaporlari.class.getName(), acilan(ana));
        ana.findViewById(R.id.main_btn_cariislemler).performClick();
        assertEquals(CariIslemler.class.getName(), acilan(ana));
        shadowOf(ana).clickMenuItem(R.id.menu_ayarlar);
        assertEquals(Mn_PrgAyar.class.getName(), acilan(ana));
        shadowOf(ana).clickMenuItem(R.id.menu_izin_kontrol);
        assertEquals(IzinlerKontrol.class.getName(), acilan(ana));
    }

    // table filled by the update <- the procedure it downloads from
    static final String[][] TANIMLAR = {{"Stok", "mbl64_al_stok('64','-1')"}, {"Sonuc", "mbl64_al_sonuc('64','-1')"},
            {"BakimKriterGrup", "mbl64_al_bakim_kritergrup('64','-1')"}, {"BakimKriterleri", "mbl64_al_bakimkriter_kriter('900','-1')"},
            {"BakimKriterSebep", "mbl64_al_bakimkriter_sebep('64','-1')"}, {"BakimKriterAsansorTip", "mbl64_al_bakimkriter_tip('64','-1')"},
            {"AsansorTip", "mbl64_al_asansortip('64','-1')"}, {"Kodlar", "mbl64_al_kodlar('64','-1')"},
            {"TesisOzellikMarka", "mbl64_al_tesis_ozellik_Marka('64','-1')"}, {"TesisOzellikModel", "mbl64_al_tesis_ozellik_Model('64','-1')"},
            {"Personel", "mbl64_al_personel('64','-1')"}};

    @Test
    public void guncelleTanimlariVePersonelYetkileriniIndirir() throws Exception {
        Application app = Baslangic.cihaz();
        AsHizmetMain ana = Baslangic.anaEkran(app).get();

        shadowOf(ana).clickMenuItem(R.id.menu_guncelle);
        bekle("update", () -> !metin(ana, R.id.main_tv_personeladi).isEmpty() || acikDialog() != null);

        assertNull(dialogMetni());
        assertEquals("Ahmet Yılmaz", metin(ana, R.id.main_tv_personeladi));
        for (String[] t : TANIMLAR) {
            int sunucuda = sunucuSatirlar("CALL demofirma." + t[1]).length();
            assertTrue(t[0], sunucuda > 0);
            assertEquals(t[0], String.valueOf(sunucuda), yerelDeger(app, "SELECT COUNT(*) FROM " + t[0]));
        }
        GloPreferences ayar = new GloPreferences(app);
        assertEquals("1", ayar.GetString("BRKD_OKU", "-"));
        assertEquals("Ana Makina", ayar.GetString("FISNO", "-"));
    }

    @Test
    public void guncelleIlkHatadaDurupHatayiGosterir() throws Exception {
        Application app = Baslangic.cihaz();
        AsHizmetMain ana = Baslangic.anaEkran(app).get();
        // a company schema without the download procedures: the server answers the first step with "Hata: ..."
        glo.setSirket("ashizmet", app);

        shadowOf(ana).clickMenuItem(R.id.menu_guncelle);
        bekle("error dialog", () -> acikDialog() != null);

        String mesaj = dialogMetni();
        assertTrue(mesaj, mesaj.startsWith("MySqlAl>StokGuncelle Hata: "));
        // nothing after the failed step ran
        assertEquals("0", yerelDeger(app, "SELECT COUNT(*) FROM Personel"));
        assertEquals("-", new GloPreferences(app).GetString("BRKD_OKU", "-"));
        assertTrue(glo.getServisCalis());
    }

    @Test
    public void sifirlaBekleyenYokkenVeritabaniniSilipYenidenDoldurur() throws Exception {
        Application app = Baslangic.cihaz();
        AsHizmetMain ana = Baslangic.anaEkran(app).get();
        // an order the server no longer holds for this technician
        Baslangic.yerel(app, "INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID) VALUES ('A', 99999, 201)");

        shadowOf(ana).clickMenuItem(R.id.menu_dbsifirla);
        assertEquals(app.getString(R.string.VerileriSifirlaUyari), dialogMetni());
        onayla();
        assertEquals(app.getString(R.string.VerileriSifirlaBilgi), ShadowToast.getTextOfLatestToast());
        bekle("rebuild", () -> !metin(ana, R.id.main_tv_personeladi).isEmpty() || acikDialog() != null);

        assertNull(dialogMetni());
        assertEquals("0", yerelDeger(app, "SELECT COUNT(*) FROM ArzBkmEmr WHERE EmirID = 99999"));
        // the technician's open orders came down again with the reference data
        JSONArray ariza = sunucuSatirlar("CALL demofirma.mbl64_al_ariza('64','robocihaz01','11','NOTIN','-1')");
        assertTrue(ariza.length() > 0);
        assertEquals(String.valueOf(ariza.length()), yerelDeger(app, "SELECT COUNT(*) FROM ArzBkmEmr WHERE EmirTip = 'A'"));
        assertTrue(Integer.parseInt(yerelDeger(app, "SELECT COUNT(*) FROM ArzBkmEmr WHERE EmirTip IN ('B', 'I')")) > 0);
        assertTrue(Integer.parseInt(yerelDeger(app, "SELECT COUNT(*) FROM Stok")) > 0);
    }

    @Test
    public void sifirlaBekleyenGonderimiOnceArkaPlandaGonderir() throws Exception {
        // device reserved for this test in the stand-in's seed
        sunucu("UPDATE ashizmet.cihaz SET KonumDurum = '' WHERE CihazID = 'robocihaz-sifirla'");
        Application app = Baslangic.cihaz("robocihaz-sifirla");
        glo.setServerUrl(ADRES, app);
        AsHizmetMain ana = Baslangic.anaEkran(app).get();

        // A batch left unsent: the location state, queued and batched by the sync alarm while offline.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo ag = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MySqlGonder.KonumErisim(app);
        new ServisAlarmReceiver().onReceive(app, new Intent());
        bekle("batch", () -> glo.getServisCalis());
        shadowOf(cm).setActiveNetworkInfo(ag);
        assertEquals("1", yerelDeger(app, "SELECT COUNT(*) FROM GidenJSON WHERE Ok = 0"));

        shadowOf(ana).clickMenuItem(R.id.menu_dbsifirla);
        onayla();
        assertEquals(app.getString(R.string.GidenJsonHata), dialogMetni());
        // With every worker busy, a send on the worker pool waits; one on the main thread would be done at once.
        CountDownLatch kapi = new CountDownLatch(1);
        try {
            for (int i = 0; i < 4; i++)
                HelperExecutor.runOnIo(() -> {
                    try {
                        kapi.await();
                    } catch (InterruptedException ignored) {
                    }
                });
            onayla();
            assertEquals("1", yerelDeger(app, "SELECT COUNT(*) FROM GidenJSON WHERE Ok = 0"));
        } finally {
            kapi.countDown();
        }
        bekle("send", () -> "0".equals(yerelDeger(app, "SELECT COUNT(*) FROM GidenJSON WHERE Ok = 0")));

        String konum = new GloPreferences(app).GetString("KonumIzin", "-");
        assertEquals("ok=" + konum, sunucu("SELECT KonumDurum FROM ashizmet.cihaz WHERE CihazID = 'robocihaz-sifirla'"));
        // the database itself was kept
        assertEquals("1", yerelDeger(app, "SELECT COUNT(*) FROM GidenJSON"));
    }

    static EditText yaziAlani(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = yaziAlani(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void veritabaniVeAyarlarDestegePostaylaGider() throws Exception {
        Application app = Baslangic.cihaz();
        AsHizmetMain ana = Baslangic.anaEkran(app).get();
        while (acilan(ana) != null) ;

        shadowOf(ana).clickMenuItem(R.id.menu_dbgonder);
        assertEquals(app.getString(R.string.AciklamaGirin), dialogMetni());
        yaziAlani(acikDialog().getWindow().getDecorView()).setText("Emirler gelmiyor");
        onayla();

        Intent secici = shadowOf(ana).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, secici.getAction());
        Intent posta = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, posta.getAction());
        assertTrue(posta.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("demofirma - robocihaz01"));
        assertTrue(posta.getStringExtra(Intent.EXTRA_TEXT).endsWith("Emirler gelmiyor"));
        ArrayList<Uri> ekler = posta.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, ekler.size());
        assertEquals("content://com.valtevel.ashizmet.provider/databases/ASHizmet.db", ekler.get(0).toString());
        assertEquals("content://com.valtevel.ashizmet.provider/shared_prefs/GlobalPre.xml", ekler.get(1).toString());
        // the provider serves the database file itself
        try (Cursor c = app.getContentResolver().query(ekler.get(0), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(app.getDatabasePath("ASHizmet.db").length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void internetKontroluSonucuGosterir() {
        Application app = Baslangic.cihaz();
        AsHizmetMain ana = Baslangic.anaEkran(app).get();

        shadowOf(ana).clickMenuItem(R.id.menu_internetkontrol);
        assertEquals(app.getString(R.string.InternetBaglantinizMevcuttur), dialogMetni());
        acikDialog().dismiss();

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(ana).clickMenuItem(R.id.menu_internetkontrol);
        assertEquals(app.getString(R.string.InternetYokUyari), dialogMetni());
    }

    @Test
    public void konumVerilinceArkaPlanKonumuDaIstenir() {
        Application app = Baslangic.cihaz("robocihaz01");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AsHizmetMain ana = Baslangic.anaEkran(app).get();
        ShadowActivity.PermissionsRequest istek = shadowOf(ana).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, istek.requestedPermissions[0]);

        // the user allows location (answered as the system does): background location is asked next, before phone state
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(ana).internalCallDispatchActivityResult("@android:requestPermissions:", istek.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", istek.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        istek = shadowOf(ana).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, istek.requestedPermissions[0]);
    }
}
