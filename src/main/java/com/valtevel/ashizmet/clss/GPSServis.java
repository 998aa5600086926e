package com.valtevel.ashizmet.clss;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

public class GPSServis extends Service {
    // variables
    Context con = this;
    static double latitude;
    static double longitude;
    int guncellemeMetre = 0;
    int guncellemeDakika = 0;
    GloPreferences gloPre;
    String cihazID;
    int perID;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {

        gloPre = new GloPreferences(con);

        guncellemeMetre = Integer.parseInt(gloPre.GetString("KNMMETRE", "50"));
        if(guncellemeMetre==0) {guncellemeMetre=50;};
        guncellemeDakika = Integer.parseInt(gloPre.GetString("KNMDAKIKA", "2"));
        if(guncellemeDakika==0) {guncellemeDakika=2;};
        cihazID = gloPre.GetString("CihazID", "CihazIDBulunamadi");
        perID = gloPre.GetInt("PerID",-1);

        glo.setGPSServisCalis(true);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean isNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        glo.setIsNetworkEnabled(isNetwork);

        boolean isGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        glo.setIsGpsEnabled(isGPS);

        System.out.println("GPSServis> isNetwork="+glo.getIsNetworkEnabled()+" / isGPS="+glo.getIsGpsEnabled());

        String bilgiSaglayici;
        Criteria kriterler = new Criteria();

        kriterler.setAccuracy(Criteria.ACCURACY_COARSE);  // ACCURACY_COARSE bataryayı az harcar.
        kriterler.setAltitudeRequired(false);
        kriterler.setSpeedRequired(false);
        kriterler.setPowerRequirement(Criteria.POWER_LOW);
        kriterler.setCostAllowed(false);

        bilgiSaglayici = lm.getBestProvider(kriterler, true);

        LocationListener konumDinleyicisi = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Bu metot, konum
                // bilgisi değiştiğinde çağrılır
                latitude = location.getLatitude();
                longitude = location.getLongitude();


                if (!gloPre.GetString("KNMTKP", "0").contains("0")) {
                    System.out.println("--------ON LOCATION CHANGED--------- guncellemeMetre:"+guncellemeMetre+"---guncellemeDakika:"+guncellemeDakika);

                    try {
                        SqlTablolar sqlTb = new SqlTablolar(con);
                        SQLiteDatabase db = sqlTb.getWritableDatabase();

                        String pSirket = glo.getSirket(con);

                        if (pSirket != null && !pSirket.isEmpty()) {
                            String cSql = "SELECT " + pSirket + ".mbl64_gonder_personel_gps('64','" + cihazID + "','" + perID + "','" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','" + longitude + "','" + latitude + "','" + location.getAccuracy() + "','" +
                                    location.getAltitude() + "','" + location.getSpeed() + "') AS id";

                            sqlTb.JsonGonderEkle("J", "-1", "PersonelGps", "OK", cSql);
                        }

                        db.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Bu metot, provider devre
                // dışı bırakıldığında çağrılır

                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                boolean isNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean isGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                glo.setIsGpsEnabled(isGPS);
                glo.setIsNetworkEnabled(isNetwork);

                Toast.makeText(con, "AsHizmet Mobil İçin Konum Servisi Kapandı...",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProviderEnabled(String provider) {
                // Bu metot, provider etkinleştirildiğinde çağrılır

                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                boolean isNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean isGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                glo.setIsGpsEnabled(isGPS);
                glo.setIsNetworkEnabled(isNetwork);

                Toast.makeText(con, "AsHizmet Mobil İçin Konum Servisi Açıldı...",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Bu metot, sağlayıcının durumu
                // değiştiğinde çağrılır
            }

        };

        // bilgi sağlayıcısını ve konum servisini de
        // kullanarak konum güncellemeleri için
        // konum dinleyicimizi kaydediyoruz

        //uygulamamızın Konum elde edebilmesini
        //sağlayacak izinleri kontrol ediyoruz
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        lm.requestLocationUpdates(bilgiSaglayici,
                60000L*guncellemeDakika,  // dakika
                guncellemeMetre,         // metre
                konumDinleyicisi);

        super.onCreate();
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
