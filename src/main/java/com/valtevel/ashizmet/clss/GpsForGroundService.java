package com.valtevel.ashizmet.clss;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

public class GpsForGroundService extends Service implements LocationListener {
    // sınıf değişkenleri
    private Context con;
    private static double latitude;
    private static double longitude;
    private int guncellemeMetre = 50;    // varsayılan olarak 50 metre değeri atanıyor. Uygulamanın parametre alanından güncelleniyor
    private int guncellemeDakika = 2;   // varsayılan olarak 2 dakika değeri atanıyor. Uygulamanın parametre alanından güncelleniyor
    private GloPreferences gloPre;
    private String cihazID;
    private int perID;
    private LocationManager konumYoneticisi;
    private String bilgiSaglayici;

    // Foreground Servis Kullanmak için doldurulması gereken kanal ve ID Numarası
    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    private static final int NOTIFICATION_ID = 1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        con = this;
        gloPre = new GloPreferences(con);

        // LocationManager'ı onCreate'te başlatmak, servis her başladığında ve durdurulduğunda tekrar tekrar oluşturmaktan daha verimli olabilir.
        konumYoneticisi = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Parametreleri hafızadan alma
        guncellemeMetre = Integer.parseInt(gloPre.GetString("KNMMETRE", "50"));
        if (guncellemeMetre == 0) {
            guncellemeMetre = 50;
        }

        guncellemeDakika = Integer.parseInt(gloPre.GetString("KNMDAKIKA", "2"));
        if (guncellemeDakika == 0) {
            guncellemeDakika = 2;
        }

        cihazID = gloPre.GetString("CihazID", "CihazIDBulunamadi");
        perID = gloPre.GetInt("PerID", -1);

        glo.setIsNetworkEnabled(konumYoneticisi.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        glo.setIsGpsEnabled(konumYoneticisi.isProviderEnabled(LocationManager.GPS_PROVIDER));

        Log.i("GPSForGroundServis", "isNetwork=" + glo.getIsNetworkEnabled() + " / isGPS=" + glo.getIsGpsEnabled() + " guncellemeMetre:" + guncellemeMetre + " --- guncellemeDakika:" + guncellemeDakika);

        // GpsForGroundService sınıfı zaten LocationListener arayüzünü uyguluyor.

        Criteria kriterler = new Criteria();
        kriterler.setAccuracy(Criteria.ACCURACY_COARSE);
        kriterler.setAltitudeRequired(false);
        kriterler.setSpeedRequired(false);
        kriterler.setPowerRequirement(Criteria.POWER_LOW);
        kriterler.setCostAllowed(false);
        bilgiSaglayici = konumYoneticisi.getBestProvider(kriterler, true);

        //------------------ [Foreground Servis başlatma ] --------------------
        if (!glo.getGPSServisCalis()) {
            // Servis sistem tarafından yeniden başlatıldığında intent null gelebilir
            String input = intent != null ? intent.getStringExtra("inputExtra") : null;

            // Bildirim kanalı oluştur
            createNotificationChannel();
            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, GpsForGroundService.class), PendingIntent.FLAG_IMMUTABLE);

            Notification bildirim = new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle("AsHizmet Al/Gönder - Konum bildirme Servisi Çalışıyor...").setSmallIcon(R.drawable.servisal).setContentText(input).setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_DEFAULT).build();
            // FOREGROUND_SERVICE_TYPE_LOCATION
            // Android 10 (API 29) ve üzerinde 'startForeground' metodu servis türüyle çağrılır
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, bildirim, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTIFICATION_ID, bildirim); // Android 10 altında servis türü parametresi gerekmez
            }
            glo.setGPSServisCalis(true); // Servisin çalıştığını işaretle
        }
        //------------------ [Foreground Servis başlatma KAPANIŞ] --------------------
        // Konum güncellemelerini başlat
        if (bilgiSaglayici != null) {
            konumYoneticisi.requestLocationUpdates(bilgiSaglayici, 60000L * guncellemeDakika, guncellemeMetre, this);
        } else {
            Log.w("GPSForGroundServis", "Sağlayıcı bulunamadı!");
            Toast.makeText(con, "Konum sağlayıcısı bulunamadı!", Toast.LENGTH_LONG).show();
        }

        return START_STICKY; // Servis sistem tarafından sonlandırılırsa yeniden başlatılmasını sağlar
    }

    // Bildirim Kanalı Oluşturma
    private void createNotificationChannel() {
        NotificationChannel bildirimKanalı = new NotificationChannel(CHANNEL_ID, "AsHizmet Servis Durumu", NotificationManager.IMPORTANCE_DEFAULT);
        bildirimKanalı.setSound(null, null);

        NotificationManager bildirimYoneticisi = getSystemService(NotificationManager.class);
        bildirimYoneticisi.createNotificationChannel(bildirimKanalı);

    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    // konum gönderme metodunuz
    private void gonderKonum(@NonNull Location location) {
        if (!gloPre.GetString("KNMTKP", "0").contains("0")) {
            Log.i("GPSForGroundServis", "--------ON LOCATION CHANGED--------- guncellemeMetre:" + guncellemeMetre + " --- guncellemeDakika:" + guncellemeDakika);

            try {
                SqlTablolar sqlTb = new SqlTablolar(con);
                SQLiteDatabase db = sqlTb.getWritableDatabase();

                String pSirket = glo.getSirket(con);

                if (pSirket != null && !pSirket.isEmpty()) {
                    String cSql = "SELECT " + pSirket + ".mbl64_gonder_personel_gps('64','"
                            + cihazID + "','" + perID + "','" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','"
                            + location.getLongitude() + "','" + location.getLatitude() + "','"
                            + location.getAccuracy() + "','" + location.getAltitude() + "','"
                            + location.getSpeed() + "') AS id";

                    sqlTb.JsonGonderEkle("J", "-1", "PersonelGps", "OK", cSql);
                    Log.i("GpsForGroundService>mbl64_gonder_personel_gps", cSql);
                }

                db.close();
            } catch (Exception e) {
                Log.e("GPSForGroundService", "Konum gönderilirken hata oluştu: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        gonderKonum(location);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        glo.setIsGpsEnabled(konumYoneticisi.isProviderEnabled(LocationManager.GPS_PROVIDER));
        glo.setIsNetworkEnabled(konumYoneticisi.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Log.i("GPSForGroundService", "Konum sağlayıcısı devre dışı bırakıldı: " + provider);
        Toast.makeText(con, provider + " devre dışı bırakıldı.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        glo.setIsGpsEnabled(konumYoneticisi.isProviderEnabled(LocationManager.GPS_PROVIDER));
        glo.setIsNetworkEnabled(konumYoneticisi.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Log.i("GPSForGroundService", "Konum sağlayıcısı etkinleşti: " + provider);
        Toast.makeText(con, provider + " etkinleşti.", Toast.LENGTH_SHORT).show();
    }

    // Dış etki nedeniyle bir provider durumu değişirse onStatusChange tetiklenir. Önceki çalışırken şimdi çalışmıyor gibi.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String statusMessage;
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                statusMessage = "Servis Dışı";
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                statusMessage = "Geçici Olarak Kullanılamıyor";
                break;
            case LocationProvider.AVAILABLE:
                statusMessage = "Kullanılabilir";
                break;
            default:
                statusMessage = "";
                break;
        }
        Log.i("GPSForGroundService", "Sağlayıcı durumu değişti: " + provider + " - " + statusMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Servis sonlandığında konum aramayı kaldır
        if (konumYoneticisi != null) {
            konumYoneticisi.removeUpdates(this);
            glo.setGPSServisCalis(false);
            Log.i("GPSForGroundService", "Servis durduruldu ve konum dinleme kapatıldı.");
            Toast.makeText(con, "Konum servisi durduruldu.", Toast.LENGTH_SHORT).show();
        }
    }
}
