/*
 * Builds a list of permission and setting status rows, shows them in a ListView, and gives each
 * row a button that requests the permission, opens a system settings page or shows an information
 * dialog. The list is rebuilt in onCreate, on every onResume, after each permission or settings
 * result and after several button taps. Each rebuild replaces izinListesi wholesale and then
 * notifies the adapter. Every request and the battery settings launch share one request code, and
 * the activity's own preferences record which permissions this screen has already requested. When
 * the activity is destroyed, a JSON summary of the current rows is logged.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IzinlerKontrol extends AppCompatActivity {

    /**
     * The activity itself, captured when the instance is constructed; it is used for permission
     * checks, dialogs and view inflation.
     */
    private final Context con = this; // Activity'nin Context referansı
    /**
     * Replaced by a new list on each rebuild rather than edited in place. The adapter reads this
     * field on every call, so assigning it and then calling notifyDataSetChanged is enough to
     * redraw.
     */
    private List<IzinModel> izinListesi;
    private ListView lvIzinler;
    /**
     * One code serves both requestPermissions and startActivityForResult, so the callbacks cannot
     * tell from the code which row started them. onRequestPermissionsResult reads permissions[0]
     * instead.
     */
    private static final int REQUEST_CODE_GENEL = 999;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.izinler_kontrol_main);

        lvIzinler = findViewById(R.id.lv_izinler);

        // The list must exist before the adapter is set, because getCount reads it. onResume runs
        // right after onCreate and rebuilds it again.
        izinListesi = izinleriHazirla();
        lvIzinler.setAdapter(new IzinAdapter());

    }
    /**
     * Each row carries two flags: androidIzinVerildi is the runtime grant, and
     * uygulamayaGercekIzinVerildi is a stricter condition, which is the grant itself for most
     * rows. Rows are added in a fixed order but depend on API level. On API 34 all nine rows
     * appear. On API 29 there are four: Konum, Arka Plan Konum, Telefon Durumu and Pil
     * Optimizasyonu. On API 26 only Konum, Telefon Durumu and Pil Optimizasyonu remain.
     */
    private List<IzinModel> izinleriHazirla() {
        List<IzinModel> liste = new ArrayList<>();

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so below that level the row
        // is left out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean androidIzinVerildi = ContextCompat.checkSelfPermission(con, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            boolean uygulamayaGercekIzinVerildi = androidIzinVerildi ;

            liste.add(new IzinModel(
                    "Bildirim",
                    "Uyarılar, ARIZA/BAKIM/İŞEMRİ/ACİL KURTARMA gibi mesajlarını göstermek için gereklidir",
                    Manifest.permission.POST_NOTIFICATIONS,
                    androidIzinVerildi,
                    uygulamayaGercekIzinVerildi
            ));
        }

        boolean androidIzinVerildi_GPS = ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // The GPS provider is queried only once fine location is granted. Without the grant this
        // stays false, so both flags are false and the row shows red.
        boolean gercektenGPSAcik = false;
        if (androidIzinVerildi_GPS) {
            android.location.LocationManager manager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gercektenGPSAcik = manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }

        // Example: fine location is granted but GPS is switched off, giving flags true and false,
        // so the row shows the orange "limited" status.
        boolean uygulamayaGercekIzinVerildi_GPS = androidIzinVerildi_GPS && gercektenGPSAcik;

        liste.add(new IzinModel(
                "Konum",
                "GPS ile daha hassas lokasyon işlemleri (Navigasyon, Tesis Koordinat) için gereklidir.",
                Manifest.permission.ACCESS_FINE_LOCATION,
                androidIzinVerildi_GPS,
                uygulamayaGercekIzinVerildi_GPS
        ));

        // ACCESS_BACKGROUND_LOCATION exists from API 29, so the row is added only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean androidIzinVerildi_Konum = ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean uygulamayaGercekIzinVerildi_Konum = androidIzinVerildi_Konum;
            liste.add(new IzinModel(
                    "Arka Plan Konum",
                    "Navigasyon ve Tesis Koordinatlarını almak için gereklidir",
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    androidIzinVerildi_Konum,
                    uygulamayaGercekIzinVerildi_Konum
            ));
        }
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions from API 31, so both rows
        // need API 31 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean androidIzinVerildi = ContextCompat.checkSelfPermission(con, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            boolean uygulamayaGercekIzinVerildi = androidIzinVerildi;
            liste.add(new IzinModel(
                    "Bluetooth Erişimi",
                    "Bluetooth Yazıcılara bağlanabilmek için gereklidir",
                    Manifest.permission.BLUETOOTH_CONNECT,
                    androidIzinVerildi,
                    uygulamayaGercekIzinVerildi
            ));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean androidIzinVerildi = ContextCompat.checkSelfPermission(con, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;

            android.location.LocationManager manager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // This overwrites gercektenGPSAcik with a fresh provider check, made whether or not
            // location is granted. It becomes the scan row's second flag, so a granted scan
            // permission with GPS off shows orange.
            gercektenGPSAcik = manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

            liste.add(new IzinModel(
                    "Bluetooth Tarama",
                    "Bluetooth yazıcı cihazlarını görebilmek için gereklidir,",
                    Manifest.permission.BLUETOOTH_SCAN,
                    androidIzinVerildi,
                    gercektenGPSAcik
            ));
        }
        boolean androidIzinVerildiTelefon = ContextCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean uygulamayaGercekIzinVerildiTelefon = androidIzinVerildiTelefon;
        liste.add(new IzinModel(
                "Telefon Durumu",
                "Güvenlik için Cihaz kimliği ve Asansör sorumlusuna telefon edebilmek için gereklidir.",
                Manifest.permission.READ_PHONE_STATE,
                androidIzinVerildiTelefon,
                uygulamayaGercekIzinVerildiTelefon
        ));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean androidIzinVerildi = ContextCompat.checkSelfPermission(con, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            boolean uygulamayaGercekIzinVerildi = androidIzinVerildi ;
            liste.add(new IzinModel(
                    "Medya (Fotoğraf)",
                    "Fotoğraf çekmek için gereklidir.",
                    Manifest.permission.READ_MEDIA_IMAGES,
                    androidIzinVerildi,
                    uygulamayaGercekIzinVerildi
            ));
        }
        // READ_MEDIA_VISUAL_USER_SELECTED exists only from API 34.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean androidIzinVerildi = ContextCompat.checkSelfPermission(con, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
            boolean uygulamayaGercekIzinVerildi = androidIzinVerildi;
            liste.add(new IzinModel(
                    "Seçilmiş Medya",
                    "Fotoğraf ve video klasörlerinden kullanıcı tarafından seçilen özel medyalar için gereklidir.",
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                    androidIzinVerildi,
                    uygulamayaGercekIzinVerildi
            ));
        }



        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        String packageName = getPackageName();
        // The first flag is fixed at true, so this row can only show green or orange, never red.
        // Its state comes from whether the package is exempt from battery optimizations.
        boolean androidIzinVerildiPilModu = true;
        boolean uygulamayaGercekIzinVerildiPilModu = pm.isIgnoringBatteryOptimizations(packageName);
        liste.add(new IzinModel(
                "Pil Optimizasyonu",
                "Arka planda çalışan Gönder/Al servislerinin çalışması için gereklidir.",
                "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                androidIzinVerildiPilModu,
                uygulamayaGercekIzinVerildiPilModu
        ));

        return liste;
    }

    /**
     * A plain holder whose values are set once at construction. A row's status changes only when
     * izinleriHazirla builds a new list.
     */
    static class IzinModel {
        public String izinAdi, aciklama, manifestIzin;
        public boolean androidIzinVerildi, uygulamayaGercekIzinVerildi;

        public IzinModel(String izinAdi, String aciklama, String manifestIzin, boolean androidIzinVerildi, boolean uygulamayaGercekIzinVerildi) {
            this.izinAdi = izinAdi;
            this.aciklama = aciklama;
            this.manifestIzin = manifestIzin;
            this.androidIzinVerildi = androidIzinVerildi;
            this.uygulamayaGercekIzinVerildi = uygulamayaGercekIzinVerildi;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GENEL) {
            // Kullanıcı geri döndüğünde izin durumunu kontrol et
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean izinVerildi = pm.isIgnoringBatteryOptimizations(getPackageName());
            refreshIzinListesi(); // Listeyi güncelle
            if (izinVerildi) {
                Log.d("PilOptimizasyon", "İzin verildi, liste güncellendi.");
            } else {
                Log.d("PilOptimizasyon", "İzin verilmedi, liste güncellendi.");
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_GENEL) {
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean success = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                String izinAdi = permissions[0];
                // Remembered, so a later tap without a rationale is sent to the settings page.
                getPreferences(MODE_PRIVATE).edit().putBoolean(izinAdi, true).apply();

                // When fine location is granted, background location is requested 1500 ms later on
                // the main looper. That second result returns to this same method with the
                // background permission as permissions[0], so the chain stops there.
                if (izinAdi.equals(Manifest.permission.ACCESS_FINE_LOCATION) && success) {
                    // Ön planda konum izni verilirse, arka plan izni için yeniden talep et
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                REQUEST_CODE_GENEL);
                    }, 1500); // Kısa gecikme ile
                }
            }

            refreshIzinListesi(); // İzin durumu değişti, listeyi güncelle
        }
    }


    /**
     * Rebuilds the rows and redraws them. The null check covers a call made before an adapter is
     * set, although onCreate sets one before onResume runs.
     */
    private void refreshIzinListesi() {
        izinListesi = izinleriHazirla();
        if (lvIzinler.getAdapter() != null) {
            ((BaseAdapter) lvIzinler.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * A single-button information dialog whose OK button does nothing beyond closing it.
     */
    private void bilgiGoster(String mesaj) {
        new AlertDialog.Builder(con)
                .setTitle("Bilgi")
                .setMessage(mesaj)
                .setPositiveButton("Tamam", null)
                .show();
    }
    /**
     * A non-static inner class that reads the outer izinListesi on every call, so positions always
     * index the current list. Item ids are simply positions.
     */
    private class IzinAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return izinListesi.size();
        }

        @Override
        public Object getItem(int position) {
            return izinListesi.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. Texts, status and the click listener are all
            // set again below, so a recycled button always acts on the model at the current
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(con).inflate(R.layout.izinler_kontrol_mgrid, parent, false);
            }

            IzinModel model = izinListesi.get(position);

            TextView txtIzinAdi = convertView.findViewById(R.id.txtIzinAdi);
            TextView txtAciklama = convertView.findViewById(R.id.txtAciklama);
            TextView txtDurum = convertView.findViewById(R.id.txtDurum);
            Button btnIzinIste = convertView.findViewById(R.id.btnIzinIste);

            txtIzinAdi.setText(model.izinAdi);
            txtAciklama.setText(model.aciklama);

            // İzin durumu metni ve rengi
            if (model.androidIzinVerildi && model.uygulamayaGercekIzinVerildi) {
                txtDurum.setText("✅ Tüm izinler verildi");
                txtDurum.setTextColor(0xFF006400); // yeşil
            } else if (!model.androidIzinVerildi) {
                txtDurum.setText("❌ Android izni eksik");
                txtDurum.setTextColor(0xFFB22222); // kırmızı
            } else {
                txtDurum.setText("⚠️ Uygulama erişimi sınırlı");
                txtDurum.setTextColor(0xFFFF8C00); // turuncu
            }

            // Buton işlevi
            btnIzinIste.setOnClickListener(v -> {
                // The battery row is matched by its settings action string. Launching with the
                // shared request code makes onActivityResult refresh the list when the user
                // returns. The immediate rebuild below still shows the state from before the user
                // acts.
                if (model.manifestIzin.equals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {

                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    String packageName = getPackageName();

                    // İzin durumunu kontrol et
                    boolean izinVerildi = pm.isIgnoringBatteryOptimizations(packageName);

                    if (!izinVerildi) {
                        // Eğer izin yoksa, ayarlar sayfasına yönlendir
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivityForResult(intent, REQUEST_CODE_GENEL); // Sonucu almak için startActivityForResult
                    } else {
                        // Zaten izin verilmişse kullanıcıyı bilgilendir
                        bilgiGoster("Pil optimizasyonu zaten devre dışı bırakılmış.");
                    }

                    // İzni zorla kontrol ettir
                    izinListesi = izinleriHazirla();
                    ((BaseAdapter) lvIzinler.getAdapter()).notifyDataSetChanged();
                    return;

                } else if (model.manifestIzin.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // Arka plan konum izni için özel kontrol mantığı

                    if (ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Konum izni (GPS) verilmemişse kullanıcıyı uyar
                        new AlertDialog.Builder(con)
                                .setTitle("Konum İzni Gerekli")
                                .setMessage("Arka planda konum izni istemeden önce Konum izni (GPS) verilmiş olmalıdır.")
                                .setPositiveButton("Tamam", null)
                                .show();
                        return;
                    }

                    // The "already granted" check runs before the rationale check, so a granted
                    // permission never reaches the settings redirect.
                    if (ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        bilgiGoster("İzin zaten verilmiş.");
                        return;
                    }

                    // Eğer daha önce "Bir daha sorma" işaretlendiyse yönlendir
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(IzinlerKontrol.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            && getPreferences(MODE_PRIVATE).getBoolean(Manifest.permission.ACCESS_BACKGROUND_LOCATION, false)) {
                        // shouldShowRequestPermissionRationale is false both when the permission
                        // was never asked and after "don't ask again". Only a permission this
                        // screen has already asked for is sent to the app's settings page here.
                        new AlertDialog.Builder(con)
                                .setTitle("Arka Plan Konum İzni Gerekli")
                                .setMessage("Bu izin daha önce reddedilmiş olabilir. Lütfen ayarlardan manuel olarak veriniz.")
                                .setPositiveButton("Ayarları Aç", (dialog, which) -> {
                                    // Opens this app's details page in system settings, where the
                                    // user can change the permission by hand. onResume refreshes
                                    // the list on return.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                })
                                .setNegativeButton("Vazgeç", null)
                                .show();
                    } else {
                        // Reached when a rationale is due or this screen has never asked. The
                        // answer arrives in onRequestPermissionsResult, which also records that
                        // the permission was asked.
                        ActivityCompat.requestPermissions(
                                IzinlerKontrol.this,
                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                REQUEST_CODE_GENEL
                        );
                    }



                } else if (model.manifestIzin.startsWith("android.permission")
                        && !model.manifestIzin.equals(Manifest.permission.BLUETOOTH_CONNECT)
                        && !model.manifestIzin.equals(Manifest.permission.BLUETOOTH_SCAN)) {
                    // Normal izin kontrolÜ
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(IzinlerKontrol.this, model.manifestIzin)
                            && ContextCompat.checkSelfPermission(con, model.manifestIzin) != PackageManager.PERMISSION_GRANTED
                            && getPreferences(MODE_PRIVATE).getBoolean(model.manifestIzin, false)) {
                        // Reached only when no rationale is due, the permission is not granted and
                        // this screen has asked for it before; a never-asked one is requested.
                        // A granted permission falls to the else branch and gets the "already
                        // granted" dialog.
                        new AlertDialog.Builder(con)
                                .setTitle(model.izinAdi + " İzni Gerekli")
                                .setMessage("Bu izin daha önce reddedilmiş ve 'bir daha sorma' seçilmiş olabilir. Lütfen manuel olarak izin veriniz.")
                                .setPositiveButton("Ayarları Aç", (dialog, which) -> {
                                    // Same app-details redirect as for background location, used
                                    // for any generic permission that was asked before and is now
                                    // refused without a rationale.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                })
                                .setNegativeButton("Vazgeç", null)
                                .show();
                    } else {
                        // This else also covers the case where a rationale is due, so the
                        // permission is requested again. It also covers a granted permission,
                        // which only gets the information dialog.
                        if (ContextCompat.checkSelfPermission(con, model.manifestIzin) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(IzinlerKontrol.this, new String[]{model.manifestIzin}, REQUEST_CODE_GENEL);
                        } else {
                            // Zaten izin verilmiş, kullanıcıyı bilgilendir.
                            bilgiGoster("İzin zaten verilmiş.");
                        }
                    }

                    // Eğer konum izniyse ekstra servis kontrolÜ
                    if (model.manifestIzin.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // The GPS check runs after the request regardless of its outcome. One tap
                        // can therefore raise both the permission prompt and this location-service
                        // dialog.
                        android.location.LocationManager manager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean gpsAcik = manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

                        if (!gpsAcik) {
                            new AlertDialog.Builder(con)
                                    .setTitle("Konum Servisi Kapalı")
                                    .setMessage("Lütfen cihazınızın konum servisini (GPS) açın.")
                                    .setPositiveButton("Konum Ayarları", (dialog, which) -> {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    })
                                    .setNegativeButton("Vazgeç", null)
                                    .show();
                        }
                    }

                } else if (model.manifestIzin.equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                    // Unlike the generic branch, this one keeps no "asked" flag and offers no
                    // settings redirect. It simply requests again on each tap while the permission
                    // is not granted.
                    if (ContextCompat.checkSelfPermission(con, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        // Eğer izin yoksa, izni iste.
                        ActivityCompat.requestPermissions(IzinlerKontrol.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_CODE_GENEL);
                    } else {
                        // İzin zaten verilmiş, bilgilendir.
                        bilgiGoster("Bluetooth erişim izni zaten verilmiş.");
                    }
                    // The refresh runs at once, before the user answers. The answer triggers
                    // another refresh in onRequestPermissionsResult.
                    refreshIzinListesi();

                } else if (model.manifestIzin.equals(Manifest.permission.BLUETOOTH_SCAN)) {
                    // If the GPS provider is off, a dialog offers location settings. The
                    // permission request below proceeds either way.
                    android.location.LocationManager manager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsAcik = manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                    if (!gpsAcik) {
                        new AlertDialog.Builder(con)
                                .setTitle("Konum Servisi Kapalı")
                                .setMessage("Bluetooth tarama izni için konum servisi (GPS) açık olmalıdır.")
                                .setPositiveButton("Aç", (dialog, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                })
                                .setNegativeButton("Vazgeç", null)
                                .show();
                    }

                    if (ContextCompat.checkSelfPermission(con, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(IzinlerKontrol.this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, REQUEST_CODE_GENEL);
                    } else {
                        // İzin zaten verilmiş, bilgilendir.
                        bilgiGoster("Bluetooth tarama izni zaten verilmiş.");
                    }
                    refreshIzinListesi();

                } else if (model.manifestIzin.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    // Environment.isExternalStorageManager and the all-files access screen exist
                    // only from API 30. Below that level the branch only refreshes the list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            // İzin verilmemişse, kullanıcıyı "Tüm Dosyalara Erişim" ekranına yönlendir.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } else {
                            // Zaten izin verilmişse bilgi ver.
                            bilgiGoster("İzin zaten verilmiş.");
                        }
                    }
                    refreshIzinListesi();
                } else {
                    // Sistem ayarlarıyla kontrol edilen izinler için
                    bilgiGoster("Bu izin sistem ayarlarından verilmelidir.");
                }
            });

            return convertView;
        }
    }
    @Override
    protected void onResume() {
        // Settings pages opened with startActivity return no result, so this refresh is what picks
        // up changes made on the app-details or location settings screens.
        super.onResume();
        // Her onResume'de izin listesini tekrar kontrol et
        refreshIzinListesi();
    }
    @Override
    protected void onDestroy() {
        // Each row becomes an object with IzinAdi and a three-way Durum. Both flags true gives
        // "İzin Verildi". A false first flag with no rationale due gives the "do not ask again"
        // label, which also applies to a permission never asked. Anything else gives "İzin
        // Verilmedi". Example: Konum granted with GPS off has flags true and false, so it is
        // logged as "İzin Verilmedi". The battery row's first flag is always true, so it gets
        // either the first or the last label.
        super.onDestroy();

        try {
            JSONArray izinlerArray = new JSONArray();
            for (IzinModel izin : izinListesi) {
                JSONObject izinJson = new JSONObject();

                izinJson.put("IzinAdi", izin.izinAdi);
                izinJson.put("Durum",
                        izin.androidIzinVerildi && izin.uygulamayaGercekIzinVerildi
                                ? "İzin Verildi"
                                : (!izin.androidIzinVerildi && !ActivityCompat.shouldShowRequestPermissionRationale(this, izin.manifestIzin))
                                ? "Bir Daha Sorulmaması istendi"
                                : "İzin Verilmedi"
                );

                izinlerArray.put(izinJson);
            }

            // Indents nested values by two spaces per level. A JSONException from put or toString
            // is caught below and printed, so onDestroy still completes.
            String izinlerJson = izinlerArray.toString(2);
            Log.d("IzinDurumlari", izinlerJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}

/*
CİHAZIN AYARLARINDAN "BİR DAHA IZIN SORULMASIN" SEÇEN'LERDE
GEREKLİ MESAJI VEREREK CİHAZ'IN İZİNLERİN BULUNDUĞU ALT AYARLAR MENÜSÜNE GETİRMEK!!!!
 */
