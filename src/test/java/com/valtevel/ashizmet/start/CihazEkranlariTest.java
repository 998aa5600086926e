package com.valtevel.ashizmet.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.BTDeviceList;
import com.valtevel.ashizmet.activity.BarkodOkuyucuSec;
import com.valtevel.ashizmet.activity.IzinlerKontrol;
import com.valtevel.ashizmet.activity.Mn_PrgAyar;
import com.valtevel.ashizmet.clss.BarcodeScannerZXingAutoFlash;
import com.valtevel.ashizmet.global.GloPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

// Device settings: barcode reader choice, Bluetooth printer pairing, permission status (the internet
// check is in AsHizmetMainTest).
@RunWith(RobolectricTestRunner.class)
public class CihazEkranlariTest {

    @Test
    public void barkodOkuyucuSecilirDenenirVeSaklanir() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<BarkodOkuyucuSec> c = Robolectric.buildActivity(BarkodOkuyucuSec.class).setup();
        BarkodOkuyucuSec sec = c.get();
        // the default reader, ML Kit, ends in its own error message: there is no camera
        assertEquals(0, sec.<Spinner>findViewById(R.id.sp_brdokuyucu_sec).getSelectedItemPosition());
        sec.findViewById(R.id.btn_brdokuyucu_sec).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ML-Kit Hata: Kamera yok", ShadowToast.getTextOfLatestToast());

        sec.<Spinner>findViewById(R.id.sp_brdokuyucu_sec).setSelection(1);

        // try it: the ZXing capture screen opens and its result comes back as a toast
        sec.findViewById(R.id.btn_brdokuyucu_sec).performClick();
        Intent tarama = shadowOf(sec).getNextStartedActivity();
        assertEquals(BarcodeScannerZXingAutoFlash.class.getName(), tarama.getComponent().getClassName());
        shadowOf(sec).receiveResult(tarama, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "TSB-201"));
        assertEquals("ZXing Barkod: TSB-201", ShadowToast.getTextOfLatestToast());

        c.pause().stop().destroy();
        assertEquals(1, new GloPreferences(app).getBarkodOkuyucuTip());
        BarkodOkuyucuSec yeniden = Robolectric.buildActivity(BarkodOkuyucuSec.class).setup().get();
        assertEquals(1, yeniden.<Spinner>findViewById(R.id.sp_brdokuyucu_sec).getSelectedItemPosition());
    }

    @Test
    public void yaziciAyarlardanEslesmisCihazlardanSecilir() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adaptor = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptor).setEnabled(true);
        BluetoothDevice yazici = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(yazici).setName("PT-210");
        shadowOf(adaptor).setBondedDevices(Collections.singleton(yazici));

        ActivityController<Mn_PrgAyar> ayar = Robolectric.buildActivity(Mn_PrgAyar.class).setup();
        ayar.get().findViewById(R.id.pairsdevice_bt_prgayar).performClick();
        Intent acilan = shadowOf(ayar.get()).getNextStartedActivity();
        assertEquals(BTDeviceList.class.getName(), acilan.getComponent().getClassName());
        ayar.pause();
        BTDeviceList liste = Robolectric.buildActivity(BTDeviceList.class, acilan).setup().get();
        ListView cihazlar = liste.findViewById(R.id.paired_deviceslistv);
        assertEquals(1, cihazlar.getAdapter().getCount());
        assertEquals("PT-210\n00:11:22:33:44:55", cihazlar.getAdapter().getItem(0));

        shadowOf(cihazlar).performItemClick(0);
        assertTrue(liste.isFinishing());
        assertEquals("00:11:22:33:44:55", new GloPreferences(app).GetString("YaziciBtAdres", ""));
        ayar.resume();
        assertEquals("00:11:22:33:44:55", ayar.get().<TextView>findViewById(R.id.prgayar_etyzcip).getText().toString());
    }

    static String durum(IzinlerKontrol ekran, String izinAdi) {
        ListView liste = ekran.findViewById(R.id.lv_izinler);
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            View satir = liste.getAdapter().getView(i, null, liste);
            if (izinAdi.equals(satir.<TextView>findViewById(R.id.txtIzinAdi).getText().toString()))
                return satir.<TextView>findViewById(R.id.txtDurum).getText().toString();
        }
        return null;
    }

    static View dugme(IzinlerKontrol ekran, String izinAdi) {
        ListView liste = ekran.findViewById(R.id.lv_izinler);
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            View satir = liste.getAdapter().getView(i, null, liste);
            if (izinAdi.equals(satir.<TextView>findViewById(R.id.txtIzinAdi).getText().toString()))
                return satir.findViewById(R.id.btnIzinIste);
        }
        return null;
    }

    @Test
    public void izinDurumlariGosterilirPilMuafiyetiIstenir() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IzinlerKontrol ekran = Robolectric.buildActivity(IzinlerKontrol.class).setup().get();

        assertEquals("✅ Tüm izinler verildi", durum(ekran, "Konum"));
        assertEquals("✅ Tüm izinler verildi", durum(ekran, "Telefon Durumu"));
        assertEquals("❌ Android izni eksik", durum(ekran, "Bildirim"));
        assertEquals("⚠️ Uygulama erişimi sınırlı", durum(ekran, "Pil Optimizasyonu"));

        // the battery row opens the exemption request; once granted the row turns green
        dugme(ekran, "Pil Optimizasyonu").performClick();
        Intent istek = shadowOf(ekran).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, istek.getAction());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(ekran).receiveResult(istek, Activity.RESULT_OK, null);
        assertEquals("✅ Tüm izinler verildi", durum(ekran, "Pil Optimizasyonu"));
    }

    // A permission never asked is requested from its row; refused for good, its row leads to the
    // app's settings.
    @Test
    public void hicIstenmemisIzinSorulurKaliciRetAyarlaraGider() {
        IzinlerKontrol ekran = Robolectric.buildActivity(IzinlerKontrol.class).setup().get();
        dugme(ekran, "Telefon Durumu").performClick();
        ShadowActivity.PermissionsRequest istek = shadowOf(ekran).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, istek.requestedPermissions);

        ekran.onRequestPermissionsResult(istek.requestCode, istek.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        dugme(ekran, "Telefon Durumu").performClick();
        assertEquals("Ayarları Aç", ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
