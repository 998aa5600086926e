package com.valtevel.ashizmet.clss;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class GetCurrentLocation {

    public interface MyLocationCallback {
        void onLocationReady(Location location);
    }

    public static void getCurrentLocation(Context context, MyLocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (!hasLocationPermission(context)) {
            Log.e("LocationUtil", "Lokasyon izinleri eksik!");
            callback.onLocationReady(null);
            return;
        }

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationReady(location);
                locationManager.removeUpdates(this); // Tek sefer al ve bırak
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Opsiyonel: kullanıcıya uyarı
            }

            @Override
            public void onProviderEnabled(String provider) {
                // Opsiyonel
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Opsiyonel
            }
        };

        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException e) {
            Log.e("LocationUtil", "İzin hatası: " + e.getMessage());
            callback.onLocationReady(null);
        }
    }

    private static boolean hasLocationPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
