package com.valtevel.ashizmet.clss;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.global.glo;

public class LocationService extends Service {
    public static Location currentLocation;
    private LocationManager locationManager;
    private static final long MIN_TIME_MS = 1* 60 * 1000; // 1 dakika
    private static final long MIN_TIME_CHANGE = 5* 60 * 1000; // 5 dakika
    private static final float MIN_DISTANCE_M = 1; // 1 metre
    private static final float MIN_DISTANCE_CHANGE = 20; // 20 metre
    private Location lastLocation;
    private long lastUpdateTime = 0;

    private String cihazID;
    private String sirket;
    private int perID = 0;
    private SqlTablolar sqlTablo;

    @Override
    public void onCreate() {
        super.onCreate();
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//SDK >= 29  Android 10
            startForeground(1, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1, getNotification());
        }
        sqlTablo = new SqlTablolar(this);
        cihazID = glo.getCihazID(this);
        sirket = glo.getSirket(this);
        perID = glo.getPerID(this);
        if (checkLocationPermission()) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            startLocationUpdates();
        } else {
            Log.e("LocationService", "LOCASYON \u0130Z\u0130NLER\u0130 VER\u0130LMED\u0130\u011e\u0130 \u0130\u00c7\u0130N SERV\u0130S KAPATILDI");
            stopSelf();
        }
    }


    boolean checkLocationPermission() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private Notification getNotification() {
        return new NotificationCompat.Builder(this, "location_channel")
                .setContentTitle("Lokasyon ")
                .setContentText("Bildirilen ar\u0131zalar\u0131n en yak\u0131n personele aktar\u0131lmas\u0131 i\u00e7in Lokasyon Bilginiz Al\u0131n\u0131yor...")
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .build();
    }

    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            long currentTime = System.currentTimeMillis();
            currentLocation = location;
            // İlk lokasyon için doğrudan gönder
            if (lastLocation == null) {
                lastLocation = location;
                lastUpdateTime = currentTime;
                sendLocationToServer(location);
                return;
            }
            // Mesafe kontrolü (metre cinsinden)
            float distance = location.distanceTo(lastLocation);
            // Zaman kontrolü (milisaniye cinsinden)
            long timeDiff = currentTime - lastUpdateTime;
            // Mesafe yeterli veya zaman aşımı ise güncelle
            if (distance >= MIN_DISTANCE_CHANGE || timeDiff >= MIN_TIME_CHANGE) {
                sendLocationToServer(location);
                lastLocation = location;
                lastUpdateTime = currentTime;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isNetWork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            glo.setIsGpsEnabled(isGPS);
            glo.setIsNetworkEnabled(isNetWork);
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isNetWork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            glo.setIsGpsEnabled(isGPS);
            glo.setIsNetworkEnabled(isNetWork);
        }
    };

    private void sendLocationToServer(Location location) {
        if (sirket == null || sirket.isEmpty()) {
            return;
        }
        String sql = "SELECT " + sirket + ".mbl64_gonder_personel_gps('64','" + cihazID + "','" + perID + "','" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','" +
                location.getLongitude() + "','" + location.getLatitude() + "','" +
                location.getAccuracy() + "','" + location.getAltitude() + "','" + location.getSpeed() + "') AS id";
        sqlTablo.JsonGonderEkle("J", "-1", "PersonelGps", "OK", sql);
        Log.i("LocationService>sendLocationToServer", "Lokasyon g\u00f6nderildi: " + location.getLatitude() + ", " + location.getLongitude() + "**********************************************************************");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


}
