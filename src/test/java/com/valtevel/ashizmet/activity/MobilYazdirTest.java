package com.valtevel.ashizmet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.global.GloPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// Needs the server stand-in (bash stubs/server/start.sh) on 127.0.0.1:8089 or $ASHIZMET_PORT.
@RunWith(RobolectricTestRunner.class)
public class MobilYazdirTest {

    @Test
    public void sunucununCevabiYaziciyaGider() throws Exception {
        Application app = TestOrtam.cihaz();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        new GloPreferences(app).SetString("YaziciBtAdres", "00:11:22:AA:BB:CC");
        new GloPreferences(app).SetString("YaziciBtAd", "Mobil Yazici");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Fault form (RaporTip 2) of the stand-in's ArzBkmID 9002, as ArzBkmFormAyrinti asks for it.
        Intent intent = new Intent(app, MobilYazdir.class).putExtra("KayitID", "9002").putExtra("RaporTip", "2");
        MobilYazdir yazdir = Robolectric.buildActivity(MobilYazdir.class, intent).setup().get();

        ByteArrayOutputStream yaziciyaGiden = new ByteArrayOutputStream();
        InputStream yazici = null;
        long son = System.currentTimeMillis() + 60000;
        while (!yazdir.isFinishing() && System.currentTimeMillis() < son) {
            BluetoothSocket soket = yazdir.socket;
            if (soket != null) {
                yazici = ((ShadowBluetoothSocket) Shadow.extract(soket)).getOutputStreamSink();
                while (yazici.available() > 0) yaziciyaGiden.write(yazici.read());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int b; yazici != null && (b = yazici.read()) != -1; ) yaziciyaGiden.write(b);

        assertTrue(yazdir.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(yazdir).getResultCode());
        String metin = yaziciyaGiden.toString("US-ASCII");
        assertTrue(metin, metin.contains("ARIZA FORMU") && metin.contains("Fis No: 1002") && metin.contains("Teslim Alan: Ali Veli"));
    }
}
