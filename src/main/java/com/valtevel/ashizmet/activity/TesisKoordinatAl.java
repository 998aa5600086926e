/*
 * Lets the user attach a GPS position to a facility. The facility arrives either as "ID"/"Adi"
 * intent extras or from Sec_CariTesis through onActivityResult, and ProjeKoduKontrol then looks up
 * its project code in the local Tesis table and shows the yes/no project-code choice only when a
 * code exists. Pressing send checks the location permission and asks for it if needed; on a grant,
 * onRequestPermissionsResult goes on into LokasyonuAl. LokasyonuAl registers a GPS listener that
 * writes the best fix so far into the latitude and longitude fields, and after the twelfth fix it
 * either sends that fix and finishes or reports failure and re-enables the button. onDestroy
 * unregisters the listener if one was created.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.Objects;

/**
 * Picks a facility (tesis), takes twelve GPS fixes and passes the most accurate one to
 * MySqlGonder.TesisKoordinatGonderJSON, then closes.
 */
public class TesisKoordinatAl extends AppCompatActivity {
    LocationManager locManager;
    LocationListener konumListener;
    Context con = this;
    double latitude, longitude;
    boolean isGpsEnabled;
    /**
     * tesisSec_REQ is the request code that onActivityResult matches for the facility picker;
     * tesisID stays -1 until extras or a picker result supply one.
     */
    int tesisSec_REQ = 1, tesisID = -1;
    String tesisAdi = null, projeKodu = null;

    Button btnGonder;
    TextView tvAciklama, tvTesisAdi;
    ImageButton ibtnTesisAra;
    Spinner spProjeKodOnay;
    LinearLayout ly_projeKod;

    /**
     * True only when the selected facility has a non-empty project code; it decides whether the
     * spinner choice is read when sending.
     */
    boolean projeKodDurumu;

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tesis_koordinati_al);

        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TesisKoordinatAl.class.getName()));

        //Tanımlama Kısmı
        ly_projeKod = findViewById(R.id.ly_projeKod_koordinat_al);
        tvAciklama = findViewById(R.id.aciklama_tv_koordinat_al);
        tvTesisAdi = findViewById(R.id.tesisad_tv_koordinat_al);
        btnGonder = findViewById(R.id.gonder_btn_koordinat_al);
        ibtnTesisAra = findViewById(R.id.ibtntesisara_koordinat_al);
        spProjeKodOnay = findViewById(R.id.sp_projekod_onay_koordinat_al);

        ly_projeKod.setVisibility(View.GONE);

        // The send button is disabled only when there are no extras; onActivityResult enables it
        // again after a facility is picked.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tesisID = extras.getInt("ID");
            tesisAdi = extras.getString("Adi");
            tvTesisAdi.setText(tesisAdi);
            ProjeKoduKontrol();
        } else {
            btnGonder.setEnabled(false);
            tvTesisAdi.setText(getResources().getString(R.string.AsansorSeciniz));
        }

        //Butonlarla Fonsiyon İlişkilendirilmesi Kısmı
        btnGonder.setOnClickListener(v -> {
            // İzin kontrolü
            if (checkLocationPermission()) {
               LokasyonuAl();
            } else {
                // İzin yoksa, izin iste
                requestLocationPermission();
            }

        });

        ibtnTesisAra.setOnClickListener(v -> TesisSec());
    }

    /**
     * Reads ProjeKodu for the current tesisID, with the id joined into the SQL text, then rebuilds
     * the Hayir/Evet adapter on each call and resets the selection to Hayir, so a newly picked
     * facility never inherits an earlier Evet.
     */
    private void ProjeKoduKontrol()
    {
        SqlTablolar tablolar = new SqlTablolar(con);
        SQLiteDatabase db =tablolar.getReadableDatabase();
        String sql= "SELECT ProjeKodu FROM Tesis "+
                "WHERE TesisID = "+tesisID;
        Cursor c= db.rawQuery(sql,null);
        projeKodu = null;
        if (c.moveToNext())
        {
            // Only the first row is used; when no row matches, projeKodu stays null.
            projeKodu = c.getString(c.getColumnIndexOrThrow("ProjeKodu"));
        }
        c.close();

        // Order matters: position 0 is Hayir and position 1 is Evet, and the listener checks the
        // choice by that index.
        String[] options ={
                getString(R.string.Hayir),
                getString(R.string.Evet)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProjeKodOnay.setAdapter(adapter);
        spProjeKodOnay.setSelection(0);

        // Example: a null or "" ProjeKodu hides the row and sets projeKodDurumu false, so sending
        // always uses the facility id.
        if (projeKodu != null && !projeKodu.isEmpty()) {
            projeKodDurumu = true;
            ly_projeKod.setVisibility(View.VISIBLE);
        } else {
            projeKodDurumu = false;
            ly_projeKod.setVisibility(View.GONE);
        }
    }

    /**
     * Opens Sec_CariTesis with IslemTip "koordinat"; the answer comes back to onActivityResult
     * under tesisSec_REQ.
     */
    private void TesisSec() {
        Intent tesissec_it = new Intent(con, Sec_CariTesis.class);
        tesissec_it.putExtra("IslemTip", "koordinat");
        startActivityForResult(tesissec_it, tesisSec_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == tesisSec_REQ) {
            if (resultCode == Activity.RESULT_OK) {
                // TesisID comes back as a string extra; a missing one throws from requireNonNull
                // and a non-numeric one throws from parseInt. The id is also stored in glo, which
                // is where the listener reads the id it sends.
                tesisID = Integer.parseInt(Objects.requireNonNull(data.getStringExtra("TesisID")));
                tesisAdi = data.getStringExtra("TesisAdi");
                tvTesisAdi.setText(tesisAdi);
                glo.setTesisID(tesisID, con);
                glo.setTesisAdi(tesisAdi, con);
                // The project code is refreshed after the new id is set, which keeps
                // projeKodDurumu and the spinner in step with the picked facility.
                ProjeKoduKontrol();
                btnGonder.setEnabled(true);
            } else {
                Toast.makeText(con, getString(R.string.AsansorSecilmedenIslemYapilamaz),Toast.LENGTH_LONG).show();
                tvTesisAdi.setText(getString(R.string.AsansorSeciniz));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only fine location is checked, so holding coarse access alone counts as not granted.
     */
    private boolean checkLocationPermission() {
       return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the system says a rationale is due, an explanation dialog comes first and only its
     * positive button sends the request, so cancelling leaves nothing pending; otherwise the
     * request goes out at once.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Kullanıcı daha önce reddettiyse, bir açıklama göster
            new AlertDialog.Builder(this)
                    .setTitle("İzin Gerekli")
                    .setMessage("Bu işlem için konum iznine ihtiyacımız var. Lütfen izin verin.")
                    .setPositiveButton("Tamam", (dialog, which) -> {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_PERMISSION_REQUEST_CODE);
                    })
                    .setNegativeButton("İptal", null)
                    .show();
        } else {
            // İlk kez veya "Don't ask again" seçeneğiyle ret edildiyse direkt iste
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read because exactly one permission is requested; an
        // empty array from a cancelled request falls into the denial branch.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // İzin verildi, işlemi devam ettir
                LokasyonuAl();
            } else {
                // İzin reddedildi, kullanıcıya bilgi ver
                new AlertDialog.Builder(this)
                        .setTitle("İzin Gerekli")
                        .setMessage("Konum izni verilmedi. Lütfen ayarlardan izin verin.")
                        .setPositiveButton("Ayarlar", (dialog, which) -> {
                            // Opens this app's details page in system settings; if no activity
                            // handles that intent, a short toast is shown instead.
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(this, "Ayarlar açılamadı", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("İptal", null)
                        .show();
            }
        }
    }

    /**
     * If GPS is off, only a dialog pointing to location settings is shown and no listener is
     * registered, so the user has to press send again after turning GPS on.
     */
    protected void LokasyonuAl() {
        //Lokasyon yöneticisi sınıfı örneği oluşturulması
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //GPS Acık Mı ?
        isGpsEnabled =  locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGpsEnabled) {
            AlertDialog.Builder ad=new AlertDialog.Builder(TesisKoordinatAl.this);
            ad.setTitle("GPS Konumu Kapalı");
            ad.setMessage("Tesis Koordinatının Alınması İçin GPS'i Açın");
            ad.setPositiveButton("Tamam", (dialog, which) ->

                //Kullanıcı Ayarlara yönlendilecek
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            ad.setNegativeButton("İptal", null);
            ad.show();
        }
        else
        {
            // The button is disabled while fixes are being collected, so it cannot be pressed
            // again until the failure path enables it.
            tvAciklama.setText(getString(R.string.GpsUydulariAraniyor) + "\n\n" +
                    getString(R.string.LutfenBekleyiniz));
            btnGonder.setEnabled(false);
            // say counts fixes; on the twelfth fix the most accurate one so far gets sent.
            konumListener = new LocationListener() {
                // accuracy and say live in the listener instance, so each call to LokasyonuAl
                // starts a fresh count and a fresh best value, while latitude and longitude are
                // the activity's fields.
                double accuracy=0;
                int say=0;
                @Override
                public void onLocationChanged(Location location) {

                    // The outer fields keep the most accurate fix so far.
                    if (say<12 && (say==0 || location.getAccuracy()<=accuracy)) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        accuracy = location.getAccuracy();

                        tvAciklama.setText(getString(R.string.KonumBulunuyor)+": " + "\n\n" +
                                latitude +", " +"\n" +
                                longitude +"\n\n" +
                                getString(R.string.Dogruluk)+": " + accuracy);
                    }
                    // Every fix is counted, whether it was kept or not, so say reaches 12 after
                    // twelve callbacks and later calls change nothing.
                    say++;

                    if (say == 12) {
                        // The coordinates start at 0.0, so a result with neither value above zero
                        // is treated as no usable fix and goes to the failure branch.
                        if (latitude > 0 || longitude > 0) {

                            // The id sent is read from glo, which onActivityResult updates on a
                            // pick; the tesisID field is not read here.
                            int gonderilecekTesisID = glo.getTesisID(con);
                            MySqlGonder gonder = new MySqlGonder(con);
                            // An InterruptedException from the send only prints its stack trace;
                            // the toast, finish and removeUpdates below are then skipped.
                            try {
                                // With a project code and Evet chosen, id 0 and the project code
                                // are sent; in every other case the facility id is sent with "0"
                                // as the project code.
                                if (projeKodDurumu) // projekodu varsa sorar
                                {
                                    // The choice is matched by position; index 1 is Evet.
                                    if (spProjeKodOnay.getSelectedItemPosition() == 1) {
                                        gonder.TesisKoordinatGonderJSON(con, 0, projeKodu, latitude, longitude, accuracy);
                                    } else {
                                        gonder.TesisKoordinatGonderJSON(con, gonderilecekTesisID, "0", latitude, longitude, accuracy);
                                    }
                                } else {
                                    gonder.TesisKoordinatGonderJSON(con, gonderilecekTesisID, "0", latitude, longitude, accuracy);
                                }

                                Toast.makeText(con, getString(R.string.EnUygunKonumGonderildi), Toast.LENGTH_LONG).show();
                                finish();
                                if (locManager != null) {
                                    locManager.removeUpdates(this);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                        else
                            {
                            // On failure the listener is unregistered and the button is enabled
                            // again, so the user can retry.
                            Toast.makeText(con, getString(R.string.KonumAlinamadi), Toast.LENGTH_LONG).show();
                            locManager.removeUpdates(this);
                            btnGonder.setEnabled(true);
                            }

                    }
                }
            };

            // İzin verilmiş konum göndermesini al
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                //saniye cinsinden  : önemsiz |  metre cindsinden : önemsiz tamamıdır 
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, konumListener);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // konumListener is assigned only after locManager in LokasyonuAl, so a non-null listener
        // means locManager is set; removing it stops GPS updates if the screen closes before the
        // twelfth fix.
        if (konumListener != null) locManager.removeUpdates(konumListener);
        super.onDestroy();
    }
}
