/*
 * Requests the app's runtime permissions in one batch and then asks for exemption from battery
 * optimization. checkAllCriticalPermissions builds the list of permissions still missing for the
 * running Android version and requests them together. When none are missing, it moves on to the
 * battery check, which on Android 10 and later shows a blocking dialog whose buttons both end by
 * closing the app. This class handles no permission results itself, so the caller has to call
 * checkAllCriticalPermissions again after each result to reach later batches and the battery step.
 */
package com.valtevel.ashizmet.clss;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * SIRALAMA:
 * 1. ÖNCE: Konum, Telefon, Bildirim izinlerini iste
 * 2. SONRA: Pil optimizasyonunu kontrol et ve aç
 *
 * Pil optimizasyonu ayrı bir özel izindir.
 */
public class HelperPermissionCheckR0 {
    private final String TAG = "HelperPermissionCheck";
    /**
     * Read once from the activity at construction and used for every permission and battery query.
     */
    private final String packageName;
    private final Activity activity;
    /**
     * Request code for the batched permission request; its result goes to the activity's
     * onRequestPermissionsResult.
     */
    public static final int REQ_MULTI_PERMISSION = 1000;

    public HelperPermissionCheckR0(Activity activity) {
        this.activity = activity;
        this.packageName = activity.getPackageName();
    }

    /**
     * ADIM 1: Tüm kritik izinleri tek seferde iste
     */
    public void checkAllCriticalPermissions() {
        String[] missingPermissions = getMissingPermissions();

        // An empty list means every critical permission is already granted. Fine location is
        // always requestable, and background location becomes requestable once fine location is
        // held.
        if (missingPermissions.length > 0) {
            Log.d(TAG, "Eksik izinler isteniyor...");
            ActivityCompat.requestPermissions(
                    activity,
                    missingPermissions,
                    REQ_MULTI_PERMISSION
            );
        } else {
            // Tüm izinler tamam, şimdi pil optimizasyonuna geç
            checkBatteryOptimization();
        }
    }

    /**
     * Tüm kritik izinlerin durumunu kontrol et
     */
    public boolean isAllPermissionsGranted() {
        String[] permissions = getAllCriticalPermissions();

        // Stops at the first permission that is not granted and logs only that one.
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                Log.d(TAG, "Eksik izin: " + permission);
                return false;
            }
        }

        return true;
    }

    /**
     * Kritik izinlerin listesi
     */
    private String[] getAllCriticalPermissions() {
        // Android 13 adds notification permission and Android 10 adds background location to the
        // list; below Android 10 only fine location and phone state are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            };
        } else {
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            };
        }
    }

    /**
     * Eksik olan izinlerin listesini al
     */
    private String[] getMissingPermissions() {
        // Two passes run over the same list: the first counts the missing, requestable permissions
        // to size the array, and the second fills it in the same order. Example on Android 13 with
        // nothing granted: background location is skipped as not yet requestable, leaving
        // ACCESS_FINE_LOCATION, READ_PHONE_STATE and POST_NOTIFICATIONS, three entries.
        String[] allPermissions = getAllCriticalPermissions();
        int missingCount = 0;

        // Kaç tane eksik olduğunu say
        for (String permission : allPermissions) {
            if (!isPermissionGranted(permission) && isRequestable(permission)) {
                missingCount++;
            }
        }

        // Eksik olanları listele
        String[] missing = new String[missingCount];
        int index = 0;

        for (String permission : allPermissions) {
            if (!isPermissionGranted(permission) && isRequestable(permission)) {
                missing[index] = permission;
                Log.d(TAG, "Eksik: " + permission);
                index++;
            }
        }

        return missing;
    }

    // Android 11+ ignores background location when requested together with foreground location
    private boolean isRequestable(String permission) {
        // Background location is requestable below Android 11, or once fine location is granted.
        // So on Android 10 both location permissions go into one request, while on 11 and later
        // background location waits for a later call.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                || !Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)
                || isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Belirli bir izni kontrol et
     */
    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Pil optimizasyonunu kontrol et ve gerekirse ayarlara yönlendir
     */
    public void checkBatteryOptimization() {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        // With no PowerManager the check does nothing and no dialog is shown.
        if (pm != null) {
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
            Log.d(TAG, "Pil optimizasyonu durumu: " + isIgnoring);

            if (!isIgnoring) {
                // ÖNEMLİ: Android 10+ için özel uyarı
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    new AlertDialog.Builder(activity)
                            .setTitle("Pil Optimizasyonu Gerekli")
                            .setMessage("Uygulamanın kesintisiz çalışabilmesi için " +
                                    "Pil Optimizasyonu ayarından\n\n" +
                                    "'Kısıtlama Yok'\n\n" +
                                    "seçmeniz gerekmektedir. " +
                                    "Aksi halde uygulama kapanacaktır.")
                            .setCancelable(false)
                            .setPositiveButton("Ayarları Aç", (d, w) -> {
                                // Direkt pil optimizasyonu ayarlarına yönlendir
                                Intent intent = new Intent(
                                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                                );
                                // The settings screen is started first and the app's activities
                                // are finished right after, so the app closes whatever the user
                                // then chooses in settings.
                                intent.setData(Uri.parse("package:" + packageName));
                                activity.startActivity(intent);

                                // Ardından uygulamayı kapat
                                activity.finishAffinity();
                            })
                            .setNegativeButton("Çıkış", (d, w) -> {
                                activity.finishAffinity();
                            })
                            .show();

                } else {
                    // Android 9 ve altı için basit yönlendirme
                    Intent intent = new Intent(
                            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    );
                    // Below Android 10 the exemption request opens directly, without the
                    // explanatory dialog, and the app keeps running.
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Pil optimizasyonu durumunu kontrol et (true dönerse sorun yok)
     */
    public boolean isBatteryOptimizationIgnored() {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        // PowerManager servisi null olabilir, bu yüzden kontrol ediyoruz
        if (pm == null) {
            return false; // Servis yoksa güvenli tarafta kalmak için false dönüyoruz
        }

        // Uygulamamız pil optimizasyonuna takılmıyor mu kontrol et
        boolean isIgnored = pm.isIgnoringBatteryOptimizations(packageName);

        Log.d(TAG, "Pil optimizasyon durumu (true=serbest): " + isIgnored);

        return isIgnored;
    }

    /**
     * Uygulama ayarlarını açmak için yardımcı metod
     */
    public void openAppSettings() {
        // Uses the package name cached at construction to open this app's page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
}
