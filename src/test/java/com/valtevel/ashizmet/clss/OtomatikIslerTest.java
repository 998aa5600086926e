package com.valtevel.ashizmet.clss;

import static com.valtevel.ashizmet.TestOrtam.cihaz;
import static com.valtevel.ashizmet.TestOrtam.kayitliCihaz;
import static com.valtevel.ashizmet.TestOrtam.sunucu;
import static com.valtevel.ashizmet.TestOrtam.yerelDeger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.valtevel.ashizmet.activity.AsHizmetMain;
import com.valtevel.ashizmet.activity.EmirlerList;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

// Jobs that run by themselves: the repeating sync, location tracking, the boot start.
// Needs the server stand-in (bash stubs/server/start.sh); fault order 7290 is reserved for the sync test,
// which adds it with its change-log entry and removes both afterwards.
@RunWith(RobolectricTestRunner.class)
public class OtomatikIslerTest {

    // One alarm run: the queued GPS statement goes out in a batch that the stand-in stores and the
    // app marks sent; the new fault 7290 comes down into ArzBkmEmr with its "Arıza" notification.
    @Test
    public void alarmPaketiGonderirYeniEmriIndirirVeBildirir() throws Exception {
        Application app = kayitliCihaz();
        sunucu("REPLACE INTO demofirma.emir (EmirID, EmirTip, TesisID, PerID, EmirAciklama, PlanTarih, BakimAyi, BakimYili, "
                + "KayitAlan, KayitTarihi) VALUES (7290, 'A', 201, 11, 'Kabin kapısı kapanmıyor', CURDATE(), MONTH(CURDATE()), "
                + "YEAR(CURDATE()), 13, NOW())");
        sunucu("CALL demofirma.kontrol_yaz(302, 7290, 1, 11)");
        try {
            alarmCalisir(app);
        } finally {
            sunucu("DELETE FROM demofirma.mobil_kontrol WHERE IslemKodu = 302 AND KayitID = 7290");
            sunucu("DELETE FROM demofirma.emir WHERE EmirID = 7290");
        }
    }

    private void alarmCalisir(Application app) throws Exception {
        String isaret = String.valueOf(System.currentTimeMillis() % 100000000);
        String sql = "SELECT demofirma.mbl64_gonder_personel_gps('64','robocihaz01','11','2025-01-02 10:00:00','29.1','40.9','"
                + isaret + "','0','0') AS id";
        assertEquals(null, new SqlTablolar(app).JsonGonderEkle("J", "-1", "PersonelGps", "OK", sql));

        havuzBosalir(true);
        glo.setServisCalis(true); // as in a fresh process: no other update running
        alarmCalar(app);
        assertTrue("sync still running", glo.getServisCalis());

        assertEquals("ok=1", sunucu("SELECT COUNT(*) FROM demofirma.personel_gps WHERE Dogruluk = " + isaret));
        assertEquals("1/1", yerelDeger(app, "SELECT g.Ok || '/' || (g.GonderZamani IS NOT NULL) FROM JsonGonderilecek j "
                + "JOIN GidenJSON g ON g.GJson_ID = j.GidenJSON_ID WHERE j.SPText = ?", sql));
        assertEquals("Kabin kapısı kapanmıyor", yerelDeger(app, "SELECT EmirAciklama FROM ArzBkmEmr WHERE EmirTip = 'A' AND EmirID = ?", "7290"));

        Notification bildirim = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertNotNull(bildirim);
        assertEquals("Arıza Bildirimi", bildirim.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(EmirlerList.class.getName(), shadowOf(bildirim.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // With every permission granted the main screen starts LocationService; its notification sits on
    // App's channel, and a GPS fix is queued as the technician's GPS statement.
    @Test
    public void konumHizmetiGpsNoktasiniKuyrugaYazar() {
        Application app = cihaz();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Robolectric.buildActivity(AsHizmetMain.class).setup();

        Intent baslatilan = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), baslatilan.getComponent().getClassName());
        ServiceController<LocationService> servis = Robolectric.buildService(LocationService.class, baslatilan).create();
        Notification konum = shadowOf(servis.get()).getLastForegroundNotification();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(konum.getChannelId()));

        konum(app, 40.9902);
        String sql = yerelDeger(app, "SELECT SPText FROM JsonGonderilecek WHERE Tablo = ?", "PersonelGps");
        assertNotNull(sql);
        assertTrue(sql, sql.startsWith("SELECT demofirma.mbl64_gonder_personel_gps('64','robocihaz01','11','"));
        assertTrue(sql, sql.endsWith("','29.0291','40.9902','4.5','0.0','0.0') AS id"));

        // Within 5 minutes only a move of 20 m or more is queued again (about 6 m, then about 55 m here).
        konum(app, 40.99025);
        assertEquals("1", yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE Tablo = ?", "PersonelGps"));
        konum(app, 40.9907);
        assertEquals("2", yerelDeger(app, "SELECT COUNT(*) FROM JsonGonderilecek WHERE Tablo = ?", "PersonelGps"));
        servis.destroy();
    }

    // While another update runs the alarm does nothing; offline it only packs the queue into an unsent batch.
    @Test
    public void alarmGuncellemeSurerkenAtlanirCevrimdisiYalnizPaketler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(null, new SqlTablolar(app).JsonGonderEkle("J", "-1", "PersonelGps", "OK", "SELECT 1 AS id"));
        havuzBosalir(true);
        glo.setServisCalis(false);
        alarmCalar(app);
        assertFalse(glo.getServisCalis());
        assertEquals("0", yerelDeger(app, "SELECT COUNT(*) FROM GidenJSON WHERE GJson_ID > ?", "0"));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        glo.setServisCalis(true);
        alarmCalar(app);
        assertEquals("0", yerelDeger(app, "SELECT g.Ok FROM JsonGonderilecek j JOIN GidenJSON g ON g.GJson_ID = j.GidenJSON_ID "
                + "WHERE j.SPText = ?", "SELECT 1 AS id"));
    }

    // Fires the alarm scheduled as AsHizmetMain schedules it and waits (at most 20 s) until the app's
    // worker pool, where the receiver runs its work, is idle again.
    static void alarmCalar(Application app) throws InterruptedException {
        boolean calisir = glo.getServisCalis(); // the receiver runs its work only when no update holds the flag
        ServisAlarmUtils.scheduleRepeatingAlarm(app);
        ShadowAlarmManager alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarm.fireAlarm(alarm.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // a task that has just started a new pool thread is not yet counted by the pool: wait for the flag too
        havuzBosalir(calisir);
    }

    // Waits (at most 20 s) until the worker pool is idle and, with bayrak, no update holds the sync flag,
    // so work left running by an earlier test cannot change the flag under this one.
    static void havuzBosalir(boolean bayrak) throws InterruptedException {
        ThreadPoolExecutor havuz = (ThreadPoolExecutor) HelperExecutor.ioExecutor;
        long son = System.currentTimeMillis() + 20000;
        while ((havuz.getActiveCount() > 0 || havuz.getCompletedTaskCount() < havuz.getTaskCount() || (bayrak && !glo.getServisCalis()))
                && System.currentTimeMillis() < son) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // A GPS fix a minute after the last one, as the provider delivers it.
    static void konum(Application app, double enlem) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(enlem);
        fix.setLongitude(29.0291);
        fix.setAccuracy(4.5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acilistaAnaEkranBaslar() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent acilan = shadowOf(app).getNextStartedActivity();
        assertNotNull(acilan);
        assertEquals(AsHizmetMain.class.getName(), acilan.getComponent().getClassName());
    }
}
