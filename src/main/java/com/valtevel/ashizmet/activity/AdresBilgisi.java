/*
 * Shows contact and address details for either a facility or a customer account, read from the
 * local SQLite database, and offers phone dialing, turn-by-turn navigation and a screen for
 * capturing coordinates. onCreate picks one query from the "Tip" extra, copies the single result
 * row into the views and the destination coordinates, wires the buttons and starts location
 * updates. A LocationListener keeps overwriting latitudeFrom/longitudeFrom with the device
 * position, and the navigation button passes both coordinate pairs to Google or Yandex navigation.
 * Location permission is requested from the navigation click; a grant in
 * onRequestPermissionsResult restarts the updates, and onDestroy unregisters the listener.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

public class AdresBilgisi extends AppCompatActivity {

    Context con = this;
    GloPreferences glopre;
    TextView tvTesisAdi, tvSrmAdi, tvSrmCep, tvSrmEvTel, tvBolge, tvAdres;
    Button btnCepAra, btnEvTelAra, btnNavigasyon, btnKoordinat;
    SqlTablolar sqlTablo;
    LocationManager locManager;
    LocationListener locListener;
    /**
     * The From pair holds the latest device fix and the To pair holds the stored destination; both
     * start at 0.0, and the navigation click treats a latitude below 0.1 as "no location yet".
     */
    double latitudeFrom = 0.0, longitudeFrom = 0.0, latitudeTo = 0.0, longitudeTo = 0.0;
    RadioGroup rdgNavigasyon;
    RadioButton rdbNaviTip, rdbNaviGoogle, rdbNaviYandex;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * this screen's permission reply restarts location updates.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;
    LinearLayout llyBolge, llyAdres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is static and process-wide, so from here on it catches uncaught
        // exceptions on every thread, not only in this screen.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, AdresBilgisi.class.getName()));
        setContentView(R.layout.tesis_adres);

        // Both IDs are read up front, although only the one that matches "Tip" ends up in the
        // query.
        int TesisID = glo.getTesisID(con);
        int CariID = glo.getCariID(con);

        sqlTablo = new SqlTablolar(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // "Tip" selects the query below: "tesis" reads the facility view, "cari" reads the
        // customer table; the string is compared as an exact match.
        String Tip = bundle.getString("Tip");

        glopre = new GloPreferences(con);
        tvTesisAdi = findViewById(R.id.tvTesisAdi);
        tvBolge = findViewById(R.id.tvBolge);
        tvAdres = findViewById(R.id.tvAdres);
        tvSrmAdi = findViewById(R.id.srm_adi_tv_tesisadres);
        tvSrmCep = findViewById(R.id.srm_cep_tv_tesisadres);
        tvSrmEvTel = findViewById(R.id.srm_evtel_tv_tesisadres);
        btnCepAra = findViewById(R.id.cepara_btn_tesisadres);
        btnNavigasyon = findViewById(R.id.navigasyon_bt_tesisadres);
        btnEvTelAra = findViewById(R.id.evtelara_btn_tesisadres);
        btnKoordinat = findViewById(R.id.koordinatgonder_btn_adresbilgisi);
        llyBolge = findViewById(R.id.llybolge_adresbilgisi);
        llyAdres = findViewById(R.id.llyadres_adresbilgisi);

        rdgNavigasyon = findViewById(R.id.radioNaviGroup);
        rdbNaviGoogle = findViewById(R.id.radio0);
        rdbNaviYandex = findViewById(R.id.radio1);

        SQLiteDatabase db = sqlTablo.getReadableDatabase();
        String query = null;
        if (Tip.contentEquals("tesis"))
            query = " SELECT AsansorAd AS Adi, Bolge, Adres, Yetkili, YCep, YTelefon, Latitude, Longitude " +
                        " FROM vw_Tesis " +
                        " WHERE TesisID= "+ TesisID;
        else if (Tip.contentEquals("cari"))
        {
             // The customer table has no address or location, so empty literals are aliased to the
             // same column names, letting the shared reading loop below run without a
             // missing-column exception.
             query = " SELECT CariUnvan AS Adi, Yetkili, YCep, YTelefon, '' AS Adres, '' AS Latitude, '' AS Longitude, '' AS Bolge " +
                        " FROM Cari " +
                        " WHERE CariID = " + CariID;

            // A customer has no place to navigate to, so the navigation, address, region and
            // provider-choice views are hidden.
            btnNavigasyon.setVisibility(View.GONE);
            llyAdres.setVisibility(View.GONE);
            llyBolge.setVisibility(View.GONE);
            rdgNavigasyon.setVisibility(View.GONE);
        }

        Cursor cursor = db.rawQuery(query, null);

        // Each row overwrites the views, so with several rows the last one wins; with no rows the
        // views keep their layout text and latitudeTo/longitudeTo stay 0.0.
        while (cursor.moveToNext())
        {
            tvTesisAdi.setText(cursor.getString(cursor.getColumnIndexOrThrow("Adi")));
            tvBolge.setText(cursor.getString(cursor.getColumnIndexOrThrow("Bolge")));
            tvAdres.setText(cursor.getString(cursor.getColumnIndexOrThrow("Adres")));
            tvSrmAdi.setText(cursor.getString(cursor.getColumnIndexOrThrow("Yetkili")));
            tvSrmCep.setText(cursor.getString(cursor.getColumnIndexOrThrow("YCep")));
            tvSrmEvTel.setText(cursor.getString(cursor.getColumnIndexOrThrow("YTelefon")));
            latitudeTo = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
            longitudeTo = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
        }

        // Every value has already been copied into views or fields, so nothing later reads the
        // cursor or the database.
        db.close();
        cursor.close();

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; the number is taken from the view text, trimmed.
        btnCepAra.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + tvSrmCep.getText().toString().trim()));
            startActivity(i);
        });

        btnEvTelAra.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + tvSrmEvTel.getText().toString().trim()));
            startActivity(i);
        });

        // Gives the button its label from whichever radio button the layout starts with checked;
        // if neither is checked, the layout label stays.
        if (rdbNaviGoogle.isChecked())
        {
            btnNavigasyon.setText(R.string.GoogleNavigasyonuAc);
            rdbNaviGoogle.setChecked(true);
        }
        else if (rdbNaviYandex.isChecked())
        {
            btnNavigasyon.setText(R.string.YandexNavigasyonuAc);
            rdbNaviYandex.setChecked(true);
        }

        btnNavigasyon.setOnClickListener(v -> {

            // Location updates arrive later on the listener, so the checks below use only a fix
            // that came in before this click; the first tap after a grant usually reports that the
            // user's position was not found.
            checkLocationPermissionAndStart();

            if(latitudeFrom < 0.1) {
                Mesaj.BtnHata( getString(R.string.PerLokasyonBulunamadi), this);
            }
            else if(latitudeTo < 0.1) {
                Mesaj.BtnHata( getString(R.string.TesisLokasyonBulunamadi), this);
            }
            else
            {
                // The label stored under "NaviTip" is the button's current text, which the radio
                // listener below keeps in step with the chosen provider.
                String TxtNavi = ((Button) v).getText().toString();
                glopre.SetString("NaviTip", TxtNavi);

                if (rdbNaviGoogle.isChecked()) {
                    GoogleNaviAc(latitudeTo, longitudeTo, latitudeFrom, longitudeFrom);
                }
                else if (rdbNaviYandex.isChecked()) {
                    YandexNaviAc(latitudeTo, longitudeTo, latitudeFrom, longitudeFrom);
                }
            }
        });

        // Opens the coordinate screen for the facility ID and name held in glo, whatever "Tip"
        // this screen was opened with.
        btnKoordinat.setOnClickListener(v -> {
            Intent iSube = new Intent(AdresBilgisi.this, TesisKoordinatAl.class);
            iSube.putExtra("ID", glo.getTesisID(con));
            iSube.putExtra("Adi", glo.getTesisAdi(con));
            startActivity(iSube);
        });

        rdgNavigasyon.setOnCheckedChangeListener((group, checkedId) -> {
            // The checked radio button is identified by its text: a label containing "google" or
            // "yandex", in any case, switches the navigation button's label.
            rdbNaviTip = findViewById(checkedId);
            String strNaviTip = rdbNaviTip.getText().toString();
            if (strNaviTip.toLowerCase().contains("google")) {
                btnNavigasyon.setText(R.string.GoogleNavigasyonuAc);
            } else if (strNaviTip.toLowerCase().contains("yandex")) {
                btnNavigasyon.setText(R.string.YandexNavigasyonuAc);
            }
        });

        // Starts updates straight away when a location permission is already granted; when none is
        // granted it does nothing, and the permission request waits for the navigation click.
        personelKoordinatiniAl();
    }

    /**
     * Both permissions must already be granted to restart updates here; if either is missing, both
     * are requested and the answer comes back in onRequestPermissionsResult.
     */
    private void checkLocationPermissionAndStart() {
        // Check if both fine and coarse location permissions are granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            personelKoordinatiniAl();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    private void personelKoordinatiniAl()
    {
        // The manager is fetched again on each call, but the listener is built only on the first
        // call, so removeUpdates in onDestroy unregisters the one instance that was registered.
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // One listener per screen: a repeated request replaces its registration.
        if (locListener == null) locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                // Each fix replaces the previous coordinates; no accuracy or age check is made.
                latitudeFrom = loc.getLatitude();
                longitudeFrom = loc.getLongitude();
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };

        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int permission2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Updates are requested when at least one location permission is granted
        if (permission == PackageManager.PERMISSION_DENIED && permission2 == PackageManager.PERMISSION_DENIED) {

        } else {
            // With minTime 0 and minDistance 0, every fix overwrites the current coordinates.
            // GPS needs fine location; with only coarse location the network provider is used.
            locManager.requestLocationUpdates(permission == PackageManager.PERMISSION_GRANTED
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
        }

    }

    /**
     * Builds a maps URL with daddr as the destination and saddr as the start; for example,
     * destination 41.0,29.0 and start 40.9,29.1 give "daddr=41.0,29.0&saddr=40.9,29.1".
     */
    public void GoogleNaviAc(double dLatitudeTo, double dLongitudeTo,
                              double dLatitudeFrom, double dLongitudeFrom) {

        String uri = "http://maps.google.com/maps?" +
                "daddr=" + dLatitudeTo + "," + dLongitudeTo +
                "&saddr=" + dLatitudeFrom + "," + dLongitudeFrom;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // Names one specific activity of the Google Maps package, so the query below finds a match
        // only if that activity is installed.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
        //kullanıcıda yüklü yoksa google navigasyonu playstoreden indirsin.
        if (getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
            startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Yandex's route action receives the start and destination as four double extras; setPackage
     * restricts resolution to that one app.
     */
    public void YandexNaviAc(double dLatitudeTo, double dLongitudeTo,
                             double dLatitudeFrom, double dLongitudeFrom) {
        Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
        intent.setPackage("ru.yandex.yandexnavi");
        intent.putExtra("lat_from", dLatitudeFrom);
        intent.putExtra("lon_from", dLongitudeFrom);
        intent.putExtra("lat_to", dLatitudeTo);
        intent.putExtra("lon_to", dLongitudeTo);

        //kullanıcıda yüklü yoksa yandex navigasyonu playstoreden indirsin.
        if (getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
            startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Check if all permissions are granted
            boolean allPermissionsGranted = true;

            // An empty grantResults array, which the platform returns when the request is
            // interrupted, leaves allPermissionsGranted true; personelKoordinatiniAl then checks
            // the permissions again itself and registers nothing if both were denied.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {
                personelKoordinatiniAl();
            } else {
                // Tell the user that navigation will not work without location permissions
                Toast.makeText(this, "Konum izinleri verilmedi. Navigasyon ile Yönlendirme Çalışmayacak.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops fix delivery to the listener so it no longer writes into this destroyed screen;
        // locManager is set by the personelKoordinatiniAl call in onCreate.
        locManager.removeUpdates(locListener);
        super.onDestroy();
    }
}
