/*
 * Handles notification permission on Android 13 and later and registers the app's single
 * notification channel. checktNotificationPermission either creates the channel or, when
 * permission is missing, shows an explanation dialog whose OK button starts the system request.
 * The activity must pass the outcome to permissionResult, which creates the channel on a grant.
 * After a denial with no rationale to show, it instead offers the app settings page or closing the
 * app. The two settings helpers open the app's details page and its notification settings page.
 */
package com.valtevel.ashizmet.clss;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class HelperNotification {
    public static final int PERMISSION_REQUEST_CODE = 2000;
    /**
     * createNotificationChannel registers the channel under this ID, and notifications meant for
     * this channel must use the same string.
     */
    private static final String CHANNEL_ID = "AsMobil_Chanel";

    public static void checktNotificationPermission(Activity activity) {


        // Below Android 13 notifications need no runtime permission, so the channel is created
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasNotificationPermission(activity)) {
                showPermissionDialog(activity);
            } else {
                createNotificationChannel(activity);
            }
        } else {
            createNotificationChannel(activity);
        }
    }

    public static boolean hasNotificationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void showPermissionDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Bildirim İzni Gerekli")
                .setMessage("Arıza/Bakım/İşemri ve ACİL KURTARMA bildirimlerini almak için izine ihtiyacı var.")
                .setPositiveButton("Tamam", (dialog, which) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                PERMISSION_REQUEST_CODE
                        );
                    }
                })
                .setNegativeButton("Reddet", (dialog, which) -> {
                    // Declining only shows a toast; the channel is not created on this path.
                    Toast.makeText(activity, "Arıza/Bakım/İşemri ve ACİL KURTARMA bildirimleri almayacaksınız. Ayarlardan sonradan izin verebilirsiniz", Toast.LENGTH_LONG).show();
                    // Uygulama normal çalışmaya devam etsin
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Registering a channel whose ID already exists keeps the importance the user has set, so
     * repeat calls from checktNotificationPermission and permissionResult do not reset it.
     */
    public static void createNotificationChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Genel Bildirimler",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription("Tüm uygulama bildirimleri");

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
    }

    public static void permissionResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, which the system delivers when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // İzin verildi
                createNotificationChannel(activity);
            } else {
                // Android 13+ için 'Bir daha sorma' kontrolü
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    // When a denial leaves no rationale to show, it is read as a lasting refusal,
                    // so the user is pointed to settings instead of being asked again; this dialog
                    // can also close the app.
                    showAppSettingsDialog(activity);
                }
            }
        }
    }


    /**
     * The dialog stays cancelable, so dismissing it without a button leaves the app running
     * without notification permission.
     */
    private static void showAppSettingsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Bildirim İzni Gerekli")
                .setMessage("Bildirim iznini 'Bir daha sorma' diyerek reddettiniz. Ayarlardan izin verebilirsiniz.")
                .setPositiveButton("Ayarlar", (dialog, which) -> openAppSettings(activity))
                .setNegativeButton("Programı Kapat", (dialog, which) -> activity.finishAffinity())
                .show();
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Unlike openAppSettings, this accepts any Context and opens the notification page for this
     * package directly via EXTRA_APP_PACKAGE.
     */
    public static void openAppNotificationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

}
