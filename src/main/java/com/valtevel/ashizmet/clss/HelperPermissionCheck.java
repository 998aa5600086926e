/*
 * Walks the user through four checks in a fixed chain: notification, location (fine, then
 * background), phone state, and finally exemption from battery optimization. Each step either
 * reports its permission as granted through PermissionCallback and calls the next step, or starts
 * a system request and stops there. The owning activity must forward onRequestPermissionsResult
 * and onActivityResult to this object, which resumes the chain from the matching request code. A
 * denial is reported and the chain still moves on, and onAllPermissionsChecked fires only when the
 * final check finds all four granted.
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Uygulama başlangıcında gerekli izinleri sırasıyla kontrol eder.
 *
 * Sıralama:
 * 1. Bildirim izni
 * 2. Konum izni
 * 3. Telefon durumu izni
 * 4. Pil optimizasyonu (arkaplan)
 */
public class HelperPermissionCheck {

    private final Activity activity;
    private final PermissionCallback callback;

    // İzin request kodları
    public static final int REQUEST_CODE_NOTIFICATION = 1001;
    /**
     * Shared by the fine and background location requests; a granted fine result continues with
     * background location, any other result with phone state.
     */
    public static final int REQUEST_CODE_LOCATION = 1002;
    /**
     * Used for the phone state request; any outcome continues with the battery check.
     */
    public static final int REQUEST_CODE_PHONE_STATE = 1003;
    /**
     * Sent through startActivityForResult rather than a permission request, so its answer comes
     * back through onActivityResult.
     */
    public static final int REQUEST_CODE_BATTERY_OPTIMIZATION = 1004;

    public HelperPermissionCheck(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Tüm izinleri sırasıyla kontrol eder
     */
    public void checkAllPermissions() {
        // Only the first step is started here; each later step is reached from the step before it
        // or from the result handlers.
        checkNotificationPermission();
    }

    /**
     * 1. Bildirim izni kontrolü (Android 13+)
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE_NOTIFICATION);
            } else {
                callback.onPermissionGranted("NOTIFICATION");
                checkLocationPermission();
            }
        } else {
            // Android 13 öncesi için otomatik olarak kabul edilir
            callback.onPermissionGranted("NOTIFICATION");
            checkLocationPermission();
        }
    }

    /**
     * 2. Konum izni kontrolü
     */
    private void checkLocationPermission() {
        // Önce Foreground location iznini kontrol et
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_LOCATION);
            // Returning here defers background location to the location result handler, which
            // comes back to this step once fine location is granted.
            return;
        }

        // Android 10+ için Background location izni
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Background location is requested alone, after fine location is held, since
                // Android 11 and later ignore it when asked for together with foreground location;
                // the result reuses REQUEST_CODE_LOCATION.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQUEST_CODE_LOCATION);
                return;
            }
        }

        // Reached only with fine location held and, on Android 10 and later, background location
        // too.
        callback.onPermissionGranted("LOCATION");
        checkPhoneStatePermission();
    }

    /**
     * 3. Telefon durumu izni kontrolü
     */
    private void checkPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE_PHONE_STATE);
        } else {
            callback.onPermissionGranted("READ_PHONE_STATE");
            checkBatteryOptimization();
        }
    }

    /**
     * 4. Pil optimizasyonu kontrolü
     */
    private void checkBatteryOptimization() {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        String packageName = activity.getPackageName();

        // When the app is not exempt, the system exemption screen opens and the chain waits for
        // onActivityResult. Otherwise this is the last step and the completion check runs at once.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            // Pil optimizasyonundan muaf değil - kullanıcıyı yönlendir
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivityForResult(intent, REQUEST_CODE_BATTERY_OPTIMIZATION);
        } else {
            callback.onPermissionGranted("BATTERY_OPTIMIZATION");
            // Tüm izinler tamamlandı
            if (allPermissionsGranted()) {
                // Completion is checked against the live permission state rather than earlier
                // callbacks, so a permission denied earlier in the chain keeps this from firing.
                callback.onAllPermissionsChecked();
            }
        }
    }

    /**
     * İzin sonuçlarını işleyen metod
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_NOTIFICATION:
                handlePermissionResult("NOTIFICATION", grantResults, this::checkLocationPermission);
                break;

            case REQUEST_CODE_LOCATION:
                // On Android 10 and later, a granted fine location result loops back to
                // checkLocationPermission, which now passes its first test and asks for background
                // location. A denied fine result, a background result, or any result below Android
                // 10 is reported as LOCATION instead, and the chain moves on to phone state.
                // Example: fine location granted on Android 12 leads to a second request for
                // background location; if that is denied, LOCATION is reported as denied and phone
                // state is checked next.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissions.length > 0
                        && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
                        && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationPermission();
                    break;
                }
                handlePermissionResult("LOCATION", grantResults, this::checkPhoneStatePermission);
                break;

            case REQUEST_CODE_PHONE_STATE:
                handlePermissionResult("READ_PHONE_STATE", grantResults, this::checkBatteryOptimization);
                break;
        }
    }

    /**
     * Activity result için (pil optimizasyonu)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BATTERY_OPTIMIZATION) {
            // Pil optimizasyonu sonucunu kontrol et
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // resultCode is not used; the exemption is read back from PowerManager, so the outcome
            // reflects the actual setting.
            if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                callback.onPermissionGranted("BATTERY_OPTIMIZATION");
            } else {
                callback.onPermissionDenied("BATTERY_OPTIMIZATION");
            }

            if (allPermissionsGranted()) {
                callback.onAllPermissionsChecked();
            }
        }
    }

    /**
     * The result counts as granted only if every entry in grantResults is PERMISSION_GRANTED. An
     * empty array leaves granted true, so an interrupted request is reported as granted.
     */
    private void handlePermissionResult(String permissionName, int[] grantResults, Runnable nextCheck) {
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (granted) {
            callback.onPermissionGranted(permissionName);
        } else {
            callback.onPermissionDenied(permissionName);
        }

        // İzin durumu ne olursa olsun bir sonraki izni kontrol et
        nextCheck.run();
    }

    /**
     * Reads the current state of all four checks, so this holds only when each one is actually
     * granted at the moment of the call.
     */
    private boolean allPermissionsGranted() {
        return isNotificationEnabled(activity)
                && isLocationGranted(activity)
                && isPhoneStateGranted(activity)
                && isBatteryOptimizationDisabled(activity);
    }

    // ============ İZİN DURUM KONTROL METODLARI ============

    private boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true; // Android 13 öncesi
    }

    private boolean isLocationGranted(Context context) {
        // Coarse location alone does not count; fine location is required, plus background
        // location from Android 10 on.
        boolean foreground = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        boolean background = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            background = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
        }

        return foreground && background;
    }

    private boolean isPhoneStateGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isBatteryOptimizationDisabled(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    // ============ CALLBACK INTERFACE ============

    public interface PermissionCallback {
        /**
         * Receives one of the fixed names NOTIFICATION, LOCATION, READ_PHONE_STATE or
         * BATTERY_OPTIMIZATION.
         */
        void onPermissionGranted(String permissionType);
        void onPermissionDenied(String permissionType);
        /**
         * Called only from the battery step, and only when all four checks hold.
         */
        void onAllPermissionsChecked();
    }
}
