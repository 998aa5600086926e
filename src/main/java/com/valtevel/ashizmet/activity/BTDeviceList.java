/*
 * Lets the user pick a paired Bluetooth device, stores its address under the YaziciBtAdres
 * preference, then closes. PairList checks the prerequisites in order and stops at the first one
 * missing, asking the user to supply it. The order is: runtime permission (BLUETOOTH_CONNECT on
 * Android 12 and later; fine or coarse location plus location services on earlier versions), then
 * a Bluetooth adapter, then Bluetooth switched on. onRequestPermissionsResult restarts PairList
 * when a relevant permission is granted. onResume calls listBondedDevices, which fills the list
 * only once myBluetoothAdapter is set and enabled.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;

import java.util.ArrayList;
import java.util.Set;

public class BTDeviceList extends AppCompatActivity {
    /**
     * Request code that ties the permission requests in PairList to the result callback, which
     * ignores any other code.
     */
    private static final int REQ_BT_PERMS = 1001;
    Context con = this;

    private BluetoothAdapter myBluetoothAdapter;
    private Set< BluetoothDevice> pairedDevices;
    private ArrayAdapter< String> BTArrayAdapter;

    private ListView lViewPaired;

    //region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, BTDeviceList.class.getName()));
        // Created before PairList runs so that listBondedDevices can clear and fill it whenever it
        // is called.
        BTArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        setContentView(R.layout.device_list);

        lViewPaired = findViewById(R.id.paired_deviceslistv);

        PairList();

        lViewPaired.setOnItemClickListener((parent, view, position, id) -> {

            GloPreferences gp = new GloPreferences(con);
            String info = ((TextView) view).getText().toString();
            // Each row is "name\naddress", and a Bluetooth address in text form such as
            // 00:11:22:33:44:55 is 17 characters long. So the last 17 characters are the address
            // whatever the name is.
            gp.SetString("YaziciBtAdres", info.substring(info.length() - 17));
            BTDeviceList.this.finish();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until PairList has stored an enabled adapter. After that, each return to
        // the screen rebuilds the list, for example when coming back from the enable-Bluetooth
        // request.
        listBondedDevices();
    }

    private boolean isLocationServiceOn() {
        try {
            // Any location mode other than off counts as on.
            int mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Exception e) {
            // Ayar okunamazsa konum açık kabul edilir
            return true;
        }
    }

    private void promptEnableLocation() {
        new AlertDialog.Builder(this)
                .setTitle("Konum Kapalı")
                .setMessage("Android 11'de eşleşmiş cihazları görebilmek için Konum açık olmalı.")
                .setPositiveButton("Aç", (d, w) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("İptal", null)
                .show();
    }

    private void PairList() {
        // Permission checks come first. Each branch returns after asking, so the rest runs only on
        // a later call from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 31+ : BLUETOOTH_CONNECT yoksa iste
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQ_BT_PERMS);
                return;
            }
        } else {
            // 30 ve altı: eksik konum izinlerini iste
            ArrayList< String> req = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                req.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                req.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!req.isEmpty()) {
                ActivityCompat.requestPermissions(this, req.toArray(new String[0]), REQ_BT_PERMS);
                return;
            }
            // Below Android 12, location services must also be on before listing continues;
            // otherwise the dialog offers the location settings screen.
            if (!isLocationServiceOn()) {
                promptEnableLocation();
                return;
            }
        }

        // Adapter
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so the screen closes.
        if (myBluetoothAdapter == null) {
            Toast.makeText(con, "Bu cihaz Bluetooth desteklemiyor.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // When Bluetooth is off, the dialog asks the system to enable it and this call returns.
        // Listing then happens in onResume once the user comes back.
        if (!myBluetoothAdapter.isEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle("Bluetooth Kapalı")
                    .setMessage("Bluetooth açılmadan eşleşen cihazlar görülemez. Açmak için onay verin.")
                    .setCancelable(false)
                    .setPositiveButton("Tamam", (d, w) -> startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)))
                    .show();
            return;
        }

        listBondedDevices();
    }

    /**
     * Rebuilds the adapter contents from the bonded set and labels devices without a name as
     * (isimsiz). An empty or null set leaves the list empty but still visible.
     */
    private void listBondedDevices() {
        if (myBluetoothAdapter == null || !myBluetoothAdapter.isEnabled()) return;
        pairedDevices = myBluetoothAdapter.getBondedDevices();
        BTArrayAdapter.clear();
        if (pairedDevices != null && !pairedDevices.isEmpty()) {
            for (BluetoothDevice d : pairedDevices) {
                String name = d.getName();
                String addr = d.getAddress();
                BTArrayAdapter.add((name != null ? name : "(isimsiz)") + "\n" + addr);
            }
        }
        lViewPaired.setVisibility(View.VISIBLE);
        lViewPaired.setAdapter(BTArrayAdapter);
    }

    // İzin cevabı
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_BT_PERMS) return;

        // İlgili izinlerden biri verildiyse devam edilir
        boolean anyGranted = false;
        // Walks the requested permissions. A missing grant result counts as denied, as when the
        // request is cancelled and the arrays come back empty.
        for (int i = 0; i < permissions.length; i++) {
            String p = permissions[i];
            int res = i < grantResults.length ? grantResults[i] : PackageManager.PERMISSION_DENIED;
            // Only the permission that PairList asks for on this Android version counts, so one
            // granted location permission is enough below Android 12.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (Manifest.permission.BLUETOOTH_CONNECT.equals(p) && res == PackageManager.PERMISSION_GRANTED) anyGranted = true;
            } else {
                if ((Manifest.permission.ACCESS_FINE_LOCATION.equals(p) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(p))
                        && res == PackageManager.PERMISSION_GRANTED) anyGranted = true;
            }
        }

        if (anyGranted) {
            // Tekrar akışı başlat (konum servisini kontrol e)
            PairList();
        } else {
            // Daha net mesaj
            boolean permanently;
            // When the system no longer offers a rationale after a denial, the refusal is treated
            // as permanent and the app details settings screen is opened. Either way the activity
            // then finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permanently = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                permanently = !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION));
            }
            if (permanently) {
                Toast.makeText(con, "İzin kalıcı olarak reddedildi. Ayarlar > Uygulamalar > İzinler’den açın.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } else {
                Toast.makeText(con, "Bluetooth/konum izni verilmedi. İşlem yapılamaz.", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
